package io.agora.scene.ktv.live

/**
 * Stand-in for Agora KTV scene API io.agora.scene.ktv.live.KTVSongConfiguration (not served): how a
 * song is sung: its type, the local singer's role, and the uids of the main singer and co-singer.
 */
class KTVSongConfiguration(
    val songType: Int,
    val singRole: Int,
    val mainSingerUid: Int,
    val coSingerUid: Int
)
