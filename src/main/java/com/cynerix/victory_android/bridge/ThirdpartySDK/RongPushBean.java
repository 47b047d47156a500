/*
 * Pairs a push channel type with its token; token starts as "", pushType as null.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK;

import io.rong.push.PushType;

public class RongPushBean {
    public PushType pushType;
    public String token = "";
}
