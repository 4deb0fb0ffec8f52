/*
 * Contract for items in the editor: setup with the activity and editor view, bounds, drawing to a
 * canvas, touch and key handling, and reattaching on resume.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface iEditorElement
{
    boolean isSelectable( );
    void Initialize( Activity _activity, EditorView _editor );
    RectF getRect( );
    void Render( Canvas canvas, boolean offScreen );
    boolean touchEvent( View v, MotionEvent event );
    public boolean onKeyDown( int keyCode, KeyEvent event );
    public void onResume(Activity activity, EditorView editor);
}
