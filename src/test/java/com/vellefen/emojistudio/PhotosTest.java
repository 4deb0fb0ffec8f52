/*
 * Tests the photo picker, and the editor's Add Pic and Cut-Out paths that use it, against a fake
 * gallery. Before each test HostMediaStore is reset and filled with red, green and yellow pictures
 * in Camera and a blue one in Beach. Helpers find the picker's topmost list or grid, open Photos
 * and then a folder, and pick a picture, returning the picker's result intent. The cut-out tests
 * draw strokes on the PaintView, step undo and redo, and check the exported PNG's size, offset and
 * transparency.
 */
package com.vellefen.emojistudio;

import static com.vellefen.emojistudio.EditorTest.grid;
import static com.vellefen.emojistudio.EditorTest.openEditorAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.emojistudio.editor.CutoutActivity;
import com.vellefen.emojistudio.editor.EditorView;
import com.vellefen.emojistudio.editor.PaintView;
import com.vellefen.emojistudio.editor.Sticker;
import com.vellefen.emojistudio.filepicker.FilePickerActivity;
import com.vellefen.emojistudio.filepicker.model.Element;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotosTest extends AppTest {
    File camera;
    File beach;

    @Before
    public void gallery() throws Exception {
        // Installing first drops any rows left by earlier tests before these four are added.
        HostMediaStore.install();
        File pictures = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir("gallery");
        camera = HostMediaStore.addImage(new File(pictures, "Camera"), "c1.png", 400, 300, Color.RED);
        HostMediaStore.addImage(new File(pictures, "Camera"), "c2.png", 400, 300, Color.GREEN);
        beach = HostMediaStore.addImage(new File(pictures, "Beach"), "b1.png", 300, 400, Color.BLUE);
        HostMediaStore.addImage(new File(pictures, "Camera"), "c3.png", 400, 300, Color.YELLOW);
    }

    /** The list or grid of the picker's topmost level. */
    static AbsListView level(Activity picker) {
        View view = picker.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        // A level's view is either the list itself or a layout that holds the gallery grid, so
        // both shapes are handled.
        return (AbsListView) (view instanceof AbsListView ? view : view.findViewById(R.id.gridGallery));
    }

    static AbsListView loaded(Activity picker) {
        // The adapter is set only once the level has loaded, so the helper polls for it.
        waitFor("the picker's list", () -> level(picker).getAdapter() != null);
        return level(picker);
    }

    static String name(AbsListView list, int position) {
        return ((baseElement) list.getAdapter().getItem(position)).getName();
    }

    /** Opens Photos, then the named folder, and returns its grid. */
    static GridView openFolder(Activity picker, String folder) {
        clickItem(loaded(picker), "Photos");
        // The root lists just Photos, so a count above one shows the folder level has replaced it.
        waitFor("the folders", () -> level(picker).getAdapter() != null && level(picker).getAdapter().getCount() > 1);
        clickItem(level(picker), folder);
        // Pictures are shown in a GridView, unlike folders, so the type shows the picture level is
        // up.
        waitFor("the pictures", () -> level(picker) instanceof GridView && level(picker).getAdapter() != null);
        return (GridView) level(picker);
    }

    static Intent pick(GridView grid, int position) {
        // Clicks with the laid-out row and its position as both position and id, as a tap would;
        // without a larger imageCount the first pick finishes the picker.
        grid.performItemClick(row(grid, position), position, position);
        // The grid's context is the picker, so the result is read from that activity.
        Activity picker = (Activity) grid.getContext();
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void thePickerListsFoldersAndReturnsAPicture() {
        FilePickerActivity picker = launch(FilePickerActivity.class, null).get();
        AbsListView root = loaded(picker);
        assertEquals(1, root.getAdapter().getCount());
        assertEquals("Photos", name(root, 0));

        clickItem(root, "Photos");
        waitFor("the folders", () -> level(picker) != root && level(picker).getAdapter() != null);
        AbsListView folders = level(picker);
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("Beach", name(folders, 0));
        // Beach is listed first although its picture was added after Camera's first; Camera counts
        // its three pictures and takes c1, its first added, as its thumbnail.
        assertEquals("Camera", name(folders, 1));
        assertEquals(3, ((baseElement) folders.getAdapter().getItem(1)).getCount());
        assertEquals(camera.getPath(), ((baseElement) folders.getAdapter().getItem(1)).getThumbPath());

        clickItem(folders, "Beach");
        waitFor("the pictures", () -> level(picker) instanceof GridView && level(picker).getAdapter() != null);
        // Beach holds one picture, at position 0.
        Intent result = pick((GridView) level(picker), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen files come back as a parcelled list under "files"; each rebuilt element keeps
        // its path.
        ArrayList<baseElement> files = result.getParcelableArrayListExtra("files");
        assertEquals(beach.getPath(), files.get(0).getPath());
    }

    @Test
    public void severalPicturesAreChosenUpToTheMaximum() {
        // With imageCount 2, picks no longer finish the picker, and the counter shows the chosen
        // count over the maximum.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FilePickerActivity.class)
                .putExtra("imageCount", 2);
        FilePickerActivity picker = launch(FilePickerActivity.class, intent).get();
        TextView counter = (TextView) picker.findViewById(R.id.counter);
        LinearLayout strip = (LinearLayout) picker.findViewById(R.id.thumb_list);
        assertEquals("0 / 2", counter.getText().toString());
        GridView grid = openFolder(picker, "Camera");
        for (int i = 0; i < 3; i++) {
            // These are taps on positions 0, 1 and 2 in turn.
            grid.performItemClick(row(grid, i), i, i);
        }
        // the third tap is past the maximum
        assertEquals("2 / 2", counter.getText().toString());
        assertEquals(2, strip.getChildCount());
        // a thumbnail's tap takes it back out
        strip.getChildAt(0).findViewById(R.id.thumb_image).performClick();
        // The removed thumbnail was the first chosen, position 0, so position 1's picture is the
        // one left, as the result checks below.
        assertEquals("1 / 2", counter.getText().toString());
        assertEquals(1, strip.getChildCount());

        // OK returns the chosen list even when fewer than the maximum are chosen.
        picker.findViewById(R.id.btnGalleryOk).performClick();
        List<baseElement> files = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("files");
        assertEquals(1, files.size());
        assertEquals(((baseElement) grid.getAdapter().getItem(1)).getPath(), files.get(0).getPath());
    }

    @Test
    public void addPicPutsThePhotoOnTheEditorAtHalfItsWidth() {
        Activity editor = openEditorAt("Add Pic");
        EditorView view = editorView(editor);
        Intent pickIntent = shadowOf(editor).getNextStartedActivity();
        FilePickerActivity picker = launch(FilePickerActivity.class, pickIntent).get();
        // The picker is launched with the very intent Add Pic started. Position 2 is the red
        // picture, c1, so Camera's grid does not list pictures in the order they were added.
        Intent result = pick(openFolder(picker, "Camera"), 2);

        // Passing the picker's result to the editor adds the photo as a Sticker at index 0.
        shadowOf(editor).receiveResult(pickIntent, Activity.RESULT_OK, result);
        Sticker photo = (Sticker) view.getCurrentElements().get(0);
        view.SelectedElement = null;
        RectF r = photo.getRect();
        // The photo is half the bitmap width; a 1080px wide bitmap would give 540.
        assertEquals(view.bitmapWidth() / 2f, r.width(), 1);
        assertEquals(Color.RED, EditorTest.pixel(frame(view), r.centerX(), r.centerY()));
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, a three-point stroke; unlike
     * drag it does not idle afterwards.
     */
    static void stroke(View surface, float x1, float y1, float x2, float y2) {
        touch(surface, MotionEvent.ACTION_DOWN, x1, y1);
        touch(surface, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(surface, MotionEvent.ACTION_MOVE, x2, y2);
        touch(surface, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void aCutOutKeepsOnlyWhatTheStrokesCover() throws Exception {
        Activity editor = openEditorAt("Cut-Out");
        Intent cutoutIntent = shadowOf(editor).getNextStartedActivity();
        CutoutActivity cutout = launch(CutoutActivity.class, cutoutIntent).get();
        cutout.findViewById(R.id.cutout_photo).performClick();
        Intent pickIntent = shadowOf(cutout).getNextStartedActivity();
        assertEquals("landscape", pickIntent.getStringExtra("orientation"));
        FilePickerActivity picker = launch(FilePickerActivity.class, pickIntent).get();
        Intent picked = pick(openFolder(picker, "Camera"), 2);
        // The pick is returned to the cut-out, and idling lets the photo load onto its surface.
        shadowOf(cutout).receiveResult(pickIntent, Activity.RESULT_OK, picked);
        idle();

        PaintView surface = (PaintView) cutout.findViewById(R.id.placeholder);
        Button undo = (Button) cutout.findViewById(R.id.undo);
        Button redo = (Button) cutout.findViewById(R.id.redo);
        // The 400x300 red picture is shown at its own width, with no strokes yet.
        assertEquals(400, surface.background.getWidth());
        assertFalse(undo.isEnabled());
        // a new surface, as when the app comes back to the front, is drawn on too
        LinearLayout parent = (LinearLayout) surface.getParent();
        int index = parent.indexOfChild(surface);
        parent.removeView(surface);
        parent.addView(surface, index);
        idle();
        // frame fails after 10 seconds unless the draw thread posts frames on the re-added
        // surface.
        frame(surface);
        cutout.findViewById(R.id.tenpx).performClick();
        // a 30px band across the middle of the red photo
        stroke(surface, 150, 150, 250, 150);
        // One stroke turns undo on; undo moves it to the redo list, flipping both buttons; redo
        // moves it back and flips them again.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        cutout.findViewById(R.id.ok).performClick();
        // The export runs in the background, so the test waits until the cut-out finishes.
        waitFor("the export", cutout::isFinishing);
        Intent result = shadowOf(cutout).getResultIntent();
        JSONObject json = new JSONObject(result.getStringExtra("json"));
        // The JSON's "image" is a file URI, and its path is what gets decoded.
        Bitmap png = BitmapFactory.decodeFile(android.net.Uri.parse(json.getString("image")).getPath());
        // the strokes' bounds (135,135)-(265,165) and a 25dp (75px) margin
        assertEquals(130 + 150, png.getWidth());
        assertEquals(30 + 150, png.getHeight());
        // its top left corner, (60,60), in dp
        assertEquals(20, json.getDouble("left"), 0.01);
        assertEquals(20, json.getDouble("top"), 0.01);
        // The centre lies inside the stroke and keeps the photo's red; 20px down from the top
        // falls in the margin, outside every stroke, so it is transparent.
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(0, Color.alpha(png.getPixel(png.getWidth() / 2, 20)));

        // Returning the cut-out's result to the editor adds it as the first element, a bitmap
        // Sticker.
        shadowOf(editor).receiveResult(cutoutIntent, Activity.RESULT_OK, result);
        assertTrue(editorView(editor).getCurrentElements().get(0) instanceof Sticker);
    }

    /**
     * Builds the picker's answer by hand, a single Element with the photo's path under "files",
     * then returns the surface after idling lets the photo load.
     */
    static PaintView cutOut(File photo) {
        CutoutActivity cutout = launch(CutoutActivity.class, null).get();
        cutout.findViewById(R.id.cutout_photo).performClick();
        Intent pickIntent = shadowOf(cutout).getNextStartedActivity();
        Element picked = new Element();
        picked.setPath(photo.getPath());
        ArrayList<baseElement> files = new ArrayList<>();
        files.add(picked);
        shadowOf(cutout).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", files));
        idle();
        return (PaintView) cutout.findViewById(R.id.placeholder);
    }

    @Test
    @Config(qualifiers = "+land")
    public void aPhotoIsTurnedByItsOrientationAndFitsBesideTheToolbar() throws Exception {
        // 1920x1080 less the 142dp toolbar leaves 1494x1080
        File pictures = camera.getParentFile();
        File wide = HostMediaStore.addImage(pictures, "wide.png", 2000, 1500, Color.RED);
        Bitmap fitted = cutOut(wide).background;
        // Fitting 2000x1500 into 1494x1080, the height limits: 1080/1500 is 0.72, so the width
        // becomes 2000 x 0.72 = 1440.
        assertEquals(1440, fitted.getWidth());
        assertEquals(1080, fitted.getHeight());

        // a photo taken turned a quarter, red on its left: shown upright, red on top
        Bitmap taken = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The 400x300 picture is red on its left half and blue on its right.
        new Canvas(taken).drawRect(0, 0, 200, 300, red);
        File turned = new File(pictures, "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(turned)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(turned.getPath());
        // EXIF rotate-90 means the picture must turn a quarter clockwise to show upright, which
        // moves its left half to the top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = cutOut(turned).background;
        // Turned upright, the picture is 300x400 and needs no scaling; (150,50) lies in the red
        // top half and (150,350) in the blue bottom half. JPEG shifts colours slightly, hence the
        // > 200 checks.
        assertEquals(300, upright.getWidth());
        assertEquals(400, upright.getHeight());
        assertTrue(Color.red(upright.getPixel(150, 50)) > 200);
        assertTrue(Color.blue(upright.getPixel(150, 350)) > 200);
    }

    @Test
    public void cancellingThePickerClosesTheCutOut() {
        CutoutActivity cutout = launch(CutoutActivity.class, null).get();
        cutout.findViewById(R.id.cutout_photo).performClick();
        Intent pickIntent = shadowOf(cutout).getNextStartedActivity();
        shadowOf(cutout).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
        // A cancelled pick finishes the cut-out without any result intent.
        assertTrue(cutout.isFinishing());
        assertNull(shadowOf(cutout).getResultIntent());
    }
}
