/*
 * Clears the shared SceneAssets.soundPlaying flag when a MediaPlayer finishes, letting
 * playRandomSound start another sound.
 */
package com.beltedex.aquriumhorrorskull;

import android.media.MediaPlayer;

class PlaybackEndListener implements MediaPlayer.OnCompletionListener {

    PlaybackEndListener(SoundPlayer soundPlayer) {
        this.task = soundPlayer;
    }
    final SoundPlayer task;

    @Override
    public void onCompletion(MediaPlayer mp) {
        SceneAssets.soundPlaying = false;
    }
}
