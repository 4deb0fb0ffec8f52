package com.vellefen.emojistudio.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke: the path a brush built and the paint it is drawn with.
 */
public class DrawingPath implements ICanvasCommand {
    /**
     * CommandManager reads path and paint directly. Both must be set before the stroke is drawn or
     * measured.
     */
    public Path path;
    public Paint paint;

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * Nothing is drawn in place: every frame is drawn again from the CommandManager's history, so
     * leaving that history reverts the stroke.
     */
    @Override
    public void undo() {
    }
}
