/*
 * Shows painted strokes on a SurfaceView through a background DrawThread. Each pass clears an
 * offscreen bitmap sized to the surface, replays the CommandManager strokes and the preview path
 * into it, draws the optional background bitmap centered on the surface, and then draws the
 * offscreen bitmap over it. surfaceCreated starts a new thread, surfaceChanged reallocates the
 * offscreen bitmap, and surfaceDestroyed stops the loop through the shared _run flag and waits for
 * it. getCutoutBitmap renders the same strokes into a bitmap the size of the background.
 */
package com.vellefen.emojistudio.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback
{

	private DrawThread thread;
	/**
	 * Shared by the UI thread and DrawThread.
	 */
	private volatile Boolean _run = true;
	private final CommandManager commandManager;
	public DrawingPath previewPath;
	/**
	 * Set true by undo and redo; while it is false the draw thread only sleeps in 10 ms steps.
	 */
	public volatile boolean isDrawing = true;
	/**
	 * Offscreen stroke target sized to the surface; it is reallocated on each surfaceChanged, and
	 * the draw loop needs it to be non-null.
	 */
	private Bitmap mBitmap;

	/**
	 * Drawn centered under the strokes when non-null; its size also sets the size of the
	 * getCutoutBitmap output.
	 */
	public Bitmap background = null;

	public PaintView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		getHolder().addCallback(this);
		commandManager = new CommandManager();
		// This thread is never started, because surfaceCreated replaces it with a new one before
		// starting.
		thread = new DrawThread(getHolder());
	}

	public void addDrawingPath(DrawingPath drawingPath)
	{
		commandManager.addCommand(drawingPath);
	}

	public boolean hasMoreRedo()
	{
		return commandManager.hasMoreRedo();
	}

	public void redo()
	{
		isDrawing = true;
		commandManager.redo();
	}

	public void undo()
	{
		isDrawing = true;
		commandManager.undo();
	}

	public RectF getSize()
	{
		return commandManager.getSize();
	}

	public boolean hasMoreUndo()
	{
		return commandManager.hasMoreUndo();
	}

	public Bitmap getCutoutBitmap()
	{
		Bitmap bitmap = null;
		try
		{
			Log.d("PaintView", "getCutoutBitmap");
			// The background's width and height size the result, so background must be set; any
			// exception here, including one from a null background, is logged and yields null.
			bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// The preview stroke is drawn in black and its color restored afterwards, since
			// previewPath.paint is the same object the draw thread uses on screen.
			commandManager.executeAllOpaque(canvas);
			int originalColor = previewPath.paint.getColor();
			previewPath.paint.setColor(Color.BLACK);
			previewPath.draw(canvas);
			previewPath.paint.setColor(originalColor);
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d("PaintView", "surfaceChanged");
		try
		{
			// The old bitmap is recycled before one is made at the new size; if allocation fails
			// it is logged and mBitmap stays null.
			if (mBitmap != null)
			{
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		catch (Exception e)
		{

		}
		try
		{
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d("PaintView", "surfaceCreated");
		try
		{
			// A Thread can only be started once, so each new surface gets a new one.
			thread = new DrawThread(getHolder());
			thread.setRunning(true);
			thread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("PaintView", "surfaceDestroyed");
		boolean retry = true;
		// _run belongs to PaintView, so clearing it stops whichever thread is looping; join is
		// retried after interrupts, so this returns only once the thread has finished.
		thread.setRunning(false);
		while (retry)
		{
			try
			{
				thread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}


	class DrawThread extends Thread
	{
		private final SurfaceHolder mSurfaceHolder;

		public DrawThread(SurfaceHolder surfaceHolder)
		{
			mSurfaceHolder = surfaceHolder;
		}

		public void setRunning(boolean run)
		{ //Allow us to stop the thread from the SurfaceView
			// Writes the outer view's shared flag, not a per-thread field.
			_run = run;
		}

		@Override
		public void run()
		{
			Canvas c;
			while (_run)
			{
				// Each pass redraws everything from scratch; while isDrawing is false the loop
				// polls every 10 ms instead of locking the canvas.
				if (isDrawing)
				{
					c = null;
					try
					{
						c = mSurfaceHolder.lockCanvas(null);
						Canvas offscreen = new Canvas(mBitmap);
						// Both targets are cleared first because all strokes are replayed in full
						// on every pass.
						offscreen.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

						commandManager.executeAll(offscreen);
						previewPath.draw(offscreen);
						if (background != null)
						{
							int bgWidth = background.getWidth();
							int bgHeight = background.getHeight();
							// For a 1080-wide canvas and a 500-wide background, x = (1080 - 500) /
							// 2 = 290.
							int canvasWidth = c.getWidth();
							int canvasHeight = c.getHeight();
							int x = 0;
							int y = 0;
							// A side is offset only when the background is smaller; otherwise the
							// offset stays 0, and the image starts at the left or top edge at full
							// size and runs past the canvas.
							if (bgWidth < canvasWidth)
							{
								x = (canvasWidth - bgWidth) / 2;
							}
							if (bgHeight < canvasHeight)
							{
								y = (canvasHeight - bgHeight) / 2;
							}
							Rect srcRect = new Rect(0, 0, background.getWidth(), background.getHeight());
							Rect dstRect = new Rect(x, y, x + bgWidth, y + bgHeight);
							Paint bitmapPaint = new Paint();
							bitmapPaint.setAntiAlias(true); // set anti alias so it smooths
							bitmapPaint.setDither(true);
							bitmapPaint.setFilterBitmap(true);
							bitmapPaint.setColor(Color.WHITE);

							c.drawBitmap(background, srcRect, dstRect, bitmapPaint);
						}
						// The stroke bitmap is drawn last, so the strokes appear over the
						// background.
						c.drawBitmap(mBitmap, 0, 0, null);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						//do this in a finally so that if an exception is thrown
						//during the above, we don't leave the Surface in an
						//inconsistent state
						try
						{
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
						catch (Exception e)
						{
						}
					}
				}
				else
				{
					try
					{
						sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

	}
}
