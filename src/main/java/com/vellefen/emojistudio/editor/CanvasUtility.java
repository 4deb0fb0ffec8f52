package com.vellefen.emojistudio.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

class CanvasUtility {

	/**
	 * Fits the bitmap inside the canvas and centers it on the axis with spare room; returns null
	 * if either argument is null.
	 */
	public static Rect getDestRect(Canvas canvas, Bitmap bitmap)
	{
		Rect destRect = null;
		
		if ( canvas != null && bitmap !=null ) {
			
			// Integer division happens before the float conversion, so ratios are truncated:
			// 1080/1920 gives 0, not 0.56. Any wider-than-tall size gives at least 1. A zero
			// height throws.
			float canvasRatio = canvas.getWidth()/canvas.getHeight();
			float imageRatio = bitmap.getWidth() / bitmap.getHeight();
			int destWidth = 0, destHeight = 0;
			
			// Both branches are the same, so only the image ratio decides: a wide image fills the
			// width, a tall one fills the height. A wide image on a tall canvas can end up taller
			// than the canvas.
			if ( canvasRatio >= 1 ) {
				if ( imageRatio >= 1 ) {
					destWidth = canvas.getWidth();
					destHeight = (bitmap.getHeight() * canvas.getWidth()) / bitmap.getWidth();
				} else {
					destHeight = canvas.getHeight();
					destWidth = (bitmap.getWidth() * canvas.getHeight()) / bitmap.getHeight();
				}
			} else {
				if ( imageRatio >= 1 ) {
					destWidth = canvas.getWidth();
					destHeight = (bitmap.getHeight() * canvas.getWidth()) / bitmap.getWidth();
				} else {
					destHeight = canvas.getHeight();
					destWidth = (bitmap.getWidth() * canvas.getHeight()) / bitmap.getHeight();
				}
			}
			
			int startX = 0;
			int startY = 0;
			
			// Centering is applied only when there is spare room; an overflowing side starts at 0.
			if ( destWidth < canvas.getWidth() )
				startX =  (canvas.getWidth() - destWidth) / 2;
			if ( destHeight < canvas.getHeight() )
				startY =  (canvas.getHeight() - destHeight) / 2;
			
			destRect = new Rect(startX, startY, startX + destWidth, startY + destHeight);
			
		}
		
		return destRect;
	}
}
