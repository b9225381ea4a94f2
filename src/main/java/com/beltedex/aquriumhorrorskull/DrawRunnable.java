/*
 * Each run draws one frame through drawFrame, which posts this runnable again.
 */
package com.beltedex.aquriumhorrorskull;

class DrawRunnable implements Runnable {
    final WallpaperEngine engine;


    DrawRunnable(WallpaperEngine wallpaperEngine) {
        this.engine = wallpaperEngine;
    }


    @Override
    public void run() {
        this.engine.drawFrame();
    }
}
