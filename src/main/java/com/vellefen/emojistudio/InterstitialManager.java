/*
 * Keeps one process-wide interstitial ad: loadInterstitial builds and starts loading a new ad,
 * replacing the previous one, and showInterstitial displays it only once it has finished loading.
 * After a shown ad is closed the listener loads the next one through a weakly held application
 * context, so an ad is ready again without the caller asking.
 */
package com.vellefen.emojistudio;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class InterstitialManager {
    private static final InterstitialManager ourInstance = new InterstitialManager();

    /**
     * @return The Singleton Instance.
     */
    public static InterstitialManager getInstance() {
        return ourInstance;
    }

    private InterstitialManager() {
    }

    private InterstitialAd interstitial;
    /**
     * Held weakly and as the application context so this process-long singleton does not keep an
     * activity alive.
     */
    private WeakReference<Context> appContext;

    public void loadInterstitial(final Context context) {
        try {
            //Load ad from server
            appContext= new WeakReference<Context>(context.getApplicationContext());
            // The ad itself is built with the caller's context, while reloads after a close use
            // the stored application context.
            interstitial = new InterstitialAd(context);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    Log.d("AdsInterstitial", "Ad closed");
                    loadInterstitial(appContext.get());
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // A failed load is only logged; nothing retries until loadInterstitial is
                    // called again, such as on the editor's next resume.
                    Log.d("AdsInterstitial", "Ad failed to load " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    Log.d("AdsInterstitial", "Ad left app");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    Log.d("AdsInterstitial", "Ad opened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    Log.d("AdsInterstitial", "Ad loaded");
                }
            });


            // Create an ad request.
            interstitial.setAdUnitId("/00000000/ad_unit_id_placeholder");
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            if (interstitial != null && adRequest != null) {
                interstitial.loadAd(adRequest);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showInterstitial(Context context) {
        try {
            // Does nothing while no ad exists or it is still loading; exceptions from showing are
            // printed and logged rather than thrown.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
}
