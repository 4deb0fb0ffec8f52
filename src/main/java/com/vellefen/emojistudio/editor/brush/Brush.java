/*
 * Implements every brush callback as a no-op, so a stroke passed through it leaves the Path
 * untouched.
 */
package com.vellefen.emojistudio.editor.brush;

import android.graphics.Path;

public class Brush
        implements IBrush
{
    @Override
    public void mouseDown( Path path, float destX, float destY ) { }

    @Override
    public void mouseMove( Path path, float destX, float destY ) { }

    @Override
    public void mouseUp( Path path, float destX, float destY ) { }
}
