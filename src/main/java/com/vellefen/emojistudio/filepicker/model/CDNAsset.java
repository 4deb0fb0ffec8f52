/*
 * Model for an asset item shown in gallery view. Its state round-trips through an Android Parcel
 * as six fields in a fixed order: name, path, id, thumb path, count and thumb resource. The Parcel
 * constructor and CREATOR rebuild it by reading those fields back in the order writeToParcel wrote
 * them.
 */
package com.vellefen.emojistudio.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CDNAsset extends Element {

    public CDNAsset() {
        setViewType(ViewType.Gallery);
    }


    public CDNAsset(Parcel in) {
        setViewType(ViewType.Gallery);
        readFromParcel(in);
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

    @Override
    protected void readFromParcel(Parcel in) {
        setName(in.readString());
        setPath(in.readString());
        setId(in.readString());
        setThumbPath(in.readString());
        setCount(in.readInt());
        setThumbResource(in.readInt());
    }


    /**
     * The display string is just the name, so a null name gives null here.
     */
    public String toString() {
        return getName();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CDNAsset createFromParcel(Parcel in) {
            return new CDNAsset(in);
        }

        public CDNAsset[] newArray(int size) {
            return new CDNAsset[size];
        }
    };
}
