/*
 * Draws an SVG sticker on the editor canvas and lets the user move, rotate, resize, fade, restack,
 * copy or delete it. Initialize must run before drawing or touch: it loads the shared button
 * bitmaps and the paint, sets up the tap detector, and for an Emoji element reads the SVG text,
 * parses it and places the rect. Render and touchEvent share the rect, the rotation fields and the
 * editor's selection, and touch maps screen points into bitmap coordinates by dividing by the
 * editor scale. The raw SVG text is kept so that colours can be listed and swapped, and swapping
 * re-parses it. Parcelling saves only the element, the rect and the rotation, and Initialize
 * rebuilds everything else.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;
import com.vellefen.emojistudio.filepicker.model.Element;
import com.vellefen.emojistudio.filepicker.model.Emoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgSticker implements iEditorElement, iMenuController, Parcelable
{

    /**
     * Position of the last handled touch in bitmap coordinates (screen position divided by
     * mScale), used to turn each ACTION_MOVE into a delta from the previous event.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Decoded only while null, on the first Initialize, and then shared by every sticker in the
     * process.
     */
    private static Bitmap closeBtn = null;
    private static Bitmap editBtn = null;
    private static Bitmap resizeBtn = null;

    protected String Path;
    private Element element;
    WeakReference<Activity> activity;
    EditorView editor;
    SVG assetSvg;

    /**
     * Sticker bounds in bitmap coordinates, before rotation, and stays null until Initialize
     * places an Emoji or a parcel restores a rect with a non-zero left.
     */
    RectF rect;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean resizeMode;
    private Paint assetPaint;

    /**
     * The drawn rotation is rotateAngle + rotateOffset, in degrees around the rect centre, and
     * Render, getRect and hit tests apply it only while rotateAngle is non-zero.
     */
    float rotateAngle;
    float rotateOffset;

    private boolean isMenuVisible;
    /**
     * When non-zero, resizing uses this height instead of the one computed from the drag.
     */
    float lastHeight;

    private GestureDetector mGestureDetector;
    private Matrix drawMatrix = new Matrix();

    /**
     * Distinct opaque colours found in the SVG text, in order of first appearance, and rebuilt
     * after each swap.
     */
    public List<Integer> colors;
    /**
     * Raw SVG text read from the asset, joined without line breaks, and edited in place by
     * swapColor.
     */
    private String svg;

    private SvgSticker(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only stores the element, so Initialize must follow before the sticker is drawn or touched.
     */
    public SvgSticker(Element element)
    {
        this.element = element;
    }

    @Override
    public void Render(Canvas canvas, boolean finalRender) {

            // Save and rotate around the rect centre so the sticker and its buttons are drawn
            // turned, and the matching restore below runs under the same condition.
            if (rotateAngle != 0) {
                canvas.save();
                canvas.rotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
            }
            if (assetSvg != null && rect != null) {
                // The document size is set to the rect each frame, so the picture is rendered at
                // the sticker's current size before being placed into the rect.
                assetSvg.setDocumentHeight(rect.height());
                assetSvg.setDocumentWidth(rect.width());
                // The picture takes no paint, so a fade's alpha is applied through a layer; an
                // unfaded sticker needs none.
                int layer = assetPaint.getAlpha() < 255 ? canvas.saveLayerAlpha(rect, assetPaint.getAlpha()) : canvas.save();
                canvas.drawPicture(assetSvg.renderToPicture(), rect);
                canvas.restoreToCount(layer);
                // White 2-pixel outline paint for the selection frame and button bitmaps.
                Paint s = new Paint();
                s.setARGB(255, 255, 255, 255);
                s.setStyle(Paint.Style.STROKE);
                s.setStrokeWidth(2);
                s.setAntiAlias(true);
                s.setDither(true);
                s.setFilterBitmap(true);
                // Buttons and frame appear only for the selected sticker and never in the final
                // render, so they stay out of the exported image.
                if (editor.SelectedElement == this && !finalRender) {
                    canvas.drawRect(rect, s);
                    Rect sc = new Rect(0, 0, closeBtn.getWidth(), closeBtn.getHeight());
                    // Half the side of each button square centred on a corner, kept the same on
                    // screen at any zoom, so with mScale 1 and density 2 it is 30 and each button
                    // covers 60 units.
                    float itemWidth = (15 / editor.mScale) * editor.getDensity();
                    canvas.drawBitmap(closeBtn, sc, new RectF(rect.left - itemWidth, rect.top - itemWidth, rect.left + itemWidth, rect.top + itemWidth), s);
                    canvas.drawBitmap(editBtn, sc, new RectF(rect.left - itemWidth, rect.bottom - itemWidth, rect.left + itemWidth, rect.bottom + itemWidth), s);
                    canvas.drawBitmap(resizeBtn, sc, new RectF(rect.right - itemWidth, rect.bottom - itemWidth, rect.right + itemWidth, rect.bottom + itemWidth), s);
                }
            }
            if (rotateAngle != 0) {
                canvas.restore();
            }
    }


    @Override
    public void onResume(Activity activity, EditorView editor) {

        Initialize(activity,editor);
    }


    @Override
    public void Initialize(final Activity activity, EditorView ed)
    {

        Log.d("Sticker","Initialize Called");
        // Stores the editor and a weak activity reference, and getColors and duplicate read the
        // activity from that reference.
        editor = ed;
        this.activity = new WeakReference<Activity>(activity);
        if(closeBtn == null)
            closeBtn = BitmapFactory.decodeResource(activity.getResources(),R.drawable.close_btn);
        if(editBtn == null)
            editBtn = BitmapFactory.decodeResource(activity.getResources(),R.drawable.edit_icon);
        if(resizeBtn == null)
            resizeBtn = BitmapFactory.decodeResource(activity.getResources(),R.drawable.resize_icon);
        // Black opaque paint whose alpha is the fade level that Render applies through a layer.
        assetPaint = new Paint();
        assetPaint.setARGB(255,0,0,0);
        assetPaint.setAntiAlias(true);
        assetPaint.setDither(true);
        assetPaint.setFilterBitmap(true);
        // The anonymous listener needs this reference to remove the sticker itself from the
        // editor's list.
        final SvgSticker sticker = this;
        // Only single taps are handled here: a tap on the top-left button deletes, and one on the
        // bottom-left button toggles the menu.
        mGestureDetector = new GestureDetector(this.activity.get(), new GestureDetector.OnGestureListener(){
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                try {
                    // Screen coordinates are divided by the editor scale to match the bitmap
                    // coordinates of the rect.
                    float x = motionEvent.getX() / editor.mScale;
                    float y = motionEvent.getY() / editor.mScale;
                    float itemWidth = (15 / editor.mScale) * editor.getDensity();
                    RectF close = new RectF(rect.left - itemWidth, rect.top - itemWidth, rect.left + itemWidth, rect.top + itemWidth);
                    RectF edit = new RectF(rect.left - itemWidth, rect.bottom - itemWidth, rect.left + itemWidth, rect.bottom + itemWidth);

                    // Button squares are rotated with the sticker, and mapRect yields their
                    // axis-aligned bounds, so the hit area can be slightly larger than the drawn
                    // button.
                    if (rotateAngle != 0) {
                        Matrix m = new Matrix();
                        m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                        m.mapRect(close);
                        m.mapRect(edit);
                    }
                    if (close.contains(x, y)) {
                        editor.getCurrentElements().remove(sticker);
                        editor.NeedsRender();
                        return true;
                    }
                    if (edit.contains(x, y)) {
                        isMenuVisible = !isMenuVisible;
                        // Closing the menu also hides the editor slider.
                        if (!isMenuVisible)
                            editor.hideSlider();
                        editor.NeedsRender();
                        return true;
                    }
                }
                catch (Exception e)
                {
                    // Any failure, such as a null rect, is logged and the tap is reported as
                    // unhandled.
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                    return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }
        });

        // Only Emoji elements get SVG content and a rect, so other elements stay invisible in
        // Render.
        if(this.element instanceof Emoji)
        {
            try {
                // getColors must run first because it loads the svg text that the next line
                // parses.
                this.colors = getColors();
                assetSvg = SVG.getFromString(svg);
                float width = assetSvg.getDocumentViewBox().width();
                float height = assetSvg.getDocumentViewBox().height();
                // A rect that already exists, such as one restored from a parcel or kept from a
                // previous Initialize, is left unchanged so the sticker keeps its place.
                if (assetSvg != null && this.rect == null) {
                    // A "Body" element is fitted into 80% of the editor bitmap while keeping the
                    // viewBox ratio: a viewBox narrower than the bitmap fills the height, a wider one
                    // the width. For example, on a 1000x800 bitmap with a 200x100 viewBox (ratio 2),
                    // the width is 800 and the height is 400, at left 100 and top 200.
                    if (this.element != null && this.element instanceof Emoji && "Body".equals(((Emoji) this.element).getElementType())) {

                        float ratioBitmap = width / height;
                        int finalWidth = (int) (editor.bitmapWidth() * .8);
                        int finalHeight = (int) (editor.bitmapHeight() * .8);
                        if (ratioBitmap < (float) editor.bitmapWidth() / editor.bitmapHeight()) {
                            finalWidth = (int) ((float) finalHeight * ratioBitmap);
                        } else {
                            finalHeight = (int) ((float) finalWidth / ratioBitmap);
                        }

                        float left = (editor.bitmapWidth() / 2) - (finalWidth / 2);
                        float top = (editor.bitmapHeight() / 2) - (finalHeight / 2);
                        this.rect = new RectF(left, top, left + finalWidth, top + finalHeight);
                    } else {
                        // Other elements are centred at the viewBox size multiplied by the density,
                        // the rect's size.
                        float left = (editor.bitmapWidth() / 2) - (width * editor.getDensity() / 2);
                        float top = (editor.bitmapHeight() / 2) - (height * editor.getDensity() / 2);
                        this.rect = new RectF(left, top, left + (width * editor.getDensity()), top + (height * editor.getDensity()));
                    }
                }

            } catch (SVGParseException e) {
                e.printStackTrace();
            }
        }

        // The newly initialised sticker becomes the selection, so its frame and buttons show at
        // once.
        editor.SelectedElement = this;


    }

    @Override
    public RectF getRect() {
        // Returns a copy of the area the sticker covers, or null before placement, so that callers
        // cannot change the rect.
        RectF rtn = null;
        if(this.rect == null)
            return rtn;
        else{
            rtn = new RectF(rect);
            // When selected, the bounds grow to include the three corner buttons, so a 100x100
            // rect with a half-button size of 30 becomes 160x160, because the close button extends
            // it left and up, and the edit and resize buttons extend it down and right.
            if (editor.SelectedElement == this) {

                float itemWidth = (15 / editor.mScale) * editor.getDensity();
                RectF close = new RectF(rect.left - itemWidth, rect.top - itemWidth, rect.left + itemWidth, rect.top + itemWidth);
                RectF edit = new RectF(rect.left - itemWidth, rect.bottom - itemWidth, rect.left + itemWidth, rect.bottom + itemWidth);
                RectF resize = new RectF(rect.right - itemWidth, rect.bottom - itemWidth, rect.right + itemWidth, rect.bottom + itemWidth);
                rtn.union(close);
                rtn.union(edit);
                rtn.union(resize);
            }
            // The result is the axis-aligned box around the rotated bounds.
            if (rotateAngle != 0) {
                Matrix m = new Matrix();
                m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                m.mapRect(rtn);
            }
            return rtn;
        }

    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean touchEvent(View view, MotionEvent ev) {

            // Taps that the gesture detector consumes never reach the move and resize logic. Such a
            // tap is the pointer going up, so the drag it began ends too.
            if (mGestureDetector.onTouchEvent(ev))
            {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                resizeMode = false;
                return true;
            }

        // Only the masked action type is switched on, so the pointer index comes from
        // getActionIndex.
        final int action = ev.getActionMasked();
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    final int pointerIndex = ev.getActionIndex();
                    final float x = ev.getX(pointerIndex) / (editor.mScale);
                    final float y = ev.getY(pointerIndex) / (editor.mScale);
                    float itemWidth = (15 / editor.mScale) * editor.getDensity();
                    // Hit testing uses the axis-aligned box of the rotated rect, so a touch just
                    // outside a turned sticker's corners can still grab it.
                    RectF useRect = new RectF(rect);
                    RectF resizeRect = new RectF(rect.right - itemWidth, rect.bottom - itemWidth, rect.right + itemWidth, rect.bottom + itemWidth);

                    if (rotateAngle != 0) {
                        Matrix m = new Matrix();
                        m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                        m.mapRect(useRect);
                        m.mapRect(resizeRect);
                    }

                    if (useRect.contains(x, y)) {
                        mLastTouchX = x;
                        mLastTouchY = y;
                        // Pointer 0 is taken as the active pointer for the drag.
                        mActivePointerId = ev.getPointerId(0);
                        editor.SelectedElement = this;
                    }

                    // A press on the bottom-right button of the selected sticker starts
                    // rotate-and-resize mode instead of a plain move.
                    if (editor.SelectedElement == this && resizeRect.contains(x, y)) {
                        if (rotateOffset == 0) {
                            // On the first resize the offset is set to the negative of the touch
                            // angle, so the sum stays 0 and the sticker does not jump, for example
                            // a grab at 45 degrees gives offset -45 and angle 45.
                            rotateOffset = -1 * (float) Math.toDegrees(Math.atan2((y - rect.centerY()), (x - rect.centerX())));
                            rotateAngle = rotateOffset * -1;
                        }

                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = ev.getPointerId(0);
                        resizeMode = true;
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (mActivePointerId != MotionEvent.INVALID_POINTER_ID) {
                        // The active pointer's index is looked up again because indices can shift
                        // as other pointers come and go.
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float x = ev.getX(pointerIndex) / (editor.mScale);
                        final float y = ev.getY(pointerIndex) / (editor.mScale);
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        if (!resizeMode) {
                            // A plain move shifts the rect by the delta since the last event, in
                            // bitmap units.
                            rect.offset(dx, dy);
                        } else {
                            // The angle follows the finger around the centre, so after the
                            // 45-degree grab above, dragging to 90 degrees turns the sticker by 45
                            // degrees.
                            rotateAngle = (float) Math.toDegrees(Math.atan2((y - rect.centerY()), (x - rect.centerX())));
                            Matrix m = new Matrix();
                            // The touch point is rotated back into the sticker's unrotated frame,
                            // so its x distance from the centre is half the new width.
                            m.setRotate(-1 * (rotateAngle + rotateOffset), rect.centerX(), rect.centerY());
                            float pts[] = new float[2];
                            pts[0] = x;
                            pts[1] = y;
                            m.mapPoints(pts);
                            // ScalingUtilities computes the new height from the current width, the
                            // current height and the new width, which is twice the unrotated x
                            // distance.
                            float height = ScalingUtilities.calculateScaledHeight(rect.width(), rect.height(), (pts[0] - rect.centerX()) * 2);
                            if (lastHeight != 0) {
                                Log.d("Sticker", "Using last Height");
                                height = (int) lastHeight;
                            }
                            // The rect is rebuilt around its current centre, so resizing grows or
                            // shrinks the sticker symmetrically.
                            rect.set(rect.centerX() - (pts[0] - rect.centerX()), (rect.centerY() - height / 2),
                                    rect.centerX() + (pts[0] - rect.centerX()), rect.centerY() + height / 2);
                        }
                        // The last touch is updated after every move, so the next delta is
                        // measured from this point.
                        editor.NeedsRender();
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }

                    break;
                }

                // The touch-end paths reset the drag state, so the next ACTION_MOVE without a new
                // ACTION_DOWN is ignored because mActivePointerId is invalid.
                case MotionEvent.ACTION_UP: {
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    resizeMode = false;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    resizeMode = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = ev.getActionIndex();
                    final int pointerId = ev.getPointerId(pointerIndex);

                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        // The remaining pointer takes over as a plain move from its current
                        // position.
                        mLastTouchX = ev.getX(newPointerIndex) / (editor.mScale);
                        mLastTouchY = ev.getY(newPointerIndex) / (editor.mScale);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                        resizeMode = false;
                    }
                    break;
                }
            }
        } catch(Exception ex){
            // Any failure, such as a null rect before placement, is logged and the event is
            // reported as unhandled.
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFade() {
        // Fade is the paint alpha, from 0 for invisible to 255 for opaque.
        return this.assetPaint.getAlpha();
    }

    @Override
    public boolean isMenuVisible() {
        return this.isMenuVisible;
    }



    @Override
    public void setFade(int alpha) {
        // Only the alpha matters, because Render reads it for the layer and ignores the colour.
        assetPaint.setARGB(alpha,0,0,0);
        editor.NeedsRender();
    }

    @Override
    public void duplicate() {
        // The copy starts from the same element through a fresh Initialize, so it is centred again
        // with no rotation, has the asset's own colours, and becomes the selection.
        SvgSticker s = new SvgSticker(element);
        s.Initialize(activity.get(),editor);
        editor.getCurrentElements().add(s);
        editor.NeedsRender();
    }

    @Override
    public void bringToFront() {
        try {

            // Removing the sticker and adding it again moves it to the end of the editor's element
            // list.
            editor.getCurrentElements().remove(this);
            editor.getCurrentElements().add(this);
            editor.NeedsRender();
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void sendToBack() {
        try {
            editor.getCurrentElements().remove(this);
            // Reinserting at index 0 moves the sticker to the start of the list.
            editor.getCurrentElements().add(0, this);
            editor.NeedsRender();
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void flipHorizontal() {
        try {
            Matrix flip = new Matrix();
            flip.preScale(-1.0f, 1.0f);
            if (assetSvg != null) {

            }
            editor.NeedsRender();
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void flipVertical() {
        try {
            Matrix flip = new Matrix();
            flip.preScale(1.0f, -1.0f);
            if(assetSvg != null)
            {
            }
            editor.NeedsRender();
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The SVG text, the colours and the fade are not written, so a restored sticker reloads
        // them from the asset in Initialize.
        dest.writeParcelable(this.element,flags);
        // The field order here must match readFromParcel exactly: element, left, top, right,
        // bottom, rotateAngle, rotateOffset.
        dest.writeFloat((rect == null) ? 0 : this.rect.left);
        dest.writeFloat((rect == null) ? 0 : this.rect.top);
        dest.writeFloat((rect == null) ? 0 : this.rect.right);
        dest.writeFloat((rect == null) ? 0 : this.rect.bottom);
        dest.writeFloat(this.rotateAngle);
        dest.writeFloat(this.rotateOffset);
    }

    void readFromParcel(Parcel in)
    {
        // The element is read with the CDNAsset class loader.
        element = in.readParcelable(CDNAsset.class.getClassLoader());
        float left = in.readFloat();
        float top = in.readFloat();
        float right = in.readFloat();
        float bottom = in.readFloat();
        // A zero left means no rect, so Initialize will place the sticker afresh.
        if (left != 0.0f) {
            rect = new RectF(left, top, right, bottom);
        }
        rotateAngle = in.readFloat();
        rotateOffset = in.readFloat();
    }

    /**
     * Rebuilds stickers through the private Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public SvgSticker createFromParcel(Parcel in) {
            return new SvgSticker(in);
        }

        public SvgSticker[] newArray(int size) {
            return new SvgSticker[size];
        }
    };

    public Element getElement() {
        return this.element;
    }


    //SVG Color replacers
    public List<Integer> getColors() {
        // Returns an empty list when there is no element or the asset cannot be read, and in that
        // case svg keeps its previous value.
        List<Integer> rtn = new ArrayList<>();
        if (this.element != null) {

            StringBuilder buf = new StringBuilder();
            InputStream svgIs;
            try {
                // Needs the activity set by Initialize, and the element's path is opened as an app
                // asset.
                svgIs = activity.get().getAssets().open(this.element.getPath());
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(svgIs, "UTF-8"));
                String str;

                while ((str = in.readLine()) != null) {
                    // Lines are joined without separators, so the stored SVG text has no line
                    // breaks.
                    buf.append(str);
                }

                in.close();

                svgIs.close();
                this.svg = buf.toString();
                // Matches hex colour codes with six or three digits after a hash sign.
                Pattern pattern = Pattern.compile("#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})");
                Matcher matcher = pattern.matcher(buf);
                while (matcher.find()) {
                    Log.d("SvgSticker", matcher.group());
                    Integer color = Integer.decode("0x" + matcher.group().replace("#",""));
                    // Each match is made fully opaque, so #FF0000 becomes 0xFFFF0000, and each
                    // colour is listed once.
                    color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                    if(!rtn.contains(color))
                        rtn.add(color);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return rtn;
    }

    public void swapColor(int original, int newColor)
    {
        // Both colours are formatted as an uppercase six-digit code with the alpha dropped, so
        // 0xFFFF8800 becomes "#FF8800".
        String orgHex = String.format("#%06X", 0xFFFFFF & original);
        String newHex = String.format("#%06X", 0xFFFFFF & newColor);
        // A plain, case-sensitive text replace, so only occurrences written exactly as the
        // uppercase six-digit code change.
        this.svg = this.svg.replace(orgHex, newHex);
        try {
            // The edited text is parsed again so that the next Render draws the new colour at the
            // same rect.
            assetSvg = SVG.getFromString(svg);

            List<Integer> rtn = new ArrayList<>();
            Pattern pattern = Pattern.compile("#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})");
            Matcher matcher = pattern.matcher(this.svg);
            while (matcher.find()) {
                Log.d("SvgSticker", matcher.group());
                Integer color = Integer.decode("0x" + matcher.group().replace("#",""));
                color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                if(!rtn.contains(color))
                    rtn.add(color);
            }
            // The colour list is rebuilt from the edited text, so the swapped colour now appears
            // in place of the original.
            colors = rtn;

        } catch (SVGParseException e) {
            e.printStackTrace();

        }
    }
}
