/*
 * Forwards Lua requests to the audio player and recorder. Each method installs a callback that
 * sends its value to the Lua function numbered luaFunc through LuaLink, then starts the action.
 * With a null player or recorder nothing runs and Lua gets no reply.
 */
package com.cynerix.victory_android.utils.voice

import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.utils.MediaPlayer.AudioPlayer
import com.cynerix.victory_android.utils.Recorder.AudioRecorder
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnSuccessJson

class JsonTOJava {

    // 使用播放器接口
    // 使用参数 fileName
    fun startPlayAudioAndListener(map: Map<String, Any>, audioPlayer: AudioPlayer?, luaFunc: Int) {

        // The cast throws if fileName is missing or not a String, before the player is touched.
        val fileName = map["fileName"] as String

        // 设置进度
        audioPlayer?.onBufferingUpdate = { percent ->
            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(percent))
        }

        // 播放
        audioPlayer?.play(fileName)
    }

    // 停止录音
    fun stopRecord(map: Map<String, Any>, audioRecorder: AudioRecorder?, luaFunc: Int) {

        // Set before stopRecord, so a completion reported during that call still reaches Lua.
        audioRecorder?.onCompletion = { path ->
            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(path))
        }

        audioRecorder?.stopRecord()
    }

}
