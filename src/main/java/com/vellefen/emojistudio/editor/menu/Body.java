/*
 * Editor menu entry labelled Body; tapping it replaces the editor_menu container with an asset
 * menu fragment for the Body category.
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

public class Body
        extends baseMenu
{
    public Body()
    {
        super("Body", R.drawable.emoji_cat, R.drawable.emoji_bodies_1_01 );
    }

    @Override
    public void onClick(View v, Fragment fragment)
    {
        try
        {
            Fragment editorMenu = new EditorAssetMenuFragment( );
            Bundle args = new Bundle( );
            // The Sticker argument carries the category name, the same text as the label.
            args.putString( "Sticker", "Body" );
            editorMenu.setArguments( args );
            // A context that is not an Activity fails this cast and ends up in the catch below.
            FragmentManager fm = (( Activity )v.getContext( )).getFragmentManager( );
            fm.beginTransaction( )
                    .replace( R.id.editor_menu, editorMenu )
                    .commit( );
        }
        catch( Exception e )
        {
            // Errors, including a commit after state is saved, are logged to Crashlytics and the
            // menu stays as it was.
            Crashlytics.logException(e);
        }
    }
}
