/*
 * Builds the text-properties menu for the element selected in the editor, which is a Text or a
 * TextBubble, and writes each change straight onto that element. onCreateView inflates the menu
 * and sets up a font spinner, a size spinner, an alignment spinner, two color panels and a glow
 * toggle. Each control is seeded first from the shared preferences file and then from the
 * fragment's arguments, so arguments win. Every listener looks the EditorView up again through the
 * activity, changes the selected element and calls NeedsRender. For font, text color, glow color
 * and the glow toggle, the listener also saves the choice back to preferences, so the next text
 * starts with it.
 */
package com.vellefen.emojistudio.editor;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.Font;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no fields: every control edits editor.SelectedElement. When that is neither a Text nor a
 * TextBubble, the element-editing listeners change nothing.
 */
public class EditorTextPropsMenuFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; any
     * settings arrive through setArguments instead.
     */
    public EditorTextPropsMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.editor_menu_text_props, container, false);

        View menuShow = rootView.findViewById(R.id.menu_show);
        // The button is optional: when the layout lacks it, no listener is set and nothing else
        // depends on it.
        if (menuShow != null)
            menuShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Swaps this menu back to the text menu, then deletes the selected text
                    // element by removing it from the editor's current elements and requesting a
                    // redraw.
                    Fragment frag = new EditorTextMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                    .replace(R.id.editor_menu, frag)
                    .commit();

                    EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                    if (editor != null){
                        // Only text-type elements are removed; any other selection stays where it
                        // is.
                        if (editor.SelectedElement instanceof Text || editor.SelectedElement instanceof TextBubble){
                            editor.getCurrentElements().remove(editor.SelectedElement);
                            editor.NeedsRender();
                        }
                    }
                }
            });

        View menuOK = rootView.findViewById(R.id.menu_ok);
        if (menuOK != null)
            menuOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment frag = new EditorTextMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.editor_menu, frag)
                            .commit();

                    EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                    if (editor != null){
                        // The edits were already applied live, so confirming only clears the
                        // selection; the element stays on the canvas, unlike the menu_show path,
                        // which removes it.
                        if (editor.SelectedElement instanceof Text || editor.SelectedElement instanceof TextBubble){
                            //Ok - All is already set
                            editor.SelectedElement = null;
                            editor.NeedsRender();
                        }
                    }
                }
            });

        // Any exception while building the font spinner, for example a failing font lookup, is
        // printed and skipped, so the rest of the menu is still built.
        try {

            final Spinner spinner = (Spinner) rootView.findViewById(R.id.fontSpinner);
            ArrayList<baseElement> fonts = AssetManager.getFonts(getActivity());
            // FontAdapter renders each row in its own typeface using the same font_select row
            // layout.
            ArrayAdapter<baseElement> adapter = new FontAdapter(getActivity(), R.layout.font_select, fonts);
            spinner.setAdapter(adapter);
            // Applies the picked font to the selected element: it loads a Typeface from the item's
            // asset path, passes it along with the font name, redraws, and stores the name under
            // fontName. The preference write has its own try, so a failure there still leaves the
            // new font applied.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    EditorView editor = (EditorView) getActivity().findViewById(R.id.editor);
                    if (editor != null) {
                        if (editor.SelectedElement instanceof Text) {
                            Text t = (Text) editor.SelectedElement;
                            // Items are cast to Font, so every entry that getFonts returns must be
                            // a Font.
                            Font item = (Font) parent.getAdapter().getItem(position);
                            t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), item.getPath()), item.getName());
                            editor.NeedsRender();

                            try {
                                SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                                SharedPreferences.Editor ed = preferences.edit();
                                ed.putString("fontName", item.getName());
                                ed.apply();
                            } catch (Exception ex) {
                            }
                        }
                        if (editor.SelectedElement instanceof TextBubble) {
                            TextBubble t = (TextBubble) editor.SelectedElement;
                            Font item = (Font) parent.getAdapter().getItem(position);
                            t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), item.getPath()), item.getName());
                            editor.NeedsRender();
                            try {
                                SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                                SharedPreferences.Editor ed = preferences.edit();
                                ed.putString("fontName", item.getName());
                                ed.apply();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The initial font is the fontName preference (default Calibri), overridden by a
            // textFont argument when one is present.
            baseElement selFont = null;
            String fontName = "Calibri";
            try {
                SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                fontName = preferences.getString("fontName", "Calibri");
            } catch (Exception ex){
            }

            if (getArguments() != null){
                if (getArguments().containsKey("textFont")) {
                    fontName = getArguments().getString("textFont", "Calibri");
                }
            }

            // Fonts are matched by getId against the stored name. The loop does not stop early, so
            // if several entries match, the last one is selected.
            if (fonts != null && fontName != null)
                for (baseElement f : fonts) {
                    if (f.getId().equals(fontName))
                        selFont = f;
                }

            // With no match, the spinner selects the fixed index 16 instead of the stored font.
            if (selFont != null)
                spinner.setSelection(fonts.indexOf(selFont));
            else
                spinner.setSelection(16);

        } catch (Exception ex){
            ex.printStackTrace();
        }


        // Looked up once here and reused by the setup code below, while each listener fetches the
        // editor afresh when it fires.
        EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
        if (editor != null){
            // The size and alignment rows are made visible only for a Text, so a TextBubble never
            // gets them from this code.
            if (editor.SelectedElement instanceof Text) {
                rootView.findViewById(R.id.text_size).setVisibility(View.VISIBLE);
                final Spinner fontSize = (Spinner) rootView.findViewById(R.id.sizeSpinner);
                fontSize.setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.text_align).setVisibility(View.VISIBLE);
                final Spinner fontAlign = (Spinner) rootView.findViewById(R.id.alignSpinner);
                fontAlign.setVisibility(View.VISIBLE);

                // Index 0 is Auto and the rest are point sizes, kept as strings so the same list
                // feeds both the adapter and the lookup below.
                final ArrayList<String> fontSizes = new ArrayList<String>(Arrays.asList("Auto", "12", "18", "24", "30", "40", "50", "60", "70", "80", "90",
                        "100", "125", "150", "175", "200", "250", "300"));

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.font_select, fontSizes);
                fontSize.setAdapter(adapter);

                if (getArguments() != null) {
                    if (getArguments().containsKey("textSize")) {
                        // The float is truncated before lookup. For example, 24.7 becomes "24" at
                        // index 3, while 33.0 becomes "33", which is absent, so Auto at index 0 is
                        // selected.
                        float size = getArguments().getFloat("textSize");
                        if (fontSizes.contains(Integer.toString((int) size)))
                            fontSize.setSelection(fontSizes.indexOf(Integer.toString((int) size)));
                        else
                            fontSize.setSelection(0);
                    }
                    else {
                        fontSize.setSelection(0);
                    }
                }else {
                    fontSize.setSelection(0);
                }

                fontSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                        if (editor != null) {

                            // "Auto" cannot parse as an integer, which leaves selectedValue at -1,
                            // so -1 is what setTextSize receives; position 4 ("30") passes 30.
                            Integer selectedValue = -1;
                            try {
                                selectedValue = Integer.parseInt(fontSizes.get(position));
                            } catch (Exception ex) {
                            }

                            if (editor.SelectedElement instanceof Text) {
                                Text t = (Text) editor.SelectedElement;
                                t.setTextSize(selectedValue);
                                editor.NeedsRender();
                            }
                            if (editor.SelectedElement instanceof TextBubble) {
                                TextBubble t = (TextBubble) editor.SelectedElement;
                                t.setTextSize(selectedValue);
                                editor.NeedsRender();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }


        // The panel starts white. A stored fontColor (default also white) replaces it and is
        // applied to a selected Text. Then, when any arguments exist, they override the panel
        // only: textColor if given, otherwise black.
        final ColorPanelView cpv = (ColorPanelView) rootView.findViewById(R.id.text_color_picker);
        cpv.setColor(0xFFFFFFFF);
        try {

            SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
            int textColor = preferences.getInt("fontColor", 0xFFFFFFFF);

            // Only a Text receives the stored color here; a TextBubble keeps its own.
            if (editor != null){
                if (editor.SelectedElement instanceof Text) {
                    Text t = (Text) editor.SelectedElement;
                    cpv.setColor(textColor);
                    t.setTextColor(textColor);
                }
            }

        }catch (Exception ex){
        }

        // The black fallback applies only when some arguments exist; with no arguments at all, the
        // panel keeps the preference color.
        if (getArguments() != null){

            if (getArguments() != null) {
                if (getArguments().containsKey("textColor")) {
                    cpv.setColor(getArguments().getInt("textColor"));
                }
                else {
                    cpv.setColor(0xff000000);
                }
            }
        }

        // Opens a picker seeded with the panel's current color, with the alpha slider on. OK
        // writes the color to the panel and to a selected Text or TextBubble, redraws, and stores
        // it under fontColor. Cancel changes nothing.
        cpv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final int initialValue = cpv.getColor();
                final ColorPickerDialog colorDialog = new ColorPickerDialog(v.getContext(), initialValue);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setTitle("Pick a Color!");
                colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // colorDialog is read inside its own button listener, which is why
                                // it has to be final.
                                int color = colorDialog.getColor();
                                cpv.setColor(color);
                                EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                                if (editor != null){
                                    if (editor.SelectedElement instanceof Text){
                                        Text t = (Text)editor.SelectedElement;
                                        t.setTextColor(color);
                                        editor.NeedsRender();
                                        // The preference write sits in its own try, so a storage
                                        // failure leaves the color already set above in place.
                                        try {
                                            SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                                            SharedPreferences.Editor ed = preferences.edit();
                                            ed.putInt("fontColor", color);
                                            ed.apply();
                                            t.setTextColor(color);
                                            editor.NeedsRender();
                                        }catch (Exception ex){
                                        }
                                    }
                                    if (editor.SelectedElement instanceof TextBubble){
                                        TextBubble t = (TextBubble)editor.SelectedElement;
                                        t.setTextColor(color);
                                        editor.NeedsRender();
                                        try {
                                            SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                                            SharedPreferences.Editor ed = preferences.edit();
                                            ed.putInt("fontColor", color);
                                            ed.apply();
                                            t.setTextColor(color);
                                            editor.NeedsRender();
                                        }catch (Exception ex){
                                        }
                                    }
                                }
                            }
                        }
                );
                colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }
                );

                colorDialog.show();
            }
        });


        // The glow panel starts from glowColor in preferences (default 0xFFFF3399), which is also
        // applied to a selected Text. A glowColor argument then overrides the panel only.
        final ColorPanelView cpvGlow = (ColorPanelView) rootView.findViewById(R.id.glow_color_picker);
        try {

            SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
            int glowColor = preferences.getInt("glowColor", 0xFFFF3399);
            cpvGlow.setColor(glowColor);

            if (editor != null){
                if (editor.SelectedElement instanceof Text){
                    Text t = (Text)editor.SelectedElement;
                    t.setGlowColor(glowColor);
                }
                if (editor.SelectedElement instanceof TextBubble){
                    TextBubble t = (TextBubble)editor.SelectedElement;
                    // For a TextBubble with a nonzero resourceId the whole glow row is hidden;
                    // with resourceId 0 the row stays.
                    if (t.resourceId != 0){
                        View glow = rootView.findViewById(R.id.glow_container);
                        glow.setVisibility(View.GONE);
                    }
                }
            }

        }catch (Exception ex){
        }

        if (getArguments() != null){
            if (getArguments().containsKey("glowColor")) {
                cpvGlow.setColor(getArguments().getInt("glowColor"));
            }
        }

        // Same picker flow as the text color, but OK updates only a selected Text and saves
        // glowColor. A TextBubble's glow is left unchanged, though the panel still shows the new
        // color.
        cpvGlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int initialValue = cpvGlow.getColor();
                final ColorPickerDialog colorDialog = new ColorPickerDialog(v.getContext(), initialValue);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setTitle("Pick a Color!");
                colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int color = colorDialog.getColor();
                                cpvGlow.setColor(color);
                                EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                                if (editor != null){
                                    if (editor.SelectedElement instanceof Text){
                                        Text t = (Text)editor.SelectedElement;
                                        t.setGlowColor(color);
                                        editor.NeedsRender();
                                        try {
                                            SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                                            SharedPreferences.Editor ed = preferences.edit();
                                            ed.putInt("glowColor", color);
                                            ed.apply();
                                            t.setGlowColor(color);
                                            editor.NeedsRender();
                                        }catch (Exception ex){
                                        }
                                    }
                                }
                            }
                        });

                colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                colorDialog.show();
            }
        });

        // Opens the text-entry fragment in editorFrame, passing the selected element's current
        // string as textString. addToBackStack lets Back remove it again. With no text element
        // selected, the bundle is empty.
        View editSelector = rootView.findViewById(R.id.edit_text);
        editSelector.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Fragment frag = new EditorTextFragment();
                Bundle data = new Bundle();
                EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                if (editor != null){
                    if (editor.SelectedElement instanceof Text){
                        Text t = (Text)editor.SelectedElement;
                        data.putString("textString", t.getTextString());
                        editor.NeedsRender();
                    }
                    if (editor.SelectedElement instanceof TextBubble){
                        TextBubble t = (TextBubble)editor.SelectedElement;
                        data.putString("textString", t.getTextString());
                        editor.NeedsRender();
                    }
                }
                frag.setArguments(data);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.editorFrame, frag)
                        .addToBackStack(null)
                        .commit();
            }
        }));

        // The toggle's checked state comes from showGlow in preferences (default true), which is
        // pushed onto a selected Text, and then from a showGlow argument if present. The listener
        // is attached after these setChecked calls, so seeding does not write preferences.
        ToggleButton tg = (ToggleButton)rootView.findViewById(R.id.toggleButton);
        if (tg != null) {
            try {
                SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                boolean glow = preferences.getBoolean("showGlow", true);
                tg.setChecked(glow);
                if (editor != null) {
                    if (editor.SelectedElement instanceof Text) {
                        Text t = (Text) editor.SelectedElement;
                        t.showGlow = glow;
                    }
                }
            } catch (Exception ex) {
            }
            if (getArguments() != null){
                if (getArguments().containsKey("showGlow")) {
                    tg.setChecked(getArguments().getBoolean("showGlow"));
                }
            }

            // Toggling sets showGlow on a selected Text, redraws, and stores the flag; a
            // TextBubble is not affected.
            tg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EditorView editor = (EditorView) getActivity().findViewById(R.id.editor);
                    if (editor != null) {
                        if (editor.SelectedElement instanceof Text) {
                            Text t = (Text) editor.SelectedElement;
                            t.showGlow = isChecked;
                            editor.NeedsRender();
                            try {
                                SharedPreferences preferences = getActivity().getSharedPreferences("piZapText", Context.MODE_PRIVATE); // shared file name
                                SharedPreferences.Editor ed = preferences.edit();
                                ed.putBoolean("showGlow", isChecked);
                                ed.apply();
                                t.showGlow = isChecked;
                                editor.NeedsRender();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            });
        }

        if (editor != null){
            if (editor.SelectedElement instanceof Text) {
                rootView.findViewById(R.id.text_align).setVisibility(View.VISIBLE);
                final Spinner alignSpinner = (Spinner) rootView.findViewById(R.id.alignSpinner);
                alignSpinner.setVisibility(View.VISIBLE);

                // The icons are in left, center, right order. The listener maps position 0 to
                // ALIGN_NORMAL, 2 to ALIGN_OPPOSITE, and anything else to ALIGN_CENTER.
                final ArrayList<Integer> aligns = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.align_left_icon,
                        R.drawable.align_center_icon,
                        R.drawable.align_right_icon));

                ArrayAdapter<Integer> adapter = new ImageArrayAdapter(getActivity(), aligns);
                alignSpinner.setAdapter(adapter);

                // Starts at center, index 1; no argument or preference seeds this spinner.
                alignSpinner.setSelection(1);
                alignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        EditorView editor = (EditorView) getActivity().findViewById(R.id.editor);
                        if (editor != null) {

                            if (editor.SelectedElement instanceof Text) {
                                Text t = (Text) editor.SelectedElement;
                                if (position == 0)
                                    t.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                                else if (position == 2)
                                    t.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                                else
                                    t.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                                editor.NeedsRender();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

        return rootView;
    }

}
