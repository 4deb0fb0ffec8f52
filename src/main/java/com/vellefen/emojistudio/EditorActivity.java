/*
 * Hosts the emoji editor screen: it sets up an EditorView, seeds it with at most one element
 * passed in the launching intent, and places an EditorAssetMenuFragment in the menu area. Leaving
 * goes through a Yes/No confirmation, with the action bar's Up button routed into the same back
 * handling, and each resume asks InterstitialManager to load a fresh interstitial ad.
 */
package com.vellefen.emojistudio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import com.vellefen.emojistudio.editor.EditorAssetMenuFragment;
import com.vellefen.emojistudio.editor.EditorView;
import com.vellefen.emojistudio.editor.EmojiElement;
import com.vellefen.emojistudio.editor.iEditorElement;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;

/**
 * Allows the user to edit their emoji file.
 */
public class EditorActivity extends Activity{

    public boolean allowBackButton =false;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        if(getActionBar()!=null) {
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.editor);



        EditorView editor = (EditorView)findViewById(R.id.editor);
        editor.hideSlider();
        editor.NeedsRender();

        //If we're loading passed assets do that now
        Bundle extras = getIntent().getExtras();
        // Intent data is applied only while the editor holds no elements, so content already in
        // the editor is not added twice.
        if(extras!=null && editor.getCurrentElements().size()==0){
            Log.d("EditorFragment", "Loading bundle data");
            ArrayList<baseElement> files = extras.getParcelableArrayList("files");
            // A non-empty "files" list wins over "file": only its first entry is used and only if
            // it implements iEditorElement, so a first entry of another type loads nothing and
            // "file" is not consulted.
            if(files!=null && files.size()>0) {
                if (files.get(0) instanceof iEditorElement) {
                    iEditorElement be = (iEditorElement)files.get(0);
                    be.Initialize(this,editor);
                    editor.getCurrentElements().add(be);
                }
            }
            else if(extras.containsKey("file")){
                // Reached when "files" is absent or empty; the path string is handed to
                // EmojiElement as is and initialized with this activity and editor before joining
                // the list.
                EmojiElement be = new EmojiElement(extras.getString("file"));
                be.Initialize(this, editor);
                editor.getCurrentElements().add(be);
            }
        }

        Fragment f = new EditorAssetMenuFragment();

        Bundle b = new Bundle();
        b.putString("Sticker", "Body");
        f.setArguments(b);

        FragmentManager fragmentManager = getFragmentManager();
        // replace() swaps out whatever fragment was in editor_menu, so a recreated activity still
        // ends up with a single menu fragment.
        fragmentManager.beginTransaction()
                .replace(R.id.editor_menu, f)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled; the editor is re-rendered whenever it exists, whether
        // or not the picker returned OK or any files.
        if (requestCode == 123) {
            EditorView ev = (EditorView)findViewById(R.id.editor);
            if(ev!=null){
                if(resultCode == Activity.RESULT_OK && data!=null && data.hasExtra("files")) {
                    Log.d("EditorActivity", "File Picker Returned");
                    data.getParcelableArrayListExtra("files");
                }
                ev.NeedsRender();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("EditorActivity", "Back button Pressed");
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Sends a full back key press, down then up, so Up goes through the activity's
                // back handling and shows the same confirmation instead of closing at once.
                this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN , KeyEvent.KEYCODE_BACK));
                this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP , KeyEvent.KEYCODE_BACK));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads a new interstitial on every resume, replacing any ad the shared manager held;
        // nothing here shows it.
        InterstitialManager.getInstance().loadInterstitial(this);
    }
}
