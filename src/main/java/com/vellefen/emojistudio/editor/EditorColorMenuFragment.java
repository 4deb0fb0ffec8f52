/*
 * Shows the colours of the selected SVG sticker in a grid and returns to the main editor menu on
 * back or OK. onCreateView hides the save, show and cancel buttons, wires the remaining ones and
 * then reads the editor's SelectedElement. Only when that element is an SvgSticker is its colors
 * list bound through ColorAdapter; otherwise the grid stays empty.
 */
package com.vellefen.emojistudio.editor;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;

import java.util.List;

public class EditorColorMenuFragment extends Fragment {

	private GridView gv=null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.editor_menu_main, container,
				false);

		rootView.setBackgroundColor(0xFF1C1C1C);

		TextView tv = (TextView)rootView.findViewById(R.id.menu_save);
		tv.setVisibility(View.GONE);


		View menuBack = rootView.findViewById(R.id.menu_back);
		View menuCancel = rootView.findViewById(R.id.menu_cancel);
		View menuShow = rootView.findViewById(R.id.menu_show);
		View menuOK = rootView.findViewById(R.id.menu_ok);

		menuShow.setVisibility(View.GONE);
		// Only back and OK remain visible; cancel is hidden but still gets the same listener as
		// the other two.
		menuOK.setVisibility(View.VISIBLE);

		menuBack.setVisibility(View.VISIBLE);
		menuCancel.setVisibility(View.GONE);

		if(menuCancel !=null) {
			menuCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
					Fragment frag = new EditorMainMenuFragment();
					FragmentManager fman = getFragmentManager();
					// Each listener swaps in a new main menu; the state-loss commit avoids an
					// exception if the activity state has already been saved.
					fman.beginTransaction().replace(R.id.editor_menu, frag).commitAllowingStateLoss();
					}
					catch(Exception ex){
						Crashlytics.logException(ex);
					}
				}
			});
		}

		if(menuBack!=null) {
			menuBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						Fragment frag = new EditorMainMenuFragment();
						FragmentManager fman = getFragmentManager();
						fman.beginTransaction().replace(R.id.editor_menu, frag).commitAllowingStateLoss();
					}
					catch(Exception ex){
						Crashlytics.logException(ex);
					}
				}
			});
		}
		if(menuOK!=null) {
			menuOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						Fragment frag = new EditorMainMenuFragment();
						FragmentManager fman = getFragmentManager();
						fman.beginTransaction().replace(R.id.editor_menu, frag).commitAllowingStateLoss();
					}
					catch(Exception ex){
						Crashlytics.logException(ex);
					}
				}
			});
		}


		gv =(GridView)rootView.findViewById(R.id.editor_menu_main);

		// The editor is in the activity's layout, not this fragment's, so it is looked up through
		// getActivity(); the instanceof test on its own already excludes a null selection.
		EditorView editorView = (EditorView)getActivity().findViewById(R.id.editor);
		if(editorView!=null && editorView.SelectedElement!=null && editorView.SelectedElement instanceof SvgSticker){
			List<Integer> colors = ((SvgSticker)editorView.SelectedElement).colors;
			// The adapter gets the sticker's colors list exactly as read from its field.
			ColorAdapter ca = new ColorAdapter(getActivity(), 0, colors);
			gv.setAdapter(ca);
			Log.d("EditorColorMenuFragment","color adapter");
		}

		return rootView;
	}
}
