package io.agora.scene.ktv.live

import io.agora.mediaplayer.Constants.MediaPlayerError
import io.agora.mediaplayer.Constants.MediaPlayerState

/**
 * Stand-in for Agora KTV scene API io.agora.scene.ktv.live.KTVApi (not served): the type of a KTV
 * controller (see KTVApiImpl) and the handler that hears its song player. Kotlin, as the app calls
 * the controller with named arguments.
 */
interface KTVApi {

    /** Hears the song player of a controller; each method is empty until overridden. */
    abstract class KTVApiEventHandler {
        open fun onPlayerStateChanged(
            controller: KTVApi,
            state: MediaPlayerState,
            error: MediaPlayerError,
            isLocal: Boolean
        ) {
        }

        open fun onPlayerPosition(position: Long) {
        }
    }
}
