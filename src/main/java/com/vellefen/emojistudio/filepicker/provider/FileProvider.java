/*
 * Lets the user browse device images through the MediaStore in two levels. With a null item id,
 * getChildren returns one Folder per image bucket, sorted by name, and getViewType reports a list.
 * With a bucket id, it returns that bucket's images as Element objects and a gallery view. Both
 * queries run in an AsyncTask whose result goes to the stored callback.
 */
package com.vellefen.emojistudio.filepicker.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.FilePickerCallback;
import com.vellefen.emojistudio.filepicker.model.Element;
import com.vellefen.emojistudio.filepicker.model.Folder;
import com.vellefen.emojistudio.filepicker.model.ProviderElement;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * FileProvider Class
 *
 * This Class supports selecting photos from the local phone
 */
public class FileProvider extends baseProvider {

    private FilePickerCallback callback = null;

    public FileProvider(Context context) {
        super(context);
    }

    private FileProvider(Parcel in) {
        super(null);
    }

    /**
     * Must agree with doInBackground, which uses the same null test to choose between getRoot and
     * getFolder.
     */
    @Override
    public baseElement.ViewType getViewType(String itemId, String filter) {
        if (itemId == null)
            return baseElement.ViewType.List;
        else
            return baseElement.ViewType.Gallery;
    }

    @Override
    public void getChildren(String itemId, String filter, FilePickerCallback callback) {
        // Held in a field because the task reads it in onPostExecute; a newer call replaces it for
        // any task still running.
        this.callback = callback;
        new getData().execute(itemId, filter);
    }

    @Override
    public ProviderElement getProviderElement() {
        ProviderElement rtn = new ProviderElement();
        rtn.setName("Photos");
        rtn.setProvider(this);
        rtn.setThumbResource(R.drawable.photos_icon);
        return rtn;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FileProvider createFromParcel(Parcel in) {
            return new FileProvider(in);
        }

        public FileProvider[] newArray(int size) {
            return new FileProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    private class getData extends AsyncTask<String, Void, List<baseElement>> {

        @Override
        protected List<baseElement> doInBackground(String... strings) {
            if (strings[0] == null)
                return getRoot();
            else
                return getFolder(strings[0]);
        }

        @Override
        protected void onPostExecute(List<baseElement> baseElements) {
            callback.Callback(baseElements);
        }
    }

    private List<baseElement> getRoot() {
        List<baseElement> elements = new ArrayList<baseElement>();
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String[] projection = {MediaStore.Images.Media._ID,MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
            // No selection or sort order, so every image row comes back and rows of one bucket may
            // be scattered.
            Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);


            // Kept parallel to elements: index k holds the bucket id of the Folder at elements
            // index k, which lets a repeat row find its Folder by indexOf. The sort below breaks
            // this pairing, so it must stay after the loop.
            ArrayList<String> bucketIdentifiers= new ArrayList<String>();

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    Folder item = new Folder();
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    item.setId(cursor.getString(columnIndex));

                    // The first row of a bucket sets the name, uses that image's file path as the
                    // thumbnail and starts the count at 1; later rows only increment it. Rows for
                    // buckets A, B, A give Folder A with count 2 and Folder B with count 1.
                    if(!bucketIdentifiers.contains(item.getId()))
                    {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        item.setName(cursor.getString(columnIndex));

                        String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        item.setThumbPath(thumbPath);
                        item.setCount(1);
                        elements.add(item);

                        bucketIdentifiers.add(item.getId());
                    }
                    else
                    {
                        Folder f=(Folder)elements.get(bucketIdentifiers.indexOf(item.getId()));
                        f.incrementCount();
                    }
                }
                cursor.close();
            }

            Comparator<baseElement> comparator = new Comparator<baseElement>() {
                public int compare(baseElement c1, baseElement c2) {
                    int rtn = 0;
                    try {
                        // A null name throws here, and the pair is treated as equal instead of
                        // ending the sort.
                        rtn = c1.getName().compareTo(c2.getName());
                    } catch (Exception ignored) {
                    }
                    return rtn;
                }
            };

            Collections.sort(elements, comparator);



        } catch (Exception ignored) {

        }
        return elements;
    }


    /**
     * Lists one bucket's images, with the id bound as a selection argument. Each Element takes the
     * file path from column 0 as both path and thumbnail, and the image _ID from column 3 as its
     * id.
     */
    private List<baseElement> getFolder(String id) {
        List<baseElement> rtn = new ArrayList<baseElement>();
        Cursor c = null;
        try {
            Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media._ID
            };
            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            String[] selectionArgs = new String[]{id};

            if (u != null) {
                c = getContext().getContentResolver().query(u, projection, selection, selectionArgs, null);
            }

            if (c != null && c.moveToFirst()) {
                do {
                    Element item = new Element();
                    item.setThumbPath(c.getString(0));
                    item.setPath(c.getString(0));
                    item.setId(c.getString(3));
                    rtn.add(item);
                } while (c.moveToNext());
            }
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }

            // Reverses the order the query returned; on any exception the list built so far is
            // returned unreversed.
            Collections.reverse(rtn);
        } catch (Exception ignored) {

        }
        return rtn;
    }
}
