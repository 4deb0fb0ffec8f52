/*
 * Editor menu entry labelled Eyes; tapping it swaps the editor_menu container for an asset menu
 * fragment for the Eyes category.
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

public class Eyes
        extends baseMenu
{
    public Eyes( )
    {
        super( "Eyes", R.drawable.emoji_cat, R.drawable.emoji_eyes_1_01 );
    }

    @Override
    public void onClick( View v, Fragment fragment )
    {
        try
        {
            Fragment editorMenu = new EditorAssetMenuFragment( );
            Bundle args = new Bundle( );
            // The category name travels to the fragment under the Sticker key.
            args.putString( "Sticker", "Eyes" );
            editorMenu.setArguments( args );
            // Casting the view's context to Activity gives access to its fragment manager, and a
            // failed cast is caught below.
            FragmentManager fm = ( ( Activity )v.getContext( ) ).getFragmentManager( );
            fm.beginTransaction( )
                    .replace( R.id.editor_menu, editorMenu )
                    .commit( );
        }
        catch( Exception e )
        {
            // Any failure is only logged to Crashlytics, so the tap has no visible effect.
            Crashlytics.logException(e);
        }
    }
}
