/*
 * Handles the dialog's positive button: it starts the system live wallpaper chooser with this
 * app's service named, then finishes MainActivity.
 */
package com.beltedex.aquriumhorrorskull;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system's live wallpaper chooser on this wallpaper, then closes the activity.
 */
class SetWallpaperClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;


    SetWallpaperClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The extra names the service, so the chooser opens on this wallpaper directly.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this.activity, LiveWallpaperService.class));
        this.activity.startActivity(intent);
        // Finishing right after the start leaves only the chooser on screen.
        this.activity.finish();
    }
}
