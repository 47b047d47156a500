/*
 * Keeps one player's state, position and settings in memory behind synchronized methods, and sends
 * state changes, position ticks and completion to observers through RtcEngine's callback
 * scheduler. Each move into PLAYING starts the clock, and stop, pause, open and destroy cancel it,
 * so scheduled tasks run only while playing.
 */
package io.agora.rtc2;

import io.agora.mediaplayer.Constants.MediaPlayerError;
import io.agora.mediaplayer.Constants.MediaPlayerState;
import io.agora.mediaplayer.IMediaPlayer;
import io.agora.mediaplayer.IMediaPlayerObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Agora RTC SDK's media player implementation (the served SDK is a native engine that
 * can't load on a JVM), part of the RtcEngine stand-in: the IMediaPlayer that
 * RtcEngine.createMediaPlayer returns. No sound; state, position and settings in memory. Observers
 * hear, on the engine's callback thread, each state change, the position about once a second while
 * playing, and onCompleted when the last loop of a source of known length ends.
 */
final class AgoraMediaPlayer implements IMediaPlayer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<>();
    private MediaPlayerState state = MediaPlayerState.PLAYER_STATE_IDLE;
    private Playback playback;
    private int loopCount = 1;
    private boolean muted;
    private int playoutVolume = 100;
    private int publishSignalVolume = 100;
    private int audioPitch;
    private int audioTrack;
    private int audioDualMonoMode;
    private ScheduledFuture<?> positionTicks;
    private ScheduledFuture<?> completion;

    @Override
    public int getMediaPlayerId() {
        return id;
    }

    @Override
    public int registerPlayerObserver(IMediaPlayerObserver observer) {
        observers.add(observer);
        return 0;
    }

    @Override
    public int unregisterPlayerObserver(IMediaPlayerObserver observer) {
        observers.remove(observer);
        return 0;
    }

    @Override
    public synchronized int open(String url, long startPos) {
        if (url == null || url.isEmpty()) {
            return RtcEngine.ERR_INVALID_ARGUMENT;
        }
        stopClock();
        setState(MediaPlayerState.PLAYER_STATE_OPENING, MediaPlayerError.PLAYER_ERROR_NONE);
        // Opening finishes before open returns, so getState already gives OPEN_COMPLETED or
        // FAILED, whereas the Agora SDK opens asynchronously and reports the state later.
        playback = Playback.open(url, loopCount);
        if (playback == null) {
            setState(MediaPlayerState.PLAYER_STATE_FAILED, MediaPlayerError.PLAYER_ERROR_URL_NOT_FOUND);
            return 0;
        }
        playback.seek(startPos);
        setState(MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED, MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    @Override
    public synchronized int play() {
        switch (state) {
            case PLAYER_STATE_PLAYING:
                return 0;
            case PLAYER_STATE_PLAYBACK_COMPLETED:
                playback.seek(0);
                // fall through: plays again from the start
            case PLAYER_STATE_OPEN_COMPLETED:
            case PLAYER_STATE_PAUSED:
                playback.play();
                startClock();
                setState(MediaPlayerState.PLAYER_STATE_PLAYING, MediaPlayerError.PLAYER_ERROR_NONE);
                return 0;
            default:
                return RtcEngine.ERR_FAILED;
        }
    }

    @Override
    public synchronized int pause() {
        if (state != MediaPlayerState.PLAYER_STATE_PLAYING) {
            return RtcEngine.ERR_FAILED;
        }
        playback.pause();
        stopClock();
        setState(MediaPlayerState.PLAYER_STATE_PAUSED, MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    @Override
    public synchronized int resume() {
        return state == MediaPlayerState.PLAYER_STATE_PAUSED ? play() : RtcEngine.ERR_FAILED;
    }

    @Override
    public synchronized int stop() {
        stopClock();
        playback = null;
        if (state != MediaPlayerState.PLAYER_STATE_IDLE) {
            setState(MediaPlayerState.PLAYER_STATE_STOPPED, MediaPlayerError.PLAYER_ERROR_NONE);
        }
        return 0;
    }

    @Override
    public synchronized int seek(long position) {
        if (playback == null) {
            return RtcEngine.ERR_FAILED;
        }
        playback.seek(position);
        if (state == MediaPlayerState.PLAYER_STATE_PLAYING) {
            startClock();
        }
        return 0;
    }

    @Override
    public synchronized long getPlayPosition() {
        return playback == null ? 0 : playback.position();
    }

    @Override
    public synchronized MediaPlayerState getState() {
        return state;
    }

    @Override
    public synchronized int setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        return 0;
    }

    @Override
    public synchronized int mute(boolean muted) {
        this.muted = muted;
        return 0;
    }

    @Override
    public synchronized int adjustPlayoutVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return RtcEngine.ERR_INVALID_ARGUMENT;
        }
        playoutVolume = volume;
        return 0;
    }

    @Override
    public synchronized int adjustPublishSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return RtcEngine.ERR_INVALID_ARGUMENT;
        }
        publishSignalVolume = volume;
        return 0;
    }

    @Override
    public synchronized int setAudioPitch(int pitch) {
        if (pitch < -12 || pitch > 12) {
            return RtcEngine.ERR_INVALID_ARGUMENT;
        }
        audioPitch = pitch;
        return 0;
    }

    @Override
    public synchronized int selectAudioTrack(int index) {
        audioTrack = index;
        return 0;
    }

    @Override
    public synchronized int setAudioDualMonoMode(int mode) {
        audioDualMonoMode = mode;
        return 0;
    }

    @Override
    public synchronized int destroy() {
        stopClock();
        playback = null;
        state = MediaPlayerState.PLAYER_STATE_IDLE;
        observers.clear();
        return 0;
    }

    private void setState(MediaPlayerState newState, MediaPlayerError error) {
        state = newState;
        RtcEngine.post(() -> {
            for (IMediaPlayerObserver observer : observers) {
                observer.onPlayerStateChanged(newState, error);
            }
        });
    }

    /** Reports the position every second and schedules the end of the last loop. */
    private void startClock() {
        stopClock();
        positionTicks = RtcEngine.CALLBACKS.scheduleAtFixedRate(RtcEngine.guarded(() -> {
            long position = getPlayPosition();
            for (IMediaPlayerObserver observer : observers) {
                observer.onPositionChanged(position);
            }
        }), 1000, 1000, TimeUnit.MILLISECONDS);
        long remaining = playback.remaining();
        if (remaining >= 0) {
            completion = RtcEngine.CALLBACKS.schedule(RtcEngine.guarded(this::complete), remaining, TimeUnit.MILLISECONDS);
        }
    }

    private void stopClock() {
        if (positionTicks != null) {
            positionTicks.cancel(false);
            positionTicks = null;
        }
        if (completion != null) {
            completion.cancel(false);
            completion = null;
        }
    }

    private synchronized void complete() {
        if (state != MediaPlayerState.PLAYER_STATE_PLAYING) {
            return;
        }
        if (!playback.finished()) {
            completion = RtcEngine.CALLBACKS.schedule(RtcEngine.guarded(this::complete), playback.remaining(), TimeUnit.MILLISECONDS);
            return;
        }
        stopClock();
        setState(MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED, MediaPlayerError.PLAYER_ERROR_NONE);
        RtcEngine.post(() -> {
            for (IMediaPlayerObserver observer : observers) {
                observer.onCompleted();
            }
        });
    }
}
