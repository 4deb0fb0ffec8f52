/*
 * Builds the sticker picker shown in the editor's menu area, in one of two modes chosen by the
 * optional "Sticker" argument: without it the grid lists one Folder per entry of the manifest's
 * "Stickers" items, and with it the grid lists the numbered CDNAsset images of that one pack and
 * its pages. Both getStickers overloads load the manifest through AssetManager.LoadAssets and
 * build URLs by joining "CDNPath" with the "Stickers" section's "Path". getStickerItems turns an
 * element's path and count into numbered file names. onCreateView fills the GridView through
 * StickersArrayAdapter, and every header button moves on by replacing the fragment in
 * R.id.editor_menu.
 */
package com.vellefen.emojistudio.editor;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;
import com.vellefen.emojistudio.filepicker.model.Folder;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorStickersMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.editor_menu_main, container, false);

        // A parcelable under "Sticker" selects pack mode; if it is absent, element stays null and
        // the top-level pack list is shown.
        Bundle bundle = getArguments();
        baseElement element = null;
        if (bundle != null) {
            if( bundle.containsKey("Sticker")) {
                element = (baseElement) bundle.getParcelable("Sticker");
            }
        }

        rootView.setBackgroundColor(0xff1c1c1c);
        TextView tv = (TextView)rootView.findViewById(R.id.menu_save);
        // There is nothing to save in a picker, so the save label is hidden.
        tv.setVisibility(View.GONE);
        View back = rootView.findViewById(R.id.menu_back);
        View cancel = rootView.findViewById(R.id.menu_cancel);
        View show = rootView.findViewById(R.id.menu_show);
        View ok = rootView.findViewById(R.id.menu_ok);

        show.setVisibility(View.GONE);
        ok.setVisibility(View.VISIBLE);

        // In pack mode "back" returns to the pack list; at the top level "cancel" leaves the
        // sticker menu, so exactly one of the two is visible.
        if( element != null ) {
            back.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        }

        if(cancel != null) {
            // A final copy is needed because the anonymous listener captures it. When it is null,
            // as at the top level, cancel opens the main menu.
            final baseElement el =element;
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Fragment fragment = new EditorMainMenuFragment();
                        if( el != null) {
                            fragment = new EditorStickersMenuFragment();
                        }
                        FragmentManager fragmentManager = getFragmentManager();
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state, and any failure is logged to Crashlytics instead of
                        // crashing.
                        fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commitAllowingStateLoss();
                    } catch(Exception e ) {
                        Crashlytics.logException(e);
                    }
                }
            });
        }

        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A new instance without arguments reopens the top-level pack list.
                        Fragment fragment = new EditorStickersMenuFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commitAllowingStateLoss();
                    } catch(Exception e ) {
                        Crashlytics.logException(e);
                    }
                }
            });
        }

        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Fragment fragment = new EditorMainMenuFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commitAllowingStateLoss();
                    } catch(Exception e ) {
                        Crashlytics.logException(e);
                    }
                }
            });
        }

        GridView gv = (GridView) rootView.findViewById(R.id.editor_menu_main);
        if( gv != null ) {

            // Both overloads return a list, possibly empty, so the adapter never receives null.
            List<baseElement> nodes =null;
            if( element != null ) {
                nodes = getStickers(element);
            } else {
                nodes = getStickers();
            }

            gv.setAdapter(new StickersArrayAdapter(gv.getContext(), 0, nodes));
        }

        return rootView;
    }

    /**
     * Finds the first "items" entry whose "Name" equals element.getName() and adds that pack's
     * images, then the images of each of its "Pages". The pack's own images use the path and count
     * carried by the element, not the JSON entry. If nothing matches, the list is empty; if any
     * JSON read fails, the exception is printed and the items added so far are returned.
     */
    private ArrayList<baseElement> getStickers(baseElement element){
        ArrayList<baseElement> rtn= new ArrayList<>();

        // Load JSON asset
        JSONObject manifest = AssetManager.LoadAssets(getActivity());

        try {
            JSONObject artwork = manifest.getJSONObject("Stickers");
            JSONArray jArray = artwork.getJSONArray("items");

            for(int i = 0; i < jArray.length(); i++) {
                JSONObject c = jArray.getJSONObject(i);
                String name = c.getString("Name");
                if( name.equals(element.getName())){
                    getStickerItems(element, rtn, c);

                    // add the items of each page as well
                    if( c.has("Pages") ) {
                        // Computed only when pages exist, since only page paths are rebuilt from
                        // the manifest here.
                        String basePath = manifest.getString("CDNPath") + artwork.getString("Path");
                        JSONArray ja = c.getJSONArray("Pages");
                        for (int x = 0; x < ja.length(); x++) {
                            JSONObject d = ja.getJSONObject(x);

                            // The Folder is never added to the result; it only carries the page's
                            // path and count into getStickerItems.
                            Folder child = new Folder();
                            child.setName(d.getString("Name"));
                            child.setThumbPath(basePath + d.getString("Thumb"));
                            child.setId(d.getString("Name"));
                            child.setPath(basePath + d.getString("Path"));
                            child.setCount(d.getInt("ItemCount"));

                            getStickerItems(child, rtn, d);
                        }
                    }

                    // Only the first matching entry is used.
                    break;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return rtn;
    }

    /**
     * Adds element.getCount() CDNAssets numbered from 1, using naming fields in c when present and
     * defaults otherwise. For example, with path ".../cats/" and defaults, j=3 gives thumb
     * ".../cats/thumb3.png", image ".../cats/img3.png" and id "cats3" if the name is "cats". With
     * "ThumbnailDigits" 3 the thumb becomes "thumb003.png". A count of zero or less adds nothing.
     */
    private void getStickerItems(baseElement element, ArrayList<baseElement> rtn, JSONObject c) throws JSONException {

        String thumbnailExt = "png";
        String thumbnailPrefix = "thumb";
        // Used as the zero-padding width in "%0Nd"; a width of 1 means no padding.
        Integer thumbnailDigits = 1;

        String pathExt = "png";
        String pathPrefix = "img";
        Integer pathDigits = 1;

        if( c.has("ThumbnailExt") ) {
            thumbnailExt = c.getString("ThumbnailExt");
        }
        if( c.has("ThumbnailPrefix") ) {
            thumbnailPrefix = c.getString("ThumbnailPrefix");
        }
        if( c.has("ThumbnailDigits") ) {
            thumbnailDigits = c.getInt("ThumbnailDigits");
        }

        if( c.has("PathExt") ) {
            pathExt = c.getString("PathExt");
        }
        if( c.has("PathPrefix") ) {
            pathPrefix = c.getString("PathPrefix");
        }
        if( c.has("PathDigits") ) {
            pathDigits = c.getInt("PathDigits");
        }

        for(int j = 1; j <= element.getCount(); j++) {
            CDNAsset item = new CDNAsset();
            item.setName(null);
            // Locale.US keeps the digits ASCII whatever the device locale is.
            item.setThumbPath(element.getPath() + thumbnailPrefix + String.format(Locale.US, "%0" + thumbnailDigits.toString() + "d", j) + "." + thumbnailExt);
            item.setId(element.getName() + j);
            item.setPath(element.getPath() + pathPrefix + String.format(Locale.US, "%0" + pathDigits.toString() + "d", j) + "." + pathExt);
            rtn.add(item);
        }
    }

    /**
     * Builds one Folder per "items" entry, with id and name from "Name", thumb and path prefixed
     * by the CDN base path, and count from "ItemCount". On any failure the exception goes to
     * Crashlytics and the folders built so far are returned.
     */
    private ArrayList<baseElement> getStickers(){

        ArrayList<baseElement> rtn= new ArrayList<>();

        // Load JSON asset
        JSONObject manifest = AssetManager.LoadAssets(getActivity());

        try {
            JSONObject artwork = manifest.getJSONObject("Stickers");
            String basePath = manifest.getString("CDNPath") + artwork.getString("Path");

            JSONArray jArray = artwork.getJSONArray("items");

            for(int i = 0; i < jArray.length(); i++) {
                JSONObject c = jArray.getJSONObject(i);
                Folder element = new Folder();
                element.setName(c.getString("Name"));
                element.setThumbPath(basePath + c.getString("Thumb"));
                element.setId(c.getString("Name"));
                element.setPath(basePath + c.getString("Path"));
                element.setCount(c.getInt("ItemCount"));
                rtn.add(element);
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
        }

        return rtn;
    }
}
