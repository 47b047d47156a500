/*
 * Holds where a download was saved locally and its server path.
 */
package com.cynerix.victory_android.utils.network

data class DownLoadEntity(val localPath: String, val serverPath: String)
