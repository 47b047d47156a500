package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoScenario (not served / its native engine can't run on a JVM):
 * what the engine is created for.
 */
public enum ZegoScenario {
    GENERAL, COMMUNICATION, LIVE
}
