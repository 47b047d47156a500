/*
 * Routes Lua commands, each a map whose "funName" entry picks the action, to a voice-room engine
 * (CZego), a local AudioRecorder, an AudioPlayer, a SoundPlayer and the engine's ZegoMediaPlayer.
 * The overload that takes luaFunc handles commands that must answer, and sends results back
 * through LuaLink.onLuaResponse, sometimes later from engine callbacks. The other overload handles
 * commands that send no answer. Each helper object is created the first time a command needs it,
 * through the null* methods, and kept in a field, so every later command reuses the same instance.
 * registListener stores one Lua handle and wires engine events to it as JSON pushed through
 * LuaLink.invokeLua.
 */
package cn.belleren.bridge;

import android.icu.text.DecimalFormat;
import android.os.Build;
import android.util.Log;

import cn.belleren.tools.LuaLink;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.MediaPlayer.AudioPlayer;
import com.cynerix.victory_android.utils.MediaPlayer.SoundPlayer;
import com.cynerix.victory_android.utils.Recorder.AudioRecorder;
import com.cynerix.victory_android.utils.Recorder.FileUtil;
import com.cynerix.victory_android.utils.Recorder.RecordStreamListener;
import com.cynerix.victory_android.utils.network.BaseCallbackKt;
import com.cynerix.victory_android.utils.network.ReturnData;
import com.cynerix.victory_android.utils.tool.TextStrUtils;
import com.cynerix.victory_android.utils.voice.CZego;
import com.cynerix.victory_android.utils.voice.JsonTOJava;
import com.cynerix.victory_android.utils.voice.KeyCenter;
import com.google.gson.Gson;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;

import java.util.HashMap;
import java.util.Map;

public class ZegoBridge {
    private String TAG = "ZegoBridge";

    /**
     * Engine handle, left null until the first command calls nullZego, which fills it from
     * CZego.getInstance().
     */
    private CZego zego = null;
    private AudioRecorder audioRecorder = null;
    private AudioPlayer audioPlayer = null;
    private SoundPlayer soundPlayer = null;
    /**
     * Taken from zego.getMediaPlayer() on first use and then cached, so all music* commands act on
     * one player.
     */
    private ZegoMediaPlayer mZegoMediaPlayer = null;

