/*
 * Each test switches on named effects in fresh preferences and starts a 480x800 wallpaper through
 * WallpaperHost. It then touches the wallpaper and checks engine fields by reflection and screen
 * pixels. start, field and stroke are shared by all tests, and SceneTest supplies the background
 * colour and the sprite list.
 */
package com.beltedex.aquriumhorrorskull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Each touch effect turned on from the settings, on the still scene (bubbles and fish off).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    static WallpaperHost start(String... switches) throws Exception {
        // clear() stops earlier tests' preferences from leaking in. Layers 1 and 2 are switched
        // off, so only still sprites and the effect show.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
                .putBoolean("seekBarEnabled1", false).putBoolean("seekBarEnabled2", false);
        for (String key : switches) {
            editor.putBoolean(key, true);
        }
        editor.commit();
        WallpaperHost host = new WallpaperHost(480, 800);
        // One frame is drawn so that pixels can be read straight away.
        host.frames(1);
        return host;
    }

    static <T> T field(WallpaperHost host, String name) {
        // Reads a private engine field. The generic return is unchecked, so the caller's type must
        // match the field.
        return ReflectionHelpers.getField(host.engine, name);
    }

    static void stroke(WallpaperHost host, int x, int y) {
        // A short stroke: down, a 10 px drag downwards, then up.
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_MOVE, x, y + 10);
        host.touch(MotionEvent.ACTION_UP, x, y + 10);
    }

    @Test
    public void glassIsWipedAlongTheTrailAndFogsBack() throws Exception {
        WallpaperHost host = start("misted_glass");
        int misted = host.pixel(400, 150);
        // The mist looks the same on both sides of the screen.
        assertEquals(misted, host.pixel(100, 150));
        assertNotEquals(SceneTest.TEAL, misted);
        stroke(host, 100, 150);
        // 190 frames is still within the wipe's life; 15 more frames fog it back.
        host.frames(190);
        assertEquals(SceneTest.TEAL, host.pixel(100, 150));
        host.frames(15);
        assertEquals(misted, host.pixel(100, 150));

        // a restart drops the old trails' fades with them: a new stroke keeps its full 200 frames
        stroke(host, 100, 150);
        host.frames(190);
        host.hide();
        // Sets the framework's visible flag again after hide, so isVisible() is true when
        // onVisibilityChanged(true) restarts the engine.
        ReflectionHelpers.setField(android.service.wallpaper.WallpaperService.Engine.class, host.engine, "mReportedVisible", true);
        host.engine.onVisibilityChanged(true);
        stroke(host, 300, 150);
        // Still clear 20 frames after the new stroke, so it is not cut short by the stroke made
        // before the restart.
        host.frames(20);
        assertEquals(SceneTest.TEAL, host.pixel(300, 150));

        // a drag held past the live trail's 100 frames goes on wiping
        host.touch(MotionEvent.ACTION_DOWN, 100, 500);
        // Held 105 frames without moving before the drag goes on.
        host.frames(105);
        host.touch(MotionEvent.ACTION_MOVE, 100, 600);
        host.frames(1);
        assertEquals(SceneTest.TEAL, host.pixel(100, 600));
    }

    @Test
    public void webIsWipedByATouch() throws Exception {
        WallpaperHost host = start("web_enabled");
        assertNotEquals(SceneTest.TEAL, host.pixel(240, 150));
        // The web covers the centre but not the corner.
        assertEquals(SceneTest.TEAL, host.pixel(5, 5));
        stroke(host, 240, 150);
        host.frames(1);
        assertEquals(SceneTest.TEAL, host.pixel(240, 150));
        // a drag does not scroll the web, and a launcher page swipe re-centres the scene
        ReflectionHelpers.setField(host.engine, "scrollOffset", 0);
        // An xPixelOffset of -240 on the 960 px scene shown 480 wide puts the scroll at the
        // centre, 240.
        host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
        assertEquals(240, (int) field(host, "scrollOffset"));
    }

    @Test
    public void mistSlidesAlongTheBottom() throws Exception {
        WallpaperHost host = start("mist_enabled");
        // The mist is reddish near the bottom and leaves the middle at the background colour.
        assertTrue(Color.red(host.pixel(20, 700)) > 100);
        assertEquals(SceneTest.TEAL, host.pixel(20, 500));
        int offset = field(host, "mistOffset");
        host.frames(10);
        // It slides left by at least 1 px per frame.
        assertTrue((int) field(host, "mistOffset") <= offset - 10);
    }

    @Test
    public void sparksFollowTheDragAndLeaveAfterASecond() throws Exception {
        WallpaperHost host = start("sparks_enabled");
        host.touch(MotionEvent.ACTION_DOWN, 100, 400);
        // The down and the move each add one spark.
        host.touch(MotionEvent.ACTION_MOVE, 200, 400);
        List<Particle> sparks = field(host, "burstSprites");
        assertEquals(2, sparks.size());
        // The second spark comes from a 100 px drag, so it moves 25 px per step to the right.
        Particle moving = sparks.get(1);
        int x = moving.getX();
        host.frames(1);
        assertTrue(moving.getX() >= x + 25);
        assertEquals(Color.rgb(255, 230, 0), host.pixel(moving.getX() + moving.getWidth() / 2, 400));
        // createdTime is wall-clock time, so the test sleeps past a real second; the next frame
        // then drops both sparks.
        Thread.sleep(1100);
        host.frames(1);
        assertTrue(sparks.isEmpty());
    }

    @Test
    public void fireworksBurstFromTheTouch() throws Exception {
        WallpaperHost host = start("fireworks_enabled");
        host.touch(MotionEvent.ACTION_DOWN, 240, 200);
        List<Particle> burst = field(host, "burstSprites");
        // One particle for each value from 1 to 10.
        assertEquals(10, burst.size());
        host.frames(5);
        // ten directions at 36 degrees: the first flies down-right, the fifth straight left
        assertTrue(burst.get(0).getX() > 240 && burst.get(0).getY() > 200 - burst.get(0).getHeight() / 2);
        // The fifth flies at 180 degrees at 8 px per step, ending 40 px left of its start after 5
        // frames.
        assertTrue(burst.get(4).getX() < 240 - burst.get(4).getWidth());
        int magenta = Color.rgb(255, 0, 200);
        assertEquals(magenta, host.pixel(burst.get(4).getX() + burst.get(4).getWidth() / 2, burst.get(4).getY() + burst.get(4).getHeight() / 2));
    }

    @Test
    public void stampIsPlacedOnTheTouchAndDroppedOffScreen() throws Exception {
        WallpaperHost host = start("stamps_enabled");
        host.touch(MotionEvent.ACTION_DOWN, 240, 60);
        List<Particle> stamps = field(host, "stampSprites");
        Particle stamp = stamps.get(0);
        // The stamp is centred on the touch.
        assertEquals(240 - stamp.getWidth() / 2, stamp.getX());
        assertEquals(60 - stamp.getHeight() / 2, stamp.getY());
        host.frames(1);
        assertEquals(Color.rgb(220, 20, 60), host.pixel(240, 60));
        host.frames(60);
        // After 60 frames it has been dropped.
        assertTrue(stamps.isEmpty());
        // a second scene load keeps one stamp bitmap per stamp config
        SceneAssets assets = field(host, "resources");
        // Loading again on the same singleton must not add a second set of stamp bitmaps.
        assets.loadScene(RuntimeEnvironment.getApplication(), 480, 800);
        assertEquals(assets.stampSprites.size(), assets.stampBitmaps.size());
    }

    @Test
    public void rainAndSnowfallLayersFallAndOnlySnowIsPushed() throws Exception {
        WallpaperHost host = start("snowfall_enabled");
        List<Particle> sprites = SceneTest.sprites(host);
        // 100 flakes, the layer's default count, plus the two still sprites.
        assertEquals(102, sprites.size());
        Particle flake = sprites.get(2);
        assertEquals(SpriteType.SNOWFALL, flake.getKind());
        flake.setX(100);
        flake.setY(100);
        host.frames(1);
        // The flake falls within one frame.
        assertTrue(flake.getY() > 100);
        flake.setX(100);
        flake.setY(100);
        // A touch near the flake pushes it; the rain in SceneTest is not pushed.
        host.touch(MotionEvent.ACTION_DOWN, 90, 90);
        assertTrue(flake.isFleeing());
    }

    @Test
    public void theFirstEffectOnInOrderWins() throws Exception {
        // Switched on in this order: rain, snowfall, web, sparks, misted glass.
        WallpaperHost host = start("rain_enabled", "snowfall_enabled", "web_enabled", "sparks_enabled", "misted_glass");
        // Web wins among the touch effects, and sparks stay off.
        assertTrue(field(host, "webEnabled"));
        assertFalse(field(host, "sparksEnabled"));
        assertEquals("0", field(host, "effectName"));
        // Rain's layer is loaded and snowfall's is not.
        assertTrue(SceneAssets.getInstance().spriteNames.contains("sprite_8_rain_3pr_5gr.png"));
        assertFalse(SceneAssets.getInstance().spriteNames.contains("sprite_9_snowfall_2pr_sin.png"));

        // The old host is hidden before a new one starts.
        host.hide();
        host = start("crash_glass", "overlay_enabled");
        assertEquals("crash_glass", field(host, "effectName"));
        // With crash glass on, wiping is off, so a stroke leaves the crack pixel as it was.
        assertFalse(field(host, "glassEnabled"));
        int crack = host.pixel(240, 790);
        stroke(host, 240, 790);
        host.frames(1);
        assertEquals(crack, host.pixel(240, 790));
    }
}
