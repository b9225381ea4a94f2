/*
 * Tests the scene's layout, motion, scrolling and touch pushes through WallpaperHost, and the
 * parser and loader of the SceneAssets singleton directly. Each test chooses layers and counts
 * through preferences, and reads sprites and engine fields by reflection. Pixels are compared with
 * the known colours of the test assets.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene as LiveWallpaperService's engine draws it on a 480x800 portrait screen: the 120x100
 * background fills the height, so the scene is 960 wide and starts scrolled by 240.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
    /**
     * Background colour of the portrait scene.
     */
    static final int TEAL = Color.rgb(0, 90, 110);
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static List<Particle> sprites(WallpaperHost host) {
        return ReflectionHelpers.getField(host.engine, "sprites");
    }

    static boolean isSkull(int color) {
        // Matches skull pixels: a bright red channel equal to blue.
        return Color.red(color) >= 200 && Color.red(color) == Color.blue(color);
    }

    /** Only the single skull and the sand strip: the bubble and fish layers are switched off. */
    WallpaperHost stillScene() throws Exception {
        // Layer 1 (bubbles) and layer 2 (fish) are switched off.
        prefs.edit().putBoolean("seekBarEnabled1", false).putBoolean("seekBarEnabled2", false).commit();
        WallpaperHost host = new WallpaperHost(480, 800);
        host.frames(2);
        return host;
    }

    @Test
    public void drawsBackgroundAndSprites() throws Exception {
        WallpaperHost host = stillScene();
        assertEquals(TEAL, host.pixel(20, 20));
        // The sand strip's colour on the bottom rows.
        assertEquals(Color.rgb(200, 170, 90), host.pixel(240, 795));
        // the skull: scene x 380..580 at 25 % of the height, shown from x 140
        assertTrue(isSkull(host.pixel(240, 470)));
    }

    @Test
    public void flocksMoveFromFrameToFrame() throws Exception {
        WallpaperHost host = new WallpaperHost(480, 800);
        List<Particle> sprites = sprites(host);
        assertEquals("one skull, ten bubbles, ten fish, the sand", 22, sprites.size());
        Particle bubble = sprites.get(1);
        int y = bubble.getY();
        host.frames(3);
        // Bubbles rise, so y shrinks.
        assertTrue(bubble.getY() < y);
    }

    @Test
    public void dragScrollsTheSceneWithinItsEdges() throws Exception {
        WallpaperHost host = stillScene();
        // Screen x 100 is scene x 340, left of the skull.
        assertEquals(TEAL, host.pixel(100, 470));
        host.touch(MotionEvent.ACTION_DOWN, 300, 300);
        // A 100 px drag to the left scrolls to 340, so screen x 100 shows scene x 440, inside the
        // skull.
        host.touch(MotionEvent.ACTION_MOVE, 200, 300);
        host.frames(1);
        assertTrue(isSkull(host.pixel(100, 470)));
        host.touch(MotionEvent.ACTION_MOVE, 2000, 300);
        // The scroll is clamped to 0 on the left and to 480 (960 - 480) on the right.
        assertEquals(0, (int) ReflectionHelpers.getField(host.engine, "scrollOffset"));
        host.touch(MotionEvent.ACTION_MOVE, -2000, 300);
        assertEquals(480, (int) ReflectionHelpers.getField(host.engine, "scrollOffset"));
        // launcher page swipes leave the scene where the drag put it
        host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
        assertEquals(480, (int) ReflectionHelpers.getField(host.engine, "scrollOffset"));
    }

    @Test
    public void touchPushesNearSpritesAwayButNotRain() throws Exception {
        // No bubbles, one fish, and the rain layer switched on.
        prefs.edit().putBoolean("rain_enabled", true).putInt("seekBar1", 0).putInt("seekBar2", 1).commit();
        WallpaperHost host = new WallpaperHost(480, 800);
        Particle fish = sprites(host).get(1);
        Particle rain = sprites(host).get(3);
        assertEquals(SpriteType.FISH, fish.getKind());
        assertEquals(SpriteType.RAIN, rain.getKind());
        // fish centre 40 px right of the touch at screen (100, 300), scene x 340
        fish.setX(340 + 40 - fish.getWidth() / 2);
        fish.setY(300 - fish.getHeight() / 2);
        // The rain sits 20 px left of the touch, nearer than the fish, and is still not pushed.
        rain.setX(340 - 20);
        rain.setY(300);
        host.touch(MotionEvent.ACTION_DOWN, 100, 300);
        assertTrue(fish.isFleeing());
        // A fish to the right of the touch flees to the right.
        assertEquals(1, fish.getDirectionX());
        assertFalse(rain.isFleeing());
        int x = fish.getX();
        host.frames(3);
        // It moves further than 3 frames at its plain 2 px speed would carry it.
        assertTrue(fish.getX() - x > 3 * 2);
        host.frames(20);
        // After 20 more frames the boost has run out.
        assertFalse(fish.isFleeing());
    }

    @Test
    public void groupFishWaitAfterAPassUntilTheLayerLetsThemGo() throws Exception {
        // Bubbles off and a single fish.
        prefs.edit().putBoolean("seekBarEnabled1", false).putInt("seekBar2", 1).commit();
        WallpaperHost host = new WallpaperHost(480, 800);
        Particle fish = sprites(host).get(1);
        fish.setDirectionX(1);
        // At the right edge and heading right, so its next step leaves the 960 px area and ends a
        // pass.
        fish.setX(960);
        host.frames(2);
        // It has wrapped to -width and is now resting.
        assertTrue(fish.isWaiting());
        int x = fish.getX();
        host.frames(50);
        assertEquals(x, fish.getX());
        // Once the rest is over and its layer lets it go, it moves again.
        host.frames(150);
        assertFalse(fish.isWaiting());
        assertNotEquals(x, fish.getX());
    }

    @Test
    public void landscapeLoadsTheLandscapeBackground() throws Exception {
        WallpaperHost host = new WallpaperHost(800, 480);
        SceneAssets scene = SceneAssets.getInstance();
        assertEquals(List.of("background_1_hor.png"), scene.backgroundNames);
        // The scene is 1200 wide on the 480 px high screen.
        assertEquals(1200, scene.screenWidth);
        assertEquals(Color.rgb(20, 40, 120), host.pixel(20, 20));
    }

    @Test
    public void parseSpecReadsTheNameTokens() {
        SpriteConfig config = parse("sprite_fish_rotate_8pr_4fr_120ms_n20pos30pos_tr_sin_5gr_5nwd.png", 1080, 1920);
        assertEquals(SpriteType.FISH, config.getType());
        assertEquals(SpriteBehavior.ROTATE, config.getBehavior());
        assertEquals(8, config.getPercent());
        assertEquals(4, config.getFrames());
        assertEquals(120, config.getDurationMs());
        // "n20pos30pos" gives x -20 and y 30; n makes the value negative.
        assertEquals(List.of(new android.graphics.Point(-20, 30)), config.getOffsets());
        assertTrue(config.isTrail() && config.isSinusoidal() && config.isMultiple());
        // per mille of the larger side, truncated: 1920 * 5 / 1000 = 9.6
        assertEquals(9, config.getGravity());
        assertEquals(-9, config.getWind());
        // a nonzero value under one pixel is raised to one; 0 stays 0
        SpriteConfig small = parse("sprite_1gr_1nwd_left", 400, 300);
        assertEquals(1, small.getGravity());
        assertEquals(-1, small.getWind());
        assertEquals(0, parse("sprite_0gr", 400, 300).getGravity());
        // The left token sets the x offset to -50, the left edge.
        assertEquals(List.of(new android.graphics.Point(-50, 0)), small.getOffsets());
        SpriteConfig plain = parse("sprite_static.png", 400, 300);
        assertFalse(plain.isMultiple());
        // An untouched field keeps its default, here one frame.
        assertEquals(1, plain.getFrames());
    }

    static SpriteConfig parse(String name, int w, int h) {
        // parseSpec is private, so it is called by reflection with the screen width and height.
        return ReflectionHelpers.callInstanceMethod(SceneAssets.getInstance(), "parseSpec",
                ReflectionHelpers.ClassParameter.from(String.class, name),
                ReflectionHelpers.ClassParameter.from(int.class, w),
                ReflectionHelpers.ClassParameter.from(int.class, h));
    }

    @Test
    public void loadSceneSortsLayersAndKeepsThemInStep() {
        SceneAssets scene = SceneAssets.getInstance();
        prefs.edit().putBoolean("snowfall_enabled", true).commit();
        scene.loadScene(RuntimeEnvironment.getApplication(), 480, 800);
        assertEquals(List.of("background_1_vert.png"), scene.backgroundNames);
        assertEquals(960, scene.screenWidth);
        // The names are sorted by the number after sprite_. Rain (8) is absent because it is off,
        // and snowfall is present because it is on.
        assertEquals(new ArrayList<>(List.of("sprite_0_static_pendulum_25pr_2fr_500ms_0pos10pos.png",
                "sprite_1_bubble_4pr_tr.png", "sprite_2_fish_group_8pr_2fr_250ms.png",
                "sprite_3_static_bottom.png", "sprite_9_snowfall_2pr_sin.png")), scene.spriteNames);
        // The name, config and bitmap lists stay parallel by index.
        assertEquals(5, scene.sprites.size());
        assertEquals(5, scene.spriteBitmaps.size());
        // 25 % of 800, the strip trimmed to split into two 200 px frames
        assertEquals(400, ((android.graphics.Bitmap) scene.spriteBitmaps.get(0)).getWidth());
        // the _bottom strip spans the width
        assertEquals(480, ((android.graphics.Bitmap) scene.spriteBitmaps.get(3)).getWidth());
        // With no touch effect switched on, no burst configs are loaded.
        assertEquals(0, scene.sparkSprites.size() + scene.fireworkSprites.size() + scene.stampSprites.size());
    }
}
