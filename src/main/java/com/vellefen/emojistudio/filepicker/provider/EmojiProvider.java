/*
 * Lists emoji as a flat gallery. getChildren stores the callback and starts a background task that
 * reads the asset JSON through AssetManager and expands each item into numbered Emoji elements.
 * The task then hands the list to the callback on the main thread. The item id and filter never
 * change the result, and the view type is always Gallery.
 */
package com.vellefen.emojistudio.filepicker.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.vellefen.emojistudio.AssetManager;
import com.vellefen.emojistudio.R;
import com.vellefen.emojistudio.filepicker.FilePickerCallback;
import com.vellefen.emojistudio.filepicker.model.Emoji;
import com.vellefen.emojistudio.filepicker.model.ProviderElement;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiProvider extends baseProvider {

    /**
     * Shared with the task; a second getChildren call before the first task finishes replaces it,
     * so both results reach the newer callback.
     */
    private FilePickerCallback callback = null;
    public EmojiProvider(Context context) {
        super(context);
    }

    private EmojiProvider(Parcel in) {
        super(null);
    }

    @Override
    public baseElement.ViewType getViewType(String itemId,String filter) {
        return baseElement.ViewType.Gallery;
    }

    @Override
    public void getChildren(String itemId,  String filter, FilePickerCallback callback) {
        Log.d("BackgroundProvider", "getChildren Called");

        this.callback = callback;
        // AsyncTask runs doInBackground off the main thread and onPostExecute on it, so the
        // callback runs on the main thread.
        new getData().execute(itemId,filter);
    }

    @Override
    public ProviderElement getProviderElement() {
        ProviderElement rtn = new ProviderElement();
        rtn.setName("Emoji");
        rtn.setProvider(this);
        rtn.setThumbResource(R.drawable.icon_home_backgrounds);
        return rtn;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public EmojiProvider createFromParcel(Parcel in) {
            return new EmojiProvider(in);
        }

        public EmojiProvider[] newArray(int size) {
            return new EmojiProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }


    private class getData extends AsyncTask<String,Void,List<baseElement>>{

        @Override
        protected void onPostExecute(List<baseElement> baseElements) {
            callback.Callback(baseElements);
        }

        @Override
        protected List<baseElement> doInBackground(String... strings) {
            // The item id is ignored; every call returns the full emoji list.
            return getEmojis();
        }
    }


    /**
     * Reads Emoji.Path and Emoji.items from the JSON plus the top-level CDNPath. Any missing key
     * or parse error is swallowed, and the elements added so far are returned, possibly none.
     */
    private ArrayList<baseElement> getEmojis() {
        ArrayList<baseElement> rtn = new ArrayList<baseElement>();

        JSONObject json = AssetManager.LoadAssets(getContext());
        try {


            JSONObject emoji = json.getJSONObject("Emoji");
            String basePath = json.getString("CDNPath") + emoji.getString("Path");
            JSONArray emojiItems = emoji.getJSONArray("items");

            for (int i = 0; i < emojiItems.length(); i++) {
                JSONObject c = emojiItems.getJSONObject(i);
                // Numbering starts at 1 and includes ItemCount. An item named Smile with ItemCount
                // 3 gives ids Smile1, Smile2 and Smile3, with paths basePath + emoji1.svg through
                // emoji3.svg; a count of 0 adds nothing.
                for(int j=1;j<=c.getInt("ItemCount");j++){
                    Emoji element=new Emoji();
                    element.setName(c.getString("Name")+j);
                    element.setThumbPath(basePath + "emoji"+j+".svg");
                    element.setId(c.getString("Name")+j);
                    element.setPath(basePath + "emoji"+j+".svg");
                    rtn.add(element);
                }
            }

        } catch (Exception ex) {

        }
        return rtn;
    }
}
