/*
 * Holds the editor's background picture, loaded either from a file path or from encoded image
 * bytes, and draws it stretched over the editor's whole bitmap. Initialize, also reached through
 * onResume, stores the editor and decodes a file-based image resized to the usable screen width.
 * It then computes backgroundRect as the fit of the bitmap into the screen area left after a side
 * allowance in landscape or a bottom allowance in portrait. Render reads its target size from the
 * stored editor, so Initialize must run first. Parceling keeps the path, or the bitmap itself when
 * there is no path.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.androidquery.callback.BitmapAjaxCallback;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressWarnings("unchecked")
public class BackgroundElement implements iEditorElement, Parcelable {
	
	private String 		backgroundUrl = null;
	private	Bitmap 		backgroundBitmap = null;
	private RectF 		backgroundRect = null;
    private EditorView editor = null;
	
	/**
	 * When non-null, Render draws this instead of backgroundBitmap.
	 */
	private Bitmap		effectBitmap = null;
	
    private BackgroundElement(Parcel in) {
        readFromParcel(in);
    }
    
	public BackgroundElement(String filePath) {
		backgroundUrl = filePath;
	}
	
	/**
	 * Decodes the bytes at once, so the element has no path; that selects the bitmap-only branch
	 * of Initialize and makes writeToParcel store the bitmap.
	 */
	public BackgroundElement(byte[] data){
		backgroundBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Marked opaque, as the file-loaded bitmap also is in Initialize.
		backgroundBitmap.setHasAlpha(false);
	}
	
	/**
	 * Scales the whole source bitmap onto the rectangle from (0,0) to the editor's bitmap size and
	 * ignores backgroundRect; a 1000x750 bitmap drawn for a 500x500 editor bitmap is squeezed to
	 * 500x500. Draws nothing when neither bitmap is set.
	 */
	public void Render(Canvas canvas, boolean finalRender) {
	    
		Paint p = new Paint();
	    p.setAntiAlias(true);
	    p.setDither(true);
	    p.setFilterBitmap(true);
	    
	    p.setColor(Color.WHITE);
	    
	    if ( effectBitmap != null )
	    	canvas.drawBitmap(effectBitmap, new Rect(0,0,backgroundBitmap.getWidth(),backgroundBitmap.getHeight()), new Rect(0,0,editor.bitmapWidth(),editor.bitmapHeight()), p);
	    else if ( backgroundBitmap != null ) {
	    	canvas.drawBitmap(backgroundBitmap, new Rect(0,0,backgroundBitmap.getWidth(),backgroundBitmap.getHeight()), new Rect(0,0,editor.bitmapWidth(),editor.bitmapHeight()), p);
	    }
	}
	
	
	public void onResume(Activity activity, EditorView inEditor) {
		Initialize(activity, inEditor);
	}
	
	public void Initialize(final Activity activity, final EditorView inEditor) 
    {
		editor = inEditor;
		
		// A path takes precedence, and its file is decoded again on each call; a byte-built bitmap
		// only has its rectangle recomputed.
		if ( backgroundUrl != null ) {
			Log.d("BackgroundElement", "Initialize Called " + backgroundUrl);
			File f = new File(backgroundUrl);
			
			if ( f.exists() ) {
				FileInputStream is = null;
				DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
				
				try {
					is = new FileInputStream(f);
					// In landscape the target width leaves out 142 dp; for example 1920 px at
					// density 2 gives 1920 - 284 = 1636 px.
					if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
						backgroundBitmap = BitmapAjaxCallback.getResizedImage(f.getAbsolutePath(),null,displaymetrics.widthPixels - (int)(142*displaymetrics.density), false, 0, true);
					else 
						backgroundBitmap = BitmapAjaxCallback.getResizedImage(f.getAbsolutePath(),null,displaymetrics.widthPixels, false, 0, true);
					is.close();
				} catch ( IOException e ) {
					// A failure to open the file is logged and keeps backgroundBitmap unchanged,
					// so a still-null bitmap skips the rectangle below.
					Crashlytics.logException(e);
				}
				
				if ( backgroundBitmap != null ) {
					backgroundBitmap.setHasAlpha(false);
					
					// The bitmap is fitted into the screen less 142 dp of width in landscape, or
					// less 132 dp of height in portrait.
					if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
						backgroundRect = new RectF(ScalingUtilities.calculateDstRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), displaymetrics.widthPixels - (int)(142*displaymetrics.density), displaymetrics.heightPixels, ScalingUtilities.ScalingLogic.FIT));
					else 
						backgroundRect = new RectF(ScalingUtilities.calculateDstRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), displaymetrics.widthPixels, displaymetrics.heightPixels - (int)(132*displaymetrics.density), ScalingUtilities.ScalingLogic.FIT));
					Log.d("BackgroundElement", "Initialize backgroundRect = " + backgroundRect.width() + " height = " + backgroundRect.height());
				}
			
				// Redraws and requests a new layout pass, since the background size may have
				// changed; a missing file skips this.
				inEditor.invalidate();
				inEditor.requestLayout();
			}
		} else if ( backgroundBitmap != null ) {
			DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
			
			if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
				backgroundRect = new RectF(ScalingUtilities.calculateDstRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), displaymetrics.widthPixels - (int)(142*displaymetrics.density), displaymetrics.heightPixels, ScalingUtilities.ScalingLogic.FIT));
			else 
				backgroundRect = new RectF(ScalingUtilities.calculateDstRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), displaymetrics.widthPixels, displaymetrics.heightPixels - (int)(132*displaymetrics.density), ScalingUtilities.ScalingLogic.FIT));
			
			Log.d("BackgroundElement", "Initialize backgroundRect = " + backgroundRect.width() + " height = " + backgroundRect.height());
		
			inEditor.invalidate();
			inEditor.requestLayout();
		}

		// Runs on every path, including a missing file or an element with neither path nor bitmap.
		inEditor.NeedsRender();
	}
	
	
	/**
	 * Null until Initialize has computed a rectangle from a decoded bitmap.
	 */
	public RectF getRect()
	{
		return backgroundRect;
	}
	
    public int describeContents() {
        return 0;
    }

    /**
     * An element made from byte data has no path, so its bitmap is written instead.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(backgroundUrl);
    	dest.writeParcelable(backgroundUrl == null ? backgroundBitmap : null, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BackgroundElement createFromParcel(Parcel in) {
            return new BackgroundElement(in);
        }

        public BackgroundElement[] newArray(int size) {
            return new BackgroundElement[size];
        }
    };
    
    /**
     * Reads in the order writeToParcel writes: the path string, then the bitmap, which is null
     * whenever a path was written.
     */
    void readFromParcel(Parcel in) {  
    	backgroundUrl = in.readString();
    	backgroundBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

	@Override
	public boolean isSelectable() {
		// The background cannot be selected and reports no touch or key event as handled.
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

}
