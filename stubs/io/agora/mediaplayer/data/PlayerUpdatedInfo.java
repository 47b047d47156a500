package io.agora.mediaplayer.data;

/**
 * Stand-in for Agora RTC SDK io.agora.mediaplayer.data.PlayerUpdatedInfo (the served SDK is a native
 * engine that can't load on a JVM): only named by the app's player observer; the stand-in reports
 * no player info, so it has no members.
 */
public class PlayerUpdatedInfo {
}
