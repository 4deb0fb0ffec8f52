/*
 * Entry that stands for a whole provider in a list, pairing the usual name, thumbnail and count
 * fields with the baseProvider that supplies its children. Providers build one in
 * getProviderElement and set themselves on it.
 */
package com.vellefen.emojistudio.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellefen.emojistudio.filepicker.provider.baseProvider;

public class ProviderElement extends baseElement {

    public ProviderElement() {
    }

    private ProviderElement(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Not included in writeToParcel, so an instance rebuilt through CREATOR has a null provider.
     */
    private baseProvider provider;

    public baseProvider getProvider() {
        return provider;
    }

    public void setProvider(baseProvider provider) {
        this.provider = provider;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getName());
        parcel.writeString(getPath());
        parcel.writeString(getId());
        parcel.writeString(getThumbPath());
        parcel.writeInt(getCount());
        parcel.writeInt(getThumbResource());

    }

    /**
     * Private; reads the six fields in the order writeToParcel writes them.
     */
    private void readFromParcel(Parcel in) {
        setName(in.readString());
        setPath(in.readString());
        setId(in.readString());
        setThumbPath(in.readString());
        setCount(in.readInt());
        setThumbResource(in.readInt());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ProviderElement createFromParcel(Parcel in) {
            return new ProviderElement(in);
        }

        public ProviderElement[] newArray(int size) {
            return new ProviderElement[size];
        }
    };
}
