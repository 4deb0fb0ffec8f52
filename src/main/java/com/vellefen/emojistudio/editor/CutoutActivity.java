/*
 * Lets the user pick an image, paint over the part to keep, and get back that part as a
 * transparent PNG with its position on screen. onCreate shows a start screen whose photo view
 * opens the file picker, and onActivityResult passes the first chosen path to LoadCutout.
 * LoadCutout swaps in the paint layout, wires the brush-size, undo, redo, ok and cancel buttons
 * and the touch strokes, and loads the image from a local file or by download. On ok, the
 * PaintView's mask is applied by getMaskedBitmap, and ExportBitmapToFile crops, saves and returns
 * the result. brushSize, currentPaint, currentBrush and drawingSurface are shared by all these
 * handlers.
 */
package com.vellefen.emojistudio.editor;

import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.editor.brush.Brush;
import com.vellefen.emojistudio.editor.brush.PenBrush;
import com.vellefen.emojistudio.filepicker.FilePickerActivity;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CutoutActivity extends Activity {

    /**
     * Packed ARGB, so the high byte 0xAA is alpha and strokes stay partly see-through over the
     * image.
     */
    private final int brushColor = 0xAA009933;
    /**
     * Stroke under construction between ACTION_DOWN and ACTION_UP. On ACTION_UP it is handed to
     * the surface and replaced at the next ACTION_DOWN.
     */
    private DrawingPath currentDrawingPath;
    /**
     * Replaced rather than edited by setCurrentPaint. Each stroke keeps the Paint object it took
     * at ACTION_DOWN, so a size change never alters strokes already drawn.
     */
    private Paint currentPaint;

    private Brush currentBrush;
    private PaintView drawingSurface;
    /**
     * In dp; every paint multiplies it by the display density. The start value matches the fortypx
     * button.
     */
    private float brushSize = 40;
    private Button redoBtn;
    private Button undoBtn;

    /**
     * Only shows the start layout. The paint screen is built later, once the picker returns a
     * path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cutout_init);
        // The view is null-checked, so a start layout without it just leaves the user with no way
        // forward.
        View v = findViewById(R.id.cutout_photo);
        if (v != null) {
            final Activity activity = this;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FilePickerActivity.class);
                    Bundle b = new Bundle();
                    b.putString("orientation", "landscape");
                    intent.putExtras(b);
                    // Request code 500 is the only one onActivityResult handles.
                    startActivityForResult(intent, 500);
                }
            });
        }
    }

    /**
     * Everything runs in one UI-thread runnable, so every findViewById below resolves against the
     * paint layout set first. The order of steps inside it matters, as noted below.
     */
    private void LoadCutout(final String path)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.paint);
                View vCancel = findViewById(R.id.cancel);
                vCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                View vOk = findViewById(R.id.ok);
                vOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled first so repeated taps can't start several exports. isDrawing
                        // is cleared so the live preview is not part of the mask.
                        v.setEnabled(false);
                        drawingSurface.isDrawing = false;

                        final Bitmap masked;

                        // With no mask the activity finishes without setting a result.
                        Bitmap mask = drawingSurface.getCutoutBitmap();
                        if (mask != null) {
                            if ((masked = getMaskedBitmap(drawingSurface.background, mask)) != null) {
                                new ExportBitmapToFile(masked).execute();
                            }
                        }
                        else {
                            finish();
                        }
                    }
                });

                // Runs before drawingSurface is assigned, which is why setCurrentPaint checks it
                // for null.
                setCurrentPaint();
                currentBrush = new PenBrush();

                redoBtn = (Button) findViewById(R.id.redo);
                undoBtn = (Button) findViewById(R.id.undo);

                // No strokes exist yet, so neither history button can do anything.
                redoBtn.setEnabled(false);
                undoBtn.setEnabled(false);

                // Each size button only changes brushSize and rebuilds the paint. Strokes begun
                // after that use the new width.
                findViewById(R.id.tenpx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brushSize = 10;
                        setCurrentPaint();
                    }
                });

                findViewById(R.id.twentypx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brushSize = 20;
                        setCurrentPaint();
                    }
                });

                findViewById(R.id.thirtypx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brushSize = 30;
                        setCurrentPaint();
                    }
                });

                findViewById(R.id.fortypx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brushSize = 40;
                        setCurrentPaint();
                    }
                });

                redoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawingSurface.redo();
                        // Redo stays enabled while the surface still has entries. Undo becomes
                        // available because a stroke was just restored.
                        if (!drawingSurface.hasMoreRedo())
                            redoBtn.setEnabled(false);
                        undoBtn.setEnabled(true);
                    }
                });

                undoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawingSurface.undo();
                        // Mirror of redo: whatever was undone can now be redone.
                        if (!drawingSurface.hasMoreUndo())
                            undoBtn.setEnabled(false);
                        redoBtn.setEnabled(true);
                    }

                });

                // Assigned after the button listeners are wired; that is fine because they only
                // read the field when clicked.
                drawingSurface = (PaintView) findViewById(R.id.placeholder);

                drawingSurface.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each point goes into two paths: the stroke that will be stored and the
                        // surface's preview path, which shows the stroke live. Returning true for
                        // ACTION_DOWN is what makes Android deliver the following MOVE and UP
                        // events.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            drawingSurface.isDrawing = true;
                            currentDrawingPath = new DrawingPath();
                            currentDrawingPath.paint = currentPaint;
                            currentDrawingPath.path = new Path();
                            currentBrush.mouseDown(currentDrawingPath.path, event.getX(), event.getY());
                            currentBrush.mouseDown(drawingSurface.previewPath.path, event.getX(), event.getY());
                        }
                        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            drawingSurface.isDrawing = true;
                            currentBrush.mouseMove(currentDrawingPath.path, event.getX(), event.getY());
                            currentBrush.mouseMove(drawingSurface.previewPath.path, event.getX(), event.getY());
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP) {
                            currentBrush.mouseUp(drawingSurface.previewPath.path, event.getX(), event.getY());
                            // The preview is reset after every stroke so the next one starts
                            // empty. A new stored stroke makes redo unavailable.
                            drawingSurface.previewPath.path = new Path();
                            drawingSurface.addDrawingPath(currentDrawingPath);
                            currentBrush.mouseUp(currentDrawingPath.path, event.getX(), event.getY());
                            undoBtn.setEnabled(true);
                            redoBtn.setEnabled(false);
                            drawingSurface.isDrawing = false;
                        }
                        return true;
                    }
                });

                // Built after the touch listener but in the same runnable, so no touch can reach a
                // null preview path.
                drawingSurface.previewPath = new DrawingPath();
                drawingSurface.previewPath.path = new Path();
                drawingSurface.previewPath.paint = getPreviewPaint();

                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                final float density = metrics.density;
                // Screen width left for the image next to the toolbar
                int toolbarWidth = (int) (142f * density);
                // width is the screen width minus the toolbar, and height is the full screen
                // height. Both bound the image size in both loading branches.
                int width = getResources().getDisplayMetrics().widthPixels - toolbarWidth;
                int height = getResources().getDisplayMetrics().heightPixels;

                final File imgFile = new File(path);
                final LinearLayout.LayoutParams layoutParams;
                if (imgFile.exists()) {

                    Bitmap bitmap;
                    // inJustDecodeBounds fills only outWidth and outHeight, with no pixel memory,
                    // to decide whether scaling is needed.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, bounds);
                    int origWidth = bounds.outWidth;
                    int origHeight = bounds.outHeight;

                    // m is only applied in the branch that decodes at full size.
                    Matrix m = new Matrix();
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        if (exif != null) {
                            // A missing orientation tag defaults to normal, which leaves the image
                            // unrotated. A failure to read EXIF is logged, and the raw bounds are
                            // kept.
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // Rotated images swap their width and height
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    m.postRotate(90);
                                    origWidth = bounds.outHeight;
                                    origHeight = bounds.outWidth;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    m.postRotate(270);
                                    origWidth = bounds.outHeight;
                                    origHeight = bounds.outWidth;
                                    break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only images larger than the space in either direction are scaled; smaller
                    // ones are shown at their own size.
                    if (origWidth > width || origHeight > height) {
                        Log.d("CutoutActivity", "origWidth = " + origWidth + " origHeight = " + origHeight);

                        // Images relatively wider than the space are fitted to its width and the
                        // others to its height, keeping the aspect ratio, so both sides fit. For
                        // example, a 4000x3000 image on a 1800x1400 space scales by 0.45 to
                        // 1800x1350.
                        if ((float) origWidth / origHeight > (float) width / height) {
                            bitmap = BitmapAjaxCallback.getResizedImage(path, null, width, true, 0, true);
                            float ptScale = (float) width / origWidth;
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (origHeight * ptScale), true);
                            Log.d("CutoutActivity", "Scaled to Width = " + bitmap.getWidth() + " Height = " + bitmap.getHeight());
                        }
                        else {
                            // Height-fitted case: a 1000x3000 image on an 1800x1400 space has
                            // ratio 0.33, below 1.29, so it scales by 0.4667 to 466x1400.
                            bitmap = BitmapAjaxCallback.getResizedImage(path, null, height, false, 0, true);
                            float ptScale = (float) height / origHeight;
                            bitmap= Bitmap.createScaledBitmap(bitmap, (int)(origWidth * ptScale), height, true);

                            Log.d("CutoutActivity", "Scaled to Width = " + bitmap.getWidth() + " Height = " + bitmap.getHeight());
                        }
                    }
                    else {
                        // getResizedImage turns the scaled images by their EXIF orientation; this
                        // one is turned by m.
                        bitmap = BitmapFactory.decodeFile(path);
                        // decodeFile gives null for files it can't decode. The surface then gets
                        // no background or size.
                        if (bitmap != null) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        }
                    }

                    if (bitmap != null) {
                        // Sizing the surface to the bitmap makes the drawing area and the image
                        // the same size.
                        layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        drawingSurface.setLayoutParams(layoutParams);
                        drawingSurface.background = bitmap;
                    }
                }
                else {
                    // Any path that isn't an existing file is treated as a URL and downloaded with
                    // AQuery while a spinner is shown.
                    final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);

                    View animView = findViewById(R.id.follow_spinner);
                    Animation anim = AnimationUtils.loadAnimation(drawingSurface.getContext(), R.anim.spinner);
                    animView.startAnimation(anim);

                    AQuery aq = new AQuery(drawingSurface.getContext());
                    final int heightLimit = height;
                    aq.ajax(path, Bitmap.class, new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                            // Exceptions from missing progress views are ignored, so the bitmap is
                            // still handled.
                            try {
                                RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.GONE);

                                View animView = findViewById(R.id.follow_spinner);
                                animView.clearAnimation();
                            }
                            catch (Exception e){ }

                            // A failed download leaves the spinner hidden and the surface with no
                            // background.
                            if (bitmap == null) {
                                return;
                            }

                            int origWidth = bitmap.getWidth();
                            int origHeight = bitmap.getHeight();
                            Log.d("CutoutActivity", "origWidth = " + origWidth + " origHeight = " + origHeight);
                            // Downloaded images are always scaled, up or down, to fill the width
                            // or the height, whichever keeps the other side inside the space.
                            if ((float) origWidth / origHeight >= (float) width / heightLimit) {
                                // Width-fitted case: an 800x600 image on an 1800x1400 space has
                                // ratio 1.33, at least 1.29, so it scales by 2.25 to 1800x1350.
                                float ptScale = (float) width / origWidth;
                                bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (origHeight * ptScale), true);
                                Log.d("CutoutActivity", "Scaled to Width = " + bitmap.getWidth() + " Height = " + bitmap.getHeight());
                            }
                            else {
                                float ptScale = (float) heightLimit / origHeight;
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (origWidth * ptScale), heightLimit, true);
                                Log.d("CutoutActivity", "Scaled to Width = " + bitmap.getWidth() + " Height = " + bitmap.getHeight());
                            }
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                            drawingSurface.setLayoutParams(layoutParams);
                            drawingSurface.background = bitmap;
                        }
                    });
                }


                // The colour controls are hidden because cutting uses the fixed brushColor.
                final ColorPanelView cpv = (ColorPanelView) findViewById(R.id.color_picker);
                if (cpv != null) {
                    cpv.setVisibility(View.GONE);
                }
                final View cl = findViewById(R.id.color_label);
                if (cl != null) {
                    cl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Takes ownership of both inputs: the mask is always recycled on success, and the source is
     * recycled when it had to be copied. Returns the masked bitmap, or null after logging to
     * Crashlytics, in which case the ok handler exports nothing.
     */
    private static Bitmap getMaskedBitmap(Bitmap source, Bitmap mask) {
        try {
            Bitmap overlay = source;
            // A Canvas can only draw into a mutable bitmap, so an immutable source is first copied
            // as ARGB_8888.
            if (!source.isMutable()) {
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
                source.recycle();
            }

            // Needed so the cleared pixels are kept as transparent instead of being treated as
            // opaque.
            overlay.setHasAlpha(true);
            Canvas canvas = new Canvas(overlay);

            // DST_IN keeps only the source pixels covered by the mask
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, paint);

            mask.recycle();

            return overlay;
        }
        catch(Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Same settings as setCurrentPaint, built separately for the preview path. For example, at
     * density 2.0 a size of 40 gives an 80 px stroke and corner radius.
     */
    private Paint getPreviewPaint() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;

        Paint paint = new Paint();
        paint.setColor(brushColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize * scale);
        paint.setPathEffect(new CornerPathEffect(brushSize * scale));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * A new Paint on every call, so stored strokes keep their old one. Also pushes it to the
     * preview path so the live stroke matches the stored one.
     */
    private void setCurrentPaint() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        currentPaint = new Paint();
        currentPaint.setDither(true);
        currentPaint.setColor(brushColor);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeJoin(Paint.Join.ROUND);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStrokeWidth(brushSize * scale);
        currentPaint.setPathEffect(new CornerPathEffect(brushSize * scale));
        currentPaint.setAntiAlias(true);
        currentPaint.setDither(true);
        currentPaint.setFilterBitmap(true);

        // The first call comes before drawingSurface is found, so the preview path is not touched
        // then.
        if (drawingSurface != null && drawingSurface.previewPath != null) {
            drawingSurface.previewPath.paint = currentPaint;
        }
    }

    /**
     * Only the first picked element is used. A missing list, empty list, null element or null path
     * finishes the activity, as does a cancel. Other result codes leave the start screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("files")) {
                    ArrayList<baseElement> list = data.getExtras().getParcelableArrayList("files");
                    if (list != null && list.size() > 0 && list.get(0) != null && list.get(0).getPath() != null) {
                        baseElement element = list.get(0);
                        LoadCutout(element.getPath());
                    }
                    else {
                        finish();
                    }
                }
                else {
                    finish();
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Runs the file work off the UI thread and reports back in onPostExecute. The Intent
     * parameters are never read.
     */
    private class ExportBitmapToFile extends AsyncTask<Intent, Void, JSONObject> {
        private Bitmap nBitmap;

        public ExportBitmapToFile(Bitmap bmp) {
            nBitmap = bmp;
        }

        @Override
        protected JSONObject doInBackground(Intent... params) {
            try {
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                final float scale = metrics.density;

                String folder = getCacheDir().getAbsolutePath();
                // The full masked image is written to the cache first so a BitmapRegionDecoder can
                // read back just the crop. The quality value has no effect on PNG, which is
                // lossless.
                File tmpFile = new File(folder + "/" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(tmpFile);
                nBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                BitmapFactory.Options bitmapOption = new BitmapFactory.Options();

                BitmapRegionDecoder brd =
                        BitmapRegionDecoder
                                .newInstance(tmpFile.getAbsolutePath(), true);

                // Crop to the drawn area plus a 25dp margin
                Rect crop = new Rect();
                // getSize is read here, on the background thread, after isDrawing was cleared by
                // the ok handler.
                RectF rect = drawingSurface.getSize();

                // roundOut widens the float rect to whole pixels. For example, at density 2.0,
                // (100.4,80.7)-(299.2,239.5) becomes (100,80)-(300,240), and the 50 px margin
                // makes it (50,30)-(350,290).
                rect.roundOut(crop);
                crop = new Rect(crop.left - (int) (25f * scale), crop.top - (int) (25f * scale),
                        crop.right + (int) (25f * scale), crop.bottom + (int) (25f * scale));

                // nBitmap now holds only the cropped region, which is what the second file stores.
                nBitmap = brd.decodeRegion(crop, bitmapOption);
                brd.recycle();

                // A second timestamped file is written; its file URI is what the result reports.
                File output = new File(folder + "/" + System.currentTimeMillis() + ".png");
                out = new FileOutputStream(output);
                nBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                JSONObject json = new JSONObject();
                try {
                    json.put("image", output.toURI().toString());
                    // The crop's left and top edges in dp. For example, at density 2.0 a crop of
                    // (50,30)-(350,290) gives 25 and 15.
                    json.put("left", crop.left / scale);
                    json.put("top", crop.top / scale);
                    // Width and height are also converted to dp: the (50,30)-(350,290) crop at
                    // density 2.0 gives 150 and 130.
                    json.put("width", crop.width() / scale);
                    json.put("height", crop.height() / scale);

                    Log.d("PaintFragment", "json return is " + json.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // A JSON error still returns the object with whatever fields were set. Any other
                // exception returns null.
                return json;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json)
        {
            super.onPostExecute(json);
            // On the UI thread. A result is set only when the export produced JSON. Otherwise
            // finish leaves the default RESULT_CANCELED.
            if (json != null) {
                Intent intent = new Intent();
                intent.putExtra("json", json.toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            else {
                finish();
            }
        }
    }
}
