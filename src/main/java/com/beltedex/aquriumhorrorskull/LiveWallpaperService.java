/*
 * The system binds this service for the live wallpaper, and every engine it creates is handed this
 * service, so all engines share its two handlers.
 */
package com.beltedex.aquriumhorrorskull;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

/**
 * The wallpaper service the system binds. Its engine's draw and move loops repost themselves on
 * these two handlers.
 */
public class LiveWallpaperService extends WallpaperService {
    /**
     * Both handlers run on the main looper, so draw and move callbacks never run at the same time.
     */
    final Handler drawHandler = new Handler(Looper.getMainLooper());
    final Handler moveHandler = new Handler(Looper.getMainLooper());


    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }
}
