package io.agora.mediaplayer;

/**
 * Stand-in for Agora RTC SDK io.agora.mediaplayer.Constants (the served SDK is a native engine that
 * can't load on a JVM): the states and errors that the stand-in media player reports, and the enum
 * types that the app's player observer names in its signatures.
 */
public class Constants {

    /** Player states; getValue gives the number the app hands on. */
    public enum MediaPlayerState {
        PLAYER_STATE_IDLE,
        PLAYER_STATE_OPENING,
        PLAYER_STATE_OPEN_COMPLETED,
        PLAYER_STATE_PLAYING,
        PLAYER_STATE_PAUSED,
        PLAYER_STATE_PLAYBACK_COMPLETED,
        PLAYER_STATE_STOPPED,
        PLAYER_STATE_FAILED;

        public static int getValue(MediaPlayerState state) {
            // Ordinal: STOPPED is 6 and FAILED 7 here; Agora uses 7 and 100.
            return state.ordinal();
        }
    }

    /** Player errors: none, or the source could not be found. */
    public enum MediaPlayerError {
        PLAYER_ERROR_NONE,
        PLAYER_ERROR_URL_NOT_FOUND
    }

    /** Named by IMediaPlayerObserver.onPlayerEvent; the stand-in raises no player events. */
    public enum MediaPlayerEvent {
    }

    /** Named by IMediaPlayerObserver.onMetaData; the stand-in reads no metadata. */
    public enum MediaPlayerMetadataType {
    }

    /** Named by IMediaPlayerObserver.onPreloadEvent; the stand-in preloads nothing. */
    public enum MediaPlayerPreloadEvent {
    }
}
