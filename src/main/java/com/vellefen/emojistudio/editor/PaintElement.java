/*
 * Implements a freehand painting layer for the editor. Touches on the selected element are turned
 * by a PenBrush into Path strokes, each finished stroke is stored as a DrawingPath command in a
 * private CommandManager, and Render replays those commands and then the in-progress preview
 * stroke. Initialize, which onResume also runs, must come before any touch or render call, since
 * it sets the editor, the paint, the brush and the preview path. Color and size changes rebuild
 * the Paint, and undo and redo ask the editor to re-render before delegating to the command
 * manager.
 */
package com.vellefen.emojistudio.editor;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.vellefen.emojistudio.editor.brush.Brush;
import com.vellefen.emojistudio.editor.brush.PenBrush;

import java.lang.ref.WeakReference;

public class PaintElement implements iEditorElement, Parcelable
{

	private Paint currentPaint;
	private Brush currentBrush;
	private float brushSize = 10f;

	private DrawingPath currentDrawingPath;
	private DrawingPath previewPath;
	private int brushColor = Color.WHITE;
	/**
	 * Held weakly so this element does not keep the Activity reachable; getPreviewPaint and
	 * setCurrentPaint dereference it, so the Activity must still be live when they run.
	 */
	private WeakReference<Activity> activity = null;
	private EditorView editor = null;
	/**
	 * Holds finished strokes in order for rendering and undo/redo; it is assigned in both
	 * constructors, so unlike the fields set in Initialize it is never null.
	 */
	private final CommandManager commandManager;

	/**
	 * Constructor
	 */
	public PaintElement()
	{
		super();
		commandManager = new CommandManager();
	}

	/**
	 * Parcelable constructor
	 *
	 * @param in
	 */
	private PaintElement(Parcel in)
	{
		super();
		commandManager = new CommandManager();
		readFromParcel(in);
	}

	/**
	 * Parcelable read from Parcel
	 *
	 * @param in
	 */
	void readFromParcel(Parcel in)
	{
	}

	@Override
	public void Render(Canvas canvas, boolean finalRender)
	{
		// Finished strokes are drawn first so the stroke being dragged appears on top; previewPath
		// stays null until Initialize runs.
		commandManager.executeAll(canvas);
		previewPath.draw(canvas);
	}


	@Override
	public void onResume(Activity activity, EditorView editor)
	{
		Initialize(activity, editor);
	}


	@Override
	public void Initialize(Activity activity, EditorView editor)
	{
		this.activity = new WeakReference<Activity>(activity);
		this.editor = editor;
		setCurrentPaint();
		currentBrush = new PenBrush();
		previewPath = new DrawingPath();
		previewPath.path = new Path();
		previewPath.paint = getPreviewPaint();

	}


