package com.vellefen.emojistudio.editor.brush;

import android.graphics.Path;

/**
 * A pen: the stroke starts where the finger goes down and follows it in straight segments.
 */
public class PenBrush
        extends Brush
{
    @Override
    public void mouseDown( Path path, float destX, float destY )
    {
        path.moveTo( destX, destY );
    }

    @Override
    public void mouseMove( Path path, float destX, float destY )
    {
        // Each move adds a straight line to the touch point, with no smoothing.
        path.lineTo( destX, destY );
    }

    @Override
    public void mouseUp( Path path, float destX, float destY )
    {
        // The lift point is added as well, so the stroke ends where the finger left even if no
        // move came before it.
        path.lineTo( destX, destY );
    }
}
