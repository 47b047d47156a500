package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoStream;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the ZEGO Express SDK's IZegoEventHandler (not served / its native engine can't run on a JVM):
 * the engine's events, delivered on the main thread; each does nothing unless overridden.
 */
public abstract class IZegoEventHandler {
    /** Sound level (0 to 100) of the captured audio, at the sound level monitor's interval. */
    public void onCapturedSoundLevelUpdate(float soundLevel) {
    }

    /** Sound levels of the streams being played, by stream ID. */
    public void onRemoteSoundLevelUpdate(HashMap<String, Float> soundLevels) {
    }

    /** Other users' streams added to or deleted from the logged-in room. */
    public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
    }

    public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
    }

    public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
    }

    public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
    }

    public void onRoomTokenWillExpire(String roomID, int remainTime) {
    }

    public void onRecvExperimentalAPI(String content) {
    }
}
