/*
 * Shows a list of colors as clickable color panels; tapping one opens a color picker dialog, with
 * an alpha slider, starting at that panel's color. Confirming sets the panel to the chosen color.
 * When the editor's selected element is an SvgSticker, it also swaps the old color for the new one
 * in that sticker, adopts the sticker's color list and requests a redraw.
 */
package com.vellefen.emojistudio.editor;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.vellefen.emojistudio.R;

import java.util.List;

public class ColorAdapter extends ArrayAdapter<Integer> {
	
	/**
	 * Reassigned to the sticker's list after a swap, so later getView and click calls read the
	 * sticker's current colors.
	 */
	List<Integer> colors = null;
	
	public ColorAdapter(Context context, int resource, List<Integer> colors) {
		super(context, resource, colors);
		this.colors = colors;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = ((LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
		// A new item view is inflated on each call, so each panel gets its own listener bound to
		// this position.
		View view = inflater.inflate(R.layout.color_picker_item, null);
		
		Log.d("ColorAdapter", "setting up view");
		
		final ColorPanelView cpv = (ColorPanelView)view.findViewById(R.id.color_picker);
		cpv.setColor(colors.get(position));
		
		cpv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				int initialValue = cpv.getColor();
				
				final ColorPickerDialog colorDialog = new ColorPickerDialog(view.getContext(),initialValue);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setTitle("Pick a Color!");
                colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int color = colorDialog.getColor();
						cpv.setColor(color);
						EditorView editor = (EditorView)((Activity)view.getContext()).findViewById(R.id.editor);
						// With no editor in the activity or any other selected element, only the
						// panel's color changes.
						if ( editor != null && editor.SelectedElement instanceof SvgSticker ) {
							SvgSticker t = (SvgSticker)editor.SelectedElement;
							t.swapColor(colors.get(position), color);
							colors = t.colors;
							editor.NeedsRender();
						}
					}});
                // Cancel closes the dialog with no change.
                colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}});
                colorDialog.show();
			}
		});
		
		return view;
	}

    
}
