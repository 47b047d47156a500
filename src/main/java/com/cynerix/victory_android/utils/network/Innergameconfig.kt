/*
 * Serializable record of a game id, with version defaulting to "0.0.0".
 */
package com.cynerix.victory_android.utils.network

import java.io.Serializable

class Innergameconfig : Serializable {
    var gameid: String = ""
    var version: String = "0.0.0"
}
