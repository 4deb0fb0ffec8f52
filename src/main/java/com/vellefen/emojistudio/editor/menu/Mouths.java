/*
 * Editor menu entry labelled Mouths; tapping it shows an asset menu fragment for the Mouths
 * category in the editor_menu container.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.editor.EditorAssetMenuFragment;

public class Mouths
        extends baseMenu
{
    public Mouths()
    {
        super("Mouths", R.drawable.emoji_cat, R.drawable.emoji_mouths_1_03 );
    }

    @Override
    public void onClick(View v, Fragment fragment)
    {
        try
        {
            Fragment editorMenu = new EditorAssetMenuFragment( );
            Bundle args = new Bundle( );
            // The Sticker key carries the category name, the same as the label.
            args.putString( "Sticker", "Mouths" );
            editorMenu.setArguments( args );
            // The view's context is cast to Activity to get the fragment manager; a failed cast
            // falls into the catch.
            FragmentManager fm = (( Activity )v.getContext( )).getFragmentManager( );
            fm.beginTransaction( )
                    .replace( R.id.editor_menu, editorMenu )
                    .commit( );
        }
        catch( Exception e )
        {
            // Any exception from the swap is logged to Crashlytics instead of crashing the tap.
            Crashlytics.logException(e);
        }
    }
}
