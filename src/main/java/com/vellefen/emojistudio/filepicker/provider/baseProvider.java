/*
 * Abstract contract for a picker provider: getViewType says how the children of a path are shown,
 * getChildren delivers them to a callback, and getProviderElement gives the entry that opens the
 * provider.
 */
package com.vellefen.emojistudio.filepicker.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.vellefen.emojistudio.filepicker.FilePickerCallback;
import com.vellefen.emojistudio.filepicker.model.ProviderElement;
import com.vellefen.emojistudio.filepicker.model.baseElement;

/**
 * baseProvider Class
 *
 * This abstract class is at the root of each image provider
 */
public abstract class baseProvider implements Parcelable {


    baseProvider(Context context) {

    }

    public abstract baseElement.ViewType getViewType(String path, String filter);


    public abstract void getChildren(String path, String filter, FilePickerCallback callback);

    public abstract ProviderElement getProviderElement();

    void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    private Context context;

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Returns what setContext last stored, or null before any call, since the constructor does not
     * keep its argument.
     */
    Context getContext()
    {
        return context;

    }

}
