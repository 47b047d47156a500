/*
 * Request kinds: plain GET or POST, file upload, file download.
 */
package com.cynerix.victory_android.utils.network

public enum class HttpMethodType {
    GET,
    POST,
    UPLOAD_FILE,
    DOWNLOAD_FILE,
}
