/*
 * Spinner adapter that shows each font's name set in that font. Typefaces are loaded from the
 * item's asset path on first display and cached on the Font item's typeface field, so later rows
 * and dropdown rows reuse them. The row layout passed in must be a bare TextView, since both views
 * are cast to one.
 */
package com.vellefen.emojistudio.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.filepicker.model.Font;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.List;

class FontAdapter extends ArrayAdapter<baseElement> {

    public FontAdapter(Context context, int resource, List<baseElement> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super fills the row text from the item; the cast requires the resource to be a TextView.
        TextView view = (TextView)super.getView(position, convertView, parent);

        Font f = (Font)getItem(position);
        // Items are cast to Font, so every element must be one; a null typeface means it is not
        // loaded yet.
        if (f.typeface == null){
            f.typeface = Typeface.createFromAsset(getContext().getAssets(), getItem(position).getPath());
            view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position).getPath()));
        }
        else view.setTypeface(f.typeface);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView)super.getDropDownView(position, convertView, parent);
        Font f = (Font)getItem(position);
        // Unlike getView, load failures here are caught and logged to the crash reporter, leaving
        // the row in its default typeface.
        try {
            if (f.typeface == null)
                f.typeface = Typeface.createFromAsset(getContext().getAssets(), getItem(position).getPath());
            view.setTypeface(f.typeface);
        }catch (Exception e){ Crashlytics.logException(e);
            //possibly font loading issues
        }
        return view;
    }
}
