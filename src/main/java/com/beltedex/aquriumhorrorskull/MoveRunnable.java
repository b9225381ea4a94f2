/*
 * Each run advances every sprite once through moveSprites, which schedules the next run.
 */
package com.beltedex.aquriumhorrorskull;

class MoveRunnable implements Runnable {
    final WallpaperEngine engine;


    MoveRunnable(WallpaperEngine wallpaperEngine) {
        this.engine = wallpaperEngine;
    }


    @Override
    public void run() {
        this.engine.moveSprites();
    }
}
