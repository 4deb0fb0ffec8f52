/*
 * Loads the file named by the launching intent's "savedFile" extra as a bitmap into the preview.
 * It then asks the package manager for every activity that accepts an image/png ACTION_SEND and
 * adds one IntentSave row for each match.
 */
package com.vellefen.emojistudio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellefen.emojistudio.editor.save.IntentSave;

import java.io.File;

/**
 * Shows the saved emoji ("savedFile") and one row per app that takes a shared PNG. Done returns
 * RESULT_OK, which closes the editor; Back returns to it.
 */
public class SaveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // The extra must be present, since a File built from a null path throws
        // NullPointerException.
        File savedImage = new File(getIntent().getStringExtra("savedFile"));
        ImageView image = (ImageView) findViewById(R.id.save_image);
        image.setImageBitmap(BitmapFactory.decodeFile(savedImage.getAbsolutePath()));

        LinearLayout targets = (LinearLayout) findViewById(R.id.save_targets);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        // When no installed app matches, the loop adds nothing and the target list stays empty.
        for (ResolveInfo r : getPackageManager().queryIntentActivities(send, 0)) {
            targets.addView(new IntentSave(savedImage, r).getView(this, null));
        }

        findViewById(R.id.save_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish; an activity that never sets one returns
                // RESULT_CANCELED, as Back does.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
