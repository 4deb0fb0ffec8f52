package com.vellefen.emojistudio.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the strokes drawn so far and those undone, for undo and redo. A draw thread reads the
 * history while touches add to it, so every access holds the manager's lock.
 */
public class CommandManager {
    private final List<DrawingPath> history = new ArrayList<>();
    /**
     * Undone strokes, the most recently undone last. Redo takes from the end, so strokes come back
     * in the reverse order of their undoing.
     */
    private final List<DrawingPath> redoList = new ArrayList<>();

    /**
     * A new stroke ends the redo history.
     */
    public synchronized void addCommand(DrawingPath command) {
        // Cleared before the add: once a new stroke follows an undo, the undone strokes can no
        // longer come back.
        redoList.clear();
        history.add(command);
    }

    public synchronized void undo() {
        if (!history.isEmpty()) {
            // Takes the newest stroke. With an empty history, undo does nothing.
            DrawingPath command = history.remove(history.size() - 1);
            command.undo();
            redoList.add(command);
        }
    }

    public synchronized void redo() {
        if (!redoList.isEmpty()) {
            // Nothing is called on the stroke. Putting it back in the history is enough, since
            // every frame is drawn from the history.
            history.add(redoList.remove(redoList.size() - 1));
        }
    }

    public synchronized boolean hasMoreUndo() {
        return !history.isEmpty();
    }

    public synchronized boolean hasMoreRedo() {
        return !redoList.isEmpty();
    }

    public synchronized void executeAll(Canvas canvas) {
        // Oldest first, so later strokes paint over earlier ones.
        for (DrawingPath command : history) {
            command.draw(canvas);
        }
    }

    /**
     * Draws every stroke at full alpha, so that it can serve as a mask.
     */
    public synchronized void executeAllOpaque(Canvas canvas) {
        for (DrawingPath command : history) {
            // A copy, so the stroke's own paint keeps its alpha for normal drawing.
            Paint opaque = new Paint(command.paint);
            opaque.setAlpha(255);
            canvas.drawPath(command.path, opaque);
        }
    }

    /**
     * The bounds of the drawn strokes, each widened by half its stroke width; empty with no
     * strokes.
     */
    public synchronized RectF getSize() {
        // RectF.union takes the first non-empty bounds as they are, so starting from an empty rect
        // adds no (0,0) corner.
        RectF size = new RectF();
        for (DrawingPath command : history) {
            RectF bounds = new RectF();
            command.path.computeBounds(bounds, true);
            // For example, a path from (150,150) to (250,150) with stroke width 30 gives
            // (135,135)-(265,165).
            float half = command.paint.getStrokeWidth() / 2;
            bounds.inset(-half, -half);
            size.union(bounds);
        }
        return size;
    }
}
