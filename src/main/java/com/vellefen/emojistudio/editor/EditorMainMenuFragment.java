/*
 * Builds the editor's main menu: a grid of tool entries, a save button and a button that deletes
 * the picture's border, and handles results of activities started from here. Opening it clears the
 * editor's selection and hides its slider, so coming back from a sub-menu leaves nothing selected.
 * Save writes the picture to a file, asks the media scanner to index it and starts SaveActivity
 * with request code 111. onActivityResult handles 111 and codes 124, 125 and 126, which add a
 * Sticker or replace the Border in the editor's element list. editorView and viewRoot are kept in
 * fields so onActivityResult can reach them after onCreateView.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.InterstitialManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.SaveActivity;
import com.vellefen.emojistudio.editor.menu.AddPic;
import com.vellefen.emojistudio.editor.menu.Body;
import com.vellefen.emojistudio.editor.menu.Cutout;
import com.vellefen.emojistudio.editor.menu.Eyes;
import com.vellefen.emojistudio.editor.menu.Hands;
import com.vellefen.emojistudio.editor.menu.Hats;
import com.vellefen.emojistudio.editor.menu.MenuListAdapter;
import com.vellefen.emojistudio.editor.menu.Mouths;
import com.vellefen.emojistudio.editor.menu.Paint;
import com.vellefen.emojistudio.editor.menu.Props;
import com.vellefen.emojistudio.editor.menu.Stickers;
import com.vellefen.emojistudio.editor.menu.baseMenu;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;
import com.vellefen.emojistudio.filepicker.model.Element;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorMainMenuFragment extends Fragment {
	private EditorView editorView=null;
	private View viewRoot=null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.editor_menu_main, container,
				false);
		// Kept so onActivityResult can show the delete-border button after a new border arrives.
		viewRoot = rootView;
		editorView = (EditorView)getActivity().findViewById(R.id.editor);
		
		if(editorView!=null){
			// Returning to this menu always drops the current selection and redraws without it.
			editorView.SelectedElement=null;
            editorView.hideSlider();
			editorView.NeedsRender();
		}

        View menuShow = rootView.findViewById(R.id.menu_show);
        if(menuShow!=null){
            menuShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
		
		// Scans the whole list and keeps the last Border found; the delete button is shown only
		// when one exists.
		Border f = null;
		if(editorView != null){
			for(iEditorElement ie: editorView.getCurrentElements()){
				if(ie instanceof Border){
					f = (Border)ie;

				}
			}

			if(f != null)
			{
				rootView.findViewById(R.id.delete_border).setVisibility(View.VISIBLE);
			}
			else
			{
				rootView.findViewById(R.id.delete_border).setVisibility(View.GONE);
			}
		}
		rootView.findViewById(R.id.delete_border).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scans again on click, because elements may have been added or removed since the
				// menu was built.
				Border f = null;
				if(editorView != null){
					for(iEditorElement ie: editorView.getCurrentElements()){
						if(ie instanceof Border){
							f = (Border)ie;

						}
					}

					if(f != null)
					{
						editorView.getCurrentElements().remove(f);
						editorView.NeedsRender();
					}
				}
				// Hidden even if no Border was found, since nothing remains to delete.
				rootView.findViewById(R.id.delete_border).setVisibility(View.GONE);
			}
		});
		
		View menuSave = rootView.findViewById(R.id.menu_save);
		if(menuSave!=null)
		menuSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditorView editorView = (EditorView)getActivity().findViewById(R.id.editor);
				if(editorView!=null) {
					Intent newIntent = new Intent(getActivity(), SaveActivity.class);
					// getBitmap yields the written file; its absolute path goes to SaveActivity
					// under "savedFile".
					final File f = editorView.getBitmap();
					newIntent.putExtra("savedFile", f.getAbsolutePath());
		        	 try{
		        		   // Asks the media scanner to index the file; its completion callback may
		        		   // arrive off the UI thread, so the Toast is posted through
		        		   // runOnUiThread.
		        		   MediaScannerConnection.scanFile(EditorMainMenuFragment.this.getActivity(), new String[]{f.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
							
							
							@Override
							public void onScanCompleted(String path, Uri uri) {

								EditorMainMenuFragment.this.getActivity().runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Toast.makeText(EditorMainMenuFragment.this.getActivity(), "Emoji Saved to Device", Toast.LENGTH_LONG).show();
										
									}});
								
								
							}
						});
		        	 }
					 catch(Exception ex){
					 Crashlytics.logException(ex);
					 EditorMainMenuFragment.this.getActivity().runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							Toast.makeText(EditorMainMenuFragment.this.getActivity(), "Emoji Failed to save to device", Toast.LENGTH_LONG).show();
							
						}});
				 }
					// Runs even when the scan request threw; the result comes back as code 111.
					startActivityForResult(newIntent, 111);

				}
			}
		});

		
		
		
		
		GridView gv =(GridView)rootView.findViewById(R.id.editor_menu_main);
		ArrayList<baseMenu> mi= new ArrayList<>();

        mi.add(new Body());
        mi.add(new Eyes());
        mi.add(new Mouths());
        mi.add(new Hands());
        mi.add(new Hats());
        mi.add(new Props());
        mi.add(new com.vellefen.emojistudio.editor.menu.Text());
        mi.add(new Stickers());
        mi.add(new AddPic());
        mi.add(new Cutout());
        mi.add(new Paint());


        // The fragment itself is passed to the adapter along with the entries, in the order they
        // were added.
        MenuListAdapter mla = new MenuListAdapter(getActivity(), mi, this);

		gv.setAdapter(mla);
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        try{
            if(requestCode==111){
                // The interstitial is shown after SaveActivity returns, whatever the result; only
                // RESULT_OK also closes the editor activity.
                InterstitialManager.getInstance().showInterstitial(getActivity());

                if(resultCode==Activity.RESULT_OK) {
                    getActivity().finish();
                }
            }

            if (requestCode == 124) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("EditorMainMenuFragment", "add pic result");
                    EditorView ev = (EditorView) getActivity().findViewById(R.id.editor);
                    // Only the first picked file is used, and it is cast to Element, so the list
                    // must hold Element items.
                    ArrayList<baseElement> files = data.getParcelableArrayListExtra("files");

                    if (ev != null && files != null && files.size() > 0) {
                        Sticker e = new Sticker((Element)files.get(0));
                        e.Initialize(getActivity(), ev);
                        ev.getCurrentElements().add(e);
                        ev.NeedsRender();
                    }
                }
            }
            if (requestCode == 125) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("json")) {
                        try {
                            JSONObject j = new JSONObject(data.getStringExtra("json"));
                            Element e = new Element();
                            Uri imageUri = Uri.parse(j.getString("image"));
                            e.setPath(imageUri.getPath());

                            File f = new File(imageUri.getPath());
                            if (f.exists()) {
                                Log.d("EditorMainMenuFragment", "file exists " + imageUri.getPath() );
                            }

                            e.setThumbPath(e.getPath());

                            Sticker sticker = new Sticker(e);
                            EditorView ev = (EditorView) getActivity().findViewById(R.id.editor);
                            sticker.Initialize(getActivity(), ev);
                            ev.getCurrentElements().add(sticker);
                            ev.NeedsRender();
                        } catch (JSONException e) {
                            // Malformed JSON is printed and nothing is added; other exceptions
                            // reach the outer catch.
                            e.printStackTrace();
                        }
                    }
                }

            }
            if (requestCode == 126) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("EditorMainMenuFragment", "border result");
                    EditorView ev = (EditorView) getActivity().findViewById(R.id.editor);
                    ArrayList<baseElement> files = data.getParcelableArrayListExtra("files");

                    if (ev != null && files != null && files.size() > 0) {
                        // Removes the last Border in the list before adding the new one built from
                        // the first file as a CDNAsset, then shows the delete button through the
                        // kept root view.
                        Border f = null;

                        if (ev != null) {
                            for (iEditorElement ie : editorView.getCurrentElements()) {
                                if (ie instanceof Border) {
                                    f = (Border) ie;

                                }
                            }

                            if (f != null) {
                                editorView.getCurrentElements().remove(f);
                            }
                        }
                        Border e = new Border ((CDNAsset)files.get(0));
                        e.Initialize(getActivity(), ev);
                        ev.getCurrentElements().add(e);
                        ev.NeedsRender();
                        if (viewRoot != null)
                            viewRoot.findViewById(R.id.delete_border).setVisibility(View.VISIBLE);
                    }
                }

            }
        }
		catch(Exception ex){
		// Any exception in the branches above, including a null data intent, is logged to
		// Crashlytics instead of propagating.
		Crashlytics.logException(ex);
		}
	}
	
	
	
	
}
