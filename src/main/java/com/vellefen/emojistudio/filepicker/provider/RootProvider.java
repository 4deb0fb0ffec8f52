/*
 * Top-level provider whose children are the entry points of other providers. Its task returns a
 * one-item list holding FileProvider's ProviderElement, shown as a list. It returns null from
 * getProviderElement, so it offers no entry of its own.
 */
package com.vellefen.emojistudio.filepicker.provider;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellefen.emojistudio.filepicker.FilePickerCallback;
import com.vellefen.emojistudio.filepicker.model.ProviderElement;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.util.ArrayList;
import java.util.List;

public class RootProvider extends baseProvider {

    private FilePickerCallback callback = null;
    public RootProvider(Context context) {
        super(context);
    }
    private RootProvider(Parcel in) {
        super(null);
    }
    public baseElement.ViewType getViewType(String itemId,String filter) {
        return baseElement.ViewType.List;
    }
    @Override
    public void getChildren(String itemId,  String filter,FilePickerCallback callback) {
        this.callback = callback;
        // The callback field is read later in onPostExecute, on the main thread.
        new getData().execute(itemId,filter);
    }
    @Override
    public ProviderElement getProviderElement() {
        return null;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public RootProvider createFromParcel(Parcel in) {
            return new RootProvider(in);
        }
        public RootProvider[] newArray(int size) {
            return new RootProvider[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
    private class getData extends AsyncTask<String,Void,List<baseElement>> {
        @Override
        protected void onPostExecute(List<baseElement> baseElements) {
            callback.Callback(baseElements);
        }
        @Override
        protected List<baseElement> doInBackground(String... strings) {
            ArrayList<baseElement> rtn = new ArrayList<baseElement>();
            ((Activity)getContext()).getIntent().getExtras();
            // Only the Photos entry is listed; another provider appears here only if its
            // ProviderElement is added to this list.
            rtn.add(new FileProvider(getContext()).getProviderElement());
            return rtn;
        }
    }
}
