package com.vellefen.emojistudio;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

/**
 * Holds one shared Google Analytics tracker and a fire-and-forget HTTP event logger.
 */
public class Analytics {
    private static final Analytics ourInstance = new Analytics();
    /**
     * @return The Singleton Instance.
     */
    public static Analytics getInstance() {
        return ourInstance;
    }

    private Tracker tracker = null;

    private Analytics() {
    }



    /**
     * Gets the tracker for the app
     * @param context Context from which to get the application context
     * @return The tracker for the application
     */
    synchronized Tracker getTracker(Context context){
        // The tracker is built lazily on first call and reused; the method is synchronized so two
        // callers cannot each create one.
        if(tracker==null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    /**
     * Sends a view through analytics
     * @param context Context from which to get the tracker
     * @param name Name of the page view
     */
    public void sendView(Context context, String name){
        // Goes through getTracker so the first view also builds and configures the tracker.
        Tracker t = getTracker(context);

        t.setScreenName(name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends a GET to the log endpoint with the event name appended as a path segment; the callback
     * ignores the response, and any exception is reported to Crashlytics rather than thrown.
     */
    public static void LogEvent(String event,Context context){
        try {
            AQuery aq = new AQuery(context);
            String url = "http://api.analytics-host.example/log/" + event;
            AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String s, JSONObject j, AjaxStatus a) {

                }
            };
            aq.ajax(url, JSONObject.class, callback);
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }


}
