/*
 * Relays RTC engine events to the CAgora held in cAgora, each through its call() with the engine's
 * arguments. A few events are reshaped: role codes become a broadcaster flag, stream bytes become
 * text and volume reports are split per speaker. Mixing states also go to musicPlayer, and the
 * local pitch goes to CAgora directly. Every handler reads the public fields afresh, so attaching
 * or clearing cAgora takes effect from the next event, and with it null the events are dropped.
 */
package com.engine.lib;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

/**
 * 声网引擎事件
 * The event handler given to RtcEngine.create. shared holds the app's engine (agora), the CAgora
 * that opened it and the music player mixing into it; each engine event, arriving on the engine's
 * callback thread, is turned into that CAgora's callbacks (CAgora.call()). A handler made apart from
 * shared has no CAgora and only logs its events.
 */
public class CAgoraEngine extends IRtcEngineEventHandler {
    private static final String TAG = "CAgoraEngine";
    /**
     * Role code the engine reports for a broadcaster; onClientRoleChanged compares newRole with
     * it, so any other role, for example 2, gives false.
     */
    private static final int CLIENT_ROLE_BROADCASTER = 1;

    /**
     * Single instance that CAgoraMusicPlayer reads through shared.agora and sets
     * shared.musicPlayer on in start; this class never assigns its own fields.
     */
    public static final CAgoraEngine shared = new CAgoraEngine();

    //声网引擎，CAgora.open 创建，close 清空
    public RtcEngine agora;
    //事件回调的接收者
    public CAgora cAgora;
    //混音的音乐播放器，接收混音状态
    public CAgoraMusicPlayer musicPlayer;

    //进入频道成功
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.i(TAG, "onJoinChannelSuccess " + channel + " " + uid);
        // An event arriving while no CAgora is attached is only logged here, not kept for later.
        if (cAgora != null) {
            cAgora.call().callback_channeljoined(true);
        }
    }

    //离开频道
    @Override
    public void onLeaveChannel(RtcStats stats) {
        Log.i(TAG, "onLeaveChannel " + stats.totalDuration + "s");
        if (cAgora != null) {
            // Leaving always reports true; the stats are used for the log alone.
            cAgora.call().callback_channelleaved(true);
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        if (cAgora != null) {
            cAgora.call().callback_onConnectionStateChanged(state, reason);
        }
    }

    //远端用户进入
    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (cAgora != null) {
            cAgora.call().callback_onUserJoined(uid, elapsed);
        }
    }

    //远端用户离开
    @Override
    public void onUserOffline(int uid, int reason) {
        if (cAgora != null) {
            cAgora.call().callback_onUserOffline(uid, reason);
        }
    }

    //角色改变：成为主播为 true
    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        if (cAgora != null) {
            // oldRole is ignored; only whether the new role is broadcaster reaches CAgora.
            cAgora.call().callback_setrole(newRole == CLIENT_ROLE_BROADCASTER);
        }
    }

    //说话声音：每人一次回调
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // A null speakers array is skipped; an empty one makes no calls.
        if (cAgora == null || speakers == null) {
            return;
        }
        for (AudioVolumeInfo speaker : speakers) {
            // totalVolume is repeated with each speaker, so a report of three speakers gives three
            // callbacks carrying the same total.
            cAgora.call().callback_volumeindication(speaker, totalVolume);
        }
    }

    //本地人声音调，评分用
    @Override
    public void onLocalVoicePitchInHz(int pitchInHz) {
        if (cAgora != null) {
            // Goes to CAgora itself rather than to its call() target.
            cAgora.onLocalVoicePitch(pitchInHz);
        }
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        if (cAgora != null) {
            cAgora.call().callback_onLocalAudioStateChanged(state, error);
        }
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        if (cAgora != null) {
            cAgora.call().callback_onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }
    }

    //频道内消息
    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        if (cAgora != null) {
            // The payload is decoded as UTF-8; bytes that are not valid UTF-8 become replacement
            // characters instead of failing.
            cAgora.call().callback_onStreamMessage(uid, streamId, new String(data, StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        if (cAgora != null) {
            cAgora.call().callback_onStreamMessageError(uid, streamId, error, missed, cached);
        }
    }

    //混音（音乐播放）状态
    @Override
    public void onAudioMixingStateChanged(int state, int reason) {
        // The player is updated before CAgora is told, so a CAgora callback reading
        // musicPlayer.isPlaying sees the new state; this runs even with no CAgora attached.
        if (musicPlayer != null) {
            musicPlayer.onAudioMixingStateChanged(state);
        }
        if (cAgora != null) {
            cAgora.call().callback_onAudioMixingStateChanged(state, reason);
        }
    }

    @Override
    public void onAudioEffectFinished(int soundId) {
        if (cAgora != null) {
            cAgora.call().callback_audioEffectFinished(soundId);
        }
    }

    //跨频道转发状态
    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        if (cAgora != null) {
            cAgora.call().onChannelMediaRelayStateChanged(state, code);
        }
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        if (cAgora != null) {
            cAgora.call().onChannelMediaRelayEvent(code);
        }
    }

    //token 即将过期
    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        if (cAgora != null) {
            // Only the fact of expiry is passed on; the token argument is dropped.
            cAgora.call().callback_tokenexpired();
        }
    }
}
