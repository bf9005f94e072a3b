// Stand-in for the QuickBlox video chat SDK's AppRTCAudioManager: routes call audio to the earpiece
// or the speakerphone, and puts back the mode and route it found. There are no headsets here to
// fall back from.
package com.quickblox.videochat.webrtc;

import android.content.Context;
import android.media.AudioManager;

public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, EARPIECE
    }

    public interface OnAudioManagerStateListener {
        void onAudioChangedState(AudioDevice audioDevice);
    }

    private final AudioManager audioManager;
    private final OnAudioManagerStateListener listener;
    private int savedMode;
    private boolean savedSpeakerphoneOn;

    private AppRTCAudioManager(Context context, OnAudioManagerStateListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public static AppRTCAudioManager create(Context context, OnAudioManagerStateListener listener) {
        return new AppRTCAudioManager(context, listener);
    }

    public void init() {
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void close() {
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedMode);
    }

    /**
     * Ignored here: the route stays as found until setAudioDevice, whereas the SDK's init switches
     * to this default.
     */
    public void setDefaultAudioDevice(AudioDevice audioDevice) {
    }

    public void setAudioDevice(AudioDevice audioDevice) {
        audioManager.setSpeakerphoneOn(audioDevice == AudioDevice.SPEAKER_PHONE);
        listener.onAudioChangedState(audioDevice);
    }

    public void setManageHeadsetByDefault(boolean manageHeadsetByDefault) {
    }
}
