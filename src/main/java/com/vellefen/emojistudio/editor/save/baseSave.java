/*
 * Holds what every save option shares: the saved image file, a completion flag that a subclass
 * such as IntentSave sets when it runs, and a default getView that returns null.
 */
package com.vellefen.emojistudio.editor.save;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;

public abstract class baseSave {
    private final CheckBox checkbox = null;
    File savedImage = null;
    boolean isCompleted = false;

    baseSave(File savedImage) {
        this.savedImage = savedImage;
    }

    public View getView(Context context, View convertView) {
        return null;
    }

    public boolean isChecked() {
        return (checkbox != null && checkbox.isChecked());
    }
}
