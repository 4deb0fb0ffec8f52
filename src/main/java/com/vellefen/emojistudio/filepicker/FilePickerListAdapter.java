/*
 * Builds the rows of one picker level from a list of elements, choosing the layout and the image
 * loading by element type. Emoji rows render an SVG thumbnail from a local asset file and download
 * that file first when it is missing. Other image elements load a bitmap thumbnail through AQuery.
 * Provider and folder rows show a name and an icon, and when tapped they push a new
 * FilePickerFragment for that level onto the back stack. Each row's tag is set to its element at
 * the end of getView; the click listener and the emoji download callback both rely on that tag.
 */
package com.vellefen.emojistudio.filepicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.Element;
import com.vellefen.emojistudio.filepicker.model.Emoji;
import com.vellefen.emojistudio.filepicker.model.Folder;
import com.vellefen.emojistudio.filepicker.model.ProviderElement;
import com.vellefen.emojistudio.filepicker.model.baseElement;
import com.vellefen.emojistudio.filepicker.provider.baseProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

class FilePickerListAdapter extends ArrayAdapter<baseElement> {
    private final baseProvider provider;
    /**
     * Passed on to each fragment opened from a row, so the selection limit holds across folder
     * levels.
     */
    private int imageCount = 1;

    public FilePickerListAdapter(Context context, List<baseElement> objects, baseProvider provider, int imageCount) {
        super(context, 0, objects);
        this.provider = provider;
        this.imageCount = imageCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final baseElement element = getItem(position);
        // Provider and folder rows share one layout, and image elements use the gallery item.
        if (convertView == null) {
            if (element instanceof ProviderElement)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.filepicker_provider, parent, false);
            else if (element instanceof Folder)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.filepicker_provider, parent, false);
            else if (element instanceof Element)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, parent, false);
        }
        // Emoji is tested before Element, so an element that is both takes the SVG path.
        if (element instanceof Emoji) {
            try {
                AQuery aq = new AQuery(convertView);
                // While AQuery asks to delay the load for this row, a placeholder image is shown
                // instead.
                if (aq.shouldDelay(position, convertView, parent, element.getThumbPath()))
                {
                    aq.id(R.id.imgQueue).image(R.drawable.no_media);
                }
                else
                {
                    // The thumbnail URL maps to a local asset file. If that file is already there
                    // the SVG is drawn at once; otherwise it is downloaded to that file first.
                    final File f = AssetManager.getAssetFromUrl(Uri.parse(element.getThumbPath()), (Activity) convertView.getContext());
                    if (f.exists()) {
                        loadSVG((ImageView) convertView.findViewById(R.id.imgQueue), f);
                    } else {
                        final ImageView iv = (ImageView) convertView.findViewById(R.id.imgQueue);
                        final View row = convertView;
                        // The download callback draws only if the row's tag still equals this
                        // element, and getView sets that tag at its end.
                        aq.download(element.getThumbPath(), f, new AjaxCallback<File>() {
                            @Override
                            public void callback(String url, File object, AjaxStatus status) {
                                // The row may show another element by now.
                                if (row.getTag() == element)
                                    loadSVG(iv, object);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (element instanceof Element) {
            try {
                AQuery aq = new AQuery(convertView);
                if (aq.shouldDelay(position, convertView, parent, element.getThumbPath()))
                {
                    aq.id(R.id.imgQueue).image(R.drawable.no_media);
                }
                else
                {
                    BitmapAjaxCallback cb = new BitmapAjaxCallback();
                    // Bitmap thumbnails are requested at 128 px wide, rotated by their orientation
                    // and kept in AQuery's file cache.
                    cb.url(element.getThumbPath()).targetWidth(128).rotate(true).fileCache(true).fallback(0);
                    aq.id(R.id.imgQueue).image(cb);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } else {
            TextView tvName = (TextView) (convertView!= null?convertView.findViewById(R.id.filepicker_name):null);
            tvName.setText(element.getName());
            AQuery aq = new AQuery(convertView);
            // A bundled resource id above 0 wins over a thumbnail path. An empty or null path
            // leaves the thumbnail as it was inflated.
            if (element.getThumbResource() > 0) {
                ImageView iv = (ImageView) convertView.findViewById(R.id.filepicker_thumb);
                iv.setImageResource(element.getThumbResource() );
            }
            else {
                if ((element.getThumbPath() != null) && (!element.getThumbPath().equals(""))) {
                    BitmapAjaxCallback cb = new BitmapAjaxCallback();
                    cb.url(element.getThumbPath()).targetWidth(128).rotate(true).fileCache(true).fallback(0);
                    aq.id(R.id.filepicker_thumb).image(cb);
                }
            }
            convertView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The element is read from the tag rather than captured, because a recycled
                    // row may now show another element.
                    baseElement element = (baseElement) v.getTag();
                    // A provider row opens that provider's top level. A folder row keeps the
                    // current provider and also passes the folder element and its name as the
                    // title, so the new fragment can show the folder's children directly.
                    if (element instanceof ProviderElement) {
                        Fragment frag = new FilePickerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("provider", ((ProviderElement) element).getProvider());
                        bundle.putString("parent", element.getId());
                        bundle.putInt("imageCount", imageCount);
                        frag.setArguments(bundle);
                        // Put fragment in place
                        FragmentManager fragmentManager = ((Activity)v.getContext()).getFragmentManager();
                        // Adding with addToBackStack keeps the current level underneath, so Back
                        // pops to it. Allowing state loss lets the commit go through after the
                        // activity state has been saved.
                        fragmentManager.beginTransaction()
                                .add(R.id.content_frame, frag)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    } else if (element instanceof Folder) {
                        Fragment frag = new FilePickerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("provider", provider);
                        bundle.putString("parent", element.getId());
                        bundle.putParcelable("element", element);
                        bundle.putInt("imageCount", imageCount);
                        bundle.putString("title", element.getName());
                        frag.setArguments(bundle);
                        // Put fragment in place
                        FragmentManager fragmentManager = ((Activity)v.getContext()).getFragmentManager();
                        fragmentManager.beginTransaction()
                                .add(R.id.content_frame, frag)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                    }
            });
        }
        // Set last on every path, so both the click listener and any pending emoji download see
        // this element.
        convertView.setTag(element);
        return convertView;
    }

    /**
     * Renders the SVG to a bitmap of its document size, rounded up, over a solid background
     * colour. For example, 31.5 by 24 gives 32 by 24 pixels. A document width of -1 draws nothing,
     * and parse or missing-file errors are only printed.
     */
    private void loadSVG(ImageView iv, File f) {
        // a failed download delivers no file
        if (f == null || (!f.exists() && iv == null))
            return;
        try {

            SVG svg = SVG.getFromInputStream(new FileInputStream(f));
            if (svg.getDocumentWidth() != -1) {
                Bitmap newBM = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentWidth()),
                        (int) Math.ceil(svg.getDocumentHeight()), Bitmap.Config.ARGB_8888);
                Canvas bmcanvas = new Canvas(newBM);
                bmcanvas.drawRGB(235, 245, 255);
                svg.renderToCanvas(bmcanvas);
                if (iv!= null)
                    iv.setImageBitmap(newBM);
            }
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
