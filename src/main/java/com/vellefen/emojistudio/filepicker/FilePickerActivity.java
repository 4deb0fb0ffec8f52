/*
 * Hosts the picker. It holds the shared list of chosen elements and the counter view, and places
 * the first FilePickerFragment, which receives this activity's intent extras as its arguments. The
 * fragment reaches the selections and the counter through getSelections and getTvCount. When more
 * than one image may be picked, a bottom bar with the counter and a Done button is shown, and Done
 * returns the list as the "files" extra with RESULT_OK. Selections and imageCount are kept across
 * recreation through the instance state, and photoPath is saved there too.
 */
package com.vellefen.emojistudio.filepicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends Activity  {
    private TextView tvCount = null;
    /**
     * The fragment's multi-select click listener fills this list, and Done returns it as it
     * stands.
     */
    private ArrayList<baseElement> selections = new ArrayList<>();
    public String photoPath;
    private String lastTab = "Horizontal";
    /**
     * Maximum number of elements the user may pick. At 1, a single tap returns at once and the
     * bottom bar stays hidden.
     */
    private int imageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("selections"))
                selections = savedInstanceState.getParcelableArrayList("selections");
            if (savedInstanceState.containsKey("imageCount"))
                imageCount = savedInstanceState.getInt("imageCount");
        }
        setContentView(R.layout.select_image_frame);
        Bundle bundle = getIntent().getExtras();

        if (bundle!=null) {
            // This is read after the saved state, so an intent extra replaces a restored count.
            // When extras exist but hold no count, it falls back to 1.
            imageCount = bundle.getInt("imageCount", 1);
            if (bundle.containsKey("orientation")) {
                String orientation = bundle.getString("orientation", "");
                if (orientation.equals("landscape"))
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        tvCount = (TextView) findViewById(R.id.counter);
        Button btnDone = (Button) findViewById(R.id.btnGalleryOk);
        if (btnDone != null)
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // return the selected items in an intent
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("files", getSelections());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        // The counter bar is shown only for multi-select. With imageCount 3 and no selections, the
        // counter reads "0 / 3".
        if (imageCount>1) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            List<baseElement> selections = getSelections();
            TextView tvCount = getTvCount();
            if (tvCount != null)
                tvCount.setText(selections.size() + " / " + imageCount);
        }
        else
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
        Fragment frag = new FilePickerFragment();
        // The fragment gets the same extras, so imageCount, filter and any provider passed in the
        // intent reach it.
        frag.setArguments(getIntent().getExtras());
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, frag)
                .commit();
    }

    public TextView getTvCount() {
        return tvCount;
    }

    public ArrayList<baseElement> getSelections() {
        return selections;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;
        switch (item.getItemId()) {
        case android.R.id.home:
                // Sending a full Back key press, down then up, makes the home button behave like
                // Back: it pops a pushed folder fragment or closes the activity.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            break;
        default: {
            rtn = super.onOptionsItemSelected(item);
        }
        }
        return rtn;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("selections", selections);
        outState.putInt("imageCount", imageCount);
        // photoPath is restored only in onRestoreInstanceState, which runs after onCreate.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("selections"))
            selections = savedInstanceState.getParcelableArrayList("selections");
        if (savedInstanceState.containsKey("imageCount"))
            imageCount = savedInstanceState.getInt("imageCount");
        if (savedInstanceState.containsKey("photoPath"))
            photoPath = savedInstanceState.getString("photoPath");
    }
}
