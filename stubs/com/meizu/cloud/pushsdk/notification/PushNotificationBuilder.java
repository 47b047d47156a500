package com.meizu.cloud.pushsdk.notification;

/**
 * Stand-in for Meizu push's PushNotificationBuilder (not served / can't run on a JVM): the look of
 * Meizu notifications handed to onUpdateNotificationBuilder; the stand-in channel draws none, so it
 * holds nothing.
 */
public class PushNotificationBuilder {
}
