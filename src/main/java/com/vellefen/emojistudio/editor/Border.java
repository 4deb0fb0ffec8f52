/*
 * Draws a border image, named by a CDNAsset path, stretched over the editor's full bitmap.
 * Initialize creates the paint and asks AssetManager for the local file matching the path. An
 * existing file is decoded at once; otherwise AQuery downloads to that file and decoding happens
 * in the callback. Either way calculateRect then sizes the target to the editor bitmap and
 * NeedsRender asks for a redraw. Only the asset is parceled, so the bitmap and rectangle are
 * rebuilt on the next onResume.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;

import java.io.File;

@SuppressWarnings("unchecked")
public class Border implements iEditorElement, Parcelable {
	
	/**
	 * Source of the image path and the only state written to a parcel.
	 */
	public CDNAsset element = null;
	
	/**
	 * Created in Initialize; Render uses it only once assetBitmap is set, which also happens
	 * inside Initialize or its download callback.
	 */
	private Paint p;
	private Bitmap assetBitmap = null;
	private RectF rect = null;
	
	
    private Border(Parcel in) {
        readFromParcel(in);
    }
    
	public Border(CDNAsset element) {
		this.element = element;
	}
	
	public void Render(Canvas canvas, boolean finalRender) {
	    
		if ( assetBitmap != null ) {
		    // The whole image is scaled into rect, so an asset of a different aspect ratio is
		    // stretched to the editor bitmap's shape.
		    canvas.drawBitmap(assetBitmap, new Rect(0,0,assetBitmap.getWidth(),assetBitmap.getHeight()), rect, p);
		}
	}
	

	public void onResume(Activity activity, EditorView editor) {
		Initialize(activity, editor);
	}
	
	public void Initialize(Activity activity, final EditorView editor) 
    {
        p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        
        p.setColor(Color.WHITE);
        
        Log.d( "Border" , "Loading " + element.getPath() );
        File f = AssetManager.getAssetFromUrl(Uri.parse(element.getPath()), activity);
        if ( f.exists() ) {
        	// BitmapFactory.decodeFile returns null for an undecodable file, which leaves the
        	// border undrawn.
        	assetBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        	calculateRect(editor);
        	editor.NeedsRender();
        } else {
        	AQuery aq = new AQuery(activity);
        	// The download target is the same file checked above, so a later Initialize finds it
        	// and decodes it without downloading.
        	aq.download(element.getPath(), f, new AjaxCallback<File>(){
        		@Override
        		public void callback(String url, File object, AjaxStatus status) {
		        	// Runs after the download finishes, so the first renders show no border. A failed
		        	// download delivers no file, and the border stays undrawn.
		        	if (object == null) {
		        		return;
		        	}
		        	assetBitmap = BitmapFactory.decodeFile(object.getAbsolutePath());
		        	calculateRect(editor);
		        	editor.NeedsRender();
        		}
        	});
        }
	}
	
	
	/**
	 * The rectangle spans from (0,0) to the editor bitmap's current size, for example 0,0 to
	 * 512,512 for a 512x512 bitmap.
	 */
	private void calculateRect(EditorView editor)
	{
		int imageWidth = editor.bitmapWidth();
		int imageHeight = editor.bitmapHeight();
		
		int startX = 0;
		int startY = 0;
		
    	rect =  new RectF(startX, startY, startX + imageWidth, startY + imageHeight);
	}
	
	
	public RectF getRect()
	{
		// Null until an image has loaded.
		return rect;
	}
	
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeParcelable(element, flags);    	
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Border createFromParcel(Parcel in) {
            return new Border(in);
        }

        public Border[] newArray(int size) {
            return new Border[size];
        }
    };
    
    void readFromParcel(Parcel in) {  
    	element = in.readParcelable(CDNAsset.class.getClassLoader());
    }

	@Override
	public boolean isSelectable() {
		// Not selectable, and no touch or key event is reported as handled.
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
