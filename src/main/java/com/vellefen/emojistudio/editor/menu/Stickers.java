/*
 * Editor menu entry labelled Stickers that swaps the editor_menu container for the stickers menu
 * fragment when tapped.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.editor.EditorStickersMenuFragment;

public class Stickers
        extends baseMenu
{
    public Stickers( )
    {
        super( "Stickers", R.drawable.stickers, R.drawable.icon_editor_stickers );
    }

    @Override
    public void onClick( View v, Fragment fragment )
    {
        try
        {
            Fragment editorMenu = new EditorStickersMenuFragment( );
            FragmentManager fm = ( ( Activity )v.getContext( ) ).getFragmentManager( );
            // commitAllowingStateLoss does not throw after the activity has saved its state; the
            // change may then be lost if that state is restored.
            fm.beginTransaction( )
                    .replace( R.id.editor_menu, editorMenu )
                    .commitAllowingStateLoss( );
        }
        catch( Exception e )
        {
            Crashlytics.logException( e );
        }
    }
}
