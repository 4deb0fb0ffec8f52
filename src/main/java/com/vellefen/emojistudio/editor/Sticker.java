/*
 * Places one image sticker on the editor canvas and lets the user move, resize, rotate, fade,
 * flip, restack, copy and delete it. The sticker's state is a bitmap, a placement rect in
 * editor-bitmap coordinates and a rotation made of two angles. Initialize must run before Render,
 * touchEvent, getFade or setFade, because it binds the editor, builds the paint and gesture
 * detector, and loads the bitmap. Touches go first to the gesture detector for taps on the close
 * and edit buttons, then to a drag or resize-rotate tracker. The editor's SelectedElement and
 * element list are shared with the other elements, and writeToParcel and readFromParcel keep the
 * element, rect and angles across a parcel round trip.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;
import com.vellefen.emojistudio.filepicker.model.Element;

import java.io.File;
import java.lang.ref.WeakReference;

public class Sticker implements iEditorElement, iMenuController, Parcelable {

    /**
     * Rebuilds stickers through the private Parcel constructor, which calls readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    /**
     * The three button bitmaps are static, so every sticker shares them; they are decoded once,
     * from the resources of the first activity passed to Initialize.
     */
    private static Bitmap closeBtn = null;
    private static Bitmap editBtn = null;
    private static Bitmap resizeBtn = null;
    private GestureDetector mGestureDetector;
    /**
     * The element this sticker shows; its path, or its thumbnail path for a CDNAsset, is where
     * Initialize loads the bitmap from.
     */
    protected String Path = null;
    private Element element = null;
    WeakReference<Activity> activity = null;
    EditorView editor = null;

    /**
     * The image that is drawn. It can be replaced by a later download, a flip, or onResume putting
     * back the previous bitmap.
     */
    Bitmap assetBitmap = null;

    /**
     * Placement in editor-bitmap coordinates, the same space as touch positions divided by
     * editor.mScale. It is null until a bitmap has been placed or a rect has been read from a
     * parcel.
     */
    RectF rect = null;

    /**
     * The ‘active pointer’ is the one currently moving our object.
     */
    private float mLastTouchX;
    /**
     * The last touch position, in editor-bitmap coordinates, used to turn each ACTION_MOVE into a
     * delta.
     */
    private float mLastTouchY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * True while the bottom-right handle is being dragged; ACTION_MOVE then resizes and rotates
     * instead of moving.
     */
    private boolean resizeMode = false;
    private Paint assetPaint = null;
    /**
     * The drawn rotation is rotateAngle + rotateOffset, in degrees, about the rect's centre.
     * rotateOffset is fixed on the first resize grab so that the sum is zero at that moment.
     */
    float rotateAngle = 0.0f;
    float rotateOffset = 0.0f;

    /**
     * Toggled by taps on the edit button; the editor reads it through isMenuVisible.
     */
    private boolean isMenuVisible = false;

    float lastHeight = 0.0f;

    private Sticker(Parcel in) {
        readFromParcel(in);
    }

    public Sticker(Element element) {
        this.element = element;
    }


    @Override
    public void Render(Canvas canvas, boolean finalRender) {

        // The save and rotate are paired with the restore at the end under the same test, so the
        // canvas state is balanced whenever the rotation is applied.
        if (rotateAngle != 0.0f) {
            canvas.save();
            canvas.rotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
        }

        if (assetBitmap != null && rect != null) {
            // Stretches the whole bitmap into rect, so rect alone sets the drawn size, and
            // assetPaint's alpha sets the opacity.
            canvas.drawBitmap(assetBitmap, new Rect(0, 0, assetBitmap.getWidth(), assetBitmap.getHeight()), rect, assetPaint);

            Paint paint = new Paint();

            paint.setARGB(255, 255, 255, 255);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // The white frame and the buttons appear only while this sticker is selected, and
            // never in a final render.
            if (editor.SelectedElement == this && !finalRender) {
                canvas.drawRect(rect, paint);

                Rect srcRect = new Rect(0, 0, closeBtn.getWidth(), closeBtn.getHeight());

                // Half the side of a button in editor-bitmap units, so a button keeps the same
                // on-screen size at any zoom. For example, with mScale 2 and density 3, dim is 15
                // / 2 * 3 = 22.5, which shows as 45 px, or 15 dp.
                float dim = ((15) / editor.mScale) * editor.getDensity();

                // Each button is a square of side 2 * dim centred on a rect corner: close at
                // top-left, edit at bottom-left, resize at bottom-right. getRect, onSingleTapUp
                // and touchEvent use the same squares.
                canvas.drawBitmap(closeBtn, srcRect, new RectF(rect.left - dim, rect.top - dim, rect.left + dim, rect.top + dim), paint);
                canvas.drawBitmap(editBtn, srcRect, new RectF(rect.left - dim, rect.bottom - dim, rect.left + dim, rect.bottom + dim), paint);
                canvas.drawBitmap(resizeBtn, srcRect, new RectF(rect.right - dim, rect.bottom - dim, rect.right + dim, rect.bottom + dim), paint);
            }
        }

        if (rotateAngle != 0.0f) {
            canvas.restore();
        }
    }

    @Override
    public void onResume(Activity activity, EditorView editor) {

        // Initialize decodes the file again; the bitmap in hand keeps any flip.
        Bitmap current = assetBitmap;
        // Initialize replaces assetBitmap; the bitmap saved in current is then put back if there
        // was one.
        Initialize(activity, editor);
        if (current != null) {
            assetBitmap = current;
        }

    }

    @Override
    public void Initialize(Activity activity, EditorView editorView) {
        Log.d("Sticker", "Initialize Called");
        editor = editorView;
        this.activity = new WeakReference<>(activity);

        if (closeBtn == null) {
            closeBtn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.close_btn);
        }

        if (editBtn == null) {
            editBtn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_icon);
        }

        if (resizeBtn == null) {
            resizeBtn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.resize_icon);
        }

        assetPaint = new Paint();

        assetPaint.setARGB(255, 0, 0, 0);

        assetPaint.setAntiAlias(true);
        assetPaint.setDither(true);
        assetPaint.setFilterBitmap(true);


        final Sticker sticker = this;
        // Only onSingleTapUp does work; every other callback leaves the event to touchEvent.
        mGestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                try {

                    // Converts the tap from view pixels into editor-bitmap coordinates, the space
                    // rect lives in.
                    float x = e.getX() / editor.mScale;
                    float y = e.getY() / editor.mScale;

                    float dim = ((15) / editor.mScale) * editor.getDensity();

                    RectF close = new RectF(rect.left - dim, rect.top - dim, rect.left + dim, rect.top + dim);
                    RectF edit = new RectF(rect.left - dim, rect.bottom - dim, rect.left + dim, rect.bottom + dim);

                    // mapRect gives the axis-aligned bounds of the rotated button square, so the
                    // hit area follows the rotated corner.
                    if (rotateAngle != 0.0f) {
                        Matrix m = new Matrix();
                        m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                        m.mapRect(close);
                        m.mapRect(edit);
                    }

                    if (close.contains(x, y)) {
                        // Close removes the sticker from the editor's list; true tells touchEvent
                        // that the tap is consumed.
                        editor.getCurrentElements().remove(sticker);
                        editor.NeedsRender();
                        return true;
                    } else if (edit.contains(x, y)) {
                        isMenuVisible = !isMenuVisible;
                        if (!isMenuVisible) {
                            // Closing the menu also asks the editor to hide its slider.
                            editor.hideSlider();
                        }
                        editor.NeedsRender();
                        return true;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // A CDNAsset loads in two stages: first the thumbnail, which fixes the rect, and then the
        // full image, which replaces the bitmap but not the rect.
        if (element instanceof CDNAsset) {
            final File file = AssetManager.getAssetFromUrl(Uri.parse(element.getThumbPath()), activity);
            if (file.exists()) {
                assetBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                // The rect is set only when none exists, so a rect restored from a parcel keeps
                // its place and size.
                if (assetBitmap != null && rect == null) {

                    // Centres the thumbnail at its size scaled by density, the size of the rect.
                    float x = (editor.bitmapWidth() / 2) - (assetBitmap.getWidth() * editor.getDensity() / 2);
                    // For example, with an editor bitmap of 1000×800, a 100×50 thumbnail and
                    // density 2, the rect is 200×100 with its top-left corner at (400, 350).
                    float y = (editor.bitmapHeight() / 2) - (assetBitmap.getHeight() * editor.getDensity() / 2);

                    rect = new RectF(x, y, x + (assetBitmap.getWidth() * editor.getDensity()), y + (assetBitmap.getHeight() * editor.getDensity()));
                }
            } else {

                AQuery aq = new AQuery(activity);

                // The download runs asynchronously, and this callback does the same placement as
                // the cached branch once the file arrives.
                aq.download(element.getThumbPath(), file, new AjaxCallback<File>() {

                    @Override
                    public void callback(String url, File object, AjaxStatus status) {
                        // A failed download delivers no file.
                        if (object == null) {
                            return;
                        }
                        assetBitmap = BitmapFactory.decodeFile(object.getAbsolutePath());

                        if (assetBitmap != null && rect == null) {

                            float x = (editor.bitmapWidth() / 2) - (assetBitmap.getWidth() * editor.getDensity() / 2);
                            float y = (editor.bitmapHeight() / 2) - (assetBitmap.getHeight() * editor.getDensity() / 2);

                            rect = new RectF(x, y, x + (assetBitmap.getWidth() * editor.getDensity()), y + (assetBitmap.getHeight() * editor.getDensity()));
                            Log.d("Sticker", "Thumb sticker downloaded " + object.getPath());

                        }
                        editor.NeedsRender();
                    }
                });
            }

            // The full-size file keeps the thumbnail's rect, so the larger image is scaled into
            // that size.
            final File fileLoad = AssetManager.getAssetFromUrl(Uri.parse(element.getPath()), activity);
            if (fileLoad.exists()) {
                assetBitmap = BitmapFactory.decodeFile(fileLoad.getAbsolutePath());
                editor.NeedsRender();
            } else {
                AQuery aq = new AQuery(activity);

                aq.download(element.getPath(), fileLoad, new AjaxCallback<File>() {

                    @Override
                    public void callback(String url, File object, AjaxStatus status) {
                        // A failed download delivers no file, and the thumbnail stays.
                        if (object == null) {
                            return;
                        }
                        assetBitmap = BitmapFactory.decodeFile(object.getAbsolutePath());
                        Log.d("Sticker", "Large sticker downloaded " + object.getPath());
                        editor.NeedsRender();
                    }
                });
            }

        } else {

            // A local file is fitted to half the editor's width, keeping its aspect ratio. Unlike
            // the CDN branch, this replaces any existing rect whenever the decode succeeds.
            if (element != null) {
                File file = new File(element.getPath());
                if (file != null) {
                    try {
                        assetBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (assetBitmap != null) {
                            float width = editor.bitmapWidth() / 2;
                            float height = ScalingUtilities.calculateScaledHeight(assetBitmap.getWidth(), assetBitmap.getHeight(), (int) width);

                            // Falls back to half the editor's height when the fitted height would
                            // not fit. For example, with an editor of 1000×800 and an image of
                            // 400×1600, the width is 500 and the height would be 2000, so the
                            // height becomes 400 and the width 100, and the rect starts at (450,
                            // 200).
                            if (height > editor.bitmapHeight()) {
                                height = editor.bitmapHeight() / 2;
                                width = ScalingUtilities.calculateScaledWidth(assetBitmap.getWidth(), assetBitmap.getHeight(), (int) height);
                            }

                            float x = (editor.bitmapWidth() / 2) - (width / 2);
                            float y = (editor.bitmapHeight() / 2) - (height / 2);

                            rect = new RectF(x, y, x + width, y + height);
                        }
                    } catch (OutOfMemoryError error) {
                        // If memory runs out, the error is logged, and rect and assetBitmap keep
                        // whatever values they already had.
                        Crashlytics.logException(error);
                    }

                }
            }
        }

        // Initialize always ends by selecting this sticker, which is why a duplicate or a resumed
        // sticker comes back selected.
        editor.SelectedElement = this;
    }

    @Override
    public RectF getRect() {
        RectF rtn = null;

        if (rect == null) {
            return null;
        } else {

            rtn = new RectF(rect);

            // When the sticker is selected, the bounds grow to take in the three button squares
            // that stick out past the corners.
            if (editor.SelectedElement == this) {
                float dim = ((15) / editor.mScale) * editor.getDensity();

                RectF close = new RectF(rect.left - dim, rect.top - dim, rect.left + dim, rect.top + dim);
                RectF edit = new RectF(rect.left - dim, rect.bottom - dim, rect.left + dim, rect.bottom + dim);
                RectF resize = new RectF(rect.right - dim, rect.bottom - dim, rect.right + dim, rect.bottom + dim);

                rtn.union(close);
                rtn.union(edit);
                rtn.union(resize);
            }

            if (rotateAngle != 0.0f) {
                Matrix m = new Matrix();
                m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                // Turns the box into the axis-aligned bounds of its rotated shape.
                m.mapRect(rtn);
            }

        }

        return rtn;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean touchEvent(View view, MotionEvent ev) {

        // Taps on the close and edit buttons are handled by the gesture detector first. Everything
        // else falls through to the drag and resize handling below. A consumed tap is the pointer
        // going up, so the drag it began ends too.
        if (mGestureDetector.onTouchEvent(ev)) {
            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
            resizeMode = false;
            return true;
        }

        final int action = ev.getActionMasked();

        switch (action) {
            // A press inside the rotated bounds starts a drag and selects the sticker. A press on
            // the resize handle of a selected sticker then switches the same gesture to resize
            // mode.
            case MotionEvent.ACTION_DOWN: {

                try {
                    final int pointerIndex = ev.getActionIndex();
                    final float x = ev.getX(pointerIndex) / editor.mScale;
                    final float y = ev.getY(pointerIndex) / editor.mScale;

                    float dim = ((15) / editor.mScale) * editor.getDensity();

                    // use and resize are mapped to their rotated, axis-aligned bounds, matching
                    // what Render draws.
                    RectF use = new RectF(rect);
                    RectF resize = new RectF(rect.right - dim, rect.bottom - dim, rect.right + dim, rect.bottom + dim);

                    if (rotateAngle != 0.0f) {
                        Matrix m = new Matrix();
                        m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                        m.mapRect(use);
                        m.mapRect(resize);
                    }

                    if (use.contains(x, y)) {
                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = ev.getPointerId(0);
                        editor.SelectedElement = this;
                    }

                    if (editor.SelectedElement == this) {
                        if (resize.contains(x, y)) {

                            // atan2 gives the screen angle of the touch around the centre. The
                            // offset is its negation and rotateAngle is the angle itself, so their
                            // sum stays at the current rotation. The offset is set only while it
                            // is still 0, so later grabs keep the first one.
                            if (rotateOffset == 0.0f) {
                                double calc = -1 * Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
                                rotateOffset = (float) calc;
                                rotateAngle = (float) (0 - calc);
                            }

                            mLastTouchX = x;
                            mLastTouchY = y;
                            mActivePointerId = ev.getPointerId(0);
                            resizeMode = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {

                try {

                    // Find the index of the active pointer and fetch its position
                    if (mActivePointerId != MotionEvent.INVALID_POINTER_ID) {
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float x = ev.getX(pointerIndex) / editor.mScale;
                        final float y = ev.getY(pointerIndex) / editor.mScale;

                        // Calculate the distance moved
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        if (!resizeMode) {
                            rect.offset(dx, dy);
                        } else {

                            // The new rotateAngle is the touch's current angle, so the drawn
                            // rotation is that angle plus the fixed offset. For example, with an
                            // offset of −45, a touch at 90° draws the sticker at 45°.
                            rotateAngle = (float) Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));

                            Matrix m = new Matrix();
                            // Rotates the touch point back by the drawn angle into the sticker's
                            // unrotated frame, so its x distance from the centre is the new
                            // half-width.
                            m.setRotate(-1 * (rotateAngle + rotateOffset), rect.centerX(), rect.centerY());
                            float[] points = new float[]{
                                    x,
                                    y,
                            };
                            m.mapPoints(points);


                            float width = rect.width();
                            float height = rect.height();

                            // The new width is twice the local distance from the centre, and
                            // ScalingUtilities gives the matching height, taken from the bitmap's
                            // own size when there is one.
                            height = ScalingUtilities.calculateScaledHeight(width, height, 2 * (points[0] - rect.centerX()));

                            if (assetBitmap != null) {
                                width = assetBitmap.getWidth();
                                height = assetBitmap.getHeight();

                                height = ScalingUtilities.calculateScaledHeight(width, height, 2 * (points[0] - rect.centerX()));
                            }


                            if (lastHeight != 0.0f) {
                                Log.d("Sticker", "Using last Height");
                                height = (int) lastHeight;

                            }
                            // The rect is rebuilt around its current centre, so resizing keeps the
                            // sticker in place. For example, with centreX 100 and a local x of
                            // 160, the rect runs from 40 to 160.
                            rect.set(rect.centerX() - (points[0] - rect.centerX()), rect.centerY() - (height / 2), rect.centerX() + (points[0] - rect.centerX()), rect.centerY() + (height / 2));

                        }

                        editor.NeedsRender();

                        // Stored after every move, so the next delta is measured from this event.
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;

            // Lifting or cancelling ends both dragging and resizing.
            case MotionEvent.ACTION_UP: {
                try {
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    resizeMode = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                try {
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    resizeMode = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;

            // When the tracked finger lifts, tracking moves to the other of the first two pointers
            // and goes back to plain dragging. The last touch is reset so the sticker does not
            // jump.
            case MotionEvent.ACTION_POINTER_UP: {
                try {

                    final int pointerIndex = ev.getActionIndex();
                    final int pointerId = ev.getPointerId(pointerIndex);

                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = ev.getX(newPointerIndex) / editor.mScale;
                        mLastTouchY = ev.getY(newPointerIndex) / editor.mScale;
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                        resizeMode = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
        }

        // Returns true for every event that raises no exception, including presses outside the
        // sticker.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFade() {
        // Opacity lives only in assetPaint's alpha, so this needs Initialize to have run.
        return assetPaint.getAlpha();
    }

    @Override
    public boolean isMenuVisible() {
        return isMenuVisible;
    }

    @Override
    public void setFade(int alpha) {
        // Only the alpha counts for drawing the bitmap; the black colour is the same one
        // Initialize sets.
        assetPaint.setARGB(alpha, 0, 0, 0);
        editor.NeedsRender();
    }

    @Override
    public void duplicate() {
        // The copy starts from the same element, so it is placed and loaded afresh; the current
        // rect, rotation, fade and any flip are not carried over.
        Sticker asset = new Sticker(element);

        asset.Initialize(activity.get(), editor);

        editor.getCurrentElements().add(asset);
        editor.NeedsRender();
    }

    @Override
    public void bringToFront() {
        try {
            // Removing and adding again moves this sticker to the end of the editor's element
            // list.
            editor.getCurrentElements().remove(this);
            editor.getCurrentElements().add(this);

            editor.NeedsRender();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void sendToBack() {
        try {
            editor.getCurrentElements().remove(this);
            // Inserting at index 0 moves this sticker to the start of the list.
            editor.getCurrentElements().add(0, this);

            editor.NeedsRender();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void flipHorizontal() {
        try {
            Matrix m = new Matrix();

            // A scale of −1 on x mirrors the image; createBitmap applies the matrix and returns a
            // new bitmap of the same size.
            m.preScale(-1, 1);

            if (assetBitmap != null) {
                Bitmap flipImg = Bitmap.createBitmap(assetBitmap, 0, 0, assetBitmap.getWidth(), assetBitmap.getHeight(), m, false);
                // Flips live only in the bitmap and are not written to the parcel.
                flipImg.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                assetBitmap = flipImg;
            }
            editor.NeedsRender();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void flipVertical() {
        try {
            Matrix m = new Matrix();

            m.preScale(1, -1);

            if (assetBitmap != null) {
                Bitmap flipImg = Bitmap.createBitmap(assetBitmap, 0, 0, assetBitmap.getWidth(), assetBitmap.getHeight(), m, false);
                flipImg.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                assetBitmap = flipImg;
            }
            editor.NeedsRender();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match readFromParcel exactly. A null rect is written as four zeros,
        // which the reader treats as no rect.
        dest.writeParcelable(this.element, flags);
        dest.writeFloat(rect != null ? rect.left : 0);
        dest.writeFloat(rect != null ? rect.top : 0);
        dest.writeFloat(rect != null ? rect.right : 0);
        dest.writeFloat(rect != null ? rect.bottom : 0);
        dest.writeFloat(rotateAngle);
        dest.writeFloat(rotateOffset);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them: element, left, top, right, bottom,
     * rotateAngle, rotateOffset. A left edge of exactly 0 is taken as "no rect", so a sticker whose
     * rect starts at x = 0 comes back with rect null and is re-placed by Initialize.
     */
    void readFromParcel(Parcel in) {
        this.element = in.readParcelable(CDNAsset.class.getClassLoader());
        float left = in.readFloat();
        float top = in.readFloat();
        float right = in.readFloat();
        float bottom = in.readFloat();

        if (left != 0) {
            rect = new RectF(left, top, right, bottom);

        }
        this.rotateAngle = in.readFloat();
        this.rotateOffset = in.readFloat();
    }
}
