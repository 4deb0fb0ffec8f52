/*
 * Drawing step for the editor canvas: draw paints it onto a Canvas and undo reverts it.
 */
package com.vellefen.emojistudio.editor;

import android.graphics.Canvas;

interface ICanvasCommand {
    void undo();
    void draw(Canvas canvas);
}
