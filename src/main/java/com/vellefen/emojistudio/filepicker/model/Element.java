/*
 * Generic pickable item, shown in gallery view, that parcels the shared baseElement fields;
 * FileProvider uses it for each image inside a folder.
 */
package com.vellefen.emojistudio.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Element extends baseElement {

    public Element() {
        setViewType(ViewType.Gallery);
    }

    /**
     * Private, so only CREATOR builds an Element from a Parcel.
     */
    private Element(Parcel in) {
        setViewType(ViewType.Gallery);
        readFromParcel(in);
    }

    /**
     * Writes four strings then two ints; readFromParcel must read in exactly this order, since a
     * Parcel holds no field names.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getName());
        parcel.writeString(getPath());
        parcel.writeString(getId());
        parcel.writeString(getThumbPath());
        parcel.writeInt(getCount());
        parcel.writeInt(getThumbResource());
    }

    protected void readFromParcel(Parcel in) {
        setName(in.readString());
        setPath(in.readString());
        setId(in.readString());
        setThumbPath(in.readString());
        setCount(in.readInt());
        setThumbResource(in.readInt());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Element createFromParcel(Parcel in) {
            return new Element(in);
        }

        public Element[] newArray(int size) {
            return new Element[size];
        }
    };
}
