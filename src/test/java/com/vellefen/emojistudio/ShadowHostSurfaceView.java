package com.vellefen.emojistudio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part of a SurfaceView, which Robolectric does not give: a surface over a Bitmap of the
 * view's size, created when the view is attached and laid out, resized with the view and destroyed
 * when it is detached, as a device does. Each posted frame is copied to the screen bitmap.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowView {
    @RealObject
    private SurfaceView realView;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        // This runs on every layout. resize ignores unchanged sizes, so repeated layouts do not
        // notify the callbacks again.
        realView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.resize(realView.getWidth(), realView.getHeight());
            }
        });
    }

    /**
     * As on a device, the surface is destroyed inside SurfaceView's own detach, so a subclass that
     * frees its bitmaps after calling it knows its draw thread has stopped.
     */
    @Implementation
    protected void onDetachedFromWindow() {
        holder.destroy();
        // The reflector calls SurfaceView's own method and skips this shadow. Calling
        // realView.onDetachedFromWindow() here would come back into this method.
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }

    /**
     * The last frame the view posted, or null before its first frame.
     */
    public Bitmap getScreen() {
        return holder.screen;
    }

    /**
     * How many frames the view has posted.
     */
    public int getFrames() {
        return holder.frames;
    }

    private static class Holder implements SurfaceHolder {
        /**
         * Copy-on-write lets a callback add or remove callbacks while the list is being walked,
         * without a ConcurrentModificationException.
         */
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        /**
         * These fields are written by the view's draw thread and read by the test thread.
         */
        private volatile Bitmap back;
        private volatile Bitmap screen;
        private volatile int frames;
        private boolean created;

        void resize(int width, int height) {
            // Sizes are zero before the first layout. An unchanged size keeps the current surface.
            if (width <= 0 || height <= 0 || (back != null && back.getWidth() == width && back.getHeight() == height)) {
                return;
            }
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // surfaceCreated fires once per attach, and surfaceChanged fires on every new size.
            if (!created) {
                created = true;
                for (Callback c : callbacks) {
                    c.surfaceCreated(this);
                }
            }
            for (Callback c : callbacks) {
                c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        void destroy() {
            if (created) {
                created = false;
                for (Callback c : callbacks) {
                    c.surfaceDestroyed(this);
                }
                // the next layout after attaching again creates a new surface
                back = null;
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            Bitmap b = back;
            // Before creation, or after destruction, there is no canvas. A caller must handle
            // null, as it would on a device.
            return (created && b != null) ? new Canvas(b) : null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            if (canvas != null) {
                // The screen is a copy, so later drawing into the back bitmap cannot change a
                // frame the test is reading.
                screen = back.copy(Bitmap.Config.ARGB_8888, false);
                frames++;
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            Bitmap b = back;
            // Before the first layout the frame is an empty rect.
            return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
        }

        @Override
        public Surface getSurface() {
            // There is no real Surface. Drawing happens only through lockCanvas.
            return null;
        }
    }
}
