package im.zego.zegoexpress.entity;

import java.util.HashMap;

/**
 * Stand-in for the ZEGO Express SDK's ZegoEngineConfig (not served / its native engine can't run on a JVM):
 * advanced settings by name for engines created after ZegoExpressEngine.setEngineConfig.
 */
public class ZegoEngineConfig {
    public HashMap<String, String> advancedConfig = new HashMap<>();
}
