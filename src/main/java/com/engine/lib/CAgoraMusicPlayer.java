package com.engine.lib;

import android.util.Log;

import io.agora.rtc2.RtcEngine;

/**
 * 音乐播放（声网混音）
 * Plays a music file by mixing it into the local audio of the engine in CAgoraEngine.shared.agora,
 * so those in the channel hear it too. Does nothing while no engine is open. isPlaying follows the
 * calls at once and then the engine's mixing states, so it turns false when the music ends.
 */
public class CAgoraMusicPlayer {
    private static final String TAG = "CAgoraMusicPlayer";
    private static final int AUDIO_MIXING_STATE_PLAYING = 710;
    private static final int AUDIO_MIXING_STATE_PAUSED = 711;

    private String mFile = "";//播放文件
    private volatile boolean isPlaying = false;//是播放状态
    private volatile boolean paused = false;//是否暂停
    private int mVolume = 100;//音量 0-100

    private RtcEngine eng() {
        return CAgoraEngine.shared.agora;
    }

    public void setFile(String file) {
        mFile = file;
    }

    /**
     * Plays the file once from position ms; onStarted runs when the engine has taken it.
     */
    public void start(Startedcallback onStarted, int position) {
        RtcEngine eng = eng();
        if (eng == null) {
            Log.i(TAG, "声网，音乐播放 " + mFile + " 失败：引擎未创建");
            return;
        }
        // Registered before mixing starts so the engine's state events for this file reach this
        // player; a later start by another player takes them over.
        CAgoraEngine.shared.musicPlayer = this;
        int result = eng.startAudioMixing(mFile, false, 1, position);
        // On a nonzero result onStarted is not run and paused keeps its value.
        if (result != 0) {
            Log.i(TAG, "声网，音乐播放 " + mFile + " 失败 " + result);
            isPlaying = false;
            return;
        }
        // The stored volume is applied again on every start, so a setvolume made while no engine
        // was open still takes effect.
        eng.adjustAudioMixingVolume(mVolume);
        isPlaying = true;
        paused = false;
        onStarted.callback_started();
    }

    public void pause() {
        RtcEngine eng = eng();
        // The flags change only when the engine accepts the call by returning 0.
        if (eng == null || paused) {
            return;
        }
        if (eng.pauseAudioMixing() == 0) {
            paused = true;
            isPlaying = false;
        }
    }

    public void resume() {
        RtcEngine eng = eng();
        if (eng == null || !paused) {
            return;
        }
        if (eng.resumeAudioMixing() == 0) {
            paused = false;
            isPlaying = true;
        }
    }

    public void stop() {
        RtcEngine eng = eng();
        if (eng != null) {
            eng.stopAudioMixing();
        }
        // The flags clear even with no engine, so isPlaying is false after stop in every case.
        isPlaying = false;
        paused = false;
    }

    public void setposition(int position) {
        RtcEngine eng = eng();
        if (eng != null) {
            eng.setAudioMixingPosition(position);
        }
    }

    public int getposition() {
        RtcEngine eng = eng();
        // Returns 0 while no engine is open.
        return eng == null ? 0 : eng.getAudioMixingCurrentPosition();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setvolume(int volume) {
        mVolume = volume;
        RtcEngine eng = eng();
        if (eng != null) {
            eng.adjustAudioMixingVolume(volume);
        }
    }

    //引擎的混音状态
    void onAudioMixingStateChanged(int state) {
        // Any other state clears both flags.
        isPlaying = state == AUDIO_MIXING_STATE_PLAYING;
        paused = state == AUDIO_MIXING_STATE_PAUSED;
    }

    //开始播放回调
    public interface Startedcallback {
        void callback_started();
    }
}
