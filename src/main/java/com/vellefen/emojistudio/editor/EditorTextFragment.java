/*
 * Shows a text-entry overlay that sets the string of the editor's selected Text or TextBubble.
 * onCreateView pre-fills the field from the "textString" argument, focuses it and forces the soft
 * keyboard open. The OK button and the keyboard's Done action each write the field into
 * EditorView.SelectedElement, request a redraw, hide the keyboard and remove this fragment. Cancel
 * only hides the keyboard and removes the fragment. The editor is found through R.id.editor in the
 * host activity, so this fragment must run inside that activity.
 */
package com.vellefen.emojistudio.editor;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;

public class EditorTextFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.editor_text, container, false);

        final EditText et = (EditText)rootView.findViewById(R.id.text_string);
        // Focus is taken before the keyboard is forced open at the end, so typing goes to this
        // field.
        et.requestFocus();

        TextView tvOk = (TextView)rootView.findViewById(R.id.menu_ok);
        // Inside the anonymous listeners "this" is the listener, so the fragment is captured here
        // to remove itself later.
        final EditorTextFragment fragment = this;
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                if( editor != null ) {
                    // Only these two element types take text. Any other selection is left
                    // unchanged but is still redrawn.
                    if( editor.SelectedElement instanceof Text ) {
                        Text t = (Text) editor.SelectedElement;
                        t.setTextString(et.getText().toString());
                    }
                    if( editor.SelectedElement instanceof TextBubble ) {
                        TextBubble t = (TextBubble) editor.SelectedElement;
                        t.setTextString(et.getText().toString());
                    }

                    editor.NeedsRender();
                }

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard was shown with SHOW_FORCED, so it has to be hidden explicitly on
                // every exit path.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                try {
                    // A plain commit throws if the activity's state is already saved; that case is
                    // logged rather than crashing.
                    getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
                } catch( Exception e ) {
                    Crashlytics.logException(e);
                }
            }
        });

        TextView tvCancel = (TextView)rootView.findViewById(R.id.menu_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                try {
                    getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
                } catch( Exception e ) {
                    Crashlytics.logException(e);
                }
            }
        });

        // Without the key, the field keeps whatever the layout gives it.
        if( getArguments() != null && getArguments().containsKey("textString") ) {
            et.setText(getArguments().getString("textString"));
        }

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Without the activity there is no editor or input service to reach, so the action
                // is left unhandled and false lets the default Done handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
                    EditorView editor = (EditorView)getActivity().findViewById(R.id.editor);
                    if( editor != null ) {
                        if( editor.SelectedElement instanceof Text ) {
                            Text t = (Text) editor.SelectedElement;
                            t.setTextString(v.getText().toString());
                        }
                        if( editor.SelectedElement instanceof TextBubble ) {
                            TextBubble t = (TextBubble) editor.SelectedElement;
                            t.setTextString(v.getText().toString());
                        }
                        editor.NeedsRender();
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning true consumes the Done action, so no further default handling
                    // happens.
                    handled = true;

                    try {
                        getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
                    } catch( Exception e ) {
                        Crashlytics.logException(e);
                    }
                }
                return handled;
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which each button and
        // the Done action do.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return rootView;
    }
}
