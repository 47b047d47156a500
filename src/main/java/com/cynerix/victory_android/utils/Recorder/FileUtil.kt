/*
 * Maps recording base names to absolute file paths under the app's internal directory. Raw
 * segments go in a pcm folder, and WAV and AAC output go in a wav folder; the object can also list
 * what those folders hold. Each path getter returns an empty string for a null name and throws
 * IllegalStateException when external storage is not mounted. Otherwise it adds the extension if
 * it is missing and creates the folder before returning. AudioRecorder uses the PCM getter for
 * segments and the WAV getter for the merged output.
 */
package com.cynerix.victory_android.utils.Recorder

import android.os.Environment
import android.util.Log

import com.blankj.utilcode.util.PathUtils

import java.io.File
import java.util.ArrayList

object FileUtil {

    /**
     * The two base paths below are built from this value when the object is created, so changing
     * it afterwards does not move them.
     */
    private var rootPath = "RecordFinder"

    private val AUDIO_PCM_BASEPATH = "/$rootPath/pcm/"
    private val AUDIO_WAV_BASEPATH = "/$rootPath/wav/"

    private fun setRootPath(rootPath: String) {
        this.rootPath = rootPath
    }

    /**
     * 获取PCM文件存储路径
     *
     * @param fileName
     * @return
     */
    fun getPcmFileAbsolutePath(fileName: String?): String {
        // An empty string is returned instead of throwing, so callers must handle a blank path.
        if (fileName == null) {
            return ""
        }
        Log.d("AudioRecorderIll12322",fileName)

        if (!isSdcardExit) {
            throw IllegalStateException("sd card no found")
        }

        val filepath = ""
        if (isSdcardExit) {
            //声明输入文件夹和生成的文件名
            var fileName = fileName
            // A name of "rec1" becomes "rec1.pcm", and the result ends in
            // "/RecordFinder/pcm/rec1.pcm". A name that already ends in .pcm is kept as it is.
            if (!fileName.endsWith(".pcm")) {
                fileName += ".pcm"
            }
            val path = PathUtils.getInternalAppSpPath() + AUDIO_PCM_BASEPATH
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            return path + fileName
        }
        return filepath
    }

    /**
     * 获取WAV文件存储路径
     * @param wavFileName
     * @return
     */
    fun getWavFileAbsolutePath(wavFileName: String?): String {
        if (wavFileName == null) {
            return ""
        }

        if (!isSdcardExit) {
            throw IllegalStateException("sd card no found")
        }

        val filepath = ""
        if (isSdcardExit) {
            //声明输入文件夹和生成的文件名
            var wavFileName = wavFileName
            if (!wavFileName.endsWith(".wav")) {
                wavFileName += ".wav"
            }
            val path = PathUtils.getInternalAppSpPath() + AUDIO_WAV_BASEPATH
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            return path + wavFileName
        }
        return filepath
    }

    /**
     * AAC files share the wav folder and so also appear in getWavFiles().
     */
    fun getAacFileAbsolutePath(wavFileName: String?): String {
        if (wavFileName == null) {
            return ""
        }

        if (!isSdcardExit) {
            throw IllegalStateException("sd card no found")
        }

        val filepath = ""
        if (isSdcardExit) {
            //声明输入文件夹和生成的文件名
            var wavFileName = wavFileName
            if (!wavFileName.endsWith(".aac")) {
                wavFileName += ".aac"
            }
            val path = PathUtils.getInternalAppSpPath() + AUDIO_WAV_BASEPATH
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            return path + wavFileName
        }
        return filepath
    }

    /**
     * 判断sdcard是否存在
     *
     * @return
     */
    val isSdcardExit: Boolean

        get() =


            Environment.getExternalStorageState()==Environment.MEDIA_MOUNTED


    /**
     * Returns every entry in the pcm folder from any recording, without filtering by extension.
     * The list is empty when the folder does not exist yet.
     */
    fun getPcmFiles(): List<File> {
        val list = ArrayList<File>()

        // The app's internal path, where the path getters above put the files.
        val path = PathUtils.getInternalAppSpPath() + AUDIO_PCM_BASEPATH
        val file = File(path)
        if (file.exists()){
            for (f in file.listFiles())
                list.add(f)
        }

        return list

    }

    fun getWavFiles(): List<File> {
        val list = ArrayList<File>()

        val path = PathUtils.getInternalAppSpPath() + AUDIO_WAV_BASEPATH
        val file = File(path)
        if (file.exists()){
            for (f in file.listFiles())
                list.add(f)
        }

        return list
    }

}
