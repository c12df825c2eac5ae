package com.calvatix.scorpion.social_android.core;

import android.app.ActivityThread;
import android.media.MediaPlayer;

public class AudioPlayer {
    private MediaPlayer player;

    public void play(int rawResId) {
        stop();
        player = MediaPlayer.create(ActivityThread.currentApplication(), rawResId);
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
