/*
 * Exercises the editor's Text and Paint menus. It types text and bubbles into the text overlay,
 * sets font, size, alignment, colour and glow and keeps them in the piZapText preferences, moves,
 * widens and turns a text by its handles, and paints with undo, redo, OK and cancel. Results are
 * checked on the drawn frame, mostly by counting pixels of one colour inside an element's rect,
 * and on the menu fragment shown after each step.
 */
package com.vellefen.emojistudio;

import static com.vellefen.emojistudio.EditorTest.grid;
import static com.vellefen.emojistudio.EditorTest.menu;
import static com.vellefen.emojistudio.EditorTest.openEditorAt;
import static com.vellefen.emojistudio.EditorTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.vellefen.emojistudio.editor.EditorPaintMenuFragment;
import com.vellefen.emojistudio.editor.EditorMainMenuFragment;
import com.vellefen.emojistudio.editor.EditorTextMenuFragment;
import com.vellefen.emojistudio.editor.EditorTextPropsMenuFragment;
import com.vellefen.emojistudio.editor.EditorView;
import com.vellefen.emojistudio.editor.PaintElement;
import com.vellefen.emojistudio.editor.Text;
import com.vellefen.emojistudio.editor.TextBubble;

import org.junit.Test;

import java.util.function.IntPredicate;

public class TextPaintTest extends AppTest {
    /**
     * Opaque pure blue, picked as the text colour and as the paint colour.
     */
    static final int BLUE = 0xFF0000FF;

    static Activity textMenu() {
        Activity editor = openEditorAt("Text");
        assertTrue(menu(editor) instanceof EditorTextMenuFragment);
        return editor;
    }

    /** The text overlay while it is shown. */
    static Fragment overlay(Activity editor) {
        Fragment overlay = editor.getFragmentManager().findFragmentById(R.id.editorFrame);
        // A fragment still found by id but no longer added counts as closed and gives null.
        return overlay != null && overlay.isAdded() ? overlay : null;
    }

    static EditText field(Activity editor) {
        // Fails with a NullPointerException when no overlay is shown.
        return (EditText) overlay(editor).getView().findViewById(R.id.text_string);
    }

    /** Types into the text overlay and taps its OK or Cancel. */
    static void type(Activity editor, String text, int button) {
        field(editor).setText(text);
        overlay(editor).getView().findViewById(button).performClick();
        idle();
        // Either button must close the overlay.
        assertNull(overlay(editor));
    }

