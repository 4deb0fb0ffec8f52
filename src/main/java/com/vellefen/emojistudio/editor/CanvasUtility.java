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
			
			float canvasRatio = (float) canvas.getWidth() / canvas.getHeight();
			float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			int destWidth = 0, destHeight = 0;
			
			// An image relatively wider than the canvas fills the width, any other fills the
			// height, so the whole image fits inside.
			if ( canvasRatio >= 1 ) {
				if ( imageRatio >= canvasRatio ) {
					destWidth = canvas.getWidth();
					destHeight = (bitmap.getHeight() * canvas.getWidth()) / bitmap.getWidth();
				} else {
					destHeight = canvas.getHeight();
					destWidth = (bitmap.getWidth() * canvas.getHeight()) / bitmap.getHeight();
				}
			} else {
				if ( imageRatio >= canvasRatio ) {
					destWidth = canvas.getWidth();
					destHeight = (bitmap.getHeight() * canvas.getWidth()) / bitmap.getWidth();
				} else {
					destHeight = canvas.getHeight();
					destWidth = (bitmap.getWidth() * canvas.getHeight()) / bitmap.getHeight();
				}
			}
			
			int startX = 0;
			int startY = 0;
			
			// Centering is applied on the side with spare room.
			if ( destWidth < canvas.getWidth() )
				startX =  (canvas.getWidth() - destWidth) / 2;
			if ( destHeight < canvas.getHeight() )
				startY =  (canvas.getHeight() - destHeight) / 2;
			
			destRect = new Rect(startX, startY, startX + destWidth, startY + destHeight);
			
		}
		
		return destRect;
	}
}
