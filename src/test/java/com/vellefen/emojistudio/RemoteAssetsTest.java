/*
 * Drives the editor's sticker menu and the emoji picker under Robolectric against files that
 * serveCdn provides. It checks that remote images are listed, fetched into the cache that
 * AssetManager.getAssetFromUrl maps each URL to, and drawn. Downloads complete asynchronously, so
 * each step waits on a visible result with waitFor or idles before asserting. The last test
 * deletes served files to show how a missing emoji and a missing sticker are handled.
 */
package com.vellefen.emojistudio;

import static com.vellefen.emojistudio.EditorTest.grid;
import static com.vellefen.emojistudio.EditorTest.menu;
import static com.vellefen.emojistudio.EditorTest.openEditor;
import static com.vellefen.emojistudio.EditorTest.pixel;
import static com.vellefen.emojistudio.EditorTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.vellefen.emojistudio.editor.EditorStickersMenuFragment;
import com.vellefen.emojistudio.editor.EditorView;
import com.vellefen.emojistudio.editor.Sticker;
import com.vellefen.emojistudio.filepicker.FilePickerActivity;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class RemoteAssetsTest extends AppTest {

    /**
     * Taps the grid item labelled Stickers and blocks until the menu fragment is the sticker menu,
     * so callers can read grid(editor) straight after.
     */
    static void openStickers(Activity editor) {
        clickItem(grid(editor), "Stickers");
        waitFor("the sticker menu", () -> menu(editor) instanceof EditorStickersMenuFragment);
    }

    /**
     * The local file AssetManager keeps for a URL; tests check exists() on it to learn whether a
     * download has landed, or delete it so that the next use fetches it again.
     */
    static File cached(Activity activity, String url) {
        return AssetManager.getAssetFromUrl(Uri.parse(url), activity);
    }

    /**
     * Grid items are baseElement, and the tests compare only the ending of the path each one
     * reports.
     */
    static String path(GridView grid, int position) {
        return ((baseElement) grid.getAdapter().getItem(position)).getPath();
    }

    @Test
    public void stickerFoldersOpenAndAnItemIsDownloadedAndDrawn() throws Exception {
        serveCdn();
        Activity editor = openEditor();
        EditorView view = editorView(editor);
        toMainMenu(editor);
        openStickers(editor);
        GridView grid = grid(editor);
        // The top level holds two folders: row 0 leads to stickers/shapes and row 1 to
        // stickers/stars.
        assertEquals(2, grid.getAdapter().getCount());
        File tile = new File(editor.getExternalFilesDir(null), "stickers/shapes/menu.png");
        // The shapes tile is written under the external files dir; waiting for it ensures row 0
        // has its image before it is tapped.
        waitFor("the folder tile", tile::exists);

        // a folder lists its own items, then its page's
        row(grid, 0).findViewById(R.id.image).performClick();
        idle();
        grid = grid(editor);
        // With three entries, index 0 comes from the folder and index 2 from stickers/more; index
        // 1 is not checked.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(path(grid, 0).endsWith("stickers/shapes/img1.png"));
        assertTrue(path(grid, 2).endsWith("stickers/more/img1.png"));

        // Back returns to the folder level, which must list the same two folders again.
        editor.findViewById(R.id.menu_back).performClick();
        idle();
        grid = grid(editor);
        assertEquals(2, grid.getAdapter().getCount());
        row(grid, 1).findViewById(R.id.image).performClick();
        idle();
        grid = grid(editor);
        assertTrue(path(grid, 0).endsWith("stickers/stars/s01.png"));
        // this folder's thumbnails have no "thumb" in their names, so the tile and the sticker
        // download to one file: pick the item once the tile has it
        ImageView starTile = row(grid, 0).findViewById(R.id.image);
        waitFor("the star tile", () -> starTile.getVisibility() == View.VISIBLE);

        starTile.performClick();
        // The tap adds the Sticker at once, but its rect stays null until the thumbnail is
        // decoded, hence the wait before reading it.
        Sticker sticker = (Sticker) view.getCurrentElements().get(0);
        waitFor("the thumbnail", () -> sticker.getRect() != null);
        RectF r = sticker.getRect();
        // placed from the 40px thumbnail (with the handles of the selection), then drawn with the
        // full image
        assertEquals(120 + 90, r.width(), 0.5);
        // r was taken at the thumbnail stage; the centre pixel turns to this colour only once the
        // full image is drawn, after which the item's path must be in the cache.
        waitFor("the full image", () -> pixel(frame(view), r.centerX(), r.centerY()) == 0xFFF57F17);
        assertTrue(cached(editor, path(grid, 0)).exists());

        // a second use reads both from the cache
        row(grid, 0).findViewById(R.id.image).performClick();
        // No wait comes first here: a rect present right after the tap shows that both images came
        // from the cache.
        assertNotNull(view.getCurrentElements().get(1).getRect());
    }

    @Test
    public void anEmojiPickedOnTheHomeScreenOpensTheEditor() throws Exception {
        serveCdn();
        HomeActivity home = launch(HomeActivity.class, null).get();
        home.findViewById(R.id.emoji_button).performClick();
        // Robolectric records the picker intent instead of starting it, so the test takes it from
        // the shadow and launches the picker itself.
        Intent pick = shadowOf(home).getNextStartedActivity();
        FilePickerActivity picker = launch(FilePickerActivity.class, pick).get();
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        waitFor("the emoji grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        ImageView preview = (ImageView) row(grid, 0).findViewById(R.id.imgQueue);
        waitFor("the emoji preview", () -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 100);

        // a row reused while its emoji still downloads keeps what it shows now, not that emoji
        File first = cached(picker, ((baseElement) grid.getAdapter().getItem(0)).getThumbPath());
        File third = cached(picker, ((baseElement) grid.getAdapter().getItem(2)).getThumbPath());
        waitFor("the third emoji", third::exists);
        // Deleting the first thumbnail from the cache makes binding row 0 download it again.
        first.delete();
        android.view.View reused = grid.getAdapter().getView(0, null, grid);
        // The row is bound to emoji 0, starting that download, then rebound to emoji 2 before it
        // ends, as the grid does with a recycled view.
        grid.getAdapter().getView(2, reused, grid);
        waitFor("the first emoji again", first::exists);
        // The sleep lets the late download finish, and idle runs what it posts.
        Thread.sleep(300);
        idle();
        ImageView shown = (ImageView) reused.findViewById(R.id.imgQueue);
        // 0xFFFFD54F is the first emoji's colour, as the editor's centre pixel shows at the end.
        assertNotEquals(0xFFFFD54F, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(50, 50));

        grid.performItemClick(row(grid, 0), 0, 0);
        waitFor("the download", picker::isFinishing);
        // The picker's result is relayed to the home screen by hand, which then starts the editor.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        EditorActivity editor = startNext(home, EditorActivity.class);
        EditorView view = editorView(editor);
        assertEquals(0xFFFFD54F, pixel(frame(view), view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void filesTheServerLacksEndInTheCodesOwnHandling() throws Exception {
        File server = serveCdn();
        // serveCdn returns the served directory, so deleting from it makes these URLs fail while
        // the emoji listing still has three entries.
        new File(server, "emoji/emoji2.svg").delete();
        new File(server, "stickers/stars/t01.png").delete();
        new File(server, "stickers/stars/s01.png").delete();

        Intent pick = new Intent().putExtra("provider",
                new com.vellefen.emojistudio.filepicker.provider.EmojiProvider(null));
        FilePickerActivity picker = launch(FilePickerActivity.class, pick.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), FilePickerActivity.class)).get();
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        waitFor("the emoji grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The tapped emoji's download fails, so the picker shows the toast and stays open instead
        // of finishing.
        grid.performItemClick(row(grid, 1), 1, 1);
        waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File download failed.  Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        Activity editor = openEditor();
        toMainMenu(editor);
        openStickers(editor);
        // Row 1 opens the stars folder, whose row 0 is s01, one of the deleted files.
        row(grid(editor), 1).findViewById(R.id.image).performClick();
        idle();
        row(grid(editor), 0).findViewById(R.id.image).performClick();
        Sticker sticker = (Sticker) editorView(editor).getCurrentElements().get(0);
        // After a fixed wait, the sticker still has no rect and the editor is still open.
        Thread.sleep(500);
        idle();
        assertNull(sticker.getRect());
        assertFalse(editor.isFinishing());
    }
}
