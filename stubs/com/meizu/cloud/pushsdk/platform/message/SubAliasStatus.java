package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for Meizu push's SubAliasStatus (not served / can't run on a JVM): an alias subscription result; the receivers here only
 * pass it on.
 */
public class SubAliasStatus extends BasicPushStatus {
    public SubAliasStatus(String code, String message) {
        super(code, message);
    }
}
