/*
 * Fills a list of sticker items for the editor menu and handles taps on them. getView builds a
 * fresh item for each position and shows a progress bar while the thumbnail loads. Emoji
 * thumbnails are rendered from SVG assets into a cached 100x100 PNG on a background task
 * (loadSVGButton). Other elements are shown from a cached file or downloaded into it first.
 * Tapping a folder opens a nested sticker menu, and tapping anything else adds an element to the
 * EditorView, where a "Body" emoji replaces any existing body.
 */
package com.vellefen.emojistudio.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.caverock.androidsvg.SVG;
import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.Element;
import com.vellefen.emojistudio.filepicker.model.Emoji;
import com.vellefen.emojistudio.filepicker.model.Folder;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Keeps its own reference to the list it passes to the superclass, so list.get(position) reads the
 * same items the adapter counts.
 */
class StickersArrayAdapter extends ArrayAdapter<baseElement> {
    /**
     * The same list given to the superclass; getView reads items from it by position.
     */
    private final List<baseElement> list;

    public StickersArrayAdapter(Context context, int resource, List<baseElement> stickerList) {
        super(context, resource, stickerList);
        this.list = stickerList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is not reused, so no item carries a
        // loader or listener left over from an earlier position.
        final View itemView = inflater.inflate(R.layout.editor_sticker_item, null);
        final baseElement sticker = list.get(position);
        if(sticker != null){
            TextView tv = (TextView) itemView.findViewById(R.id.name);
            // Every "thumb" in the thumb path becomes "menu", so "a/thumb/x.png" gives
            // "a/menu/x.png". Only non-emoji items use this, as the name of their local cache
            // file; the download source stays the thumb path.
            String menuPath = sticker.getThumbPath().replace("thumb","menu");
            final ImageView iv = (ImageView) itemView.findViewById(R.id.image);
            final AQuery aq = new AQuery(itemView.getContext());
            final ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            AssetManager am = getContext().getAssets();
            // Progress is shown and the image hidden until one of the loaders below swaps them
            // back.
            pb.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            // Emojis go to the background SVG render. The cast to Activity just after it needs the
            // adapter's context to be an Activity.
            if(sticker instanceof Emoji) {
                loadSVGButton s = new loadSVGButton();
                s.activity = (Activity) itemView.getContext();
                s.am = am;
                s.iv = iv;
                s.pb = pb;
                s.execute((Emoji) sticker);
            } else {
                File f = com.vellefen.emojistudio.AssetManager.getAssetFromUrl(Uri.parse(menuPath), (Activity)itemView.getContext());
                // On a cache miss the thumb URL is downloaded into f, and the image is revealed
                // only when the callback runs.
                if(!f.exists()){
                    aq.download(sticker.getThumbPath(), f, new AjaxCallback<File>() {
                        public void callback(String url, File object, AjaxStatus status) {
                            pb.setVisibility(View.GONE);
                            iv.setVisibility(View.VISIBLE);
                            aq.id(iv).image(object, 0);
                        }
                    });
                } else {
                    pb.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    aq.id(iv).image(f, 0);
                }
            }
            if(sticker.getName() != null){
                tv.setText(sticker.getName());
            } else {
                tv.setVisibility(View.GONE);
            }
            iv.setBackgroundColor(0xFF1C1C1C);
            // The element rides on the view's tag, so the click listener reads the tapped element
            // from v rather than capturing it.
            iv.setTag(sticker);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseElement s = (baseElement) v.getTag();
                    // A folder opens a nested menu with the folder parcelled under "Sticker",
                    // replacing whatever fragment is in editor_menu.
                    if (s instanceof Folder) {
                        Fragment fragment = new EditorStickersMenuFragment();
                        Bundle args = new Bundle();
                        args.putParcelable("Sticker", s);
                        fragment.setArguments(args);
                        FragmentManager fragmentManager = ((Activity) v.getContext()).getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commit();
                    } else {
                        Activity activity = (Activity) v.getContext();
                        EditorView editor = (EditorView) activity.findViewById(R.id.editor);
                        // If no editor is on screen, nothing is added, but the help step below is
                        // still hidden.
                        if(editor != null){
                            iEditorElement e = null;
                            SvgSticker savedSticker = null;
                            if(s instanceof Emoji){
                                if(((Emoji) s).getElementType() != null){
                                    // A new body replaces the existing one and takes its place at the bottom
                                    if("Body".equals(((Emoji) s).getElementType())){
                                        // Checks every current element and keeps the last
                                        // SvgSticker whose element is a Body emoji, so only that
                                        // one is removed before the new body goes in.
                                        for (iEditorElement el : editor.getCurrentElements()) {
                                            if(el instanceof  SvgSticker){
                                                if(((SvgSticker) el).getElement() != null) {
                                                    if (((SvgSticker) el).getElement() instanceof Emoji) {
                                                        if ("Body".equals(((Emoji) ((SvgSticker) el).getElement()).getElementType())) {
                                                            savedSticker = (SvgSticker) el;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if(savedSticker != null) {
                                            editor.getCurrentElements().remove(savedSticker);
                                        }
                                    }
                                }
                                // Emojis become SvgSticker and all other elements become Sticker;
                                // both casts to Element assume a non-folder baseElement is an
                                // Element.
                                e = new SvgSticker((Element) s);
                            } else {
                                e = new Sticker((Element) s);
                            }
                            // Initialize receives the activity and editor before the element joins
                            // the list the editor renders.
                            e.Initialize(activity, editor);
                            // Only a body that replaced another goes to index 0. Every other
                            // element is appended, including a body added when none was present.
                            if(savedSticker != null){
                                editor.getCurrentElements().add(0,e);
                            } else {
                                editor.getCurrentElements().add(e);
                            }
                            // Asks the editor to redraw after the element list has changed.
                            editor.NeedsRender();
                            if(s instanceof Emoji){
                                if(((Emoji) s).getElementType() != null){
                                    // Picking a body returns to the main menu. This uses
                                    // commitAllowingStateLoss, while the folder branch uses
                                    // commit.
                                    if("Body".equals(((Emoji) s).getElementType())){
                                        Fragment fragment = new EditorMainMenuFragment();
                                        FragmentManager fragmentManager = ((Activity) itemView.getContext()).getFragmentManager();
                                        fragmentManager.beginTransaction().replace(R.id.editor_menu, fragment).commitAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    }
                    // The help step view is hidden after any tap, if it is present.
                    View help = ((Activity) v.getContext()).findViewById(R.id.help_step);
                    if(help != null) {
                        help.setVisibility(View.GONE);
                    }
                }
            });
        }
        return itemView;
    }
    /**
     * A synchronous form of the SVG thumbnail load. On a cache hit the file is shown directly; on
     * a miss the SVG is rendered, saved as PNG, then shown. Any exception is logged to Crashlytics
     * and the image view is left unchanged.
     */
    private void loadSVG(ImageView iv, Emoji sticker, AssetManager am){
        if(iv != null) {
            File f = com.vellefen.emojistudio.AssetManager.getImageFromSvgAsset(sticker.getThumbPath(),(Activity)iv.getContext());
            AQuery aq = new AQuery(iv.getContext());
            if(f.exists()) {
                aq.id(iv).image(f,0);
            } else {
                try {
                    SVG svg = SVG.getFromAsset(am, sticker.getThumbPath());
                    // Thumbnails are always 100 by 100 pixels with alpha. The PNG quality value
                    // 100 has no effect because PNG is lossless.
                    Bitmap newBM = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    Canvas bmcanvas = new Canvas(newBM);
                    svg.renderToCanvas(bmcanvas);
                    FileOutputStream fOutputStream = new FileOutputStream(f);
                    newBM.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                    fOutputStream.close();
                    // The bitmap is recycled only after compress has written it and the stream is
                    // closed.
                    newBM.recycle();
                    aq.id(iv).image(f,0);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }
    /**
     * Renders an emoji thumbnail off the UI thread. Its four public fields must be set before
     * execute, because doInBackground reads activity and am, and onPostExecute reads activity, iv
     * and pb.
     */
    class loadSVGButton extends AsyncTask<Emoji, Void, File> {
        public Activity activity;
        public AssetManager am;
        public ImageView iv;
        public ProgressBar pb;
        @Override
        protected File doInBackground(Emoji... emojis) {
            // Only the first emoji passed to execute is rendered.
            File f = com.vellefen.emojistudio.AssetManager.getImageFromSvgAsset(emojis[0].getThumbPath(), activity);
            if(!f.exists()) {
                try {
                    SVG svg = SVG.getFromAsset(am, emojis[0].getThumbPath());
                    Bitmap newBM = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    Canvas bmcanvas = new Canvas(newBM);
                    svg.renderToCanvas(bmcanvas);
                    FileOutputStream fOutputStream = new FileOutputStream(f);
                    newBM.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                    fOutputStream.close();
                    newBM.recycle();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            // f is returned whether or not the render succeeded, so a failed render still reaches
            // onPostExecute with a file that may not exist.
            return f;
        }
        @Override
        protected void onPostExecute(File file) {
            // Runs on the UI thread. It always reveals the image and hides the progress bar,
            // whatever the render produced.
            super.onPostExecute(file);
            AQuery aq = new AQuery(activity);
            aq.id(iv).image(file,0);
            iv.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        }
    }
}
