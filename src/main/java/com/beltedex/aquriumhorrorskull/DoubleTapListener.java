/*
 * Opens SettingsActivity when the wallpaper is double-tapped, unless the "double_tap" preference
 * has been turned off; it is on by default.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final WallpaperEngine engine;


    DoubleTapListener(WallpaperEngine wallpaperEngine) {
        this.engine = wallpaperEngine;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (this.engine.prefs.getBoolean("double_tap", true)) {
            Intent intent = new Intent(this.engine.context, SettingsActivity.class);
            // The engine's context comes from a service, not an Activity, so starting an activity
            // from it needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.engine.context.startActivity(intent);
        }
        // Returns true even when the setting is off, so the double tap counts as handled either
        // way.
        return true;
    }
}
