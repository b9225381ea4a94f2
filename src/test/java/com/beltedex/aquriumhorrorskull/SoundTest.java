/*
 * Drives touches through WallpaperHost and reads the MediaPlayer that SceneAssets holds in its
 * player field, with Robolectric's ShadowMediaPlayer doing the playback. The sound starts on
 * another thread, so the touch helper polls until that field changes and the new player has a
 * completion listener. The tests then compare players by identity to tell a new sound from no
 * sound.
 */
package com.beltedex.aquriumhorrorskull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A touch in the middle third of the 480x800 screen plays a scene sound at the stored volume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    final SceneAssets scene = SceneAssets.getInstance();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Touches and waits for the player that SoundPlayer starts in the background, if any. */
    MediaPlayer touch(WallpaperHost host, int x, int y) throws InterruptedException {
        MediaPlayer before = scene.player;
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_UP, x, y);
        // This is up to 100 waits of 20 ms, about 2 s. The loop stops early once player is a new
        // object with its completion listener set. If nothing plays, it runs out and returns the
        // old player.
        for (int i = 0; i < 100 && (scene.player == before || shadowOf(scene.player).getOnCompletionListener() == null); i++) {
            Thread.sleep(20);
        }
        return scene.player;
    }

    @Test
    public void middleTouchPlaysASoundAtTheStoredVolume() throws Exception {
        prefs.edit().putInt("volumeLevel", 30).commit();
        WallpaperHost host = new WallpaperHost(480, 800);
        MediaPlayer player = touch(host, 200, 400);
        assertEquals(true, player.isPlaying());
        // A stored volume of 30 reaches the player as 30 / 100 = 0.3.
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.001f);
        host.hide();
        // Hiding the wallpaper must also clear the soundPlaying flag.
        assertEquals(false, SceneAssets.soundPlaying);
    }

    @Test
    public void edgeTouchOrTheSwitchOffPlaysNothing() throws Exception {
        WallpaperHost host = new WallpaperHost(480, 800);
        MediaPlayer idle = scene.player;
        // x = 20 is left of 480 / 3 = 160, so the touch falls outside the middle third and the
        // same idle player comes back.
        assertSame(idle, touch(host, 20, 400));
        prefs.edit().putBoolean("seekBarEnabled0", false).commit();
        assertSame(idle, touch(host, 200, 400));
    }

    @Test
    public void oneSoundAtATimeUntilItCompletes() throws Exception {
        WallpaperHost host = new WallpaperHost(480, 800);
        MediaPlayer first = touch(host, 200, 400);
        // A touch while the first sound plays returns the same player. Only running its completion
        // listener lets a new player start.
        assertSame(first, touch(host, 220, 420));
        shadowOf(first).invokeCompletionListener();
        MediaPlayer second = touch(host, 220, 420);
        assertEquals(true, second != first && second.isPlaying());
    }
}
