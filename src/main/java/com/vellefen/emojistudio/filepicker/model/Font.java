package com.vellefen.emojistudio.filepicker.model;

import android.graphics.Typeface;

/**
 * CDN asset that can also hold a loaded Typeface, which is never parcelled.
 */
public class Font extends CDNAsset {

    /**
     * Not written by writeToParcel, so it is null after a parcel round trip.
     */
    public Typeface typeface = null;
}
