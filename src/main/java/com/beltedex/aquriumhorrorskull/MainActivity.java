/*
 * On launch, starts loading an interstitial ad if a network is up, then shows a dialog whose three
 * buttons set the wallpaper, decline it or exit.
 */
package com.beltedex.aquriumhorrorskull;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * The launcher: loads the interstitial ad when online and offers to set the live wallpaper.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no network the ad is skipped entirely; SceneAssets.interstitialAd then stays as it
        // was.
        if (SceneAssets.isNetworkConnected(this)) {
            SceneAssets.loadInterstitialAd(this);
        }
        // Not cancelable, so Back or a tap outside does not dismiss it; only one of the buttons
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.set_wallpaper_message)
                .setPositiveButton(R.string.set_wallpaper, new SetWallpaperClickListener(this))
                .setNeutralButton(R.string.no_thanks, new NoThanksClickListener(this))
                .setNegativeButton(R.string.exit, new ExitClickListener(this))
                .setCancelable(false)
                .show();
    }
}
