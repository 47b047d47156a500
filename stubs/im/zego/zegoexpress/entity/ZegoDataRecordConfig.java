package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoDataRecordType;

/**
 * Stand-in for the ZEGO Express SDK's ZegoDataRecordConfig (not served / its native engine can't run on a JVM):
 * where a recording of captured data is written and what it keeps.
 */
public class ZegoDataRecordConfig {
    public String filePath;
    public ZegoDataRecordType recordType;
}
