/*
 * Provides the text menu, whose four buttons each add a new text element to the editor: a plain
 * Text, or a TextBubble drawn with one of three bubble drawables. Each button swaps the menu to
 * EditorTextPropsMenuFragment, passing the bubble drawable as "resourceId" for bubbles. It then
 * appends the new element to the editor's current elements, selects it, and overlays an
 * EditorTextFragment with an empty string on R.id.editorFrame so the user can type its content.
 * Show and OK both return to the main menu.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.emojistudio.R;

public class EditorTextMenuFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.editor_menu_text, container, false);

        View menuShow = rootView.findViewById(R.id.menu_show);
        if(menuShow != null) {
            menuShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Show and OK do the same thing: both replace the menu with the main menu.
                    Fragment fragment = new EditorMainMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();
                }
            });
        }

        View menuOK = rootView.findViewById(R.id.menu_ok);
        if(menuOK != null) {
            menuOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new EditorMainMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();
                }
            });
        }

        View text = rootView.findViewById(R.id.bubble_text);
        if(text != null) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The plain-text props menu gets no arguments, unlike the bubble buttons,
                    // which pass a "resourceId".
                    Fragment fragment = new EditorTextPropsMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();

                    // The cast assumes the view was inflated with its Activity as its context.
                    Activity activity = (Activity)view.getContext();
                    EditorView editor = (EditorView)activity.findViewById(R.id.editor);
                    if( editor != null ) {
                        Text text = new Text();
                        text.Initialize(activity, editor);
                        editor.getCurrentElements().add(text);
                        // Selecting the new element is what lets EditorTextFragment's OK or Done
                        // write the typed string into it.
                        editor.SelectedElement = text;
                        editor.NeedsRender();
                    }

                    // The replace above and the add below are separate transactions and are
                    // committed in that order.
                    Fragment frag = new EditorTextFragment();

                    Bundle bundle = new Bundle();
                    // An empty string starts the new element's entry field blank.
                    bundle.putString("textString", "");
                    frag.setArguments(bundle);

                    // The overlay is added on top of editorFrame rather than replacing it, so the
                    // editor stays underneath, and addToBackStack lets system back dismiss it.
                    fragmentManager.beginTransaction().add(R.id.editorFrame, frag).addToBackStack(null).commit();
                }
            });
        }

        View comic = rootView.findViewById(R.id.bubble_comic);
        if(comic != null) {
            comic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new EditorTextPropsMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle bundle = new Bundle();
                    // The same drawable id goes to both the props menu and the new TextBubble, so
                    // they refer to the same bubble style.
                    bundle.putInt("resourceId", R.drawable.bubble_comic);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();

                    Activity activity = (Activity)view.getContext();
                    EditorView editor = (EditorView)activity.findViewById(R.id.editor);
                    if( editor != null ) {
                        // A bubble differs from plain Text only in the drawable passed to its
                        // constructor here.
                        TextBubble text = new TextBubble(R.drawable.bubble_comic);
                        text.Initialize(activity, editor);
                        editor.getCurrentElements().add(text);
                        editor.SelectedElement = text;
                        editor.NeedsRender();
                    }

                    Fragment frag = new EditorTextFragment();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("textString", "");
                    frag.setArguments(bundle1);

                    fragmentManager.beginTransaction().add(R.id.editorFrame, frag).addToBackStack(null).commit();
                }
            });
        }

        View talk = rootView.findViewById(R.id.bubble_talk);
        if(talk != null) {
            talk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new EditorTextPropsMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putInt("resourceId", R.drawable.bubble_talk);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();

                    Activity activity = (Activity)view.getContext();
                    EditorView editor = (EditorView)activity.findViewById(R.id.editor);
                    if( editor != null ) {
                        // Same flow as the comic bubble, with the talk drawable.
                        TextBubble text = new TextBubble(R.drawable.bubble_talk);
                        text.Initialize(activity, editor);
                        editor.getCurrentElements().add(text);
                        editor.SelectedElement = text;
                        editor.NeedsRender();
                    }

                    Fragment frag = new EditorTextFragment();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("textString", "");
                    frag.setArguments(bundle1);

                    fragmentManager.beginTransaction().add(R.id.editorFrame, frag).addToBackStack(null).commit();
                }
            });
        }

        View thought = rootView.findViewById(R.id.bubble_thought);
        if(thought != null) {
            thought.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new EditorTextPropsMenuFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putInt("resourceId", R.drawable.bubble_thought);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();

                    Activity activity = (Activity)view.getContext();
                    EditorView editor = (EditorView)activity.findViewById(R.id.editor);
                    if( editor != null ) {
                        // Same flow as the comic bubble, with the thought drawable.
                        TextBubble text = new TextBubble(R.drawable.bubble_thought);
                        text.Initialize(activity, editor);
                        editor.getCurrentElements().add(text);
                        editor.SelectedElement = text;
                        editor.NeedsRender();
                    }

                    Fragment frag = new EditorTextFragment();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("textString", "");
                    frag.setArguments(bundle1);

                    // Added to the back stack like the other buttons, so back closes the overlay
                    // and leaves the new bubble selected.
                    fragmentManager.beginTransaction().add(R.id.editorFrame, frag).addToBackStack(null).commit();
                }
            });
        }

        return rootView;
    }
}
