package com.cynerix.victory_android.utils.Recorder

interface RecordStreamListener {

    /**
     * end is passed as a length, the bytes read.
     */
    fun recordOfByte(data: ByteArray, begin: Int, end: Int)
}
