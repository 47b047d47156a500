package com.cynerix.victory_android.utils.location

/**
 * One location fix: the city and WGS84 coordinates in degrees.
 */
data class LocationResultBean(val city: String?, val latitude: Double, val longitude: Double)
