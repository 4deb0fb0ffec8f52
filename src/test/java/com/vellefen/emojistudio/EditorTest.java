/*
 * Drives the emoji editor end to end on the AppTest harness. Helpers open the editor, move between
 * its main, part and colour menus, add a part by tapping its tile, and read pixels from frames the
 * draw thread posts. The tests cover the part menus and their thumbnail cache, stacking and Body
 * replacement, dragging and the selection handles, the selected element's bar, recolouring, the
 * transparency slider of a bitmap sticker, and the leave dialog.
 */
package com.vellefen.emojistudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.vellefen.emojistudio.editor.EditorAssetMenuFragment;
import com.vellefen.emojistudio.editor.EditorColorMenuFragment;
import com.vellefen.emojistudio.editor.EditorMainMenuFragment;
import com.vellefen.emojistudio.editor.EditorView;
import com.vellefen.emojistudio.editor.Sticker;
import com.vellefen.emojistudio.editor.SvgSticker;
import com.vellefen.emojistudio.editor.iEditorElement;
import com.vellefen.emojistudio.filepicker.model.Emoji;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class EditorTest extends AppTest {
    /**
     * These are the main menu labels; each is clicked by its text, so they must match the menu's
     * labels exactly.
     */
    static final String[] PARTS = {"Body", "Eyes", "Mouths", "Hands", "Hats", "Props"};
    // a point inside the fitted Body, clear of the other parts placed at the centre
    static final int BODY_X = 540, BODY_Y = 500;
    static final float DENSITY = 3;
    // the selected element's bar: six 90px buttons, 77px apart, along the canvas bottom (1524)
    static final float BAR_Y = 1459, FIRST = 122, DUPLICATE = 289, FRONT = 456, BACK = 623;

    /**
     * Launches with no intent and waits until the grid has an adapter, since its items arrive
     * after setup; the editor opens on the Body menu, which is why the first tile can be added
     * without opening a part.
     */
    static Activity openEditor() {
        Activity editor = launch(EditorActivity.class, null).get();
        waitFor("the Body grid", () -> grid(editor).getAdapter() != null);
        return editor;
    }

    static GridView grid(Activity editor) {
        return (GridView) editor.findViewById(R.id.editor_menu_main);
    }

    /**
     * This is the fragment now in the menu container; its type tells which menu is showing.
     */
    static Object menu(Activity editor) {
        return editor.getFragmentManager().findFragmentById(R.id.editor_menu);
    }

    /** Opens a part's menu from the main menu and waits for its grid. */
    static void openPart(Activity editor, String part) {
        clickItem(grid(editor), part);
        // Every menu's grid has the same id and the main grid already has an adapter, so without
        // the fragment type check this wait would pass before the part's grid exists.
        waitFor(part + " grid", () -> menu(editor) instanceof EditorAssetMenuFragment && grid(editor).getAdapter() != null);
    }

    /** Taps a part's tile in the open part menu. */
    static SvgSticker addPart(Activity editor, int position) {
        // Only the tile's image is clickable. The new part is read as the last current element,
        // which holds only when the part is appended; a Body goes to the bottom instead, so
        // callers adding a Body over other parts ignore the result.
        row(grid(editor), position).findViewById(R.id.image).performClick();
        idle();
        return (SvgSticker) editorView(editor).getCurrentElements().get(
                editorView(editor).getCurrentElements().size() - 1);
    }

    static void toMainMenu(Activity editor) {
        // Uses the menu's OK button and fails at once if any menu other than the main one is left
        // showing.
        editor.findViewById(R.id.menu_ok).performClick();
        idle();
        assertTrue(menu(editor) instanceof EditorMainMenuFragment);
    }

    /** Opens the editor and taps an entry of its main menu. */
    static Activity openEditorAt(String entry) {
        Activity editor = openEditor();
        toMainMenu(editor);
        // Entries such as Cut-Out and Add Pic start another activity, and callers read that
        // activity with getNextStartedActivity.
        clickItem(grid(editor), entry);
        return editor;
    }

    static int pixel(Bitmap b, float x, float y) {
        // Float coordinates are truncated to the pixel they fall in, so (540.9, 500.2) reads pixel
        // (540, 500).
        return b.getPixel((int) x, (int) y);
    }

    static String part(iEditorElement e) {
        // Expects an SvgSticker whose element is an Emoji, and reads the part type it came from.
        return ((Emoji) ((SvgSticker) e).getElement()).getElementType();
    }

    @Test
    public void partMenusListTheirItemsAndReturnToTheMainMenu() {
        Activity editor = openEditor();
        toMainMenu(editor);
        for (String part : PARTS) {
            openPart(editor, part);
            GridView grid = grid(editor);
            // Body lists three items and every other part two; the part name is the assertion
            // message, so a failure names the part.
            assertEquals(part, part.equals("Body") ? 3 : 2, grid.getAdapter().getCount());
            // the thumbnails are rendered from the SVGs and cached as PNG files
            String first = ((Emoji) grid.getAdapter().getItem(0)).getThumbPath();
            File png = AssetManager.getImageFromSvgAsset(first, editor);
            // Thumbnails are rendered in the background, so the check polls until the cached PNG
            // appears rather than checking once.
            waitFor("the cached thumbnail of " + part, png::exists);
            editor.findViewById(R.id.menu_back).performClick();
            idle();
            assertTrue(menu(editor) instanceof EditorMainMenuFragment);
        }
    }

    @Test
    public void partsStackAndANewBodyReplacesTheOldAtTheBottom() {
        Activity editor = openEditor();
        EditorView view = editorView(editor);
        addPart(editor, 0);
        // a Body returns to the main menu, fitted to the canvas
        assertTrue(menu(editor) instanceof EditorMainMenuFragment);
        // frame waits for a frame begun after the add, so this pixel shows the new Body and not an
        // older frame.
        assertEquals(0xFFFFCC33, pixel(frame(view), BODY_X, BODY_Y));
        RectF body = view.getCurrentElements().get(0).getRect();
        // A fitted Body is 80% of the bitmap width, within one pixel; a 1000px wide bitmap would
        // give 800.
        assertEquals(view.bitmapWidth() * 0.8f, body.width(), 1);

        openPart(editor, "Eyes");
        SvgSticker eyes = addPart(editor, 0);
        // Unlike a Body, a non-Body part is selected on adding and its part menu stays open.
        assertSame(eyes, view.SelectedElement);
        assertTrue(menu(editor) instanceof EditorAssetMenuFragment);
        // eyes are white circles, drawn over the Body at the centre
        assertEquals(Color.WHITE, pixel(frame(view), eyes.getRect().centerX() - 72, eyes.getRect().centerY()));

        toMainMenu(editor);
        openPart(editor, "Body");
        // Position 1 is the second Body; it replaces the first rather than stacking, and it sits
        // under the Eyes, so the element count stays at two.
        addPart(editor, 1);
        List<iEditorElement> elements = view.getCurrentElements();
        assertEquals(2, elements.size());
        assertEquals("Body", part(elements.get(0)));
        assertEquals("Eyes", part(elements.get(1)));
        assertEquals(0xFF66BB6A, pixel(frame(view), BODY_X, BODY_Y));
    }

    @Test
    public void theSelectedPartMovesTurnsResizesAndCloses() {
        Activity editor = openEditor();
        EditorView view = editorView(editor);
        toMainMenu(editor);
        openPart(editor, "Hands");
        SvgSticker hand = addPart(editor, 0);
        RectF start = new RectF(hand.getRect());

        // Starting at the part's centre moves it by the drag's offset; drag sends five moves, so
        // the 100x50 offset arrives in steps of 20x10.
        drag(view, start.centerX(), start.centerY(), start.centerX() + 100, start.centerY() + 50);
        RectF moved = hand.getRect();
        assertEquals(start.left + 100, moved.left, 1);
        assertEquals(start.top + 50, moved.top, 1);

        // the corner handle: dragged outwards along the diagonal it grows
        float cornerX = moved.right - 45, cornerY = moved.bottom - 45;
        float width = moved.width();
        drag(view, cornerX, cornerY, cornerX + 60, cornerY + 60);
        assertTrue(hand.getRect().width() > width + 60);

        // a tap on the edit handle, where it lies over the part, ends its touch: a later drag on
        // empty canvas leaves the part where it is
        RectF resized = new RectF(hand.getRect());
        tap(view, resized.left + 60, resized.bottom - 60);
        frame(view);
        drag(view, 60, 200, 260, 400);
        // The half-pixel tolerance allows only rounding, so any real move of the part fails here.
        assertEquals(resized.centerX(), hand.getRect().centerX(), 0.5);
        assertEquals(resized.centerY(), hand.getRect().centerY(), 0.5);

        // the close handle of the selected part removes it
        tap(view, resized.centerX(), resized.centerY());
        RectF rect = new RectF(hand.getRect());
        // The centre tap above selects the part again, because the close handle acts only on a
        // selected part; this tap then lands 45px in from its top left corner.
        tap(view, rect.left + 45, rect.top + 45);
        assertFalse(view.getCurrentElements().contains(hand));
    }

    /** Selects the element under the point and opens its bar with its edit handle. */
    static void openBar(EditorView view, float x, float y) {
        // The first tap selects the element, and the second, 45px in from its bottom left corner,
        // hits the edit handle that shows the bar; waiting for a frame ensures one has been drawn
        // with the bar.
        tap(view, x, y);
        RectF r = view.SelectedElement.getRect();
        tap(view, r.left + 45, r.bottom - 45);
        frame(view);
    }

    @Test
    public void recolourFromTheBarSwapsTheSvgColour() {
        Activity editor = openEditor();
        EditorView view = editorView(editor);
        addPart(editor, 0);
        openBar(view, BODY_X, BODY_Y);

        // For an SVG part, the bar's first button opens the colour menu.
        tap(view, FIRST, BAR_Y);
        assertTrue(menu(editor) instanceof EditorColorMenuFragment);
        GridView swatches = grid(editor);
        // one swatch per colour of the SVG: its fill and its outline
        assertEquals(2, swatches.getAdapter().getCount());
        // The first swatch is the fill, the same colour read earlier at BODY_X, BODY_Y.
        assertEquals(0xFFFFCC33, swatches.getAdapter().getItem(0));

        // The picker button is touched at its on-screen centre through the root view, so the touch
        // travels the same path a finger's would.
        tapOnScreen(row(swatches, 0).findViewById(R.id.color_picker));
        chooseColor(0xFF3366FF);
        // The point inside the Body now shows the colour chosen for the first swatch.
        assertEquals(0xFF3366FF, pixel(frame(view), BODY_X, BODY_Y));
    }

    @Test
    public void theBarDuplicatesAndReordersAndATapOutsideDeselects() {
        Activity editor = openEditor();
        EditorView view = editorView(editor);
        addPart(editor, 0);
        openPart(editor, "Props");
        SvgSticker star = addPart(editor, 0);
        List<iEditorElement> elements = view.getCurrentElements();

        openBar(view, star.getRect().centerX(), star.getRect().centerY());
        // BACK moves the star to index 0, under the Body; FRONT returns it to the top; DUPLICATE
        // appends a third, separate Props element.
        tap(view, BACK, BAR_Y);
        assertSame(star, elements.get(0));
        tap(view, FRONT, BAR_Y);
        assertSame(star, elements.get(1));
        tap(view, DUPLICATE, BAR_Y);
        assertEquals(3, elements.size());
        assertEquals("Props", part(elements.get(2)));
        assertNotEquals(star, elements.get(2));

        // a tap on empty canvas deselects and adds nothing
        tap(view, 30, 30);
        assertNull(view.SelectedElement);
        assertEquals(3, elements.size());
    }

    @Test
    public void theTransparencySliderFadesABitmapSticker() throws Exception {
        // a photo cut-out comes back as a bitmap Sticker
        Activity editor = openEditorAt("Cut-Out");
        EditorView view = editorView(editor);
        // The Cut-Out entry started an activity; this test answers its intent directly with a
        // result, so the cut-out screen never runs.
        Intent cutout = shadowOf(editor).getNextStartedActivity();
        File photo = new File(editor.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a JSON string whose "image" field is the file URI of the red PNG; the
        // editor turns it into a bitmap Sticker.
        shadowOf(editor).receiveResult(cutout, Activity.RESULT_OK,
                new Intent().putExtra("json", new JSONObject().put("image", photo.toURI().toString()).toString()));

        Sticker sticker = (Sticker) view.getCurrentElements().get(0);
        RectF r = sticker.getRect();
        assertEquals(Color.RED, pixel(frame(view), r.centerX(), r.centerY()));

        openBar(view, r.centerX(), r.centerY());
        // On a bitmap Sticker, the bar's first button shows the transparency slider instead of a
        // colour menu; the slider starts at 255, full opacity.
        tap(view, FIRST, BAR_Y);
        SeekBar slider = (SeekBar) editor.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(255, slider.getProgress());
        // Moving the slider to 0 sets the sticker's fade to 0 with no idling, and the next frame
        // shows the centre pixel fully transparent.
        slider.setProgress(0);
        assertEquals(0, sticker.getFade());
        assertEquals(0, Color.alpha(pixel(frame(view), r.centerX(), r.centerY())));
    }

    @Test
    public void backAsksBeforeLeaving() {
        Activity editor = openEditor();
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, so the editor keeps running; only the
        // positive button below finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }
}
