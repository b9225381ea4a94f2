/*
 * Checks that the settings screen writes the preference keys the wallpaper reads, and that the
 * wallpaper honours them. setUp takes the default SharedPreferences of the Robolectric
 * application. The first test writes through a SeekBarPref's bound row. The others commit values
 * straight to prefs and then drive a WallpaperHost, so each value is in place before the host is
 * built or touched. doubleTap feeds touches to the engine while the tests move the shadow clock by
 * hand.
 */
package com.beltedex.aquriumhorrorskull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so every test starts with nothing
        // stored and the defaults passed to getInt and getBoolean apply.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void layerPreferenceStoresItsSwitchAndCount() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBarPref fish = (SeekBarPref) settings.findPreference("seekBar2");
        // A null convertView makes the preference build a new row. The CheckBox with id enabled in
        // that row and the seekBar field are what the test then changes.
        View view = fish.getView(null, settings.getListView());
        ((CheckBox) view.findViewById(R.id.enabled)).setChecked(false);
        fish.seekBar.setProgress(3);
        // Both changes are stored at once: the switch under seekBarEnabled plus the index 2, and
        // the count under the preference's own key, seekBar2.
        assertFalse(prefs.getBoolean("seekBarEnabled2", true));
        assertEquals(3, prefs.getInt("seekBar2", 10));
        // shown as stored when bound again
        view = fish.getView(null, settings.getListView());
        assertFalse(((CheckBox) view.findViewById(R.id.enabled)).isChecked());
        assertFalse(fish.seekBar.isEnabled());
        assertEquals(3, fish.seekBar.getProgress());
        // volumeLevel has index 0 and no preference uses the key seekBar0, so the switch stored as
        // seekBarEnabled0 belongs to the volume row, as SoundTest relies on.
        assertEquals(0, ((SeekBarPref) settings.findPreference("volumeLevel")).index);
        assertNull(settings.findPreference("seekBar0"));
    }

    @Test
    public void storedCountAndSwitchDecideHowManySpritesALayerSpawns() throws Exception {
        prefs.edit().putInt("seekBar2", 3).putBoolean("seekBarEnabled1", false).commit();
        WallpaperHost host = new WallpaperHost(480, 800);
        int[] perLayer = new int[4];
        for (Particle sprite : SceneTest.sprites(host)) {
            perLayer[sprite.getLayer()]++;
        }
        // Layer 1 is switched off, so it gets 0; layer 2 gets its stored 3; layers 0 and 3, with
        // nothing stored, get 1 each.
        assertEquals("[1, 0, 3, 1]", java.util.Arrays.toString(perLayer));
    }

    /**
     * Down, up 50 ms later, then down again 100 ms after that, all at one point. The started
     * activity is checked right after the second down, so that touch must complete the double tap.
     */
    void doubleTap(WallpaperHost host) {
        host.touch(MotionEvent.ACTION_DOWN, 20, 20);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        host.touch(MotionEvent.ACTION_UP, 20, 20);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        host.touch(MotionEvent.ACTION_DOWN, 20, 20);
    }

    @Test
    public void doubleTapOpensSettingsUnlessSwitchedOff() throws Exception {
        WallpaperHost host = new WallpaperHost(480, 800);
        doubleTap(host);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is started from the service rather than from an activity, so NEW_TASK has
        // to be set; the mask ignores any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        prefs.edit().putBoolean("double_tap", false).commit();
        // The 1 s gap keeps the earlier down from counting toward this double tap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        doubleTap(host);
        // getNextStartedActivity removes what it returns, so the queue now holds only what the
        // second double tap started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
