/*
 * Converts raw PCM recordings into WAV files. It writes a 44-byte header that holds the total data
 * length, then copies the PCM bytes unchanged after it. Both public functions validate their
 * input, call writeWav, and delete source PCM only after the write succeeds, so a failed
 * conversion keeps the recordings.
 */
package com.cynerix.victory_android.utils.Recorder

import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Turns AudioRecorder's raw PCM (16000 Hz, mono, 16 bit) into WAV files.
 */
object PcmToWav {

    private const val SAMPLE_RATE = 16000
    private const val CHANNELS = 1
    private const val BITS_PER_SAMPLE = 16

    /**
     * Joins the PCM segments that exist, in order, into one WAV file at destinationPath; the
     * segments are deleted once it is written.
     */
    fun mergePCMFilesToWAVFile(filePaths: List<String>, destinationPath: String): Boolean {
        // Missing paths and directories are silently dropped, and the remaining files keep their
        // list order.
        val files = filePaths.map { File(it) }.filter { it.isFile }
        // When none of the paths is usable, the function returns false and no destination file is
        // created.
        if (files.isEmpty()) {
            return false
        }
        if (!writeWav(files, destinationPath)) {
            return false
        }
        files.forEach { it.delete() }
        return true
    }

    /**
     * Writes one PCM file as a WAV file at destinationPath, deleting the PCM file afterwards when
     * deletePcmFile is true.
     */
    fun makePCMFileToWAVFile(pcmPath: String?, destinationPath: String, deletePcmFile: Boolean): Boolean {
        if (pcmPath == null) {
            return false
        }
        val file = File(pcmPath)
        if (!file.isFile || !writeWav(listOf(file), destinationPath)) {
            return false
        }
        if (deletePcmFile) {
            file.delete()
        }
        return true
    }

    private fun writeWav(pcmFiles: List<File>, destinationPath: String): Boolean {
        // The header needs the total length before any byte is written, so the sizes are summed
        // first. For example, two files of 32000 bytes each give a dataLength of 64000.
        val dataLength = pcmFiles.sumOf { it.length() }
        return try {
            // Opening with FileOutputStream truncates any existing file at destinationPath.
            FileOutputStream(destinationPath).use { out ->
                out.write(header(dataLength))
                val buffer = ByteArray(8192)
                for (file in pcmFiles) {
                    FileInputStream(file).use { input ->
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                        }
                    }
                }
            }
            true
        } catch (e: IOException) {
            Log.e("PcmToWav", e.message ?: "write failed")
            false
        }
    }

    // The 44-byte RIFF/WAVE header of uncompressed PCM, little-endian.
    private fun header(dataLength: Long): ByteArray {
        // 16000 × 1 × 16 / 8 gives 32000 bytes per second.
        val byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8
        val header = ByteArray(44)
        fun text(offset: Int, s: String) = s.forEachIndexed { i, c -> header[offset + i] = c.code.toByte() }
        fun int32(offset: Int, value: Long) {
            // The value is written low byte first, and toByte keeps the low 8 bits. For example,
            // 64036 (0xFA24) is written as 24 FA 00 00.
            for (i in 0 until 4) header[offset + i] = (value shr (8 * i)).toByte()
        }
        fun int16(offset: Int, value: Int) {
            header[offset] = value.toByte()
            header[offset + 1] = (value shr 8).toByte()
        }
        text(0, "RIFF")
        // The RIFF size is the whole file minus the 8 bytes of "RIFF" and this field itself, which
        // is 44 − 8 + dataLength. For 64000 bytes of data this gives 64036.
        int32(4, 36 + dataLength)
        text(8, "WAVE")
        text(12, "fmt ")
        // This is the length of the fmt chunk body, followed by format 1 (uncompressed PCM).
        int32(16, 16)
        int16(20, 1)
        int16(22, CHANNELS)
        int32(24, SAMPLE_RATE.toLong())
        int32(28, byteRate.toLong())
        // The block align is the number of bytes per sample frame, which is 2 for mono 16-bit
        // audio.
        int16(32, CHANNELS * BITS_PER_SAMPLE / 8)
        int16(34, BITS_PER_SAMPLE)
        text(36, "data")
        // The data chunk size is the exact count of PCM bytes copied after the header.
        int32(40, dataLength)
        return header
    }
}