    static void click(Activity editor, int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    static void pickColor(Activity editor, int panel, int color) {
        click(editor, panel);
        chooseColor(color);
    }

    /** How many pixels of the frame inside the rect pass the test. */
    static int count(Bitmap b, RectF r, IntPredicate test) {
        int n = 0;
        // Bounds are clamped to the bitmap; left and top are truncated, and right and bottom are
        // exclusive through the float comparison, so a right edge of 10.5 still includes column
        // 10.
        for (int x = (int) Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++) {
            for (int y = (int) Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++) {
                if (test.test(b.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    static int count(Bitmap b, RectF r, int color) {
        // An exact ARGB match, so softened edge pixels of a stroke or glyph do not count.
        return count(b, r, p -> p == color);
    }

    /** The pink of the glow, blurred. */
    static int pink(Bitmap b, RectF r) {
        // Loose bounds on each channel let partly transparent, blurred pink pass, while white,
        // blue and black all fail at least one test.
        return count(b, r, p -> Color.alpha(p) > 30 && Color.red(p) > 200 && Color.green(p) < 120 && Color.blue(p) > 80);
    }

    /** Opens the text menu and adds a text with the string typed. */
    static Text addText(Activity editor, String string) {
        click(editor, R.id.bubble_text);
        // The new text is selected as soon as bubble_text is tapped, before anything is typed.
        Text text = (Text) editorView(editor).SelectedElement;
        type(editor, string, R.id.menu_ok);
        return text;
    }

    static SharedPreferences prefs(Activity editor) {
        // Mode 0 is MODE_PRIVATE; the props menu stores its choices in this file under fontName,
        // fontColor and showGlow.
        return editor.getSharedPreferences("piZapText", 0);
    }

    @Test
    public void textAndBubblesTakeTheTypedString() {
        Activity editor = textMenu();
        EditorView view = editorView(editor);
        Text text = addText(editor, "Hi");
        assertTrue(menu(editor) instanceof EditorTextPropsMenuFragment);
        assertEquals("Hi", text.getTextString());
        // white text over its pink glow
        assertTrue(count(frame(view), text.getRect(), Color.WHITE) > 50);

        click(editor, R.id.edit_text);
        assertEquals("Hi", field(editor).getText().toString());
        // Cancel drops the typed string.
        type(editor, "Bye", R.id.menu_cancel);
        assertEquals("Hi", text.getTextString());
        // OK on an empty field keeps a single space
        click(editor, R.id.edit_text);
        type(editor, "", R.id.menu_ok);
        assertEquals(" ", text.getTextString());

        // OK on the props menu goes back to the text menu and clears the selection.
        click(editor, R.id.menu_ok);
        assertTrue(menu(editor) instanceof EditorTextMenuFragment);
        assertNull(view.SelectedElement);
        click(editor, R.id.bubble_comic);
        TextBubble bubble = (TextBubble) view.SelectedElement;
        field(editor).setText("Wow");
        // The keyboard's Done action closes the overlay and applies the string as OK does.
        field(editor).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNull(overlay(editor));
        assertEquals("Wow", bubble.getTextString());
        Bitmap frame = frame(view);
        RectF r = bubble.getRect();
        // black text fitted inside the white bubble
        assertEquals(Color.WHITE, pixel(frame, r.left + r.width() * 0.12f, r.centerY()));
        assertTrue(count(frame, r, Color.BLACK) > 100);
    }

    @Test
    public void textPropertiesApplyAndAreKeptForTheNextText() {
        Activity editor = textMenu();
        EditorView view = editorView(editor);
        Text text = addText(editor, "Hello");

        Spinner fonts = (Spinner) editor.findViewById(R.id.fontSpinner);
        // Two fonts, with Calibri selected first; picking position 1 stores DejaVu Serif under
        // fontName.
        assertEquals(2, fonts.getAdapter().getCount());
        assertEquals("Calibri", ((com.vellefen.emojistudio.filepicker.model.baseElement) fonts.getSelectedItem()).getName());
        fonts.setSelection(1);
        idle();
        assertEquals("DejaVu Serif", prefs(editor).getString("fontName", null));

        float height = text.getRect().height();
        Spinner sizes = (Spinner) editor.findViewById(R.id.sizeSpinner);
        // Position 11 of the size list holds 100, and the text box grows by more than half its
        // height.
        sizes.setSelection(11);
        idle();
        assertEquals("100", sizes.getSelectedItem());
        assertTrue(text.getRect().height() > height * 1.5f);

        Spinner aligns = (Spinner) editor.findViewById(R.id.alignSpinner);
        assertEquals(3, aligns.getAdapter().getCount());
        // Position 0 of the three alignments is ALIGN_NORMAL.
        aligns.setSelection(0);
        idle();
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getTextAlignment());

        pickColor(editor, R.id.text_color_picker, BLUE);
        assertEquals(BLUE, prefs(editor).getInt("fontColor", 0));
        Bitmap frame = frame(view);
        assertTrue(count(frame, text.getRect(), BLUE) > 50);
        // Changing the colour leaves the glow on.
        assertTrue(pink(frame, text.getRect()) > 0);
        ((ToggleButton) editor.findViewById(R.id.toggleButton)).setChecked(false);
        // No idle is needed: the toggle's change has already stored showGlow, and the next frame
        // has no pink.
        assertFalse(prefs(editor).getBoolean("showGlow", true));
        assertEquals(0, pink(frame(view), text.getRect()));

        // delete, then a new text starts with the kept choices
        click(editor, R.id.menu_show);
        assertFalse(view.getCurrentElements().contains(text));
        addText(editor, "Again");
        // The new text opens with font position 1, glow off and blue.
        assertEquals(1, ((Spinner) editor.findViewById(R.id.fontSpinner)).getSelectedItemPosition());
        assertFalse(((ToggleButton) editor.findViewById(R.id.toggleButton)).isChecked());
        assertTrue(count(frame(view), view.SelectedElement.getRect(), BLUE) > 50);
    }

    @Test
    public void aTextDragsAndWidensFromItsSideHandle() {
        Activity editor = textMenu();
        EditorView view = editorView(editor);
        Text text = addText(editor, "Move me");
        RectF start = new RectF(text.getRect());
        // the text's own box lies inside getRect, which adds the handles
        drag(view, start.centerX(), start.centerY(), start.centerX(), start.centerY() + 200);
        // The centre follows a 200px drag that starts on it, within a pixel.
        assertEquals(start.centerY() + 200, text.getRect().centerY(), 1);

        RectF r = new RectF(text.getRect());
        float width = r.width();
        // the side handle sits 30px left of the text box, at its middle
        drag(view, r.left + 45, r.centerY(), r.left - 55, r.centerY());
        // The grab point moves 100px outwards, from 45 inside the left edge to 55 outside it, and
        // the width grows by more than that.
        assertTrue(text.getRect().width() > width + 100);

        // dragged past the centre it narrows to nothing, and the text still draws
        r = new RectF(text.getRect());
        drag(view, r.left + 45, r.centerY(), r.right + 100, r.centerY());
        view.SelectedElement = null;
        // Counted over the whole view, since the narrowed rect may no longer cover the drawn
        // words.
        assertTrue(count(frame(view), new RectF(0, 0, view.getWidth(), view.getHeight()), Color.WHITE) > 50);

        // turned a quarter round its centre from the corner handle, a new text keeps its one line
        click(editor, R.id.menu_ok);
        Text turned = addText(editor, "Turn me");
        RectF box = new RectF(turned.getRect());
        float cx = view.bitmapWidth() / 2f, cy = view.bitmapHeight() / 2f;
        float hx = box.right - 45, hy = box.bottom - 45;
        // The target turns the handle a quarter round the bitmap centre: a handle at (cx + 100, cy
        // + 50) is dragged to (cx - 50, cy + 100).
        drag(view, hx, hy, cx - (hy - cy), cy + (hx - cx));
        view.SelectedElement = null;
        RectF upright = turned.getRect();
        // The new height matches the old width less 90, the two 45px insets of the handles, within
        // 5: a box 400 wide becomes about 310 tall.
        assertEquals(box.width() - 90, upright.height(), 5);
        assertTrue(upright.width() < box.height());
    }

    @Test
    public void paintStrokesStayAndUndoRedoAndCancel() {
        Activity editor = openEditorAt("Paint");
        EditorView view = editorView(editor);
        assertTrue(menu(editor) instanceof EditorPaintMenuFragment);
        PaintElement paint = (PaintElement) view.SelectedElement;
        Button undo = (Button) editor.findViewById(R.id.undo);
        Button redo = (Button) editor.findViewById(R.id.redo);
        // Nothing to undo before the first stroke.
        assertFalse(undo.isEnabled());

        drag(view, 200, 300, 600, 300);
        assertEquals(Color.WHITE, pixel(frame(view), 400, 300));
        assertTrue(undo.isEnabled());
        undo.performClick();
        // Undo clears the stroke back to a transparent pixel, and only redo is left on.
        assertEquals(0, pixel(frame(view), 400, 300));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(Color.WHITE, pixel(frame(view), 400, 300));
        assertFalse(redo.isEnabled());

        // a 40 size stroke in the chosen colour is 120px wide
        click(editor, R.id.fortypx);
        pickColor(editor, R.id.color_picker, BLUE);
        drag(view, 200, 700, 600, 700);
        Bitmap frame = frame(view);
        assertEquals(BLUE, pixel(frame, 400, 700));
        // y 750 is 50px below a stroke at 700, inside its 60px half-width, so it is still blue.
        assertEquals(BLUE, pixel(frame, 400, 750));
        // The earlier white stroke is still drawn.
        assertEquals(Color.WHITE, pixel(frame, 400, 300));

        click(editor, R.id.menu_ok);
        assertTrue(menu(editor) instanceof EditorMainMenuFragment);
        // OK keeps the painting as an element and returns to the main menu.
        assertTrue(view.getCurrentElements().contains(paint));
        clickItem(grid(editor), "Paint");
        // Reopened from the main grid, the painting shows the blue stroke again.
        assertEquals(BLUE, pixel(frame(view), 400, 700));
        // the painting opened again is the one in the list, not a second copy
        assertEquals(1, java.util.Collections.frequency(view.getCurrentElements(), paint));
    }

    @Test
    public void cancelRemovesANewPainting() {
        Activity editor = openEditorAt("Paint");
        EditorView view = editorView(editor);
        drag(view, 200, 300, 600, 300);
        // Cancel on a painting just opened removes it from the elements and from the frame.
        click(editor, R.id.menu_cancel);
        assertTrue(view.getCurrentElements().isEmpty());
        assertEquals(0, pixel(frame(view), 400, 300));
    }
}