	@Override
	public RectF getRect()
	{
		// Only the selected paint layer reports bounds. The editor's drawing rect is divided by
		// mScale and multiplied by density, so a right edge of 1080 with mScale 2 and density 3
		// gives 1620.
		if (editor.SelectedElement == this)
		{
			Rect r = new Rect();
			editor.getDrawingRect(r);
			return new RectF(r.left / editor.mScale * editor.getDensity(), r.top / editor.mScale * editor.getDensity(), r.right / editor.mScale * editor.getDensity(), r.bottom / editor.mScale * editor.getDensity());
		}
		else
		{

			return new RectF();
		}
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public boolean touchEvent(View view, MotionEvent event)
	{
		Log.d("PaintElement", "touchEvent ACTION = " + event.getAction());
		// Touches are reported as unhandled unless the editor exists and this element is its
		// selected element.
		if (editor == null || editor.SelectedElement != this)
		{
			Log.d("PaintElement", "touchEvent not selected element");
			return false;
		}
		Log.d("PaintElement", "touchEvent PAINT IS SELECTED");

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Log.d("PaintElement", "touchEvent ACTION_DOWN");
			editor.NeedsRender();
			// Each stroke gets its own Path and keeps a reference to the current Paint; because
			// setCurrentPaint builds a new Paint instead of changing this one, later color or size
			// changes leave earlier strokes as drawn.
			currentDrawingPath = new DrawingPath();
			currentDrawingPath.paint = currentPaint;
			currentDrawingPath.path = new Path();
			// Touch coordinates are divided by mScale so strokes are stored in unscaled units; the
			// same point goes to both the committed path and the preview path so they stay in
			// step.
			currentBrush.mouseDown(currentDrawingPath.path, event.getX() / editor.mScale, event.getY() / editor.mScale);
			currentBrush.mouseDown(previewPath.path, event.getX() / editor.mScale, event.getY() / editor.mScale);

		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE && currentBrush != null && currentDrawingPath != null)
		{

			Log.d("PaintElement", "touchEvent ACTION_MOVE");
			editor.NeedsRender();
			// MOVE and UP are ignored unless a DOWN has already created currentDrawingPath.
			currentBrush.mouseMove(currentDrawingPath.path, event.getX() / editor.mScale, event.getY() / editor.mScale);
			currentBrush.mouseMove(previewPath.path, event.getX() / editor.mScale, event.getY() / editor.mScale);

		}
		else if (event.getAction() == MotionEvent.ACTION_UP && currentBrush != null && currentDrawingPath != null)
		{

			Log.d("PaintElement", "touchEvent ACTION_UP");

			// The preview is finished and then replaced with an empty Path, so Render does not
			// draw the stroke twice once it is in the command list.
			currentBrush.mouseUp(previewPath.path, event.getX() / editor.mScale, event.getY() / editor.mScale);
			previewPath.path = new Path();
			// The command holds this same Path object, so whatever the following mouseUp adds to
			// it still appears in the stored stroke.
			addDrawingPath(currentDrawingPath);
			currentBrush.mouseUp(currentDrawingPath.path, event.getX() /editor.mScale, event.getY() / editor.mScale);
			// Committing a stroke enables undo and disables redo, so both buttons must be assigned
			// before any stroke ends.
			undoBtn.setEnabled(true);
			redoBtn.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	private Paint getPreviewPaint()
	{
		// Stroke width and corner radius are brushSize times screen density: brushSize 10 at
		// density 3 gives a 30 px stroke with 30 px rounded corners.
		float scale = activity.get().getResources().getDisplayMetrics().density;

		Paint paint = new Paint();
		paint.setColor(brushColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(brushSize * scale);
		paint.setPathEffect(new CornerPathEffect(brushSize * scale));
		paint.setAntiAlias(true); // set anti alias so it smooths
		paint.setDither(true);
		paint.setFilterBitmap(true);
		return paint;
	}

	/**
	 * Builds a fresh Paint from brushColor and brushSize with the same settings as
	 * getPreviewPaint, and also gives it to the preview so the preview matches the strokes about
	 * to be committed; before Initialize creates previewPath, that step is skipped.
	 */
	private void setCurrentPaint()
	{
		float scale = activity.get().getResources().getDisplayMetrics().density;

		currentPaint = new Paint();
		currentPaint.setDither(true);
		currentPaint.setColor(brushColor);
		currentPaint.setStyle(Paint.Style.STROKE);
		currentPaint.setStrokeJoin(Paint.Join.ROUND);
		currentPaint.setStrokeCap(Paint.Cap.ROUND);
		currentPaint.setStrokeWidth(brushSize * scale);
		currentPaint.setPathEffect(new CornerPathEffect(brushSize * scale));
		currentPaint.setAntiAlias(true); // set anti alias so it smooths
		currentPaint.setDither(true);
		currentPaint.setFilterBitmap(true);
		if (previewPath != null)
		{
			previewPath.paint = currentPaint;
		}
	}

	/**
	 * Parcelable
	 * ---------------------------------------------------------------------------------------------
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}

	/**
	 * Restores through the private Parcel constructor, which gives the element a new, empty
	 * CommandManager; writeToParcel writes nothing, so no strokes or settings travel in the
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public PaintElement createFromParcel(Parcel source)
		{
			return new PaintElement(source);
		}

		@Override
		public PaintElement[] newArray(int size)
		{
			return new PaintElement[size];
		}
	};

	Button redoBtn = null;
	Button undoBtn = null;
	/**
	 * Opens a color dialog seeded with the current brushColor, with the alpha slider shown. OK
	 * copies the chosen color to the clicked view, which must be a ColorPanelView for the cast to
	 * succeed, and then rebuilds the paint; Cancel changes nothing.
	 */
	final View.OnClickListener colorPickerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			final int initialValue = brushColor;
			final ColorPickerDialog colorDialog = new ColorPickerDialog(view.getContext(), initialValue);

			colorDialog.setAlphaSliderVisible(true);

			colorDialog.setTitle("Pick a Color!");

			colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					int color = colorDialog.getColor();
					((ColorPanelView) view).setColor(color);
					brushColor = color;

					setCurrentPaint();
				}
			});
			colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			colorDialog.show();
		}
	};


	void setBrushSize(int size)
	{
		// The int size becomes the float brushSize, and the Paint is rebuilt so only strokes
		// started afterwards use the new width.
		this.brushSize = size;
		setCurrentPaint();
	}

	boolean hasMoreRedo()
	{
		return commandManager.hasMoreRedo();
	}

	void redo()
	{
		// The render request makes Render replay the command list with the restored stroke.
		editor.NeedsRender();
		commandManager.redo();
	}

	void undo()
	{
		// The render request makes Render replay the command list without the undone stroke.
		editor.NeedsRender();
		commandManager.undo();
	}

	boolean hasMoreUndo()
	{
		return commandManager.hasMoreUndo();
	}

	void addDrawingPath(DrawingPath drawingPath)
	{
		commandManager.addCommand(drawingPath);
	}
}
