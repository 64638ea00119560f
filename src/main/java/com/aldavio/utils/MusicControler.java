/*
 * Wraps the system AudioManager in a lazily created single instance that requests short-lived
 * audio focus for the music stream, gives it back, and logs each focus change it receives.
 */
package com.aldavio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicControler {

    private static MusicControler instance;

    private AudioManager am;
    /**
     * The Context passed on the first getInstance call is used. Later calls ignore their argument.
     */
    private MusicControler(Context context){
        am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
    public static MusicControler getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicControler.class) {
                if (instance == null) {
                    instance = new MusicControler(context);
                }
            }
            return instance;
        }
        return instance;
    }
    public void getAudioFocus(){
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(beepListener);
        mp.release();
        // AUDIOFOCUS_GAIN_TRANSIENT asks for focus for a short time on STREAM_MUSIC. The returned
        // result code is discarded.
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Passes the same listener used in the request so the system can match it.
     */
    public void releaseAudioFocus(){
        am.abandonAudioFocus(afChangeListener);
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                ESLog.e(" ------------  AUDIOFOCUS_LOSS_TRANSIENT ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                ESLog.e(" ------------  AUDIOFOCUS_GAIN ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                ESLog.e(" ------------  AUDIOFOCUS_LOSS ");
                // On permanent loss, the focus request is given up with the same listener.
                am.abandonAudioFocus(afChangeListener);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                ESLog.e(" ------------  AUDIOFOCUS_REQUEST_GRANTED ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                ESLog.e(" ------------  AUDIOFOCUS_REQUEST_FAILED ");
            }
        }
    };
}
