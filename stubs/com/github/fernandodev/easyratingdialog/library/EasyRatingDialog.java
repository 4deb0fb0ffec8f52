/*
 * Small working replacement for the EasyRatingDialog library (not served by the registries): it
 * counts the app's starts and, once enough have passed, asks once to rate the app.
 */
package com.github.fernandodev.easyratingdialog.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class EasyRatingDialog {
    static final String PREFS = "easy_rating_dialog";
    static final String LAUNCHES = "launches";
    static final String ANSWERED = "answered";
    static final int LAUNCHES_BEFORE_ASKING = 5;

    private final Context context;
    private final SharedPreferences preferences;

    public EasyRatingDialog(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void onStart() {
        preferences.edit().putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1).apply();
    }

    public void showIfNeeded() {
        if (preferences.getBoolean(ANSWERED, false)
                || preferences.getInt(LAUNCHES, 0) < LAUNCHES_BEFORE_ASKING) {
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    preferences.edit().putInt(LAUNCHES, 0).apply();
                } else {
                    preferences.edit().putBoolean(ANSWERED, true).apply();
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", answer)
                .setNeutralButton("Later", answer)
                .setNegativeButton("No, thanks", answer)
                .show();
    }
}
