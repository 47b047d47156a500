package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption (not served / can't run on a JVM): what a
 * LocationClient asks the device for. The stand-in uses the mode and GPS switch (which providers),
 * the coordinate type ("gcj02", else WGS84 as the device gives it), the scan span and auto-notify
 * settings (how often fixes follow; a span under 1000 ms without auto-notify gives one fix) and
 * the address switch; it computes no description, POI list, altitude or direction, so those
 * switches are accepted and change nothing.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;
    boolean openGps;
    boolean autoNotify;
    int autoNotifyMinTime = 1000;
    int autoNotifyMinDistance;

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setOpenAutoNotifyMode() {
        autoNotify = true;
    }

    /** Fixes follow a move of at least minDistance metres, at most one per minTimeInterval ms. */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
        // Sensitivity is ignored here, though the Baidu SDK takes it into account.
        autoNotify = true;
        autoNotifyMinTime = minTimeInterval;
        autoNotifyMinDistance = minDistance;
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
