/*
 * Editor menu entry labelled Add Pic that opens the file picker for a single image in landscape,
 * with the result returned to the calling fragment.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.FilePickerActivity;

public class AddPic
    extends baseMenu
{
    public AddPic( )
    {
        super( "Add Pic", R.drawable.addpic, R.drawable.icon_editor_add_pic );
    }

    @Override
    public void onClick( View v, Fragment fragment )
    {
        Intent intent = new Intent(v.getContext(), FilePickerActivity.class);
        Bundle extras = new Bundle();
        extras.putInt( "imageCount", 1 );
        extras.putString( "orientation", "landscape" );
        intent.putExtras( extras );
        // Request code 124 lets the fragment's onActivityResult tell this result apart from the
        // cut-out's 125.
        fragment.startActivityForResult( intent, 124 );
    }
}
