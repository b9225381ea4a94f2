package com.beltedex.aquriumhorrorskull;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SoundPlayer implements Runnable {
    final SceneAssets owner;
    private final float volume;

    SoundPlayer(SceneAssets owner, Context context, byte[] soundData, float volume) {
        this.owner = owner;
        this.context = context;
        this.soundData = soundData;
        this.volume = volume;
    }

    private final Context context;
    private final byte[] soundData;

    @Override
    public void run() {
        File tempSoundFile;
        try {
            // MediaPlayer is given a file path here, so the bytes are written to a temp file in
            // the cache directory. Once prepared, the player no longer needs the file.
            tempSoundFile = File.createTempFile("TCL", "mp3", context.getCacheDir());
            tempSoundFile.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempSoundFile);
            fos.write(soundData);
            fos.close();

            // Replaces the owner's player; the caller stops and releases the previous one first.
            owner.player = new MediaPlayer();
            owner.player.setDataSource(tempSoundFile.getPath());
            owner.player.setVolume(volume, volume);

            owner.player.prepare();
            tempSoundFile.delete();
            owner.player.start();
            owner.player.setOnCompletionListener(
                    new PlaybackEndListener(this));


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
