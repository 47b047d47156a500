package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocation (not served / can't run on a JVM): one fix in the
 * coordinate type the client asked for, with its accuracy radius in metres, where it came from
 * ({@link #TypeGpsLocation} or {@link #TypeNetWorkLocation}) and, when the address was asked for and
 * the Geocoder knows it, country, province and city.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    double latitude;
    double longitude;
    float radius;
    String coorType;
    int locType;
    String country;
    String province;
    String city;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "BDLocation{" + coorType + " " + latitude + "," + longitude + " r=" + radius + " type=" + locType
                + " " + country + " " + province + " " + city + "}";
    }
}
