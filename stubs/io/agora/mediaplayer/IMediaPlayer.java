package io.agora.mediaplayer;

/**
 * Stand-in for Agora RTC SDK io.agora.mediaplayer.IMediaPlayer (the served SDK is a native engine
 * that can't load on a JVM): a media player made by RtcEngine.createMediaPlayer. The stand-in plays
 * no sound; it keeps the state, the position (by the clock) and the settings, and reports state
 * changes and positions to its observers on the engine's callback thread. Returns 0 on success and
 * a negative code on failure.
 */
public interface IMediaPlayer {

    int getMediaPlayerId();

    int registerPlayerObserver(IMediaPlayerObserver observer);

    int unregisterPlayerObserver(IMediaPlayerObserver observer);

    /** Opens url (a local path, file:// or http(s) address) at startPos ms; OPEN_COMPLETED or FAILED follows. */
    int open(String url, long startPos);

    int play();

    int pause();

    int resume();

    int stop();

    /** Moves to position ms within the current loop. */
    int seek(long position);

    long getPlayPosition();

    Constants.MediaPlayerState getState();

    /** Times to play through (below 0: without end). */
    int setLoopCount(int loopCount);

    int mute(boolean muted);

    int adjustPlayoutVolume(int volume);

    int adjustPublishSignalVolume(int volume);

    int setAudioPitch(int pitch);

    int selectAudioTrack(int index);

    int setAudioDualMonoMode(int mode);

    int destroy();
}
