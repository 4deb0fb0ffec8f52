/*
 * Editor menu entry labelled Paint that replaces the editor_menu container with the paint menu
 * fragment when tapped.
 */
package com.vellefen.emojistudio.editor.menu;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.editor.EditorPaintMenuFragment;

public class Paint
        extends baseMenu
{
    public Paint()
    {
        super("Paint", R.drawable.paint, R.drawable.icon_editor_paint );
    }

    @Override
    public void onClick(View v, Fragment fragment)
    {
        try
        {
            Fragment editorMenu = new EditorPaintMenuFragment( );
            FragmentManager fm = (( Activity )v.getContext( )).getFragmentManager( );
            // commitAllowingStateLoss lets the swap go ahead even after the activity has saved its
            // state, at the cost of losing the change if that state is restored.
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
