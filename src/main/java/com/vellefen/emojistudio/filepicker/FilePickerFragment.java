/*
 * Shows one level of the picker: it loads a list of elements and displays them either as a grid of
 * images or as a list of provider and folder rows. onCreateView reads the arguments and shows the
 * host activity's spinner. It then either hands already known children straight to Callback, or
 * asks the provider for them with this fragment as the callback. Callback hides the spinner and
 * installs a FilePickerListAdapter. A grid tap either returns one element at once or adds it to
 * the host's selections, and it downloads the element's path through DownloadFile when no local
 * file exists there.
 */
package com.vellefen.emojistudio.filepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;
import com.vellefen.emojistudio.filepicker.model.baseElement;
import com.vellefen.emojistudio.filepicker.provider.RootProvider;
import com.vellefen.emojistudio.filepicker.provider.baseProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickerFragment extends Fragment implements FilePickerCallback {
    private baseProvider provider;
    private String parent = null;
    private int imageCount = 1;
    private FilePickerListAdapter adapter;
    private Bundle bundle;
    private String filter = "";
    private AbsListView listView = null;
    private baseElement element = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment object across configuration changes, so the fields loaded below
        // survive rotation.
        setRetainInstance(true);
        try {
            bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("provider"))
                    provider = bundle.getParcelable("provider");
                if (bundle.containsKey("parent"))
                    parent = bundle.getString("parent");
                if (bundle.containsKey("element"))
                    element = bundle.getParcelable("element");
                imageCount = bundle.getInt("imageCount", 1);
                filter = bundle.getString("filter", "");
            }
        } catch (Exception e) {
        }
        // Without a provider argument, the top level is browsed through a RootProvider.
        if (provider == null)
            provider = new RootProvider(getActivity());
        // The context is set on every provider, including one unparcelled from the arguments.
        provider.setContext(getActivity());
        // The spinner lives in the activity layout, not in this fragment's view, and Callback
        // hides it again.
        RelativeLayout progressbar = (RelativeLayout) getActivity().findViewById(R.id.progressBar);
        progressbar.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.follow_spinner).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));
        View rtn = null;
        // A folder passed in with its children already loaded is shown without asking the
        // provider. The first child's view type decides grid or list for the whole level.
        if ((element!= null) && (element.getChildren()!= null) && (element.getChildren().size()>0)){
            List<baseElement> data = element.getChildren();
            if (data.get(0).getViewType() == baseElement.ViewType.Gallery) {
                rtn = inflater.inflate(R.layout.gallery, container, false);
                listView = (GridView) rtn.findViewById(R.id.gridGallery);
                // Multi-select is used only when more than one image may be picked; otherwise a
                // tap returns that item immediately.
                if (imageCount>1)
                    ((GridView) listView).setOnItemClickListener(mItemMulClickListener);
                else
                    ((GridView) listView).setOnItemClickListener(mItemSingleClickListener);
            } else {
                rtn = inflater.inflate(R.layout.filepicker_list, container, false);
                listView = (ListView) rtn;
            }
            // Called synchronously here, so the adapter is in place before the view is returned.
            Callback(data);
        }
        else {
            // Otherwise the provider decides the layout from the parent id and filter before any
            // children are known.
            baseElement.ViewType type = provider.getViewType(parent, filter);
            if (type == baseElement.ViewType.Gallery) {
                rtn = inflater.inflate(R.layout.gallery, container, false);
                listView = (GridView) rtn.findViewById(R.id.gridGallery);
                if (imageCount>1)
                    ((GridView) listView).setOnItemClickListener(mItemMulClickListener);
                else
                    ((GridView) listView).setOnItemClickListener(mItemSingleClickListener);
            } else {
                rtn = inflater.inflate(R.layout.filepicker_list, container, false);
                listView = (ListView) rtn.findViewById(R.id.filepicker_listview);
            }
            // When the provider answers through Callback, listView is already set, so Callback can
            // attach the adapter.
            provider.getChildren(parent, filter, this);
         }
        if (rtn == null)
            Log.d("FilePickerFragment", "View is null");
        Log.d("FilePickerFragment", "View returned");
        return rtn;
    }

    /**
     * Prefers a title argument, which is set when a folder is opened, then the provider element's
     * name, then a fixed text.
     */
    protected String getScreenName() {
        bundle = getArguments();
        if (bundle != null && bundle.containsKey("title") && bundle.getString("title")!= null)
            return bundle.getString("title");
        else if (provider != null && provider.getProviderElement() != null)
            return provider.getProviderElement().getName();
        return "Select an item";
    }

    @Override
    public void Callback(List<baseElement> data) {
        // The progress views belong to the activity, so hiding them is wrapped in case the
        // fragment is no longer attached and getActivity returns null.
        try {
            ((RelativeLayout) getActivity().findViewById(R.id.progressBar)).setVisibility(View.GONE);
            getActivity().findViewById(R.id.follow_spinner).clearAnimation();
        } catch (Exception e) {
        }
        // A detached fragment has nowhere to show the list, so a late result is dropped.
        if (getActivity() == null)
            return;
        Log.d("FilePickerFragment", "Callback called");
        // A null result is treated as an empty level, so the adapter still gets built.
        if (data == null)
            data = new ArrayList<>();
        adapter = new FilePickerListAdapter(getActivity(), data,provider, imageCount);
        Log.d("FilePickerFragment", "Callback called  new adapter created");
        if (listView != null  && adapter != null) {
            listView.setAdapter(adapter);
            Log.d("FilePickerFragment", "Callback called setAdapter");
        }
    }

    /**
     * Adds tapped items to the host activity's selections, up to imageCount. For example, with
     * imageCount 3 and two items chosen, a new item is added and the counter shows "3 / 3". Any
     * further tap, or a tap on an item already in the list, adds nothing. Each added item also
     * gets a thumbnail in the activity's strip, and tapping that thumbnail removes it again.
     */
    private final AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            final float density = getActivity().getResources().getDisplayMetrics().density;
            final List<baseElement> selections = ((FilePickerActivity) getActivity()).getSelections();
            final TextView tvCount = ((FilePickerActivity) getActivity()).getTvCount();
            final baseElement item = adapter.getItem(position);
            if (!selections.contains(item)&& (selections.size() < imageCount)) {
                selections.add(item);
                tvCount.setText(selections.size() + " / " + imageCount);
                final LinearLayout gv = (LinearLayout)getActivity().findViewById(R.id.thumb_list);
                final FrameLayout fl = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.thumb_item, null);
                final ImageView iv = (ImageView) fl.findViewById(R.id.thumb_image);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag holds the element, so the same object is removed from the list
                        // and its thumbnail frame from the strip, and then the counter is
                        // refreshed.
                        selections.remove(v.getTag());
                        gv.removeView((FrameLayout)v.getParent());
                        tvCount.setText(selections.size() + " / " + imageCount);
                    }

                });
                iv.setTag(item);
                gv.addView(fl);
                AQuery aq = new AQuery(getActivity());
                BitmapAjaxCallback cb = new BitmapAjaxCallback();
                // The thumbnail width is 50 dp in pixels: at density 2.0 that is 100.
                cb.url(item.getThumbPath()).targetWidth((int)(50* density)).rotate(true).fileCache(true).fallback(0);
                aq.id(iv).image(cb);
                // A path with no file behind it is downloaded. Once the download arrives, the
                // element's path is swapped for the local copy, so the selection then points to a
                // file on the device.
                if ((item.getPath() != null) && (!item.getPath().equals(""))) {
                    File f = new File(item.getPath());
                    if (!f.exists())
                        DownloadFile(getActivity(), item.getPath(), new DownloadFileCallback() {
                            @Override
                            public void Callback(File data) {
                                Log.d("FilePickerFragment", "file downloaded new url is " + data.getPath());
                                item.setPath(data.getAbsolutePath());
                            }
                        });
                }
            }
            ((HorizontalScrollView) getActivity().findViewById(R.id.thumb_scroll)).fullScroll(View.FOCUS_RIGHT);
        }
    };

    /**
     * Returns the tapped element as a one-item "files" list, and the result is set before any
     * finish. When the path has no local file, the activity finishes only after DownloadFile
     * reports the downloaded file, and a failed download leaves it open.
     */
    private final AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final baseElement item = adapter.getItem(position);
            ArrayList<baseElement> rtn = new ArrayList<>();
            rtn.add(item);
            Intent data = new Intent().putParcelableArrayListExtra("files",rtn);
            getActivity().setResult(Activity.RESULT_OK, data);
            if ((item.getPath()!= null) && (! item.getPath().equals(""))){
                // CDNAsset items finish without a local-file check.
                if (item instanceof CDNAsset)
                    getActivity().finish();
                else {
                    File f = new File(item.getPath());
                    if (f.exists())
                        getActivity().finish();
                    else
                        DownloadFile(getActivity(), item.getPath(), new DownloadFileCallback() {
                            @Override
                            public void Callback(File data) {
                                item.setPath(data.getAbsolutePath());
                                getActivity().finish();
                            }
                        });
                }
            }
            else
                getActivity().finish();
        }
    };

    /**
     * Prefers the app's cache folder on mounted external storage, creating it if needed, and falls
     * back to the internal cache directory. Returns null when there is no activity.
     */
    static public String getTempDirectoryPath(Activity context) {
        if (context == null)
            return null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/");
            if (cacheDirectory != null && (cacheDirectory.isDirectory() || cacheDirectory.mkdirs()))
                return cacheDirectory.getAbsolutePath();
        }
        File cacheDirectory = context.getCacheDir();
        cacheDirectory.mkdirs();
        return cacheDirectory.getAbsolutePath();
    }

    /**
     * Invokes the callback once: with a cached file, with an existing target, or when the download
     * ends.
     */
    public static void DownloadFile(final Activity activity, String url, final DownloadFileCallback callback) {
        AQuery aq = new AQuery(activity);
        File rtn = aq.getCachedFile(url);
        if (rtn!= null) {
            callback.Callback(rtn);
            return;
        }
        // A cache file is named by the MD5-based name of the URL plus ".jpg", so the same URL
        // always maps to the same target, and a second request finds it at the exists check.
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String filename = md5.generate(url);
        String filePath = getTempDirectoryPath(activity) + "/" + filename +".jpg";
        File target = new File(filePath);
        if (target.exists()) {
            callback.Callback(target);
            return;
        }
        aq.download(url, target, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File object, AjaxStatus status) {
                // Only HTTP 200 counts as success. On any other status the callback is never
                // called and a toast is shown instead, so a caller that finishes inside the
                // callback stays open.
                if (status.getCode() == 200) {
                    Log.d("ImageManager", "download complete " + url);
                    callback.Callback(object);
                }
                else if (activity != null) {
                    Toast toast = Toast.makeText(activity, "File download failed.  Please try again", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * Receives the local file that DownloadFile resolved for a URL.
     */
    public interface DownloadFileCallback
    {
        void Callback(File data);
    }
}
