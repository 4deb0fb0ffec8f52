/*
 * Covers the save flow: menu_save renders the current elements to a PNG, registers it with the
 * media scanner and starts SaveActivity with its path in the savedFile extra. SaveActivity lists
 * apps that accept an image/png ACTION_SEND and returns a result; OK then closes the editor, while
 * cancel leaves it open.
 */
package com.vellefen.emojistudio;

import static com.vellefen.emojistudio.EditorTest.addPart;
import static com.vellefen.emojistudio.EditorTest.openEditor;
import static com.vellefen.emojistudio.EditorTest.openPart;
import static com.vellefen.emojistudio.EditorTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.LinearLayout;

import com.vellefen.emojistudio.editor.EditorView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

public class SaveTest extends AppTest {

    /**
     * Taps save and idles, after which the file is already written; returns the intent the editor
     * started, after checking that it targets SaveActivity.
     */
    static Intent save(Activity editor) {
        editor.findViewById(R.id.menu_save).performClick();
        idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void saveWritesTheCroppedPictureAndSharesIt() throws Exception {
        Activity editor = openEditor();
        EditorView view = editorView(editor);
        addPart(editor, 0);
        openPart(editor, "Eyes");
        addPart(editor, 0);
        toMainMenu(editor);
        // Only the body's rect is used as the expected bounds, so the added eyes must lie within
        // it.
        RectF body = view.getCurrentElements().get(0).getRect();
        frame(view);

        Intent saveIntent = save(editor);
        File saved = new File(saveIntent.getStringExtra("savedFile"));
        assertTrue(saved.getParentFile().getName().equals("EmojiCrack"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        Bitmap png = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // the union of the elements' bounds with a 5 pixel margin
        assertEquals((int) body.width() + 10, png.getWidth());
        assertEquals((int) body.height() + 10, png.getHeight());
        // A quarter of the way down the middle falls on the body's colour, while pixel (1, 1) lies
        // in the margin and is fully transparent.
        assertEquals(0xFFFFCC33, png.getPixel(png.getWidth() / 2, png.getHeight() / 4));
        assertEquals(0, Color.alpha(png.getPixel(1, 1)));

        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Share");
        // A fake app is registered with an image/png ACTION_SEND filter, so SaveActivity has
        // exactly one target to list.
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/png");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        SaveActivity saveActivity = launch(SaveActivity.class, saveIntent).get();
        LinearLayout targets = (LinearLayout) saveActivity.findViewById(R.id.save_targets);
        assertEquals(1, targets.getChildCount());
        targets.getChildAt(0).performClick();
        Intent shared = shadowOf(saveActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("org.example.messenger", shared.getPackage());
        // The shared stream must point at the file just saved.
        assertEquals(Uri.fromFile(saved).getPath(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        saveActivity.findViewById(R.id.save_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saveActivity).getResultCode());
        assertTrue(saveActivity.isFinishing());
        // The OK result, relayed to the editor by hand, finishes it.
        shadowOf(editor).receiveResult(saveIntent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backFromSavingKeepsTheEditorAndAnEmptyCanvasSavesTheWholeCanvas() {
        Activity editor = openEditor();
        toMainMenu(editor);
        Intent saveIntent = save(editor);
        Bitmap png = BitmapFactory.decodeFile(saveIntent.getStringExtra("savedFile"));
        // With no elements there is no union of bounds, so the PNG takes the editor bitmap's full
        // size.
        assertEquals(editorView(editor).bitmapWidth(), png.getWidth());
        assertEquals(editorView(editor).bitmapHeight(), png.getHeight());

        // A cancelled save leaves the editor open.
        shadowOf(editor).receiveResult(saveIntent, Activity.RESULT_CANCELED, null);
        assertFalse(editor.isFinishing());
    }
}
