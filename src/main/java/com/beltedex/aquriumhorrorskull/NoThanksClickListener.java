/*
 * Dialog button handler that stores "no_thanks" as true in the default shared preferences, then
 * finishes the MainActivity.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class NoThanksClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;


    NoThanksClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        editor.putBoolean("no_thanks", true);
        // commit writes synchronously, so the flag is saved before finish runs.
        editor.commit();
        this.activity.finish();
    }
}
