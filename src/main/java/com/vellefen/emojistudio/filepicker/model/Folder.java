/*
 * Folder entry that carries a name, path, id, thumbnail and item count through a Parcel, in the
 * same six-field order as the other models; unlike Element it sets no view type.
 */
package com.vellefen.emojistudio.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Folder Object
 *
 * This class represents a folder
 */
public class Folder extends baseElement {

    private Folder(Parcel in) {
        readFromParcel(in);
    }

    public Folder() {
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getName());
        parcel.writeString(getPath());
        parcel.writeString(getId());
        parcel.writeString(getThumbPath());
        parcel.writeInt(getCount());
        parcel.writeInt(getThumbResource());
    }

    /**
     * Reads fields back in writeToParcel's order; the Parcel constructor relies on it to rebuild a
     * Folder for CREATOR.
     */
    void readFromParcel(Parcel in) {
        setName(in.readString());
        setPath(in.readString());
        setId(in.readString());
        setThumbPath(in.readString());
        setCount(in.readInt());
        setThumbResource(in.readInt());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
