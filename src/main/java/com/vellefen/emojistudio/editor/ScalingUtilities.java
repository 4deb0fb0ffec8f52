package com.vellefen.emojistudio.editor;

import android.graphics.Rect;

public class ScalingUtilities
{

	/**
	 * Width that keeps the aspect ratio at the requested height, truncated. For 400x300 at height
	 * 150, 400*150/300 gives 200. The multiply happens in float, which avoids int overflow.
	 */
	public static int calculateScaledWidth(int originalImageWidth, int originalImageHeight, int requestedHeight)
	{
		return (int) ((float) originalImageWidth * requestedHeight / originalImageHeight);
	}

	/**
	 * For 400x300 at width 200, this gives 150.
	 */
	public static float calculateScaledHeight(float originalImageWidth, float originalImageHeight, float requestedWidth)
	{
		return originalImageHeight * requestedWidth / originalImageWidth;
	}

	/**
	 * Calculates the destination rectangle for scaling a source of the given
	 * dimensions to the requested destination dimensions, keeping the aspect
	 * ratio according to the scaling logic.
	 *
	 * @param srcWidth
	 * @param srcHeight  Dimensions of the source
	 * @param dstWidth
	 * @param dstHeight  Requested destination size
	 * @param scalingLogic Logic to use to avoid image stretching
	 * @return Destination rectangle anchored at the origin
	 */
	public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic)
	{
		Rect destinationRect;
		// FIT keeps the whole source inside the destination, so one side is smaller. For 400x200
		// into 100x100, the aspect is 2, which gives 100x50.
		if (scalingLogic == ScalingLogic.FIT)
		{
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect)
			{
				destinationRect = new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			}
			else
			{
				destinationRect = new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		}
		else
		{
			// Scale according to "crop" logic
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			// CROP fills the destination, so one side is larger than asked. For 400x200 into
			// 100x100, this gives 200x100.
			if (srcAspect > dstAspect)
			{
				final int srcRectWidth = (int) (dstHeight * srcAspect);
				final int srcRectHeight = dstHeight;
				destinationRect = new Rect(0, 0, srcRectWidth, srcRectHeight);
			}
			else
			{
				final int srcRectWidth = dstWidth;
				final int srcRectHeight = (int) (dstWidth / srcAspect);
				destinationRect = new Rect(0, 0, srcRectWidth, srcRectHeight);
			}
		}
		return destinationRect;
	}

	/**
	 * Types of scaling logic that can be passed to calculateDstRect() to
	 * define how an image will be aspect adjusted to fit/fill the requested
	 * destination area.
	 *
	 */
	public enum ScalingLogic
	{
		/**
		 * Cover
		 */
		CROP,
		/**
		 * Contain
		 */
		FIT
	}
}
