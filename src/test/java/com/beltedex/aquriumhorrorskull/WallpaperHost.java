/*
 * Gives tests a running wallpaper engine that paints into a bitmap. The constructor sets the media
 * info, puts a Screen into the engine's surface holder and sets the fields that allow drawing and
 * visibility. Only then does it call onCreate and onSurfaceChanged, so the engine's loops post to
 * the main looper and draw into screen.frame. Tests step time with frames, send events with touch
 * and stop the loops with hide. pixel and writePng read the result.
 */
package com.beltedex.aquriumhorrorskull;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Does the wallpaper host's part, which Robolectric lacks: creates LiveWallpaperService, takes its
 * engine, gives it a screen whose canvas draws into a bitmap, and starts it through its own
 * callbacks.
 */
class WallpaperHost {
    final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
    final WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
    final Screen screen;

    /**
     * Every lockCanvas returns a new Canvas over the same frame bitmap, so each draw paints over
     * the last one. The dirty rect is ignored, and posting does nothing.
     */
    static class Screen extends Surface {
        final Bitmap frame;

        Screen(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    WallpaperHost(int width, int height) throws ClassNotFoundException {
        // Every media source reports a 500 ms duration and a 0 ms preparation delay, so a sound is
        // ready as soon as it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        screen = new Screen(width, height);
        // The surface is replaced before onCreate, so the engine's first lockCanvas already gets
        // the screen.
        ReflectionHelpers.setField(Class.forName("com.android.internal.view.BaseSurfaceHolder"),
                engine.getSurfaceHolder(), "mSurface", screen);
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        // isVisible() reads mReportedVisible, so with this set the engine's visibility checks pass
        // as if a real host had reported the wallpaper shown.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
    }

    /**
     * 16 ms pass: one draw and the move step that falls due.
     */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // runOneTask runs only a task that is already due at the advanced time, so each of the
            // two calls runs at most one posted callback.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    void hide() {
        // The field is cleared before the callback, so isVisible() already reports false inside
        // onVisibilityChanged.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", false);
        engine.onVisibilityChanged(false);
    }

    void touch(int action, float x, float y) {
        // The down time and event time both come from the shadow clock, so the engine sees the
        // times the tests set with ShadowSystemClock.
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    int pixel(int x, int y) {
        return screen.frame.getPixel(x, y);
    }

    static File writePng(Bitmap bitmap, String name) throws IOException {
        // The path is relative to the working directory, and target must already exist, or
        // FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
