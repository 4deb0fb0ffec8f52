/*
 * Draws an SVG file, given by a filesystem path, across the editor's whole bitmap as a
 * non-interactive layer. Only the path survives parceling. The parsed SVG and the editor reference
 * are rebuilt by Initialize, which onResume also calls, and Render draws nothing until a parse has
 * succeeded. The element is never selectable and ignores touch and key input.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class EmojiElement implements iEditorElement, Parcelable{


    /*
     * Utility method to create our Parcelable
     */
    private EmojiElement (Parcel in) {
        // Reads in the same order writeToParcel writes: a single string, the path.
        readFromParcel(in);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public EmojiElement createFromParcel(Parcel in) {
            return new EmojiElement(in);
        }

        public EmojiElement[] newArray(int size) {
            return new EmojiElement[size];
        }
    };

    /**
     * Path to the SVG file; the only state written to a Parcel.
     */
    private String url = null;
    /**
     * Never assigned in this class, so getRect always returns null.
     */
    private RectF rect = null;

    public EmojiElement(String url) {
        this.url = url;
    }

    /**
     * Both are set only in Initialize, editor first. Render skips drawing while svg is null, so
     * editor is always set whenever Render reads its bitmap size.
     */
    private EditorView editor = null;
    private SVG svg = null;

    @Override
    public void onResume(Activity activity, EditorView editor) {
        Initialize(activity, editor);
    }

    @Override
    public void Initialize(Activity activity, EditorView editor) {

        this.editor = editor;

        // A null path or a missing file leaves svg as it was and only requests a redraw. An open
        // or parse failure is printed and also leaves svg unchanged (null on a first call), though
        // the view is still invalidated and relaid out.
        if (this.url != null) {
            Log.d("BackgroundElement", "Initialize Called " + url);
            File f = new File(this.url);
            if (f.exists()) {
                try {
                    svg = SVG.getFromInputStream(new FileInputStream(f));
                    // A document's own size would win over the viewport Render passes
                    svg.setDocumentWidth("100%");
                    svg.setDocumentHeight("100%");
                } catch (SVGParseException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                editor.invalidate();
                editor.requestLayout();
            }
        }
        // Reached on every path, so the editor redraws even when nothing loaded.
        editor.NeedsRender();
    }

    @Override
    public RectF getRect() {
        return rect;
    }

    @Override
    public boolean isSelectable() {
        // Never selectable, and the touch and key handlers below consume no events.
        return false;
    }

    @Override
    public boolean touchEvent(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Save the current EmojiElement instance to a parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);

    }

    /**
     * Restore an EmojiElement object from a parcel
     */
    void readFromParcel(Parcel in) {
        this.url = in.readString();
    }

    @Override
    public void Render(Canvas canvas, boolean finalRender) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        p.setColor(0xFFFFFFFF);
        // The target rectangle spans from 0,0 to the editor's bitmap size, so a 512x512 bitmap has
        // the SVG drawn into 512x512, with the 100% document size set in Initialize.
        if (svg != null)
            svg.renderToCanvas(canvas, new RectF(0,0,editor.bitmapWidth(), editor.bitmapHeight()));
    }
}
