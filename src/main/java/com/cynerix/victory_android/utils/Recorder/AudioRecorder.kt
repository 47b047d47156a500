/*
 * Records 16 kHz mono 16-bit PCM from the microphone into one or more segment files. Once stopped,
 * it merges them into a single WAV file on a background thread. A caller prepares the recorder
 * with createDefaultAudio() or createAudio(). startRecord() then asks for microphone permission
 * and, once it is granted, starts a worker thread in writeDataTOFile() that opens a segment file
 * and copies audio into it. pauseRecord(), stopRecord() and cancel() work by changing status or
 * the recorder, which the worker loop checks in order to end itself. release() collects the
 * segment names, merges them and reports the WAV path through onCompletion.
 */
package com.cynerix.victory_android.utils.Recorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.PermissionUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class AudioRecorder {

    /**
     * The worker thread sets STATUS_START itself once it has tried to open its segment file. READY
     * comes only from createDefaultAudio(), PAUSE from pauseRecord() and STOP from stopRecord(),
     * while NO_READY is set by release() and cancel().
     */
    enum class Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * Called on the merge thread, not the caller's thread, with the WAV path, and only when the
     * merge reports success.
     */
    var onCompletion: ((String) -> Unit)? = null

    /**
     * Also the size of each read from the recorder and of the buffer the worker allocates for it.
     */
    private var bufferSizeInBytes: Int = 0
    private val AUDIO_INPUT = MediaRecorder.AudioSource.MIC//从麦克风获取
    private val AUDIO_SAMPLE_RATE = 16000
    private val AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO //单声道
    private val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT //AudioFormat.ENCODING_PCM_16BIT为高质量16位  AudioFormat.ENCODING_PCM_8BIT为8位

    private var audioRecord: AudioRecord? = null
    private var fileName: String? = null
    /**
     * Volatile because the worker loop reads it while the caller's thread writes it to pause, stop
     * or cancel.
     */
    @Volatile
    var status = Status.STATUS_NO_READY
        private set

    //采用频率
    //44100是目前的标准，但是某些设备仍然支持22050，16000，11025
    //采样频率一般共分为22.05KHz、44.1KHz、48KHz三个等级

    //编码
    //音频格式：PCM编码（脉冲代码调制编码）

    //录音文件
    private val filesName = ArrayList<String>()

    /**
     * 创建录音实例
     *
     * @param audioSource     声音来源 MediaRecorder.AudioSource.MIC
     * @param sampleRateInHz  采样频率 44100
     * @param channelConfig   频道数量  AudioFormat.CHANNEL_CONFIGURATION_STEREO
     * @param audioFormat     录音编码 AudioFormat.ENCODING_PCM_16BIT
     */
    fun createAudio(fileName: String, audioSource: Int, sampleRateInHz: Int, channelConfig: Int, audioFormat: Int) {
        // Unlike createDefaultAudio(), this leaves status unchanged; startRecord() keeps this
        // recorder.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig,
                audioFormat)
        audioRecord = AudioRecord(audioSource,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSizeInBytes)
        this.fileName = fileName
    }

    /**
     * 创建默认录音实例
     *
     * @param fileName
     */
    fun createDefaultAudio(fileName: String?) {
        // A null name leaves the recorder, the buffer size and the status untouched.
        if (fileName == null) {
            return
        }


        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL,
                AUDIO_ENCODING)

        audioRecord = AudioRecord(AUDIO_INPUT,
                AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                AUDIO_ENCODING, bufferSizeInBytes)
        this.fileName = fileName
        status = Status.STATUS_READY
    }

    /**
     * 获取已录制的PCM文件数量
     *
     * @return
     */
    val pcmFilesCount: Int
        get() = filesName.size

    /**
     * 创建录音文件
     */
    fun startRecord(listener: RecordStreamListener? = null) {

        // The request is asynchronous, so startRecord() returns before recording begins, and
        // status does not change until the worker thread sets it. A refused permission or a
        // missing base name makes the callback do nothing.
        PermissionUtils.permission("MICROPHONE")
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(
                    success: Boolean,
                    granted: List<String>,
                    deniedForever: List<String>,
                    denied: List<String>
                ) {
                    if (!success || fileName == null) {
                        return
                    }
                    // A recorder made by createAudio() or kept by a pause is used as it is; only
                    // a missing one is made from the defaults.
                    if (audioRecord == null) createDefaultAudio(fileName)
                    // Recording starts before the worker is launched, so its first read has data
                    // to return.
                    audioRecord?.startRecording()
                    Thread { this@AudioRecorder.writeDataTOFile(listener) }.start()

                }
            })
            .request()

    }

    /**
     * 暂停录音
     */
    fun pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===")
        // Between startRecord() and the worker setting STATUS_START, this still throws, since
        // status is then READY or PAUSE.
        if (status != Status.STATUS_START) {
            throw IllegalStateException("没有在录音")
        } else {
            if (audioRecord != null) {
                // Stopping the hardware lets the worker loop end on the PAUSE status and close its
                // segment. The AudioRecord object is kept, so a later startRecord() reuses it.
                audioRecord!!.stop()
            }
            status = Status.STATUS_PAUSE
        }
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        Log.d("AudioRecorder", "===stopRecord===")
        // While recording only the status is set; the read loop sees it, closes the file and calls
        // release(). A paused recording has no loop running, so it is released here.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            throw IllegalStateException("录音尚未开始")
        } else if (status == Status.STATUS_PAUSE) {
            release()
        } else {
            status = Status.STATUS_STOP
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        //假如有暂停录音
        status = Status.STATUS_NO_READY
        // Status is reset first, so a worker loop that is still running ends at its next check.
        Log.d("AudioRecorder", "===release===")
        try {
            if (filesName.size > 0) {
                val filePaths = ArrayList<String>()
                for (filePath in filesName) {
                    if (filePath != null && !TextUtils.isEmpty(filePath)) {
                        // Base names become absolute .pcm paths. This can throw
                        // IllegalStateException when external storage is not mounted.
                        filePaths.add(FileUtil.getPcmFileAbsolutePath(filePath))
                    }
                }
                // Cleared before merging, so a later recording does not merge these segments
                // again.
                filesName.clear()
                mergePCMFilesToWAVFile(filePaths)
            }
        } catch (e: IllegalStateException) {
            // The rethrown exception keeps only the message, not the original stack trace.
            throw IllegalStateException(e.message)
        }

        // The recorder is freed while the merge may still be running on its own thread; the merge
        // uses only the collected paths.
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
    }

    /**
     * 取消录音
     */
    fun cancel() {
        // Segment names are dropped without merging, and files already written stay on disk. If
        // the worker loop is running, NO_READY ends it, and with the recorder gone it only closes
        // its file.
        filesName.clear()
        this.fileName = null
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
        status = Status.STATUS_NO_READY
    }

    /**
     * 将音频信息写入文件
     */
    internal fun writeDataTOFile(listener: RecordStreamListener?) {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        if (audioRecord == null) {
            return
        }
        // Without a base name there is no file to write to, so the worker ends at once.
        val fileName: String = this.fileName ?: return
        val audiodata = ByteArray(bufferSizeInBytes)

        var recordingOutputStream: FileOutputStream? = null

        try {
            var currentFile = fileName
            // A status still at PAUSE means this is a resume, so the segment is named after the
            // base plus the count so far. For example, base "rec" with one segment already
            // recorded gives "rec1", stored as rec1.pcm.
            if (status == Status.STATUS_PAUSE) {
                // 暂停后继续录音时使用新的分段文件名
                currentFile = fileName + filesName.size
            }
            val file = File(FileUtil.getPcmFileAbsolutePath(currentFile))
            if (file.exists()) {
                file.delete()
            }
            // 实例化一个文件输出流到刚创建的文件
            recordingOutputStream = FileOutputStream(file)
            // Only a segment whose file opened is passed to the merge in release().
            filesName.add(currentFile)
        } catch (e: IllegalStateException) {
            throw IllegalStateException(e.message)
        } catch (e: FileNotFoundException) {
            // With no stream, the loop still reads audio but writes nothing and does not call the
            // listener.
            Log.e("AudioRecorderNf123", e.message.toString())
        }
        // 让录音获取数据仅仅在录音开始状态时进行
        status = Status.STATUS_START

        // Ends when another thread moves status to PAUSE, STOP or NO_READY.
        while (status == Status.STATUS_START) {

            if (audioRecord == null) {
                break
            }
            // read() returns a byte count or a negative error code; only the bytes read are written.
            val read = audioRecord!!.read(audiodata, 0, bufferSizeInBytes)
            if (read > 0) {
                if (recordingOutputStream != null) {
                    try {
                        // 将录音获取的数据写入outputstream
                        recordingOutputStream!!.write(audiodata, 0, read)
                        recordingOutputStream!!.flush()
                        listener?.recordOfByte(audiodata, 0, read)
                        //获取的音频数据就是audiodata
                    } catch (e: IOException) {
                        Log.e("AudioRecorder123", e.message.toString())
                    }

                }
            }
        }
        if (audioRecord != null) {
            try {
                // If stopping fails, a fresh recorder with the default settings replaces it, so a
                // later start still finds one.
                audioRecord!!.stop()
            } catch (e1: IllegalStateException) {
                Log.e("AudioRecorder", e1.message.toString())
                audioRecord = null
                audioRecord = AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                        AUDIO_ENCODING, bufferSizeInBytes)
            }

            try {
                recordingOutputStream?.flush()
                recordingOutputStream?.close()
            } catch (e: IOException) {
                Log.e("AudioRecorder", e.message.toString())
            }

            // Only a stop triggers the merge here. After a pause, the segment stays in filesName
            // for the next resume and the final release().
            if (status == Status.STATUS_STOP) {
                release()
            }
        } else {
            try {
                recordingOutputStream?.flush()
                recordingOutputStream?.close()
            } catch (e: IOException) {
                Log.e("AudioRecorder", e.message.toString())
            }

        }
    }

    /**
     * Runs the merge on a new thread so release() returns at once. The outcome is reported only
     * through onCompletion or a log line.
     */
    private fun mergePCMFilesToWAVFile(filePaths: List<String>) {
        // The base name is taken and cleared before the merge thread starts, so a recording
        // started meanwhile keeps its own name.
        val fileName = this.fileName
        this.fileName = null
        Thread {
            if (PcmToWav.mergePCMFilesToWAVFile(filePaths, FileUtil.getWavFileAbsolutePath(fileName))) {
                val wavfilepath: String = FileUtil.getWavFileAbsolutePath(fileName);
                onCompletion?.let { it(wavfilepath) }
            } else {
                Log.e("AudioRecorder", "mergePCMFilesToWAVFile fail")
            }
        }.start()
    }

    private fun makePCMFileToWAVFile() {
        Thread {
            if (PcmToWav.makePCMFileToWAVFile(if (fileName != null)
                        FileUtil.getPcmFileAbsolutePath(fileName)
                    else
                        null, FileUtil.getWavFileAbsolutePath(fileName), true)) {

            } else {
                Log.e("AudioRecorder", "makePCMFileToWAVFile fail")
                throw IllegalStateException("makePCMFileToWAVFile fail")
            }
            fileName = null
        }.start()
    }


    companion object {

        /**
         * Created lazily the first time this property is read, and instance is its only reader.
         */
        private var audioRecorderInstance: AudioRecorder? = null
            get() {
                if (field == null) {
                    field = AudioRecorder()
                }
                return field
            }

        val instance: AudioRecorder
            /**
             * Synchronized so that two threads asking at once get the same single recorder.
             */
            @Synchronized get() = audioRecorderInstance!!
    }




}