    /**
     * Handles commands that must answer Lua; luaFunc is the handle passed to
     * LuaLink.onLuaResponse. A command name not matched by any case falls through the switch, so
     * no answer is sent.
     */
    public void parseFun(Map<String, Object> event, final int luaFunc) {
        String funName = "";
        // A null event or a missing "funName" entry makes the whole call a no-op, and Lua is never
        // answered.
        if (event != null && event.get("funName") != null) {
            funName = event.get("funName").toString();

            if (MyApplication.iSdebugVersion) {
                Log.d(TAG, "parseFun   " + funName + " " + event.toString());
            }

            switch (funName) {
                //语音频道
                case "joinChannel"://加入频道
                    // Every case that touches zego calls nullZego first, because the field is null
                    // until the first use.
                    nullZego();
                    final String uid = getStrVlue("uid", event);
                    final String channelId = getStrVlue("channelId", event);
                    final String info = getStrVlue("info", event);

                    // getStrVlue returns "" for a missing key, so an absent uid, channelId or info
                    // ends here without joining and without answering luaFunc.
                    if (TextStrUtils.isEmpty(channelId) || TextStrUtils.isEmpty(uid) || TextStrUtils.isEmpty(info)) {
                        return;
                    }
                    // The callback is registered before join_channel is called, so the result is
                    // already handled when it arrives. On success, volume indication is switched
                    // on before Lua is answered. On failure, the error code is added to the
                    // message, e.g. code 5 gives "加入失败5".
                    zego.setOnchanneljoined(new CZego.channeljoinedcallback() {
                        @Override
                        public void callback_channeljoined(boolean isSuccess, int errorCode) {
                            if (isSuccess) {
                                zego.enable_volumeindication(true);
                                //这里需要返回 lua代码
                                LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, isSuccess));

                            } else {
                                LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnFailJson(ReturnData.Companion, -1, "加入失败" + errorCode, isSuccess));
                            }
                        }
                    });
                    // The arguments go in the order channelId, info, uid, which is not the order
                    // they were read above.
                    zego.join_channel(channelId, info, uid);
                    break;
                case "leaveChannel"://离开频道
                    nullZego();
                    // Same pattern as joinChannel: the result callback is set first, then
                    // leave_channel is called, and the callback answers luaFunc with success or a
                    // failure that carries the error code.
                    zego.setOnchannelleaved(new CZego.channelleavedcallback() {
                        @Override
                        public void callback_channelleaved(boolean isSuccess, int errorCode) {
                            Log.d(TAG, "callback_channelleaved");
                            if (isSuccess) {
                                Log.i(TAG, "leave success");
                                LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, isSuccess));

                            } else {
                                Log.i(TAG, "leave fail");
                                LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnFailJson(ReturnData.Companion, -1, "leaveChannel失败" + errorCode, isSuccess));
                            }
                        }
                    });
                    zego.leave_channel();
                    break;
                case "isInChannel"://是否在频道中
                    break;
                case "registListener"://注册事件监听
                    registListener(luaFunc);
                    break;
                case "removeListener"://移除事件监听
                    removeListener();
                    break;
                case "startPlayAudioAndListener"://播放音频并监听完毕事件
                    nullaudioPlayer();
                    // The shared audioPlayer is passed in, so this playback and the startPlayAudio
                    // and pause, stop and volume commands all act on the same player.
                    new JsonTOJava().startPlayAudioAndListener(event, audioPlayer, luaFunc);
                    break;
                case "stopRecord": //停止录音，返回录音文件
                    nullZego();
                    // When get_role() returns 1, recording goes through the engine; otherwise it
                    // goes through the local AudioRecorder. startRecord, pauseRecord,
                    // continueRecord and cancelRecord use the same test. If the role changes
                    // between start and stop, the other recorder is addressed.
                    if (zego.get_role() == 1) {
                        String path = zego.stopRecord();
                        // The path returned by stopRecord is sent to Lua before cancelRecord is
                        // called, so the answer always holds the path from this stop.
                        LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, path));
                        zego.cancelRecord();
                    } else {
                        nullaudioRecorder();
                        new JsonTOJava().stopRecord(event, audioRecorder, luaFunc);
                    }
                    break;
                case "getAllSoundEffectVolume": //获得所有音效音量
                    nullsoundPlayer();
                    // The float is turned into a string by concatenation, e.g. 0.5f is sent as
                    // "0.5".
                    float volume = soundPlayer.getAllVolume();
                    LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, volume + ""));
                    break;
                case "musicStart": //开始播放音乐
                    nullZego();
                    // An empty or missing fileName returns before the player is touched, and Lua
                    // gets no answer.
                    String fileName = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName)) {
                        return;
                    }
                    nullmZegoMediaPlayer();
                    // The callback answers "1" whatever errorCode it receives. start() is called
                    // right after loadResource is issued, not from inside its callback.
                    mZegoMediaPlayer.loadResource(fileName, new IZegoMediaPlayerLoadResourceCallback() {
                        @Override
                        public void onLoadResourceCallback(int errorCode) {
                            LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, "1"));
                        }
                    });
                    mZegoMediaPlayer.start();
                    break;
                case "musicGetposition": //获得播放进度
                    nullmZegoMediaPlayer();
                    // The player's progress value is passed to Lua unchanged.
                    LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, mZegoMediaPlayer.getCurrentProgress()));
                    break;
                case "musicIsPlaying": //是否正在播放音乐
                    nullmZegoMediaPlayer();
                    // True only in the PLAYING state; any other state, such as paused or stopped,
                    // gives false.
                    boolean isPlaying = (mZegoMediaPlayer.getCurrentState() != ZegoMediaPlayerState.PLAYING) ? false : true;
                    LuaLink.onLuaResponse(luaFunc, 0, BaseCallbackKt.returnSuccessJson(ReturnData.Companion, isPlaying));
                    break;
            }
        }
    }

    private void removeListener() {
    }


    /**
     * Lua handle for pushed events, 0 until registListener runs. Every listener reads this field
     * when its event fires, so calling registListener again sends events to the newest handle.
     */
    private int luaFunHandler = 0;

    /**
     * Installs one callback for each engine event. Each callback builds a map whose "FunName" key
     * (capital F, unlike the incoming "funName") names the event, turns the map into JSON with
     * Gson, and pushes it to luaFunHandler with invokeLua.
     */
    private void registListener(final int luaFunc) {
        nullZego();
        luaFunHandler = luaFunc;
        zego.setOnSetRole(new CZego.SetRolecallback() {
            @Override
            public void callback_setrole(boolean isSuccess) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "roleChanged");
                event.put("result", isSuccess);
                Log.d("即构----》》", event.toString());
                // The success flag of the role change is sent as "result", so Lua can tell whether
                // setRole took effect.
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnTokenexpired(new CZego.Tokenexpiredcallback() {
            @Override
            public void callback_tokenexpired(String roomID, int remainTime) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "tokenExpired");
                // The room ID and remaining time are not sent; Lua only learns that the token is
                // expiring and should send setToken.
                event.put("result", true);
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnaudioEffectFinished(new CZego.AudioEffectFinishedcallback() {
            @Override
            public void callback_audioEffectFinished() {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "audioEffectFinished");
                event.put("result", true);
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnVolumeindication(new CZego.Volumeindicationcallback() {
            @Override
            public void callback_volumeindication(String uid, int volume, int totalVolume) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "volumeIndication");
                // Concatenating with "" turns a null uid into the string "null" instead of leaving
                // the key null.
                event.put("uid", "" + uid);
                event.put("volume", volume);
                event.put("total_volume", totalVolume);
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnUserJoined(new CZego.OnUserJoinedcallback() {
            @Override
            public void callback_onUserJoined(String uid, int elapsed) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "onUserJoined");
                event.put("uid", uid);
                // The elapsed value is sent under the key "reason", the same key onUserOffline
                // uses for its reason.
                event.put("reason", elapsed);
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnUserOffline(new CZego.OnUserOfflinecallback() {
            @Override
            public void callback_onUserOffline(String uid, int reason) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "onUserOffline");
                event.put("uid", uid);
                event.put("reason", reason);
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnChannelMediaRelayStateChanged(new CZego.onChannelMediaRelayStateChangedcallback() {
            @Override
            public void onChannelMediaRelayStateChanged(int state, int code) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "onChannelMediaRelayStateChanged");
                // state is sent as a string, while code stays a number.
                event.put("state", state + "");
                event.put("code", code);
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnChannelMediaRelayEvent(new CZego.onChannelMediaRelayEventcallback() {
            @Override
            public void onChannelMediaRelayEvent(int code) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "onChannelMediaRelayEvent");
                // Here code is sent as a string, unlike in onChannelMediaRelayStateChanged.
                event.put("code", code + "");
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
        zego.setOnchanneldisconnected(new CZego.channeldisconnectedcallback() {
            @Override
            public void callback_channeldisconnected(boolean isSuccess, int errorCode) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("FunName", "onChannelDisconnected");
                // Only the error code, as a string, is sent; the isSuccess flag is dropped.
                event.put("code", errorCode + "");
                Log.d("即构----》》", event.toString());
                LuaLink.invokeLua(luaFunHandler, 0, new Gson().toJson(event));
            }
        });
    }


    /**
     * Handles commands that need no answer. The same null checks on event and "funName" apply, and
     * an unknown name does nothing.
     */
    public void parseFun(Map<String, Object> event) {

        String funName = "";
        if (event != null && event.get("funName") != null) {
            funName = event.get("funName").toString();

            if (MyApplication.iSdebugVersion) {
                Log.d(TAG, "parseFun  " + funName + " " + event.toString());
            }


            switch (funName) {
                case "open": //初始化
                    nullZego();
                    // getStrToLongVlue falls back to KeyCenter.appID() when "appID" is missing,
                    // empty or not a numeric string.
                    Long appID = getStrToLongVlue("appID", event);
                    String appSign = getStrVlue("appSign", event);
                    String domainname = getStrVlue("domainname", event);
                    boolean isTestEnv = getBoolVlue("isTestEnv", event, false);
                    // The key is "Scenario" with a capital S, unlike the other keys.
                    int scenario = getDoubIntVlue("Scenario", event, 0);
                    zego.setOpenValue(appID, appSign, isTestEnv, scenario, domainname);
                    // The same values are first stored with setOpenValue and then used by open.
                    zego.open(appID, appSign, isTestEnv, scenario, domainname);
                    break;
                case "close": //关闭
                    nullZego();
                    zego.close();
                    break;
                case "reset": //重置
                    nullZego();
                    zego.reset();
                    break;
                case "setToken": //设置token
                    nullZego();
                    String token = getStrVlue("token", event);
                    String roomId = getStrVlue("roomId", event);
                    // A token is applied only when both token and roomId are non-empty; otherwise
                    // the command is silently ignored.
                    if (TextStrUtils.isNotEmpty(token) && TextStrUtils.isNotEmpty(roomId)) {
                        zego.set_token(roomId, token);
                    }
                    break;
                case "enableAudio": //开启/关闭音频
                    nullZego();
                    // getBoolVlue treats a missing or non-boolean "enable" as false, so a bad
                    // argument turns audio off.
                    zego.enable_audio(getBoolVlue("enable", event, false));
                    break;
                case "muteLocalAudio": //自己静音
                    nullZego();
                    zego.mute_localaudio(getBoolVlue("enable", event, false));
                    break;
                case "muteRemoteAudioAll": //远端全员静音
                    nullZego();
                    zego.mute_remoteaudio_all(getBoolVlue("enable", event, false));
                    break;
                case "muteRemoteAudioAt": //指定某个人静音
                    nullZego();
                    final String uid = getStrVlue("uid", event);
                    if (TextStrUtils.isNotEmpty(uid)) {
                        // A missing uid skips the call; a numeric uid still works because
                        // getStrVlue turns it into text.
                        zego.mute_remoteaudio(getBoolVlue("enable", event, false), uid);
                    }
                    break;
                case "enableSpeaker": //语音播放是否到扬声器
                    nullZego();
                    zego.enable_speaker(getBoolVlue("enable", event, false));
                    break;
                case "enableVolumeindication": //开启声音的大小的回调
                    nullZego();
                    // This command reads its flag from the key "v", not "enable".
                    zego.enable_volumeindication(getBoolVlue("v", event, false));
                    break;
                case "setRole": //设置角色
                    nullZego();
                    // The role number is rounded from the JSON double; it later picks the recorder
                    // in the record commands.
                    zego.set_role(getDoubIntVlue("role", event, 0));
                    break;
                case "adjustRecordingSignalVolume": //调节录音音量
                    nullZego();
                    zego.adjustRecordingSignalVolume(getDoubIntVlue("v", event, 0));
                    break;
                case "isUpErrorCrashLog": // 日志 上传与未上传
                    nullZego();
                    boolean isTotalSwitch = getBoolVlue("isTotalSwitch", event, false);
                    boolean funcNamesType = getBoolVlue("funcNamesType", event, false);
                    int isUpDown = getDoubIntVlue("isUpDown", event, 0);
                    String funcNames = getStrVlue("funcNames", event);
                    // isUpDown is read as an int, while the two switches are booleans, and
                    // funcNames is passed as one string.
                    zego.isUpErrorCrashLog(isTotalSwitch, isUpDown, funcNamesType, funcNames);
                    break;
                case "startRecord": //录音
                    nullZego();
                    String record_fileName = getStrVlue("fileName", event); //录音存储文件
                    if (TextStrUtils.isEmpty(record_fileName)) {
                        return;
                    }
                    if (zego.get_role() == 1) {
                        // The engine records to an absolute AAC path built from the bare file
                        // name. The local recorder below gets the bare name instead.
                        String filePath = FileUtil.INSTANCE.getAacFileAbsolutePath(record_fileName);
                        Log.d(TAG, "路径地址 " + filePath);
                        zego.startRecord(filePath);
                    } else {
                        nullaudioRecorder();
                        audioRecorder.createDefaultAudio(record_fileName);
                        // The stream listener ignores the bytes it receives; only the recorder's
                        // own output is used.
                        audioRecorder.startRecord(new RecordStreamListener() {
                            @Override
                            public void recordOfByte(byte[] data, int begin, int end) {

                            }
                        });
                    }
                    break;
                case "pauseRecord": //暂停录音
                    nullZego();
                    if (zego.get_role() == 1) {
                        // With role 1, pausing stops the engine recording; continueRecord then
                        // restarts it at the path kept by get_mFilePath().
                        zego.stopRecord();
                    } else {
                        nullaudioRecorder();
                        audioRecorder.pauseRecord();
                    }
                    break;
                case "continueRecord": //继续录音
                    nullZego();
                    if (zego.get_role() == 1) {
                        String filePath = zego.get_mFilePath();
                        zego.startRecord(filePath);
                    } else {
                        nullaudioRecorder();
                        // A fresh listener that ignores the bytes is passed when recording resumes
                        // on the local recorder.
                        audioRecorder.startRecord(new RecordStreamListener() {
                            @Override
                            public void recordOfByte(byte[] data, int begin, int end) {

                            }
                        });
                    }
                    break;
                case "cancelRecord": //取消 录音
                    nullZego();
                    if (zego.get_role() == 1) {
                        // The engine recording is stopped before it is cancelled. On the local
                        // path, AudioRecorder.cancel() is called instead.
                        zego.stopRecord();
                        zego.cancelRecord();
                    } else {
                        nullaudioRecorder();
                        audioRecorder.cancel();
                    }
                    break;
                case "startPlayAudio": //播放音频
                    nullZego();
                    String fileName = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName)) {
                        return;
                    }
                    // A cycle of zero or less becomes 1. A missing cycle reads as 0 and plays with
                    // count 1; a cycle of 3 is passed as 3.
                    int cycle = getDoubIntVlue("cycle", event, 0); //播放循环次数默认0循环1次
                    nullaudioPlayer();
                    audioPlayer.play(fileName, (cycle > 0 ? cycle : 1));
                    break;
                case "pausePlayAudio": //暂停播放
                    nullaudioPlayer();
                    audioPlayer.pause();
                    break;
                case "continuePlayAudio": //继续播放
                    nullaudioPlayer();
                    audioPlayer.start();
                    break;
                case "resumePlayAudio": //恢复播放
                    nullaudioPlayer();
                    audioPlayer.resume();
                    break;
                case "stopPlayAudio": //停止播放
                    nullaudioPlayer();
                    audioPlayer.stop();
                    break;
                case "setPlayAudioVolume": //设置播放音量
                    nullaudioPlayer();
                    nullZego();
                    // A missing or non-numeric volume gives 0f, so the volume is set to 0.
                    // nullZego above is called but zego is not used here.
                    audioPlayer.setAudioVolume(getFloatVlue("volume", event, 0f));
                    break;
                case "playSoundEffect": //播放音效
                    nullZego();
                    String fileName3 = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName3)) {
                        return;
                    }
                    int cycle3 = getDoubIntVlue("cycle", event, 0); //播放循环次数默认0循环1次
                    nullsoundPlayer();
                    // Same cycle rule as startPlayAudio: the count is raised to at least 1.
                    soundPlayer.play(fileName3, (cycle3 > 0 ? cycle3 : 1));
                    break;
                case "stopSoundEffect": //停止播放
                    nullZego();
                    String fileName4 = getStrVlue("fileName", event);
                    // An empty name skips the stop without a return, unlike the other effect
                    // commands, though the effect is the same.
                    if (TextStrUtils.isNotEmpty(fileName4)) {
                        nullsoundPlayer();
                        soundPlayer.stop(fileName4);
                    }
                    break;
                case "setSoundEffectVolume": //设置音效音量
                    nullZego();
                    String fileName5 = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName5)) {
                        return;
                    }
                    nullsoundPlayer();
                    // A volume that is missing or of another type becomes 0f and is applied to the
                    // named effect.
                    soundPlayer.setVolume(fileName5, getFloatVlue("volume", event, 0f));
                    break;
                case "setAllSoundEffectVolume": //设置全部音效音量
                    nullsoundPlayer();
                    nullZego();
                    // Sets one volume for all effects; the same 0f default applies when "volume"
                    // is missing.
                    soundPlayer.setAllVolume(getFloatVlue("volume", event, 0f));
                    break;
                case "pauseSoundEffect": //暂停播放
                    nullZego();
                    String fileName6 = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName6)) {
                        return;
                    }
                    nullsoundPlayer();
                    // Pause, continue and resume for effects all require a non-empty fileName and
                    // return early otherwise.
                    soundPlayer.pause(fileName6);
                    break;
                case "continuedSoundEffect": //继续播放
                    nullZego();
                    String fileName7 = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName7)) {
                        return;
                    }
                    nullsoundPlayer();
                    soundPlayer.continued(fileName7);
                    break;
                case "resumeSoundEffect": //恢复播放
                    nullZego();
                    String fileName8 = getStrVlue("fileName", event);
                    if (TextStrUtils.isEmpty(fileName8)) {
                        return;
                    }
                    nullsoundPlayer();
                    soundPlayer.resume(fileName8);
                    break;
                case "stopAllSoundEffect": //停止所有音效
                    nullsoundPlayer();
                    // Stops every effect, so no fileName is needed and zego is not initialised
                    // here.
                    soundPlayer.stopAll();
                    break;
                case "musicPause": //暂停播放
                    nullmZegoMediaPlayer();
                    mZegoMediaPlayer.pause();
                    break;
                case "musicResume": //恢复播放
                    nullmZegoMediaPlayer();
                    mZegoMediaPlayer.resume();
                    break;
                case "musicStop": //停止播放
                    nullmZegoMediaPlayer();
                    mZegoMediaPlayer.stop();
                    break;
                case "musicSetVolume": //设置音量
                    // Negative values are raised to 0 and the result is doubled, e.g. 50 becomes
                    // 100 and -5 becomes 0.
                    int volume = Math.max(getDoubIntVlue("volume", event, 0), 0);
                    volume = volume * 2;
                    nullmZegoMediaPlayer();
                    mZegoMediaPlayer.setVolume(volume);
                    break;
                case "musicSetPosition": //设置播放进度
                    // A position of zero or less, or a missing one, becomes 1 before seeking, e.g.
                    // 0 seeks to 1. The seek callback ignores its error code.
                    int miliseconds = getDoubIntVlue("position", event, 0);
                    nullmZegoMediaPlayer();
                    mZegoMediaPlayer.seekTo((miliseconds > 0 ? miliseconds : 1), new IZegoMediaPlayerSeekToCallback() {
                        @Override
                        public void onSeekToTimeCallback(int errorCode) {

                        }
                    });
                    break;
                case "setAudioEffectPreset": //直播美声 setAudioEffectPreset
                    nullZego();
                    // The preset number is rounded from the JSON value and defaults to 0.
                    zego.setAudioEffectPreset(getDoubIntVlue("preset", event, 0));
                    break;
                case "setVoiceBeautifierPreset": //美声预设
                    nullZego();
                    // No event values are passed; the engine call takes no arguments.
                    zego.setVoiceBeautifierPreset();
                    break;
                case "setAudioEffectParameters": //设置音效参数
                    nullZego();
                    zego.setAudioEffectParameters();
                    break;
                case "setAudioConfig": //直播音质
                    nullZego();
                    // The bitrate is rounded from the JSON value; a missing value passes 0.
                    zego.setAudioConfig(getDoubIntVlue("bitrate", event, 0));
                    break;
                case "setAudioCaptureStereoMode"://设置采集立体声模式
                    nullZego();
                    zego.setAudioCaptureStereoMode(getDoubIntVlue("mode", event, 0));
                    break;
                case "startChannelMediaRelay":
                    break;
                case "stopChannelMediaRelay":
                    break;
                case "updateChannelMediaRelay":
                    break;
            }
        }
    }

    /**
     * Lazily fetches the engine instance once and caches it in the field.
     */
    private CZego nullZego() {
        if (zego == null) {
            zego = CZego.getInstance();
        }
        return zego;
    }

    /**
     * Lazy creators for the recorder, player and sound player. Each object is built once and
     * shared by all later commands.
     */
    private AudioRecorder nullaudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        return audioRecorder;
    }

    private AudioPlayer nullaudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        return audioPlayer;
    }

    private SoundPlayer nullsoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        return soundPlayer;
    }

    /**
     * nullZego runs first because the media player comes from the engine. If getMediaPlayer()
     * returns null, the field stays null and the next call tries again.
     */
    private ZegoMediaPlayer nullmZegoMediaPlayer() {
        if (mZegoMediaPlayer == null) {
            nullZego();
            mZegoMediaPlayer = zego.getMediaPlayer();
        }
        return mZegoMediaPlayer;
    }

    /**
     * JSON numbers usually arrive as Double. Formatting with pattern "0" rounds half-even: 3.7
     * becomes 4 and 2.5 becomes 2. An Integer is used as is. Strings and other types, or a value
     * outside the int range (parseInt throws before defValue is reassigned), leave the default.
     */
    private int getDoubIntVlue(String key, Map<String, Object> map, int defValue) {
        try {
            if (map.get(key) != null) {
                Object vlue = map.get(key);
                if (vlue instanceof Double) {
                    Double dou = (Double) vlue;
                    // android.icu.text.DecimalFormat exists only from API 24 (N); older devices
                    // use java.text.DecimalFormat, which uses the same pattern and the same
                    // half-even rounding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DecimalFormat df = new DecimalFormat("0");
                        defValue = Integer.parseInt(df.format(dou));
                    } else {
                        java.text.DecimalFormat df = new java.text.DecimalFormat("0");
                        defValue = Integer.parseInt(df.format(dou));
                    }
                } else if (vlue instanceof Integer) {
                    defValue = (Integer) vlue;
                }
            }
        } catch (Exception e) {
            zego.upErrorCrashLog(0, "getDoubIntVlue", e.getMessage() + map.toString());
        }
        return defValue;
    }

    /**
     * The value must be a String. A Double causes a ClassCastException and a non-numeric string a
     * NumberFormatException; both are caught and logged, and KeyCenter.appID() is returned.
     */
    private Long getStrToLongVlue(String key, Map<String, Object> map) {
        Long temp = KeyCenter.appID();
        try {
            if (map.get(key) != null) {
                String str = (String) map.get(key);
                if (TextStrUtils.isNotEmpty(str)) {
                    temp = Long.parseLong(str);
                }
            }
        } catch (Exception e) {
            zego.upErrorCrashLog(0, "getStrToLongVlue", e.getMessage() + map.toString());
        }
        return temp;
    }

    /**
     * Non-string values are turned into text by concatenation, e.g. a Double uid 12.0 becomes
     * "12.0". A missing or empty value gives "".
     */
    private String getStrVlue(String key, Map<String, Object> map) {
        String str = "";
        try {
            if (map.get(key) != null) {
                Object value = map.get(key);
                String temp = (value instanceof String) ? value.toString() : "" + value;
                if (TextStrUtils.isNotEmpty(temp)) {
                    str = temp;
                }
            }
        } catch (Exception e) {
            zego.upErrorCrashLog(0, "getStrVlue", e.getMessage() + map.toString());
        }
        return str;
    }


    /**
     * A Double is narrowed to float; an Integer, a String or any other type keeps the default
     * passed in.
     */
    private Float getFloatVlue(String key, Map<String, Object> map, Float volume) {
        try {
            if (map.get(key) != null) {
                Object value = map.get(key);
                if (value instanceof Double) {
                    volume = ((Double) value).floatValue();
                } else if (value instanceof Float) {
                    volume = (Float) map.get(key);
                }
            }
        } catch (Exception e) {
            zego.upErrorCrashLog(0, "getFloatVlue", e.getMessage() + map.toString());
        }
        return volume;
    }


    /**
     * Only a real Boolean is used; a string such as "true" or a number keeps the default.
     */
    private boolean getBoolVlue(String key, Map<String, Object> map, Boolean isTrue) {
        try {
            if (map.get(key) != null) {
                Object gsonObj = map.get(key);
                if (gsonObj instanceof Boolean) {
                    isTrue = (Boolean) gsonObj;
                }
            }
        } catch (Exception e) {
            zego.upErrorCrashLog(0, "getBoolVlue", e.getMessage() + map.toString());
        }
        return isTrue;
    }

}
