/*
 * Implements an editor element that draws a block of wrapped text with an optional blurred glow
 * behind it, plus an outline and two handles while selected. Initialize must run first: it builds
 * the text and glow paints, decodes the handle bitmaps shared by all instances, and places the box
 * at the centre of the editor bitmap. Render lays the text out with StaticLayout at the box width
 * and rotates the canvas around the box centre. touchEvent selects the element and opens its
 * properties menu, drags the box, rotates and resizes it from the corner handle, or narrows and
 * widens it from the side handle. Setters re-fit the box to the new layout and ask the editor to
 * redraw.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;

import java.lang.ref.WeakReference;

public class Text implements iEditorElement, Parcelable {

    /**
     * Starts as a single space, and setTextString turns null or empty input into a space, so
     * StaticLayout always gets at least one character.
     */
    private String textString = " ";
    private Paint textPaint = null;
    private Paint glowPaint = null;
    /**
     * Checked by Render before drawing the glow layer, and passed to the properties menu when the
     * element is selected.
     */
    boolean showGlow = true;
    private String fontName = null;
    /**
     * Held weakly and read only in touchEvent to reach the fragment manager.
     */
    private WeakReference<Activity> activity = null;
    private EditorView editor = null;
    /**
     * Unrotated text box in bitmap coordinates; rotation is applied around its centre only when
     * drawing and hit testing.
     */
    private RectF rect = null;
    /**
     * The drawn angle is rotateAngle + rotateOffset. On the first corner-handle grab at 45°,
     * offset becomes -45 and angle 45, giving 0; dragging round to 90° sets angle to 90, giving a
     * 45° turn.
     */
    private float rotateAngle = 0;
    private float rotateOffset = 0;
    /**
     * Height of the latest layout; setTypeface re-fits the box only when this is non-zero.
     */
    private float lastHeight = 0;

    /**
     * Pointer id and last position in bitmap units (screen coordinates divided by mScale) for
     * computing per-move deltas.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Static, so every Text shares one decoded copy of each handle image.
     */
    private static Bitmap resizeBtn = null;
    private static Bitmap stretchBtn = null;

    /**
     * Corner-handle and side-handle modes; touchEvent sets one and clears the other, and up,
     * cancel or the active pointer lifting clear both.
     */
    private boolean resizeMode = false;
    private boolean stretchMode = false;

    /**
     * Line count captured when the corner handle is grabbed; auto-sizing nudges the text size to
     * keep this count while resizing.
     */
    private int lineCount = 1;

    protected float lastRadius = 0;

    /**
     * Used only by CREATOR.
     */
    private Text(Parcel in) {
        readFromParcel(in);
    }

    public Text() {
    }

    void readFromParcel(Parcel in) {
    }


	@Override
	public void onResume(Activity activity, EditorView editor) {
		// Delegates to Initialize, which rebuilds both paints and the box from their default
		// values.
		Initialize(activity, editor);
	}

    @Override
    public void Initialize(Activity activity, EditorView ed) {
        this.activity = new WeakReference<Activity>(activity);
        this.editor = ed;

        // Decoded only if still null, so only the first Initialize across all instances pays for
        // the decode.
        if (resizeBtn == null)
            resizeBtn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.resize_icon);


        if (stretchBtn == null)
            stretchBtn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.text_resize_icon);


        fontName = "Calibri";
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Calibri.ttf");

        textPaint = new Paint();
        textPaint.setTypeface(typeface);
        // Text size is 40 units scaled by density, e.g. 80 px at density 2; the glow paint uses
        // the same size so both layouts wrap identically.
        textPaint.setTextSize(40 * editor.getDensity());
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);


        glowPaint = new Paint();
        glowPaint.setTypeface(typeface);
        glowPaint.setTextSize(40 * editor.getDensity());
        glowPaint.setAntiAlias(true);
	    glowPaint.setColor(0xFFFF3399);
	    glowPaint.setDither(true);
	    glowPaint.setFilterBitmap(true);
	    // Blur radius of 10 units times density spreads the glow colour beyond the glyph outlines.
	    BlurMaskFilter bmf = new BlurMaskFilter(10 * editor.getDensity(), BlurMaskFilter.Blur.NORMAL);
	    glowPaint.setMaskFilter(bmf);

        // The box starts at 65% of the bitmap width, centred, and one 40-unit line tall; with a
        // 1000-wide bitmap at density 2 it spans x 175 to 825 and is 80 high.
        float width = (float) (editor.bitmapWidth()*.65);
        float left = (editor.bitmapWidth()/2) - width/2;
        float top = (editor.bitmapHeight()/2) - (40 *editor.getDensity())/2;
        rect = new RectF(left, top, left + width, top+(40 *editor.getDensity()));
    }

    @Override
    public RectF getRect() {
        // Returns a copy, so callers can change it without moving the element.
        RectF rtn = null;

        if(rect == null)
            return rtn;

        rtn = new RectF(rect);
        if(editor.SelectedElement == this) {
            // Handle sizes are divided by mScale so they keep the same on-screen size at any zoom;
            // at mScale 2 and density 2, itemWidth is 15 and itemHeight 37.
            float itemWidth = (15/editor.mScale)*editor.getDensity();
            float itemHeight = (37/editor.mScale)*editor.getDensity();

            RectF r = new RectF(rect);
            // Grows the box by 30 units on each side, matching the outline Render draws; the
            // resize handle sits on its bottom-right corner and the stretch handle on the middle
            // of its left edge.
            r.set(r.left - 30, r.top - 30, r.right + 30, r.bottom + 30);
            RectF resizeRect = new RectF(r.right - itemWidth, r.bottom - itemWidth, r.right + itemWidth, r.bottom + itemWidth);
            RectF stretchRect = new RectF(r.left - itemWidth, r.centerY()- (itemHeight/2), r.left + itemWidth, r.centerY()+(itemHeight/2));

            rtn.union(resizeRect);
            rtn.union(stretchRect);
        }

        // mapRect yields the axis-aligned bounds of the rotated box, which are larger than the box
        // itself.
        if(rotateAngle != 0) {
            Matrix m = new Matrix();
            m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
            m.mapRect(rtn);
        }

        return rtn;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void Render(Canvas canvas, boolean finalRender) {

        // Build and draw text
        if(rotateAngle != 0) {
            // Saved here and restored at the end of Render, so the rotation does not affect later
            // drawing on this canvas.
            canvas.save();
            canvas.rotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
        }

        TextPaint tp = new TextPaint(textPaint);

        // Wraps text at the box width with spacing multiplier 1 and 1 unit of extra line spacing.
        StaticLayout sl = new StaticLayout(textString,
                tp, (int) rect.width(),
                alignment, 1, 1, true);
        // Shifts the origin so the layout is vertically centred on the box centre, even when the
        // layout is taller or shorter than the box.
        canvas.translate(rect.left, rect.centerY() - sl.getHeight()/2);

        // Glow is drawn first, with identical layout settings, so the text lands exactly on top of
        // it.
        if(showGlow) {
            TextPaint tpGlow = new TextPaint(glowPaint);
            StaticLayout slGlow = new StaticLayout(textString,
                    tpGlow, (int) rect.width(),
                    alignment, 1, 1, true);
            slGlow.draw(canvas);
        }



        sl.draw(canvas);
        // Undoes the earlier translate with the same values, so the outline and handles are drawn
        // in box coordinates.
        canvas.translate(rect.left * -1, (rect.centerY() - sl.getHeight()/2) * -1);


        if(editor.SelectedElement == this) {
            Paint p = new Paint();
            p.setARGB(255, 255, 255, 255);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);
            p.setAntiAlias(true);
            p.setDither(true);
            p.setFilterBitmap(true);

            // Outline and handles are skipped on a final render, so they never appear in the
            // finished image.
            if(!finalRender) {
                RectF r = new RectF(rect);
                r.set(r.left - 30, r.top - 30, r.right + 30, r.bottom + 30);
                canvas.drawRect(r, p);

                Rect btnRect = new Rect(0,0, resizeBtn.getWidth(), resizeBtn.getHeight());
                Rect btnStretch = new Rect(0,0, stretchBtn.getWidth(), stretchBtn.getHeight());

                float itemWidth = (15/editor.mScale)*editor.getDensity();
                float itemHeight = (37/editor.mScale)*editor.getDensity();
                canvas.drawBitmap(resizeBtn, btnRect, new RectF(r.right - itemWidth, r.bottom - itemWidth, r.right + itemWidth, r.bottom + itemWidth) , p);
                canvas.drawBitmap(stretchBtn, btnStretch, new RectF(r.left - itemWidth, r.centerY()-(itemHeight/2), r.left + itemWidth, r.centerY()+(itemHeight/2)) , p);
            }
        }
        if(rotateAngle != 0) {
            canvas.restore();
        }
        // Stored after every render, which lets setTypeface detect that the text has been laid out
        // at least once.
        lastHeight = sl.getHeight();
    }


    public void setTypeface(Typeface typeface, String fontName) {
	    // Any exception is reported to Crashlytics rather than thrown to the caller.
	    try {
		    this.fontName = fontName;
		    textPaint.setTypeface(typeface);
		    glowPaint.setTypeface(typeface);
		    // recalculate text bounds!
		    if (lastHeight != 0) {

			    // Re-fits only the height around the current centre, keeping the width; Math.abs
			    // keeps the wrap width non-negative.
			    TextPaint tp = new TextPaint(textPaint);

			    StaticLayout sl = new StaticLayout(textString,
					    tp, (int) Math.abs(rect.width()),
					    alignment, 1, 1, true);
			    lastHeight = sl.getHeight();

			    rect = new RectF(rect.left, rect.centerY() - lastHeight / 2, rect.right, rect.centerY() + lastHeight / 2);
		    }
		    editor.NeedsRender();
	    } catch (Exception e) {
		    Crashlytics.logException(e);
	    }
    }

    /**
     * Takes effect on the redraw that NeedsRender requests.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        editor.NeedsRender();
    }

    public void setGlowColor(int color) {
        glowPaint.setColor(color);
        editor.NeedsRender();
    }

    private boolean autoSizeText = true;

    /**
     * A positive size fixes the text size in density-independent units and turns auto-sizing off;
     * zero or less turns auto-sizing back on and keeps the current size.
     */
    public void setTextSize(int size) {
        if(size > 0) {
            this.textPaint.setTextSize(size * editor.getDensity());
            this.glowPaint.setTextSize(size * editor.getDensity());
            autoSizeText = false;
        }else{
            autoSizeText = true;
        }

        try {
            // Any failure in the re-fit below is swallowed, and a redraw is still requested.
            TextPaint tp = new TextPaint(textPaint);

            StaticLayout sl = new StaticLayout(textString, tp,
                    (int) rect.width(),
                    alignment, 1, 1, true);


            lastHeight = sl.getHeight();

            // Finds the widest laid-out line; with box width 300 and lines of 220 and 180, the box
            // shrinks to 220 around the same centre.
            float lineWidth = 0;
            for(int q = 0; q < sl.getLineCount(); q++) {
                if(sl.getLineWidth(q) > lineWidth)
                    lineWidth = sl.getLineWidth(q);
            }


            rect = new RectF(rect.centerX() - lineWidth/2 , rect.centerY() - lastHeight/2, rect.centerX() + lineWidth/2, rect.centerY() + lastHeight/2);
        }catch(Exception e){

        }

        editor.NeedsRender();
    }

	/**
	 * Unlike setTextSize, this wraps at 65% of the bitmap width, not the current box width, and
	 * centres the box horizontally on the bitmap while keeping its vertical centre.
	 */
	public void setTextString(String text) {
	    if(text == null || text.equals(""))
		    text = " ";

	    if(textString.equals(" "))
		    lastHeight = 0;

        this.textString = text;

	    float width = (float) (editor.bitmapWidth()*.65);

	    // recalculate text bounds!
	    TextPaint tp = new TextPaint(textPaint);

	    StaticLayout sl = new StaticLayout(textString,
			    tp, (int) width,
			    alignment, 1, 1, true);
	    lastHeight = sl.getHeight();

	    float lineWidth = 0;
	    for(int q = 0; q < sl.getLineCount(); q++) {
		    if(sl.getLineWidth(q) > lineWidth)
			    lineWidth = sl.getLineWidth(q);
	    }

	    // Adds 10 units beyond the widest line, 5 on each side once the box is centred.
	    lineWidth += 10;

	    rect = new RectF((editor.bitmapWidth()/2) - lineWidth/2 , rect.centerY() - lastHeight/2, (editor.bitmapWidth()/2) + lineWidth/2, rect.centerY() + lastHeight/2);

        editor.NeedsRender();
    }

    public String getTextString() {
        return textString;
    }

    /**
     * Used by Render and the setters; the corner-handle path lays out with centre alignment for
     * its first measurement.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public Layout.Alignment getTextAlignment() {
        return this.alignment;
    }
    public void setTextAlignment(Layout.Alignment alignment) {
        // Requests no redraw, so the change shows on the next render.
        this.alignment = alignment;
    }

    @Override
    public boolean touchEvent(View view, MotionEvent ev) {
        // Every position is divided by mScale so it compares directly with the box, which is in
        // bitmap units.
        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex)/editor.mScale;
                final float y = ev.getY(pointerIndex)/editor.mScale;

                float itemWidth = (15/editor.mScale)*editor.getDensity();
                float itemHeight = (37/editor.mScale)*editor.getDensity();

                // Hit areas match those built by getRect and Render, so taps line up with the
                // drawn outline and handles.
                RectF useRect = new RectF(rect);
                RectF r = new RectF(rect);
                r.set(r.left - 30, r.top - 30, r.right + 30, r.bottom + 30);
                RectF resizeRect = new RectF(r.right - itemWidth, r.bottom - itemWidth, r.right + itemWidth, r.bottom + itemWidth);
                RectF stretchRect = new RectF(r.left - itemWidth, r.centerY()- (itemHeight/2), r.left + itemWidth, r.centerY()+(itemHeight/2));

                // Handle Rect rotation - rotate the hit areas with the text
                if(rotateAngle != 0) {
                    // Rotates the body and handle areas to match the drawing; mapRect gives their
                    // axis-aligned bounds, so the hit tests use those boxes.
                    Matrix m = new Matrix();
                    m.setRotate(rotateAngle + rotateOffset, rect.centerX(), rect.centerY());
                    m.mapRect(useRect);

                    // Get new resizing button bounds
                    m.mapRect(resizeRect);
                    m.mapRect(stretchRect);
                }

                if(useRect.contains(x, y)) {

                    // The properties menu is opened only when selection moves to this element;
                    // text size is sent divided by density, back in the units setTextSize takes.
                    if(editor.SelectedElement != this) {
                        Fragment fragment = new EditorTextPropsMenuFragment();
                        FragmentManager fragmentManager = activity.get().getFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putFloat("textSize", textPaint.getTextSize()/editor.getDensity());
                        bundle.putInt("textColor", textPaint.getColor());
                        bundle.putInt("glowColor", glowPaint.getColor());
                        bundle.putString("textFont", fontName);
                        bundle.putBoolean("showGlow", showGlow);
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();
                    }


                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Save the ID of this pointer (for dragging)
                    mActivePointerId = ev.getPointerId(0);

                    // Set before the handle checks below, so a touch that lands in both the body
                    // and a handle in the same event can already start a handle mode.
                    editor.SelectedElement = this;


                }

                // Both handle checks run in order; if a touch hits both, the corner handle wins
                // because it runs last and clears stretchMode.
                if(editor.SelectedElement == this && stretchRect.contains(x, y)) {
                    mLastTouchX = x;
                    mActivePointerId = ev.getPointerId(0);
                    stretchMode = true;
                    resizeMode = false;
                }

                if(editor.SelectedElement == this && resizeRect.contains(x, y)) {
			        TextPaint tp = new TextPaint(textPaint);
			        StaticLayout sl = new StaticLayout(textString,
					        tp, (int) rect.width(),
					        alignment, 1, 1, true);
			        // Records how many lines the text wraps to at the current width before
			        // resizing begins.
			        lineCount =  sl.getLineCount();

                    // get our rotation offset!
                    if(rotateOffset == 0) {
                        // The offset is set only while it is still zero, so later grabs of the
                        // handle reuse the first one.
                        rotateOffset = (float) Math.toDegrees((Math.atan2(y - rect.centerY(), x - rect.centerX())));
                        rotateOffset *= -1;
                        rotateAngle = rotateOffset*-1;
                    }

                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Save the ID of this pointer (for dragging)
                    mActivePointerId = ev.getPointerId(0);
                    resizeMode = true;
                    stretchMode = false;
                }


                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // With an active pointer and not stretching, a move either drags the box or
                // rotates and resizes it.
                if(mActivePointerId != MotionEvent.INVALID_POINTER_ID && !stretchMode) {
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex)/editor.mScale;
                    final float y = ev.getY(pointerIndex)/editor.mScale;

                    // Calculate the distance moved
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    if (!resizeMode) {
						// Tests the shifted bounds, including handles and rotation, against the
						// editor's drawing rect; the move is allowed if it stays inside or if the
						// element is already outside, so it can be brought back.
						RectF rectF = new RectF(getRect());
						rectF.offset(dx, dy);

						Rect editorRect = new Rect();
						editor.getDrawingRect(editorRect);

						if (editorRect.contains((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom) || !editorRect.contains((int)getRect().left, (int)getRect().top, (int)getRect().right, (int)getRect().bottom))
                        	rect.offset(dx, dy);

					} else {
						// we need to rotate in the opposite direction we're turning
						rotateAngle = (float) Math.toDegrees((Math.atan2(y - rect.centerY(), x - rect.centerX())));

						Matrix m = new Matrix();
						// Reverse rotation maps the finger into the unrotated frame, so twice its
						// horizontal distance from the centre is the new width; centre x 500 and
						// mapped x 650 give width 300.
						m.setRotate(-1 * (rotateAngle + rotateOffset), rect.centerX(), rect.centerY());

						float[] pts = new float[2];
						pts[0] = x;
						pts[1] = y;

						m.mapPoints(pts);

						// Height comes from ScalingUtilities.calculateScaledHeight for the new
						// width; with auto-sizing, text size scales by the same ratio, so a height
						// going from 100 to 120 multiplies it by 1.2.
						float height = ScalingUtilities.calculateScaledHeight(rect.width(), rect.height(), (Math.abs(pts[0] - rect.centerX()) * 2));

						if(autoSizeText) {
							float textSize = textPaint.getTextSize() * (height / rect.height());

							textPaint.setTextSize(textSize);
							this.glowPaint.setTextSize(textSize);
						}

						//figure out # of lines and pick max sized textbox that fits # of lines!
						TextPaint tp = new TextPaint(textPaint);

						StaticLayout sl = new StaticLayout(textString,
								tp, (int) Math.abs(pts[0] - rect.centerX()) * 2,
								Layout.Alignment.ALIGN_CENTER, 1, 1, true);

                        // Corrects the size by only 1 px per move event, steering the line count
                        // back toward the count recorded when the handle was grabbed.
                        if(autoSizeText) {
                            if (sl.getLineCount() > lineCount) {
                                textPaint.setTextSize(textPaint.getTextSize() - 1);
                                this.glowPaint.setTextSize(textPaint.getTextSize());

                                TextPaint tp1 = new TextPaint(textPaint);

                                sl = new StaticLayout(textString,
                                        tp1, (int) Math.abs(pts[0] - rect.centerX()) * 2,
                                        alignment, 1, 1, true);
                            } else if (sl.getLineCount() < lineCount) {
                                textPaint.setTextSize(textPaint.getTextSize() + 1);
                                this.glowPaint.setTextSize(textPaint.getTextSize());

                                TextPaint tp1 = new TextPaint(textPaint);

                                sl = new StaticLayout(textString,
                                        tp1, (int) Math.abs(pts[0] - rect.centerX()) * 2,
                                        alignment, 1, 1, true);
                            }
                        }

						// The width is cast to int before halving, so the half-width is a whole
						// number of units: 301.6 becomes 301, then 150.
						rect.set(rect.centerX() - (int) (Math.abs(pts[0] - rect.centerX()) * 2) / 2,
								rect.centerY() - sl.getHeight() / 2,
								rect.centerX() + (int) (Math.abs(pts[0] - rect.centerX()) * 2) / 2,
								rect.centerY() + sl.getHeight() / 2);
					}

                    editor.NeedsRender();

                    // Updated after each handled move, so the next delta is measured from here.
                    mLastTouchX = x;
                    mLastTouchY = y;
                }

                if(mActivePointerId != MotionEvent.INVALID_POINTER_ID && stretchMode) {
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex)/editor.mScale;
                    final float y = ev.getY(pointerIndex)/editor.mScale;

                    // Calculate the distance moved
                    final float dx = x - mLastTouchX;

                    //only allow x stretch, down to no width at the centre
                    rect.set(Math.min(rect.left + dx, rect.centerX()), rect.top, Math.max(rect.right - dx, rect.centerX()), rect.bottom);

	                TextPaint tp = new TextPaint(textPaint);

	                StaticLayout sl = new StaticLayout(textString,
			                tp, (int) rect.width(),
			                Layout.Alignment.ALIGN_CENTER, 1, 1, true);

	                //recenter all the text result
	                rect.set(rect.left, rect.centerY() - sl.getHeight()/2, rect.right, rect.centerY() + sl.getHeight()/2);
                    editor.NeedsRender();

                    mLastTouchX = x;
                    mLastTouchY = y;
                }



                break;
            }

            case MotionEvent.ACTION_UP: {
                // Lifting the last finger ends any drag, rotation or stretch.
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                resizeMode = false;
                stretchMode = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                resizeMode = false;
                stretchMode = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                // If the tracking finger lifts, tracking moves to the other finger at index 1 or 0
                // and both handle modes end, so the remaining finger only drags.
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex)/editor.mScale;
                    mLastTouchY = ev.getY(newPointerIndex)/editor.mScale;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    resizeMode = false;
                    stretchMode = false;
                }
                break;
            }
        }
        // Every touch is reported as consumed, whatever the action.
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are never handled here.
        return false;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    /**
     * Builds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Text createFromParcel(Parcel in) {
            return new Text(in);
        }

        public Text[] newArray(int size) {
            return new Text[size];
        }
    };
}
