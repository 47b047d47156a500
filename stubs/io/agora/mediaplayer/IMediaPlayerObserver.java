package io.agora.mediaplayer;

import io.agora.mediaplayer.data.PlayerUpdatedInfo;
import io.agora.mediaplayer.data.SrcInfo;

/**
 * Stand-in for Agora RTC SDK io.agora.mediaplayer.IMediaPlayerObserver (the served SDK is a native
 * engine that can't load on a JVM): the player events an observer may override. The stand-in player
 * raises onPlayerStateChanged, onPositionChanged (about once a second while playing) and onCompleted;
 * the other methods are only named by the app's observer.
 */
public interface IMediaPlayerObserver {

    default void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {
    }

    default void onPositionChanged(long positionMs) {
    }

    default void onPlayerEvent(Constants.MediaPlayerEvent eventCode, long elapsedTime, String message) {
    }

    default void onMetaData(Constants.MediaPlayerMetadataType type, byte[] data) {
    }

    default void onPlayBufferUpdated(long playCachedBuffer) {
    }

    default void onPreloadEvent(String src, Constants.MediaPlayerPreloadEvent event) {
    }

    default void onCompleted() {
    }

    default void onAgoraCDNTokenWillExpire() {
    }

    default void onPlayerSrcInfoChanged(SrcInfo from, SrcInfo to) {
    }

    default void onPlayerInfoUpdated(PlayerUpdatedInfo info) {
    }

    default void onAudioVolumeIndication(int volume) {
    }
}
