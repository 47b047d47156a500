/*
 * Builder records which push channels are on and each vendor's id and key; turning a channel off
 * drops its keys, and build copies both into read-only collections, so later builder calls leave
 * built configs unchanged.
 */
package io.rong.push.pushconfig;

import io.rong.push.PushType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for RongCloud push's PushConfig (not served / can't run on a JVM): which push channels are on, with
 * the app id and key each vendor gave.
 */
public class PushConfig {
    private final Set<PushType> enabled;
    private final Map<PushType, String[]> appKeys;

    private PushConfig(Set<PushType> enabled, Map<PushType, String[]> appKeys) {
        this.enabled = Collections.unmodifiableSet(enabled);
        this.appKeys = Collections.unmodifiableMap(appKeys);
    }

    public static class Builder {
        private final Set<PushType> enabled = EnumSet.noneOf(PushType.class);
        private final Map<PushType, String[]> appKeys = new HashMap<>();

        private Builder turn(PushType type, boolean on, String... keys) {
            if (on) {
                enabled.add(type);
                if (keys.length > 0) {
                    appKeys.put(type, keys);
                }
            } else {
                enabled.remove(type);
                appKeys.remove(type);
            }
            return this;
        }

        public Builder enableRongPush(boolean on) {
            return turn(PushType.RONG, on);
        }

        public Builder enableHWPush(boolean on) {
            return turn(PushType.HUAWEI, on);
        }

        public Builder enableMiPush(String appId, String appKey) {
            return turn(PushType.XIAOMI, true, appId, appKey);
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            return turn(PushType.OPPO, true, appKey, appSecret);
        }

        public Builder enableVivoPush(boolean on) {
            return turn(PushType.VIVO, on);
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            return turn(PushType.MEIZU, true, appId, appKey);
        }

        public PushConfig build() {
            return new PushConfig(EnumSet.copyOf(enabled), new HashMap<>(appKeys));
        }
    }
}
