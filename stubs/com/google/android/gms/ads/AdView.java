/*
 * Stand-in for Google Play services ads (not served by the registries): a banner view that shows a
 * plain placeholder marked "Ad" and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Loads nothing, unlike AdView, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
