package com.vellefen.emojistudio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellefen.emojistudio.editor.EditorView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import cdn.CdnServer;

/**
 * Runs the app under Robolectric as a device would: activities come from the intents the app
 * starts, and background work (draw threads, AsyncTasks, downloads) runs on real threads while the
 * main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Closes the activities a test started, as the system does when they go away, so that their
     * surfaces are destroyed and their draw threads end.
     */
    @After
    public void closeActivities() {
        for (ActivityController<?> controller : launched) {
            try {
                // A controller whose activity the test already took down may throw here. The
                // others are still closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        launched.clear();
    }

    /**
     * Runs the tasks posted to the main thread, including those posted by background threads.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for at most 10 seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The condition is checked after each idle, so results that background work posts to the
        // main thread are delivered first.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so it passes
                    // through the catch below unchanged.
                    fail("timed out waiting for " + what);
                }
                // The pause lets the real background threads make progress between idles.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the activity that the given activity launched last, as the system would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // If nothing was started, next is null and the message reads "got null".
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // launch records the controller, so the activity is closed after the test.
        return launch(type, next).get();
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller;
    }

    /**
     * Serves a fresh copy of the remote asset server's files and returns the copy's folder.
     */
    public static File serveCdn() throws IOException {
        Path from = new File("stubs/cdn/www").toPath();
        // A new temporary folder each time, so files one test changes are not served to the next.
        Path to = Files.createTempDirectory("cdn");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields the root first, so it is skipped. Folders come before their
            // contents, so each is created before its files are copied.
            for (Path f : (Iterable<Path>) files.skip(1)::iterator) {
                Files.copy(f, to.resolve(from.relativize(f).toString()));
            }
        }
        CdnServer.start(to.toFile());
        return to.toFile();
    }

    public static EditorView editorView(Activity editor) {
        return (EditorView) editor.findViewById(R.id.editor);
    }

    /**
     * The editor's surface after the draw thread has posted a frame begun after this call.
     */
    public static Bitmap frame(View surfaceView) {
        final ShadowHostSurfaceView surface = Shadow.extract(surfaceView);
        // The frame being drawn at the call may have begun earlier. Waiting for two more frames
        // ensures one began after it (from 5, wait for 7).
        final int start = surface.getFrames();
        waitFor("a new frame", () -> surface.getFrames() >= start + 2);
        return surface.getScreen();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Touches the view at its centre on screen, through its window, as the user's finger does.
     */
    public static void tapOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates are given to the root view, so the touch reaches the view through the
        // hierarchy's own hit testing.
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    public static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // Five evenly spaced moves. For example, 0 to 100 passes 20, 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /**
     * Taps the row of the grid or list that shows the given text, as the user does.
     */
    public static void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter builds a new row here, not the laid-out one, so the click reaches only a
            // listener the adapter put on the row.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = findText(row, text);
            if (label != null) {
                row.performClick();
                idle();
                return;
            }
        }
        fail("no item " + text);
    }

    /**
     * The row the grid or list shows for a position, once it is laid out.
     */
    public static View row(AdapterView<?> list, int position) {
        // Child indices count from the first visible position. The wait ends once that position is
        // laid out.
        waitFor("row " + position, () -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Chooses the colour in the colour picker dialog that is showing, and taps its OK.
     */
    public static void chooseColor(int color) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sliders are found in view-tree order.
        List<SeekBar> sliders = seekBars(dialog.getWindow().getDecorView());
        // alpha, red, green, blue
        sliders.get(0).setProgress(Color.alpha(color));
        sliders.get(1).setProgress(Color.red(color));
        sliders.get(2).setProgress(Color.green(color));
        sliders.get(3).setProgress(Color.blue(color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<SeekBar> seekBars(View view) {
        List<SeekBar> found = new ArrayList<>();
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(seekBars(group.getChildAt(i)));
            }
        }
        return found;
    }

    static TextView findText(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth first. The first match wins.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
