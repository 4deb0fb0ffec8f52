/*
 * Renders a list of editor elements into an offscreen bitmap on a background thread, copies that
 * bitmap onto the surface, and turns touches into element edits and button-bar commands.
 * NeedsRender opens a one-second window in which DrawThread repaints on every pass; outside that
 * window the thread idles, and on its first idle pass it sets doneDrawing. While drawing, the
 * thread also lays out the selected element's button bar and stores the button rects that the
 * single-tap handler tests later, so menu taps depend on a frame having been drawn. mScale maps
 * view coordinates to bitmap coordinates for touches and for the bar. The export methods turn on
 * finalRender, clear the selection, force a frame, stop drawing and wait for doneDrawing before
 * they compress mBitmap to a file.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditorView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Offscreen bitmap that every element renders into. surfaceChanged sizes it, DrawThread
	 * stretches it onto the surface, and the export methods compress it.
	 */
	private Bitmap mBitmap;
    /**
     * The single pending timer that ends the current render window; NeedsRender cancels it and
     * replaces it with a new one.
     */
    public Timer timer;
	private DrawThread thread;
	/**
	 * Loop flag for DrawThread, written through DrawThread.setRunning; volatile because the draw
	 * thread reads it while the UI thread writes it.
	 */
	public volatile Boolean _run = true;
	/**
	 * While true, DrawThread repaints on every pass. It is cleared one second after the last
	 * NeedsRender call, or directly by the export methods.
	 */
	public volatile Boolean isDrawing = true;

    /**
     * Element that gets key events and whose button bar is drawn when its menu is visible; null
     * means nothing is selected.
     */
    public iEditorElement SelectedElement = null;
	
	private Bitmap fadeBtn = null;
	private Bitmap duplicateBtn = null;
	private Bitmap frontBtn = null;
	private Bitmap backBtn = null;
	private Bitmap flipHorBtn = null;
	private Bitmap flipVertBtn = null;
    private Bitmap colorBtn = null;
	/**
	 * Hit rects of the bar buttons, in bitmap coordinates. They stay null until the draw thread
	 * has drawn the bar once and are rebuilt on every frame that shows it; onSingleTapUp tests one
	 * only after isMenuVisible is true.
	 */
	private RectF fadeRect = null;
	private RectF duplicateRect = null;
	private RectF frontRect = null;
	private RectF backRect = null;
	private RectF flipHorRect = null;
	private RectF flipVertRect = null;

	/**
	 * Only stored and returned here; setBackgroundColor below writes to this field instead of the
	 * view's background.
	 */
	private int backgroundColor = Color.BLACK;
	
	/**
	 * Decoded from the file path passed to setBaseBitmapUrl.
	 */
	private Bitmap baseBitmap = null;
	private String baseBitmapUrl = null;
    private float density = 1.0f;
	
	/**
	 * View width divided by bitmap width. Dividing a touch coordinate by it gives bitmap
	 * coordinates: a 384-wide view gives 0.75, so a touch at x=300 maps to x=400.
	 */
	public float mScale = 1.0f;

    /**
     * Set by the draw thread only on an idle pass. Exports wait on it to know that the last
     * final-render frame has finished.
     */
    private volatile boolean doneDrawing = false;
	/**
	 * Passed to each element's Render and suppresses the button bar; true only while an export is
	 * running.
	 */
	private volatile boolean finalRender = false;
	
	FrameLayout.LayoutParams parms;

    /**
     * Draw order is list order, so later elements are drawn on top, and onTouchEvent walks the
     * list in reverse so the topmost element sees a touch first. Iteration is done inside
     * synchronized(currentElements) because the draw thread reads the list while other threads
     * change it.
     */
    private List<iEditorElement> currentElements;
	
	public float getDensity() {
        return density;
    }
	
	public EditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Focusable in touch mode, so the view can take focus from a touch and onKeyDown receives
		// key events.
		requestFocus();
		setFocusableInTouchMode(true);
		
		requestFocus();

        // Created here unless already set; getCurrentElements applies the same lazy rule.
        if (currentElements == null) {
            currentElements = Collections.synchronizedList(new ArrayList<iEditorElement>());
        }

		// Surface callbacks start the draw thread, resize the offscreen bitmap and stop the
		// thread.
		getHolder().addCallback(this);

        // Only single tap-up does any work; every other callback returns false, so onTouchEvent
        // passes those events on to the elements.
        GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                return;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                return;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps come in view pixels, while the button rects are in bitmap coordinates.
                float x = e.getX() / mScale;
                float y = e.getY() / mScale;
                if (SelectedElement != null && SelectedElement instanceof iMenuController) {
                    Log.d("EditorView", "SingleTap");
                    iMenuController mc = (iMenuController) SelectedElement;
                    // Buttons from left to right are fade (or color), duplicate, front, back, flip
                    // horizontal and flip vertical, tested in that order. Each test also requires
                    // the menu to be visible, because the rects can be left over from an earlier
                    // frame.
                    if (mc.isMenuVisible() && fadeRect.contains(x, y)) {
                        // For an SvgSticker the first slot is the color button, so the color menu
                        // fragment replaces the editor_menu container. commitAllowingStateLoss
                        // allows the commit even after the activity has saved its state; any
                        // failure is only logged.
                        if (SelectedElement instanceof SvgSticker) {
                            try {
                                Fragment frag = new EditorColorMenuFragment();
                                FragmentManager fm = ((Activity) getContext()).getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.editor_menu, frag).commitAllowingStateLoss();
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        } else {
                            // Toggles the transparency slider. The slider covers 0 to 255, starts
                            // at the element's current fade, and writes changes back through
                            // sbChange.
                            View sliderContainer = ((Activity) getContext()).findViewById(R.id.editor_slider_container);
                            if (sliderContainer.getVisibility() == View.VISIBLE) {
                                hideSlider();
                            } else {
                                showSlider();
                                setSliderText("Transparency");
                                SeekBar sb = getSlider();
                                sb.setMax(255);
                                sb.setProgress(mc.getFade());
                                sb.setOnSeekBarChangeListener(sbChange);
                            }
                        }
                        return true;
                    } else if (mc.isMenuVisible() && duplicateRect.contains(x, y)) {
                        // Every other button closes the slider before acting on the element.
                        hideSlider();
                        mc.duplicate();
                        return true;
                    } else if (mc.isMenuVisible() && frontRect.contains(x, y)) {
                        hideSlider();
                        mc.bringToFront();
                        return true;
                    } else if (mc.isMenuVisible() && backRect.contains(x, y)) {
                        hideSlider();
                        mc.sendToBack();
                        return true;
                    } else if (mc.isMenuVisible() && flipHorRect.contains(x, y)) {
                        hideSlider();
                        mc.flipHorizontal();
                        return true;
                    } else if (mc.isMenuVisible() && flipVertRect.contains(x, y)) {
                        hideSlider();
                        mc.flipVertical();
                        return true;
                    }
                }
                // Reached when nothing with a menu is selected or the tap misses every button, so
                // onTouchEvent goes on to dispatch the event to the elements.
                return false;
            }

        };

        mGestureDetector = new GestureDetector(context, gl);

		Log.d("EditorView", "Constructor");

        // Density converts the dp sizes used for the bar (40) and its buttons (30) into pixels.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        density = dm.density;

        // Button icons are decoded once, when the view is built.
        if (fadeBtn == null) {
			fadeBtn = BitmapFactory.decodeResource(getResources(), R.drawable.fade);
		}
		if (duplicateBtn == null) {
			duplicateBtn = BitmapFactory.decodeResource(getResources(), R.drawable.duplicate);
		}
		if (frontBtn == null) {
			frontBtn = BitmapFactory.decodeResource(getResources(), R.drawable.front);
		}
		if (backBtn == null) {
			backBtn = BitmapFactory.decodeResource(getResources(), R.drawable.back);
		}
		if (flipHorBtn == null) {
			flipHorBtn = BitmapFactory.decodeResource(getResources(), R.drawable.flip_hor);
		}
		if (flipVertBtn == null) {
			flipVertBtn = BitmapFactory.decodeResource(getResources(), R.drawable.flip_vert);
		}
        if (colorBtn == null) {
            colorBtn = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_color_icon);
        }
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// A view narrower than 512 pixels that already has elements gets a 512-wide offscreen
			// bitmap, with its height scaled to keep the aspect ratio. The draw thread stretches
			// this bitmap onto the surface, so mScale is the view's width over 512.
			if (width < 512 && currentElements != null && currentElements.size() > 0) {
				mScale = width / 512.0f;
                mBitmap = Bitmap.createBitmap(512, (int) ScalingUtilities.calculateScaledHeight(width, height, 512), Bitmap.Config.ARGB_8888);
			} else if (width > 0 && height > 0) {
				mScale = 1.0f;
				mBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			}
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
		// Forces a repaint so the new bitmap is filled straight away.
		NeedsRender();
	}

	/**
	 * Each new surface gets a new DrawThread; an exception while starting it is ignored, and a
	 * render window is opened anyway.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			thread = new DrawThread(getHolder());
			thread.setRunning(true);
			thread.start();
		} catch (Exception ex) { }
		NeedsRender();
	}

	/**
	 * Stops the loop and keeps joining, retrying after an interrupt, until the thread has exited,
	 * so it no longer locks the canvas of the surface being destroyed.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the offscreen bitmap's memory when the view leaves the window; a later
		// surfaceChanged creates a new one.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
            System.gc();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setMeasuredDimension(dm.widthPixels - (int)(142 * dm.density), dm.heightPixels);
			setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels - (int)(142 * dm.density), dm.heightPixels));
		}
		else {
			setMeasuredDimension(dm.widthPixels, dm.heightPixels - (int)(132 * dm.density));
			setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - (int)(132 * dm.density)));
		}
	}

	/**
	 * Each call restarts the window, so drawing stops 1000 ms after the last call. The timer is
	 * created as a daemon (true), so it does not keep the process alive.
	 */
	public void NeedsRender() {
		this.isDrawing = true;
        try {
	        if (timer != null) {
	            timer.cancel();
	        }
        } catch (Exception ex) { }
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isDrawing = false;
                Log.d("EditorView", "Stop drawing");
            }
        }, 1000);
	}

    public List<iEditorElement> getCurrentElements() {
        if (this.currentElements == null) {
            this.currentElements = Collections.synchronizedList(new ArrayList<iEditorElement>());
        }
        return this.currentElements;
    }

	/**
	 * Background render loop. Each pass either repaints the whole frame or sleeps, depending on
	 * isDrawing.
	 */
	class DrawThread extends Thread {
		
		private final SurfaceHolder mSurfaceHolder;
		
		public DrawThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
		}
		
		/**
		 * Writes the outer view's _run field, which the loop checks at the top of each pass.
		 */
		public void setRunning(boolean run) {
			_run = run;
		}
		
		@Override
		public void run() {
			Log.d("EditorView", "DrawThread run");
			Canvas c = null;
			while (_run) {
				if (isDrawing) {
                    // Cleared while repainting and set again only on an idle pass, so an export
                    // that clears isDrawing sees doneDrawing once the frame in progress has ended.
                    doneDrawing = false;
					try {
						// Locks the whole surface. A null canvas, such as when there is no
						// surface, skips drawing, but the finally block still tries to unlock.
						c = mSurfaceHolder.lockCanvas(null);
						if (c != null) {
	                        try {
	                        	// Wraps mBitmap in a canvas for this frame. Clearing both the
	                        	// bitmap and the surface to transparent keeps moved or removed
	                        	// elements from leaving traces.
	                        	Canvas myCanvas = new Canvas(mBitmap);
	                        	myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		                        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	
		                        try {
		                        	// Held for the whole loop, because a synchronized list must be
		                        	// locked by hand while it is iterated.
		                        	synchronized (currentElements) {
			                            for (iEditorElement element : currentElements) {
			                                element.Render(myCanvas, finalRender);
			                            }
		                        	}

                                    // The button bar is drawn only in interactive rendering, and
                                    // only for a selected element whose menu is visible.
                                    if (!finalRender && SelectedElement != null && SelectedElement instanceof iMenuController && ((iMenuController) SelectedElement).isMenuVisible()) {
                                        //===
                                        // Draw selected element menu helper
                                        //===
                                        Rect r = new Rect();
                                        Paint p = new Paint();
                                        p.setARGB(255, 255, 255, 255);
                                        p.setStyle(Paint.Style.STROKE);
                                        p.setStrokeWidth(2);
                                        // The bar spans the view's width, converted to bitmap
                                        // coordinates, and is 40dp tall at the bottom. At mScale
                                        // 1, density 2 and a 1080x1500 view it runs from y=1420 to
                                        // y=1500.
                                        getDrawingRect(r);
                                        r.set((int) (r.left / mScale),
                                                ((int) (r.bottom / mScale)) - (int) ((40 / mScale) * density),
                                                (int) (r.right / mScale),
                                                (int)((r.bottom / mScale)));
                                        myCanvas.drawLine(r.left, r.top, r.right, r.top, p);

                                        Paint paint = new Paint();
                                        paint.setARGB(128, 0, 0, 0);
                                        paint.setStyle(Paint.Style.FILL);
                                        myCanvas.drawRect(r, paint);
                                        Rect srcRect = new Rect(0, 0, fadeBtn.getWidth(), fadeBtn.getHeight());
                                        // Each button is 30dp square, and six buttons leave seven
                                        // equal gaps. At width 1080, density 2 and mScale 1: width
                                        // 60 and padding (1080-360)/7 = 102.
                                        float width = (30 / mScale) * density;
                                        int padding = ((int) (getWidth() / mScale) - (int) (6 * width)) / 7;
                                        fadeBtn = BitmapFactory.decodeResource(getResources(), R.drawable.fade);
                                        // Each rect is placed 10 px below the bar top and one
                                        // padding right of the previous rect. These are the rects
                                        // onSingleTapUp tests.
                                        fadeRect = new RectF(r.left + padding, r.top + 10, r.left + padding + width, r.top + width + 10);
                                        duplicateRect = new RectF(fadeRect.right + padding, fadeRect.top, fadeRect.right + padding + width, fadeRect.bottom);
                                        frontRect = new RectF(duplicateRect.right + padding, fadeRect.top, duplicateRect.right + padding + width, fadeRect.bottom);
                                        backRect = new RectF(frontRect.right + padding, fadeRect.top, frontRect.right + padding + width, fadeRect.bottom);
                                        flipHorRect = new RectF(backRect.right + padding, fadeRect.top, backRect.right + padding + width, fadeRect.bottom);
                                        flipVertRect = new RectF(flipHorRect.right + padding, fadeRect.top, flipHorRect.right + padding + width, fadeRect.bottom);
                                        // For an SvgSticker the first slot shows the color icon
                                        // and the two flip icons are not drawn.
                                        if (SelectedElement instanceof SvgSticker) {
                                            Rect c2 = new Rect(0, 0, colorBtn.getWidth(), colorBtn.getHeight());
                                            myCanvas.drawBitmap(colorBtn, c2, fadeRect, p);
                                        } else {
                                            myCanvas.drawBitmap(fadeBtn, srcRect, fadeRect, p);
                                            myCanvas.drawBitmap(flipHorBtn, srcRect, flipHorRect, p);
                                            myCanvas.drawBitmap(flipVertBtn, srcRect, flipVertRect, p);
                                        }
                                        myCanvas.drawBitmap(duplicateBtn, srcRect, duplicateRect, p);
                                        myCanvas.drawBitmap(frontBtn, srcRect, frontRect, p);
                                        myCanvas.drawBitmap(backBtn, srcRect, backRect, p);

                                    }
	                        	}
	                        	catch (Exception ex) {
	                        		ex.printStackTrace();
	                        	}

	                        	// Stretches the whole bitmap over the whole surface; this stretch
	                        	// is what mScale accounts for.
	                        	c.drawBitmap(mBitmap,
		                        		new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
		                        		new Rect(0, 0, c.getWidth(), c.getHeight()),
		                        		null);
	                        }
	                        catch (Exception ex) {
	                        	ex.printStackTrace();
	                        }
						}
					}
					finally {
                        try {
                            // Runs in finally so the canvas is posted even if drawing threw; a
                            // failure here, such as a null canvas, is swallowed.
                            mSurfaceHolder.unlockCanvasAndPost(c);
                        } catch (Exception exc) {}
					}
				}
				else {
					try {
						// Idle pass: marks the last frame as finished and polls again every 10 ms.
						doneDrawing = true;
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Exports the composition as a PNG in the shared Pictures folder and returns the file, or null
	 * on failure.
	 */
	public File getBitmap() {
        try {
            // finalRender and clearing the selection remove the button bar; NeedsRender then gives
            // the draw thread 250 ms to draw a clean frame.
            finalRender = true;
            if (SelectedElement != null) {
                SelectedElement = null;
            }
            NeedsRender();
            try {
                Thread.sleep(250);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (timer != null) {
                timer.cancel();
            }
            // Stops drawing and waits for an idle pass, giving up after five 100 ms sleeps (about
            // half a second).
            isDrawing = false;
            int timeout = 0;
            while (!doneDrawing) {
                try {
                    Thread.sleep(100);
                    if (++timeout >= 5) {
                        doneDrawing = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
		File imgFile = null;

        try {
			// A millisecond timestamp makes each export's file name distinct.
			String imgSaved = "EmojiCrack_" + System.currentTimeMillis()+".png";
            if (getContext() == null) {
                return null;
            }
            // Prefers a subfolder of the public Pictures directory and falls back to the app's
            // files directory; returns null if neither can be created.
            File storageBase = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EmojiCrack");
            if (!storageBase.exists() && !storageBase.mkdirs()) {
                storageBase = new File(getContext().getFilesDir(), "EmojiCrack");
                if (!storageBase.exists() && !storageBase.mkdirs()) {
                    Crashlytics.log(Log.ERROR, "EditorMainMenuFragment", "Unable to create save directory " + storageBase.getAbsolutePath());
                    return null;
                }
            }
			imgFile = new File(storageBase, imgSaved);
			FileOutputStream out = new FileOutputStream(imgFile);
            // Crops to the union of the element rects, skipping null ones. Rects (10,20,110,70)
            // and (50,40,200,90) give (10,20,200,90), so the output is 200x80.
            if (getCurrentElements().size() > 0) {
                RectF r = new RectF();
                for (iEditorElement e : getCurrentElements()) {
                    if (e.getRect() != null) {
                        r.union(e.getRect());
                    }
                }

                Bitmap bm = Bitmap.createBitmap((int) r.width() + 10, (int) r.height() + 10, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bm);
                // copy the elements' bounds with a 5px margin on every side
                c.drawBitmap(mBitmap, new Rect((int)r.left, (int)r.top, (int)r.right, (int)r.bottom), new RectF(5, 5, r.width() + 5, r.height() + 5), new Paint());
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // With no elements, the whole offscreen bitmap is written.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
			out.close();
		} catch(final Exception e) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "An error occurred saving the image. " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            finalRender = false;
            Crashlytics.logException(e);
            return null;
		}
        finally {
            // Resets finalRender on every exit path, including the early returns, so interactive
            // drawing shows the bar again.
            finalRender = false;
        }
		return imgFile;
	}
	
	/**
	 * Writes the whole offscreen bitmap as a PNG under the given name, using the same folder
	 * fallback as getBitmap; returns null if writing throws an IOException.
	 */
	private File saveExternal(String file) {
		File sdCard = null;
		try {
            File storageBase = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EmojiCrack");
            if (!storageBase.exists() && !storageBase.mkdirs()) {
                storageBase = new File(getContext().getFilesDir(), "EmojiCrack");
                if (!storageBase.exists() && !storageBase.mkdirs()) {
                    Crashlytics.log(Log.ERROR, "EditorMainMenuFragment", "Unable to create save directory " + storageBase.getAbsolutePath());
                    return null;
                }
            }
            sdCard = new File(storageBase, file);
            Crashlytics.log(Log.INFO, "EditorView", "Saving file to directory " + sdCard.getAbsolutePath());
			FileOutputStream out;
			out = new FileOutputStream(sdCard);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Crashlytics.log(Log.INFO, "EditorView", "Saved file to directory " + sdCard.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
            Crashlytics.logException(e);
            sdCard = null;
		}
		return sdCard;
	}
	
	/**
	 * Same render-then-wait sequence as getBitmap, but it writes the whole bitmap, scaled to fit
	 * 800x800, as a JPEG at quality 92 into the app cache directory. Returns null on any failure.
	 */
	public File getResizedBitmap() {
		File imgFile = null;
		try {
			finalRender = true;
            if (SelectedElement != null) {
                SelectedElement = null;
            }
			NeedsRender();
			try {
				Thread.sleep(250);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	        if (timer != null) {
	            timer.cancel();
	        }
	        isDrawing = false;
            int timeout = 0;
	        while (!doneDrawing) {
	        	try {
	        		Thread.sleep(100);
                    if (++timeout >= 5) {
                        doneDrawing = true;
                    }
	        	} catch (Exception ex) {
	        		ex.printStackTrace();
	        	}
	        }
	        
			// A millisecond timestamp makes each export's file name distinct.
			String imgSaved = "piZap_" + System.currentTimeMillis()+".jpg";
			try {
		        imgFile = new File(getContext().getCacheDir(), imgSaved);
		        // resize returns null if scaling throws; the resulting exception is caught by the
		        // outer handler, which returns null.
		        Bitmap scaledImage = resize(mBitmap, 800, 800);
				FileOutputStream out = new FileOutputStream(imgFile);
		        scaledImage.compress(Bitmap.CompressFormat.JPEG, 92, out);
		        out.close();
                scaledImage.recycle();
			} catch(IOException e) {
				e.printStackTrace();
                Crashlytics.logException(e);
				return null;
			}
		} catch (Exception ex) {
			finalRender = false;
            Crashlytics.logException(ex);
			return null;
		}
        finally {
        	finalRender = false;
        }
		return imgFile;
	}
	
	/**
	 * Scales so that one side reaches its limit, so smaller images are enlarged too: 200x100 with
	 * 800x800 becomes 800x400. Non-positive limits return the image unchanged, and a failure
	 * during scaling returns null.
	 */
	private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
	    if (maxHeight > 0 && maxWidth > 0) {
	        try {
	        	int width = image.getWidth();
	            int height = image.getHeight();
	            float ratioBitmap = (float) width / (float) height;
	            float ratioMax = (float) maxWidth / (float) maxHeight;

	            int finalWidth = maxWidth;
	            int finalHeight = maxHeight;
	            // An image relatively taller than the limits takes maxHeight, any other maxWidth,
	            // and the other side follows the aspect ratio: with 800x800, a 1000x500 image
	            // becomes 800x400 and a 500x1000 one 400x800.
	            if (ratioMax > ratioBitmap) {
	                finalWidth = (int) ((float)maxHeight * ratioBitmap);
	            } else {
	                finalHeight = (int) ((float)maxWidth / ratioBitmap);
	            }
	            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
	            return image;
	        } catch (Exception ex) {
                Crashlytics.logException(ex);
	        	return null;
	        }
	    } else {
	        return image;
	    }
	}

    /**
     * This and the other slider helpers look the views up in the hosting Activity, so the view's
     * context must be an Activity.
     */
    public void showSlider() {
        Log.d("EditorView", "showSlider");
        View sliderContainer = ((Activity) getContext()).findViewById(R.id.editor_slider_container);
        sliderContainer.setVisibility(View.VISIBLE);
        View slider = ((Activity) getContext()).findViewById(R.id.slider);
        slider.setVisibility(View.VISIBLE);
    }

    public void hideSlider() {
        Log.d("EditorView", "hideSlider");
        View sliderContainer = ((Activity) getContext()).findViewById(R.id.editor_slider_container);
        sliderContainer.setVisibility(View.GONE);
        View slider = ((Activity) getContext()).findViewById(R.id.slider);
        slider.setVisibility(View.GONE);
    }
	
	public SeekBar getSlider() {
        return (SeekBar) ((Activity) getContext()).findViewById(R.id.slider);
	}

    public void setSliderText(String text) {
        TextView txt = (TextView) ((Activity) getContext()).findViewById(R.id.editor_slider_text);
        txt.setText(text);
    }

    /**
     * Assigned in the constructor; onTouchEvent gives it each event first so taps on the bar are
     * handled before the elements see them.
     */
    private final GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (mGestureDetector.onTouchEvent(ev)) {
                return true;
            }

            // Tapping anywhere outside the slider hides it. Its rect and the touch are both taken
            // on the screen.
            if (getSlider().getVisibility() == View.VISIBLE) {
                Rect r = new Rect();
                getSlider().getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideSlider();
                }
            }

            if (getCurrentElements() != null) {
                List<iEditorElement> elems = getCurrentElements();

                final int action = MotionEventCompat.getActionMasked(ev);
                // Non-selectable elements get every event. On ACTION_DOWN, an element whose rect
                // contains the touch may consume it and end dispatch. Elements without a rect, and
                // all elements for other actions, get the raw event in view coordinates.
                for (int i = elems.size() - 1; i >= 0; i--) {
                    iEditorElement e = elems.get(i);
                    if (!e.isSelectable()) {
                        e.touchEvent(this, ev);
                        continue;
                    }
                    //==
                    // Hide menu if we are elsewhere in the view
                    //==
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (e.getRect() != null) {
                            RectF r = e.getRect();
                            float x = ev.getX();
                            float y = ev.getY();
                            if (r != null && r.contains(x / mScale, y / mScale)) {
                                if (e.touchEvent(this, ev)) {
                                    return true;
                                }
                            }
                            // Drops the selection when a press lands outside the selected element,
                            // unless it lands on the visible button bar. A selected PaintElement
                            // without a menu keeps its selection.
                            if (SelectedElement != null && SelectedElement == e) {
                                if (!e.getRect().contains(ev.getX() / mScale, ev.getY() / mScale)) {
                                    if (e instanceof iMenuController) {
                                        if (!((iMenuController) e).isMenuVisible()) {
                                            SelectedElement = null;
                                        } else {
                                            //=
                                            // Test hit for selected element menu
                                            //=
                                            Rect r2 = new Rect();
                                            getDrawingRect(r2);
                                            r2.set((int) (r2.left / mScale),
                                                    ((int) (r2.bottom / mScale)) - (int) ((40 / mScale) * density),
                                                    (int) (r2.right / mScale),
                                                    (int)((r2.bottom / mScale)));
                                            if (!r2.contains((int) (ev.getX() / mScale), (int) (ev.getY() / mScale))) {
                                                SelectedElement = null;
                                            }
                                        }
                                    } else if (!(e instanceof PaintElement)) {
                                        SelectedElement = null;
                                    }
                                }
                            }
                        } else {
                            e.touchEvent(this, ev);
                        }
                    } else {
                        e.touchEvent(this, ev);
                    }
                }
                return true;
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("EditorView", "onKeyDown");
        if (SelectedElement != null) {
            if (SelectedElement.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Writes the slider value (0 to 255) as the selected element's fade, but only while its menu
	 * is visible.
	 */
	SeekBar.OnSeekBarChangeListener sbChange = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (SelectedElement != null && SelectedElement instanceof iMenuController) {
                if (((iMenuController) SelectedElement).isMenuVisible()) {
                    ((iMenuController) SelectedElement).setFade(progress);
                }
            }
		}

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
	};


    /**
     * Returns 0 before the first surfaceChanged and after the bitmap is freed on detach;
     * bitmapHeight follows the same rule.
     */
    public int bitmapWidth() {
        if (mBitmap == null) return 0;
        return mBitmap.getWidth();
    }

    public int bitmapHeight() {
        if (mBitmap == null) return 0;
        return mBitmap.getHeight();
    }
	
	/**
	 * Despite its name, the value is used as a local file path. A null path recycles the current
	 * bitmap and clears it. A path to an existing file is decoded into baseBitmap, and a path to a
	 * missing file leaves the previous bitmap in place while the stored path changes.
	 */
	public void setBaseBitmapUrl(String url) {
        baseBitmapUrl = url;
		if (url == null && baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		} else if (url== null) {
            baseBitmap = null;
        } else {
            File imgFile = new File(url);
            if (imgFile.exists()) {
                baseBitmap = BitmapFactory.decodeFile(url);
            }
        }
	}

    public String getBaseBitmapUrl() {
        return baseBitmapUrl;
    }
}
