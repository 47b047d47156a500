package io.rong.push;

/**
 * Stand-in for RongCloud push's PushType (not served / can't run on a JVM): the channel a push came by.
 */
public enum PushType {
    RONG, HUAWEI, XIAOMI, MEIZU, OPPO, VIVO
}
