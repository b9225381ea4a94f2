/*
 * Renders three images for checking by eye and asserts nothing. They are the host's bitmap after
 * 120 frames, the latest dialog MainActivity shows, and SettingsActivity's decor view. Each is
 * drawn into its own bitmap and written with WallpaperHost.writePng. The wallpaper is hidden
 * before the activities are set up. The dialog is found through ShadowDialog, so it must be the
 * last dialog shown.
 */
package com.beltedex.aquriumhorrorskull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (mvn test -Dtest=StartWallpaper): runs the wallpaper for about two seconds on a
 * portrait screen, opens MainActivity and SettingsActivity, and writes what each shows to a PNG
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp-port")
public class StartWallpaper {

    @Test
    public void start() throws Exception {
        WallpaperHost host = new WallpaperHost(480, 800);
        // 120 frames of 16 ms each is 1920 ms of shadow clock.
        host.frames(120);
        System.out.println("wallpaper: " + WallpaperHost.writePng(host.screen.frame, "wallpaper.png"));
        // Hidden, as the host does before another app shows: the loops stop, so the looper can idle.
        host.hide();

        Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("main activity: " + WallpaperHost.writePng(draw(dialog), "main-activity.png"));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("settings: " + WallpaperHost.writePng(draw(settings.getWindow().getDecorView()), "settings.png"));
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's current width and height, and createBitmap throws if either
        // is zero, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
