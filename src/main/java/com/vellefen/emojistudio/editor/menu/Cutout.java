/*
 * Editor menu entry labelled Cut-Out that starts the cutout activity, with its result delivered to
 * the given fragment under request code 125.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.editor.CutoutActivity;

public class Cutout
    extends baseMenu
{
    public Cutout( )
    {
        super( "Cut-Out", R.drawable.cutout_icon, R.drawable.icon_editor_cutout );
    }

    @Override
    public void onClick( View v, Fragment fragment )
    {
        Intent intent = new Intent(v.getContext(), CutoutActivity.class);
        fragment.startActivityForResult( intent, 125 );
    }
}
