/*
 * Drives MainActivity under Robolectric. One test presses each dialog button and checks the
 * started intent, the stored choice and finishing. The other checks that the ad is requested only
 * when a network is up. The static ad reference is reset before each test.
 */
package com.beltedex.aquriumhorrorskull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // The field is static, so without this reset an ad would carry over from one test into the
        // next.
        SceneAssets.interstitialAd = null;
    }

    MainActivity click(int button) {
        // setup runs the activity through create to resume, so the dialog is showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs whatever the click posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachButtonDoesWhatItSays() {
        MainActivity activity = click(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());

        activity = click(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button stores no_thanks as true and also finishes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("no_thanks", false));
        assertTrue(activity.isFinishing());

        activity = click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // The exit button finishes and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adIsLoadedWithTheResourceIdOnlyWhenConnected() {
        // Robolectric's default network counts as connected here, so the ad is requested with the
        // unit id from the resources.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.interstitialAd), SceneAssets.interstitialAd.adUnitId);
        assertNotNull(SceneAssets.interstitialAd.request);

        SceneAssets.interstitialAd = null;
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity leaves the ad reference null.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(SceneAssets.interstitialAd);
    }
}
