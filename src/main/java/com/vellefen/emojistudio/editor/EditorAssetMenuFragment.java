/*
 * Shows a grid of stickers from one section of the asset catalogue, picked by the "Sticker"
 * argument, and returns to the main editor menu when back or OK is pressed. onCreateView stores
 * the argument in the filter field, wires the buttons and starts prepareStickers. That task calls
 * getStickers off the UI thread and hands the result to the grid through StickersArrayAdapter.
 * getStickers reads the section's own items, then those of each page, and getStickerItems builds
 * one Emoji per numbered file. The task, getStickers and getStickerItems all read the filter
 * field, so it must be set before the task starts.
 */
package com.vellefen.emojistudio.editor;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.Emoji;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorAssetMenuFragment extends Fragment {

	/**
	 * Receives the adapter once the background load finishes; assigned in onCreateView before the
	 * task is started.
	 */
	private GridView gv=null;
	/**
	 * Catalogue section key; null when there are no arguments or no "Sticker" key.
	 */
	private String filter=null;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.editor_menu_main, container,
				false);

        // Must run before the task starts, since doInBackground reads the filter field.
        Bundle args = getArguments();
        if(args!=null){
            if(args.containsKey("Sticker")){
                filter = args.getString("Sticker");
            }
            else
                filter=null;

        }
        else
            filter=null;

		rootView.setBackgroundColor(0xFF1C1C1C);

		TextView tv = (TextView)rootView.findViewById(R.id.menu_save);
		tv.setVisibility(View.GONE);


		View menuBack = rootView.findViewById(R.id.menu_back);
		View menuCancel = rootView.findViewById(R.id.menu_cancel);
		View menuShow = rootView.findViewById(R.id.menu_show);
		View menuOK = rootView.findViewById(R.id.menu_ok);

		// Only back and OK stay visible; save, show and cancel are hidden, though cancel still
		// gets a listener that does the same as the others.
		menuShow.setVisibility(View.GONE);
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
					// commitAllowingStateLoss lets the swap proceed even after the activity state
					// has been saved, at the cost of this change not being restored.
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
		new prepareStickers().execute();

		return rootView;
	}
	
	
	/**
	 * Loads the sticker list on a background thread; onPostExecute runs on the UI thread, where
	 * the grid can be touched, and skips binding if the grid was not found.
	 */
	class prepareStickers extends AsyncTask<Void, Void, ArrayList<baseElement>>{

		@Override
		protected void onPostExecute(ArrayList<baseElement> baseElements) {
			if(gv!=null){
				gv.setAdapter(new StickersArrayAdapter(gv.getContext(), 0, baseElements));
			}
		}

		@Override
		protected ArrayList<baseElement> doInBackground(Void... params) {
			return getStickers(filter);

		}

	}

	/**
	 * Collects the section's own numbered files first, then those of each entry in its optional
	 * "Pages" array, each entry with its own "Path". Any exception is printed and the items
	 * gathered so far are returned, so a bad page keeps the earlier items and a missing section
	 * gives an empty list.
	 */
	private ArrayList<baseElement> getStickers(String filter){
		ArrayList<baseElement> rtn = new ArrayList<>();

        JSONObject json = AssetManager.LoadAssets(getActivity());

        try{
            JSONObject sub = json.getJSONObject(filter);
            String path = sub.getString("Path");

            getStickerItems(rtn, sub, path);

            if(sub.has("Pages")){
                JSONArray pages = sub.getJSONArray("Pages");
                for(int x =0;x<pages.length();x++){
                    JSONObject p = pages.getJSONObject(x);
                    path = p.getString("Path");

                    getStickerItems(rtn, p, path);
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

		return rtn;
	}

    /**
     * Appends ItemCount entries numbered from 1, each named path + prefix + zero-padded number +
     * "." + extension, with defaults "img", one digit and "svg". Example: Path "stickers/",
     * PathDigits 3 and j 7 give "stickers/img007.svg"; with one digit, j 12 still gives
     * "img12.svg", because the width is a minimum. ItemCount 0 adds nothing.
     */
    private void getStickerItems(ArrayList<baseElement> rtn, JSONObject sub, String path) throws JSONException {
        String ext = "svg";
        String prefix = "img";
        Integer digits = 1;
        if(sub.has("PathExt")){
            ext = sub.getString("PathExt");
        }
        if(sub.has("PathPrefix")){
            prefix = sub.getString("PathPrefix");
        }
        if(sub.has("PathDigits")){
            digits = sub.getInt("PathDigits");
        }

        Integer itemCount = sub.getInt("ItemCount");
        for(int j=1;j<=itemCount;j++){

            Emoji e = new Emoji();
            // Reads the field rather than a parameter, so items from pages are tagged with the
            // requested section too.
            e.setElementType(filter);
            e.setName(null);
            e.setThumbPath(path+prefix+String.format(Locale.US, "%0"+digits.toString()+"d",j)+"."+ext);
            // Id is the entry's Name followed by j, for example "Hats" and 7 give "Hats7".
            e.setId(sub.getString("Name")+j);
            e.setPath(path+prefix+String.format(Locale.US, "%0"+digits.toString()+"d",j)+"."+ext);
            rtn.add(e);
        }
    }
}
