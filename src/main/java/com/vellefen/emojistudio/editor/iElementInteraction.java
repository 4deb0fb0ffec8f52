/*
 * Single operation that resizes an element to a new rectangle.
 */
package com.vellefen.emojistudio.editor;

import android.graphics.RectF;

public interface iElementInteraction
{
    void resize(RectF newRect );
}
