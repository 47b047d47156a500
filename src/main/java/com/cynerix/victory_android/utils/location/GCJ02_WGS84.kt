package com.cynerix.victory_android.utils.location

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Conversion between GCJ02 (the offset coordinates used by maps in China) and WGS84 (GPS),
 * with the public GCJ02 offset formula on the Krasovsky 1940 ellipsoid. Points outside China
 * carry no offset and are returned unchanged.
 */
object GCJ02_WGS84 {

    class LatLng(val latitude: Double, val longitude: Double)

    private const val PI = 3.1415926535897932384626
    /**
     * A is the ellipsoid's semi-major axis in metres, and EE its first eccentricity squared.
     */
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /**
     * GCJ02 to WGS84: the offset at the GCJ02 point is taken off again, which is accurate to a
     * few metres since the offset barely changes over its own size.
     */
    fun gcj02_To_Wgs84(latitude: Double, longitude: Double): LatLng {
        if (outOfChina(latitude, longitude)) {
            return LatLng(latitude, longitude)
        }
        val offset = offset(latitude, longitude)
        return LatLng(latitude - offset.latitude, longitude - offset.longitude)
    }

    private fun outOfChina(latitude: Double, longitude: Double): Boolean {
        // A rectangle in degrees, not the border, so some points outside China still get an
        // offset.
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271
    }

    // The GCJ02 offset, in degrees, of the WGS84 point (latitude, longitude).
    private fun offset(latitude: Double, longitude: Double): LatLng {
        // Both transforms take degrees east of 105°E and north of 35°N.
        var dLat = transformLat(longitude - 105.0, latitude - 35.0)
        var dLon = transformLon(longitude - 105.0, latitude - 35.0)
        val radLat = latitude / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        // Metres to degrees: latitude uses the meridian radius of curvature, longitude the radius
        // of the parallel circle, N·cos(latitude).
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        dLon = dLon * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return LatLng(dLat, dLon)
    }

    private fun transformLat(x: Double, y: Double): Double {
        // The result is a distance in metres, turned into degrees by offset().
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLon(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
