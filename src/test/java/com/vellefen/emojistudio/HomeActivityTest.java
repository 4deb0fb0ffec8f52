/*
 * Taps the home screen's start button, starts the editor from the intent that tap fired, and waits
 * for the editor's grid adapter before counting the Body items.
 */
package com.vellefen.emojistudio;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    @Test
    public void startButtonOpensEditorWithBodyParts() {
        HomeActivity home = launch(HomeActivity.class, null).get();
        home.findViewById(R.id.start_button).performClick();

        EditorActivity editor = startNext(home, EditorActivity.class);
        final GridView grid = (GridView) editor.findViewById(R.id.editor_menu_main);
        waitFor("the Body grid", () -> grid.getAdapter() != null);
        // two bodies of its own and one of its page
        assertEquals(3, grid.getAdapter().getCount());
    }
}
