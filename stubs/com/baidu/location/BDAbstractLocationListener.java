package com.baidu.location;

/**
 * Stand-in for Baidu location's BDAbstractLocationListener (not served / can't run on a JVM): gets
 * each fix a started LocationClient delivers.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
