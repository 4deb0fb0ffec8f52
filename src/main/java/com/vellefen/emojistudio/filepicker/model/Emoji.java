/*
 * Gallery item for one emoji that adds an element type string to the fields it inherits, and
 * parcels all seven values in one fixed order. EmojiProvider builds these from the asset list, and
 * CREATOR restores them as Emoji rather than plain Element.
 */
package com.vellefen.emojistudio.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Emoji extends Element {

    private String elementType;

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }
    public Emoji() {
        setViewType(ViewType.Gallery);
    }


    public Emoji(Parcel in) {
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
        // The element type goes after the six shared fields, so readFromParcel reads it last;
        // moving it would shift every value on the way back.
        parcel.writeString(getElementType());

    }

    @Override
    protected void readFromParcel(Parcel in) {
        setName(in.readString());
        setPath(in.readString());
        setId(in.readString());
        setThumbPath(in.readString());
        setCount(in.readInt());
        setThumbResource(in.readInt());
        setElementType(in.readString());
    }

    /**
     * Shows only the name; the element type is not part of it.
     */
    public String toString() {
        return getName();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Emoji createFromParcel(Parcel in) {
            return new Emoji(in);
        }

        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };
}
