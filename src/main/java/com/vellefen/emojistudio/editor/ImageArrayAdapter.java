/*
 * Backs a spinner with a list of drawable resource ids. getView reuses the recycled view when it
 * is an ImageView, or makes a new one, and sets the item's resource on it; the drop-down reuses
 * the same method.
 */
package com.vellefen.emojistudio.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Spinner adapter that shows each item, a drawable id, as an image.
 */
class ImageArrayAdapter extends ArrayAdapter<Integer> {

    public ImageArrayAdapter(Context context, List<Integer> drawables) {
        // Layout resource 0 is never inflated, because both view methods are overridden.
        super(context, 0, drawables);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(getContext());
        view.setImageResource(getItem(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
