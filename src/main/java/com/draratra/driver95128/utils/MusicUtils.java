/*
 * Plays one audio clip from a URL through a single shared MediaPlayer. If the music stream volume
 * is below 10, it is raised to 13 for playback and set back when the clip finishes. Both methods
 * are synchronized on the class, so setup and stopping cannot interleave. prepare is synchronous,
 * which blocks the caller until the source is ready.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.draratra.driver95128.MyApplication;

import timber.log.Timber;

public class MusicUtils {

    private static MediaPlayer mediaPlayer;

    public static synchronized void playOnce(String url) {
        Context context = MyApplication.getInstance().getApplication();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset puts a reused player back in the idle state, where setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();

            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // For example, a volume of 6 is raised to 13 and restored to 6 when the clip
            // completes. A volume of 12 is left alone.
            if (currentVolume < 10) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, AudioManager.FLAG_PLAY_SOUND);
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);

                    mediaPlayer.stop();
                    // Clearing the field makes the next call create a new player.
                    mediaPlayer = null;
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            Timber.e(e, "playOnce url %s", url);
            e.printStackTrace();
        }
    }

    public synchronized static void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The reference is dropped even when nothing is playing. The volume is not restored here,
        // because only the completion listener does that.
        mediaPlayer = null;
    }
}
