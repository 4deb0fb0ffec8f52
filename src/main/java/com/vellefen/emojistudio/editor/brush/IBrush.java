/*
 * Package-private callbacks that let a brush shape a Path as a stroke goes down, moves and lifts.
 */
package com.vellefen.emojistudio.editor.brush;

import android.graphics.Path;

interface IBrush
{
    public void mouseDown( Path path, float destX, float destY );
    public void mouseMove( Path path, float destX, float destY );
    public void mouseUp(   Path path, float destX, float destY );
}
