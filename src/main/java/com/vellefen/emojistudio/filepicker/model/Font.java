/*
 * Asset that also holds a loaded Typeface, parcelled through its CDNAsset fields.
 */
package com.vellefen.emojistudio.filepicker.model;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

public class Font extends CDNAsset {

    /**
     * Not written to the parcel, so a Font rebuilt by CREATOR has a null typeface.
     */
    public Typeface typeface = null;

    public Font() {
    }

    public Font(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a Font, not the CDNAsset that the inherited Creator would make.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Font createFromParcel(Parcel in) {
            return new Font(in);
        }

        public Font[] newArray(int size) {
            return new Font[size];
        }
    };
}
