/*
 * Wraps the Zego Express voice engine in one process-wide instance that other code drives for
 * rooms, roles, muting, recording and effects. Most engine-facing methods first call NotNUll,
 * which builds the engine through open from the stored credentials and scenario, so callers need
 * not call open first. Engine events reach the handler built in Upevent and are passed to the
 * listener fields registered by the setOn methods. Three flags hold mute state, and update_audio
 * is where they become engine mute calls. SDK call results and caught listener exceptions go to
 * upErrorCrashLog, whose uploads are gated by the settings from isUpErrorCrashLog.
 */
package com.cynerix.victory_android.utils.voice;

import android.text.TextUtils;
import android.util.Log;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.tool.ApkUtil;
import com.cynerix.victory_android.utils.tool.TextStrUtils;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoApiCalledEventHandler;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioCaptureStereoMode;
import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioCodecID;
import im.zego.zegoexpress.constants.ZegoDataRecordType;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoReverbPreset;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVoiceChangerPreset;
import im.zego.zegoexpress.entity.ZegoAudioConfig;
import im.zego.zegoexpress.entity.ZegoDataRecordConfig;
import im.zego.zegoexpress.entity.ZegoEngineConfig;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVoiceChangerParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 即构SDK 语音封装
 */
public class CZego {
    //AppID
    public Long mAppID ;
    //AppSign
    public String mAppSign="";
    //初始化域名
    public String mDomainname="";
    //是否内网调试
    public boolean mIsTestEnv=false;
    //默认SDK使用场景，0:通用场景 1:实时音视频场景 2:直播场景
    public int mScenario;
    // 初始化 SDK
    private ZegoExpressEngine expressEngine;
    // 定义 eventHandler
    private IZegoEventHandler eventHandler;

    //播放音效，静音和耳返功能（媒体播放器）
    private ZegoMediaPlayer expressEngineMediaPlayer;

    //上传异常接口
    public Boolean mIsTotalSwitch=true;
    /**
     * Upload mode read by upErrorCrashLog: 1 uploads only errors whose function name is in
     * mFuncNames, 2 uploads only errors whose name is not in it, and any other value, including
     * the default 0, uploads every error.
     */
    public int mIsUpDoun=0;
    /**
     * Filter list for upload modes 1 and 2, matched by exact string equality; isUpErrorCrashLog
     * adds names without duplicates and removes them on request.
     */
    private ArrayList<String> mFuncNames=new ArrayList<>();

    /**
     * Set by join_channel even when no login follows, and cleared by reset.
     */
    private String mRoomID="";
    /**
     * Also used as the stream ID that set_role publishes under, the ID onPublisherStateUpdate
     * compares against to spot the local stream, and the uid given for local sound levels; while
     * it is empty, nothing is published and no local level is reported.
     */
    private String mUserID="";
    //ZegoExpressEngine 当前的角色
    private int BROADCASTER = 1;
    private int AUDIENCE = 2;
    private int mRole = -1;
    //音频配置
    private ZegoAudioConfig mZegoAudioConfig;
    //获取录音文件路径
    private String mfileName = "";
    //是否登录成功
    private boolean isLoginSuccess =false;
    // 本地音频静音
    private boolean localaudio_muted = false;
    //远端音频路静音
    private boolean all_remoteaudio_muted = false;
    // 音频接收和发送
    private boolean audio = true;

    //设置秘钥
    public void getAppSignAndID(){
        // Both values come from KeyCenter together; NotNUll calls this only when mAppSign is still
        // empty, so values given through setOpenValue are not overwritten.
        mAppSign = KeyCenter.appSign();
        mAppID = KeyCenter.appID();
    }

    /**
     * 初始化 eventHandler 事件回调
     * Zego事件总类
     */
    public void Upevent(){
        // The handler must exist before createEngine receives it, which open ensures by calling
        // Upevent first; each call builds a new handler object.
        eventHandler =new IZegoEventHandler() {

            //本地采集声音级别的变化
            @Override
            public void onCapturedSoundLevelUpdate(float soundLevel) {
                // With no volume listener registered, the level is dropped without any work.
                if(mVolumeindicationcallback!=null){
                    int result=0;
                    //音量
                    if (soundLevel > 0) {
                        // Positive levels are truncated to int and levels of zero or below become
                        // 1; for example 37.8 gives 37, 0.0 gives 1, and 0.4 truncates to 0.
                        result = (int)soundLevel;
                    } else {
                        result = 1;
                    }
                    // A listener exception is caught and logged under the label
                    // "onCapturedSoundLevelUpdate" with code 0, so it does not escape into the SDK
                    // callback.
                    try {
                        if(TextStrUtils.isNotEmpty(mUserID)){
                            // The same value goes into both the volume and totalVolume arguments.
                            mVolumeindicationcallback.callback_volumeindication(mUserID,result,result);
                        }
                    } catch (Exception e) {
                        upErrorCrashLog(0,"onCapturedSoundLevelUpdate",e.getMessage());
                    }
                }
            }

            //远端流的声音级别的变化
            @Override
            public void onRemoteSoundLevelUpdate(HashMap<String, Float> soundLevels) {
                //map存储的是远端流的声音级别信息，其中 key 是流 ID， value 是声音级别值。
                if(soundLevels==null){
                    // A null map ends the callback with no listener calls.
                    return;
                }

                // Each entry is one remote stream; its stream ID is passed as the uid argument,
                // matching how set_role publishes the local stream under the user ID.
                for (Map.Entry<String, Float> entry : soundLevels.entrySet()) {

                    float level = entry.getValue();
                    if(entry.getKey()==null) {
                        continue;
                    }
                    // Empty stream IDs are skipped as well as null ones, so listeners never
                    // receive an empty uid.
                    if(!TextStrUtils.isNotEmpty(entry.getKey())) {
                        continue;
                    }
                    String uid=entry.getKey();
                    if(mVolumeindicationcallback!=null){
                        int result=0;
                        //speakNumber  音量
                        if (level > 0) {
                            // Same mapping as for the local level: 12.9 gives 12, -3 gives 1.
                            result = (int)level;
                        } else {
                            result = 1;
                        }
                        try {
                            // Each stream is reported separately, so one failing listener call
                            // does not stop the remaining entries.
                            mVolumeindicationcallback.callback_volumeindication(uid,result,result);
                        } catch (Exception e) {
                            upErrorCrashLog(0,"onRemoteSoundLevelUpdate",e.getMessage());
                        }
                    }
                }
            }

            /**
             * 房间内流状态更新回调
             * 您可以通过此通知了解房间内，状态更新的流信息
             * @param roomID 房间 ID
             * @param updateType 流状态更新类型，增加为 ZEGOUpdateTypeAdd，减少为 ZEGOUpdateTypeDelete
             * @param streamList 房间内流信息列表
             * @param extendedData 拓展信息
             */
            @Override
            public void onRoomStreamUpdate(String roomID,
                                           ZegoUpdateType updateType,
                                           ArrayList<ZegoStream> streamList, JSONObject extendedData) {

                // Only ADD and DELETE are acted on; any other update type just reaches the log
                // line below.
                if (updateType == ZegoUpdateType.ADD) {

                    //用户进入
                    for (ZegoStream stream : streamList) {
                        String streamID = stream.streamID;
                        if(TextStrUtils.isNotEmpty(streamID)){
                            try {
                                // The listener runs before playback starts and shares one try
                                // block with it, so if the listener throws, startPlayingStream is
                                // skipped for that stream; elapsed is always passed as 0.
                                if(mOnUserJoinedcallback!=null){
                                    mOnUserJoinedcallback.callback_onUserJoined(streamID,0);
                                }
                                //开始拉流
                                expressEngine.startPlayingStream(streamID);
                            } catch (Exception e) {
                                upErrorCrashLog(0," expressEngine.startPlayingStream(streamID)",e.getMessage());
                            }
                        }
                    }

                } else if (updateType == ZegoUpdateType.DELETE) {

                    // 用户退出
                    for (ZegoStream stream : streamList) {
                        String streamID = stream.streamID;
                        if(TextStrUtils.isNotEmpty(streamID)){
                            try {

                                // Same order as for additions: a throwing listener also skips
                                // stopPlayingStream for that stream; the reason argument is always
                                // 0.
                                if(mOnUserOfflinecallback!=null){
                                    mOnUserOfflinecallback.callback_onUserOffline(streamID,0);
                                }
                                //开始停止流
                                expressEngine.stopPlayingStream(streamID);
                            } catch (Exception e) {
                                upErrorCrashLog(0,"expressEngine.stopPlayingStream(streamID)",e.getMessage());
                            }
                        }
                    }
                }
                Log.i("[ZEGO]","roomID"+roomID+"updateType"+updateType+"streamList"+streamList);
            }
            /**
             * 房间状态更新回调
             * 房间状态发生变化时，会回调此函数，通知房间连接状态的改变。
             *
             * @param roomID 房间 ID
             * @param state 房间状态，断开 ZEGORoomStateDisconnected，连接 ZEGORoomStateConnecting，连接成功 ZEGORoomStateConnected。
             * @param errorCode 错误码，房间连接成功时，错误码为 0
             * @param extendedData 拓展信息
             */
            @Override
            public void onRoomStateUpdate(String roomID,
                                          ZegoRoomState state,
                                          int errorCode,
                                          JSONObject extendedData) {
                // isLoginSuccess limits the join report to one per login, so a later CONNECTED
                // after a reconnect is not reported again; the flag is set only when a join
                // listener is registered, so without one it stays false.
                if(!isLoginSuccess&&state== ZegoRoomState.CONNECTED&&errorCode==0){
                    //登录
                    if(mOnchanneljoinedcallback!=null){
                        mOnchanneljoinedcallback.callback_channeljoined(true,errorCode);
                        isLoginSuccess=true;
                    }
                }else if(state== ZegoRoomState.DISCONNECTED&&isLoginSuccess&&errorCode==0){
                    //主动退出
                    if(mOnchannelleavedcallback!=null){
                        // A DISCONNECTED with error code 0 after a reported join is taken as a
                        // deliberate leave; isLoginSuccess is cleared only when the leave listener
                        // exists.
                        mOnchannelleavedcallback.callback_channelleaved(true,errorCode);
                        isLoginSuccess=false;
                    }
                }
                else if(state== ZegoRoomState.DISCONNECTED&&errorCode!=0){
                    //断开链接
                    if(mOnchanneldisconnectedcallback!=null){
                        // Any DISCONNECTED with a non-zero code reaches this branch whether or not
                        // a join was reported, and the listener always receives false with that
                        // code.
                        mOnchanneldisconnectedcallback.callback_channeldisconnected(false,errorCode);
                        isLoginSuccess=false;
                    }
                }

            }

            /**
             * 发布流状态更新回调
             *
             * 调用接口 startPublishingStream 推流成功，会回调开始推流状态，调用接口 stopPublishingStream 停止推流，会回调结束推流状态。
             *
             * @param streamID 流 ID
             * @param state 推流状态，更新为推流中 ZEGOPublisherStatePublishing，更新为未推流 ZEGOPublisherStateNoPublish，更新为正在请求推流 ZEGOPublisherStatePublishRequesting
             * @param errorCode 错误码，推流失败时不为 0
             * @param extendedData 拓展信息
             */
            @Override
            public void onPublisherStateUpdate(String streamID,
                                               ZegoPublisherState state,
                                               int errorCode,
                                               JSONObject extendedData) {

                //当前用户
                if (TextUtils.equals(streamID,mUserID)&&mOnSetRolecallback!=null) {
                    // PUBLISHING reports true and NO_PUBLISH reports false; PUBLISH_REQUESTING and
                    // streams of other IDs report nothing.
                    if(state== ZegoPublisherState.PUBLISHING){
                        //setLiveRole
                        mOnSetRolecallback.callback_setrole(true);
                    }
                    else if(state== ZegoPublisherState.NO_PUBLISH){
                        //setLiveRole
                        mOnSetRolecallback.callback_setrole(false);
                    }
                }

                // A failed publish is only logged here; the role listener is not told about the
                // error.
                if (errorCode != 0) {
                    Log.i("[ZEGO]", "\uD83D\uDEA9" + " ❌ " + "\uD83D\uDCE4" + " " + "Publishing stream fail, errorCode: " + errorCode);
                }         }

            /**
             * 拉流状态更新回调
             *
             * @param streamID 流 ID
             * @param state 拉流状态，更新为拉流中 ZEGOPlayerStatePlaying，更新为未拉流 ZEGOPlayerStateNoPlay，更新为正在请求拉流 ZEGOPlayerStatePlayRequesting
             * @param errorCode 错误码
             * @param extendedData 拓展信息
             */
            @Override
            public void onPlayerStateUpdate(String streamID,
                                            ZegoPlayerState state,
                                            int errorCode, JSONObject extendedData) {

            }

            /**
             * token 即将过期回调
             *
             * @param roomID 房间 ID
             * @param remainTime 剩余时间，单位为秒（s）
             */
            @Override
            public void onRoomTokenWillExpire(String roomID, int remainTime) {
                // The remaining time in seconds is passed through unchanged; renewal is left to
                // the listener, for example by calling set_token.
                if(mOnTokenexpiredcallback!=null){
                    mOnTokenexpiredcallback.callback_tokenexpired(roomID,remainTime);
                }
            }

            //接收体验功能 返回参数
            @Override
            public void onRecvExperimentalAPI(String content) {
            }
        };
    }

    /**
     * One listener per event; null means the event is dropped, and each setter replaces the
     * previous listener.
     */
    private SetRolecallback mOnSetRolecallback;
    private channeljoinedcallback mOnchanneljoinedcallback;
    private channelleavedcallback mOnchannelleavedcallback;
    private channeldisconnectedcallback mOnchanneldisconnectedcallback;
    private OnUserJoinedcallback mOnUserJoinedcallback;
    private OnUserOfflinecallback mOnUserOfflinecallback;
    private AudioEffectFinishedcallback mAudioEffectFinishedcallback;
    private Tokenexpiredcallback mOnTokenexpiredcallback;
    private Volumeindicationcallback mVolumeindicationcallback;
    private onChannelMediaRelayStateChangedcallback monChannelMediaRelayStateChangedcallback;
    private onChannelMediaRelayEventcallback mOnChannelMediaRelayEventcallback;

    /**
     * Instances come only from getInstance, so every caller shares the engine reference and the
     * flags above.
     */
    private CZego(){

    }
    private static class CZegoHolder {
        /**
         * Class initialization creates INSTANCE exactly once, on the first getInstance call, even
         * when several threads call it at the same time.
         */
        private final static CZego INSTANCE = new CZego();
    }
    public static final CZego getInstance() {
        return CZegoHolder.INSTANCE;
    }



    /**
     * Only stores the values NotNUll later passes to open; it does not create the engine, so
     * values set while an engine exists take effect only after close.
     */
    public void setOpenValue(Long mZegoAppID,String mZegoAppSign,boolean isTestEnv,int zegoscenario, String domainname){
        mAppID=mZegoAppID;
        mAppSign=mZegoAppSign;
        mIsTestEnv=isTestEnv;
        mScenario=zegoscenario;
        mDomainname=domainname;
    }
    /**
     * 创建 ExpressEngine 单例对象，并初始化上下文
     *
     */
    public void open(Long zegoAppID, String zegoAppSign, boolean isTestEnv,int zegoscenario, String domainname) {
        // An existing engine makes open do nothing, so arguments of a second call are ignored
        // until close clears the reference.
        if(expressEngine == null) {
            isLoginSuccess = false; // a new engine is in no room: its first login reports the join

            //定义事件回调
            Upevent();

            //1.创建 ZegoEngineConfig 对象
            ZegoEngineConfig engineConfig = new ZegoEngineConfig();

            // 关闭高通滤波
            engineConfig.advancedConfig.put("prep_high_pass_filter", "false");
            //内外网域名
            if(TextStrUtils.isNotEmpty(domainname)){
                // The domain key is added only for a non-empty name; otherwise the engine uses its
                // own default.
                engineConfig.advancedConfig.put("init_domain_name", domainname);
            }

            // 测试环境 toast 提醒关闭
            engineConfig.advancedConfig.put("enable_toast_on_test_env", "false");

            //2.设置 ExpressEngine 配置
            ZegoExpressEngine.setEngineConfig(engineConfig);

            //3.创建 ExpressEngine 单例对象
            ZegoScenario zegoScenario=null;
            // 1 selects COMMUNICATION, 2 selects LIVE, and any other value, such as 0 or 5,
            // selects GENERAL.
            if(zegoscenario==1){
                //实时音视频Video
                zegoScenario=ZegoScenario.COMMUNICATION;
            }else if(zegoscenario==2){
                //直播
                zegoScenario=ZegoScenario.LIVE;
            }else {
                //通用
                zegoScenario=ZegoScenario.GENERAL;
            }
            expressEngine = ZegoExpressEngine.createEngine(zegoAppID, zegoAppSign, isTestEnv, zegoScenario, MyApplication.appContext, eventHandler);
            //即构回调
            ZegoExpressEngine.setApiCalledCallback(new IZegoApiCalledEventHandler() {
                // Results of SDK calls arrive here with the SDK's function name: code 0 goes to
                // the debug log and any other code goes to upErrorCrashLog, where that name is
                // matched against mFuncNames.
                @Override
                public void onApiCalledResult(int errorCode, String funcName, String info) {
                    super.onApiCalledResult(errorCode, funcName, info);
                    if(errorCode==0){
                        debSuccessLog(errorCode,funcName,info);
                    }
                    if(errorCode!=0){
                        //错误
                        upErrorCrashLog(errorCode,funcName,info);
                    }
                }
            });
            if (expressEngine != null) {

                // The audio config is built only the first time mZegoAudioConfig is null; each new
                // engine, also one opened again after close(), gets it and the mute state.
                if(mZegoAudioConfig==null){
                    // Defaults are LOW3 codec, 64 kbps and mono.
                    mZegoAudioConfig = new ZegoAudioConfig();
                    //低采样率的音质
                    mZegoAudioConfig.codecID = ZegoAudioCodecID.LOW3;
                    //码率	32 Kbps 32 128
                    mZegoAudioConfig.bitrate = 64;
                    //音频声道数	MONO 单声道；STEREO 双声道
                    mZegoAudioConfig.channel = ZegoAudioChannel.MONO;
                }
                expressEngine.setAudioConfig(mZegoAudioConfig);

                // Reapplies the stored mute flags to the new engine; its NotNUll call sees the
                // engine already set, so open is not entered again.
                update_audio();

            }
        }
    }
    //销毁引擎
    public void close(){
        expressEngineMediaPlayer=null;
        eventHandler = null;
        expressEngine = null;
        ZegoExpressEngine.destroyEngine(null);
    }



    //恢复默认的房间及音频状态
    public void reset() {
        // Only room, user and mute state are cleared; the engine, role, recording path and
        // listeners are kept.
        mRoomID = "";
        mUserID = "";
        audio = true;
        localaudio_muted = false;
        all_remoteaudio_muted = false;
    }

    //======================================================================================
    //=======================================setRole========================================
    //设置 token
    public void set_token(String mRoomID,String mRoomToken) {
        // An empty token or an empty room ID makes the call do nothing, and in that case no engine
        // is created either.
        if(TextStrUtils.isNotEmpty(mRoomToken)){
            if(TextStrUtils.isEmpty(mRoomID)){
                return;
            }
            NotNUll();
            expressEngine.renewToken(mRoomID,mRoomToken);
        }
    }
    /**
     * 设置角色
     * 主播开始推流，观众停止推流
     */
    //参数 观众或主播的角色
    public void set_role(int role) {
        NotNUll();
        if (role == BROADCASTER) {
            //1.1 主播角色
            if(TextStrUtils.isNotEmpty(mUserID)){
                // With an empty mUserID nothing is published, but the role below is still
                // recorded.
                expressEngine.startPublishingStream(mUserID);
            }
        }else if (role == AUDIENCE) {
            //1.2 观众
            //主播切换 - 观众
            expressEngine.stopPublishingStream();
        }
        // mRole is updated at once; the role listener is told later, when onPublisherStateUpdate
        // reports the publish state.
        mRole = role;
        // Reapplies the mute flags after the publish state has changed.
        update_audio();
    }
    /**
     * 获取角色
     */
    public int get_role() {
        return mRole;
    }

    /**
     * 开始录制音频
     */
    public void startRecord(String mFilePath) {
        NotNUll();
        ZegoDataRecordConfig config = new ZegoDataRecordConfig();
        config.filePath=mFilePath;//本地录制保存路径
        // The path is kept so stopRecord and get_mFilePath can return it; only captured audio on
        // the main channel is recorded.
        mfileName=mFilePath;
        config.recordType=ZegoDataRecordType.ONLY_AUDIO;//录制模式，支持音频/音视频
        expressEngine.startRecordingCapturedData(config, ZegoPublishChannel.MAIN);
    }

    /**
     * 停止录制
     * @return 录音文件路径
     */
    public String stopRecord() {
        NotNUll();
        expressEngine.stopRecordingCapturedData(ZegoPublishChannel.MAIN);
        // Returns the path given to the last startRecord, or an empty string after cancelRecord.
        return mfileName;
    }
    public void cancelRecord() {
       // Only forgets the stored path; the engine is not called, so a recording in progress keeps
       // running until stopRecord.
       mfileName="";
    }
    public String get_mFilePath() {
        return mfileName;
    }
    //======================================================================================
    //=====================================joinChannel======================================
    //引擎未创建时先创建引擎
    private void NotNUll() {
        // Creates the engine on demand, loading KeyCenter values first only when no app sign is
        // stored yet; with an engine present this is a no-op.
        if(expressEngine==null){
            if(TextStrUtils.isEmpty(mAppSign)){
                getAppSignAndID();
            }
            open(mAppID,mAppSign,mIsTestEnv,mScenario,mDomainname);
        }
    }

    /**
     * 调节采集音量
     */
    public void adjustRecordingSignalVolume(int volume) {
        NotNUll();
        // No clamping is done: 50 becomes 100 and 100 becomes 200.
        int mVolume=volume*2;  //即构的音量范围0~200所以要*2
        expressEngine.setCaptureVolume(mVolume);
    }

    /**
     * 进入频道
     * 通过 loginRoom 加入 Room 实例后，能接收到房间广播（回调 [IZegoEventHandler: onRoomStateUpdate] ）。
     */
    public void join_channel(String mRoomID,String mRoomToken, String mUserID) {
        NotNUll();
        // User and room IDs are stored before the token check, so they are set even when login is
        // skipped.
        this.mUserID= mUserID;
        ZegoUser user = new ZegoUser(this.mUserID);
        this.mRoomID = mRoomID;
        // Login happens only with a non-empty token and room ID; the result arrives later through
        // onRoomStateUpdate.
        if(TextStrUtils.isNotEmpty(mRoomToken)) {
            if(TextStrUtils.isEmpty(this.mRoomID)){
                return;
            }
            //开始进房
            ZegoRoomConfig config=new ZegoRoomConfig();
            config.token=mRoomToken;
            expressEngine.loginRoom(this.mRoomID,user,config);
        }
    }

    /**
     * 离开频道
     * 退出房间，停止音量回调，并恢复音频属性
     */
    public void leave_channel() {
        NotNUll();
        // After logout, sound-level reports stop, the flags return to their defaults, and
        // update_audio then unmutes both publishing and playback.
        expressEngine.logoutRoom();
        enable_volumeindication(false);
        reset();                         //恢复音视频属性
        update_audio();
    }

    //按当前开关状态更新推流和拉流的静音设置
    public void update_audio() {
        NotNUll();
        // With audio off, a direction already muted by its own flag gets no call; with audio on,
        // each direction is muted exactly when its flag is set, for example localaudio_muted true
        // gives mutePublishStreamAudio(true).
        if (audio == false) {
            // The user's own mute choices are kept for when audio is enabled again.
            if (localaudio_muted == false) {
                expressEngine.mutePublishStreamAudio(true);
            }
            if (all_remoteaudio_muted == false) {
                expressEngine.muteAllPlayStreamAudio(true);
            }
        }
        else{
            if (localaudio_muted == false) {
                expressEngine.mutePublishStreamAudio(false);
            }
            else{
                expressEngine.mutePublishStreamAudio(true);
            }

            if (all_remoteaudio_muted == false) {
                expressEngine.muteAllPlayStreamAudio(false);
            }
            else{
                expressEngine.muteAllPlayStreamAudio(true);
            }
        }
    }

    //======================================================================================
    //======================================静音/取消=======================================
    /**
     * 停止/重启音频接收和发送
     */
    public void enable_audio(Boolean enable) {
        NotNUll();
        // An unchanged value returns early so no engine calls are repeated; enable is unboxed for
        // this comparison.
        if (audio == enable) {
            return;
        }
        audio = enable;
        update_audio();
    }


    /**
     * 停止/重启本地音频推流
     * @param muted
     */
    public void mute_localaudio(Boolean muted) {
        NotNUll();
        // Returns early when unchanged; otherwise update_audio applies the flag, which only takes
        // effect while audio is enabled.
        if (localaudio_muted == muted) {
            return;
        }
        localaudio_muted = muted;
        update_audio();
    }

    /**
     * 是否停止/启动接收所有远端音频
     * @param muted
     */
    public void mute_remoteaudio_all(Boolean muted) {
        NotNUll();
        // Same pattern as mute_localaudio, for the all-streams playback flag.
        if (all_remoteaudio_muted == muted) {
            return;
        }
        all_remoteaudio_muted = muted;
        update_audio();
    }

    /**
     * 是否停止/启动接收指定流的远端音频
     * @param muted
     */
    public void mute_remoteaudio(Boolean muted, String audiouid) {
        NotNUll();
        // Applied directly and not stored in any flag, so reset and update_audio do not restore
        // this per-stream setting.
        expressEngine.mutePlayStreamAudio(audiouid,muted);
    }
    //======================================================================================
    //======================================音效功能=======================================
    //混音数据---- 初始化媒体播放器
    public void createMediaPlayer() {
        // One player is created and reused until close drops the reference; enableAux mixes its
        // output into the published stream.
        if(expressEngineMediaPlayer==null){
            //创建媒体播放的实例对象，并将播放声音混入推流
            expressEngineMediaPlayer = expressEngine.createMediaPlayer();
            expressEngineMediaPlayer.enableAux(true);
        }
    }


    public ZegoMediaPlayer getMediaPlayer(){
        NotNUll();
        // The engine is ensured first, then the player is created once if needed.
        if(expressEngineMediaPlayer==null) {
            createMediaPlayer();
        }
            return expressEngineMediaPlayer;


    }


    public void setAudioEffectPreset(int preset) {
        NotNUll();
        int zegoPreset=0;
        // Any other value is passed on unchanged as a Zego reverb preset index, for example 3
        // selects preset 3.
        if(preset==33621760){
            //该预设映射为即构预设值 7
            zegoPreset=7;
        }else {
            zegoPreset=preset;
        }
        ZegoReverbPreset reverbPreset=ZegoReverbPreset.getZegoReverbPreset(zegoPreset);
        expressEngine.setReverbPreset(reverbPreset);
    }

    public void setVoiceBeautifierPreset() {
        // Always applies the same ETHEREAL preset; there is no parameter.
        NotNUll();
        //ETHEREAL(空灵)变声
        expressEngine.setVoiceChangerPreset(ZegoVoiceChangerPreset.ETHEREAL);
    }

    public void setAudioEffectParameters() {
        NotNUll();
        ZegoVoiceChangerParam zegoVoiceChangerParam =new ZegoVoiceChangerParam();
        // Every call sets the same fixed pitch of 0.5.
        zegoVoiceChangerParam.pitch=0.5f;
        expressEngine.setVoiceChangerParam(zegoVoiceChangerParam);
    }

    //======================================================================================
    //===================================声音大小级别==================================
    /**
     * 启用/禁用音量评估回调。
     * @param enable
     */
    public void enable_volumeindication(Boolean enable) {
        NotNUll();
        if (enable) {
            // The 1000 ms interval drives onCapturedSoundLevelUpdate and onRemoteSoundLevelUpdate,
            // which feed the volume listener; leave_channel stops it again.
            expressEngine.startSoundLevelMonitor(1000); //设置1s采集频率

        } else {
            expressEngine.stopSoundLevelMonitor();
        }
    }

    /**
     * 扬声器静音/取消静音。
     * @param enable
     */
    public void enable_speaker(Boolean enable) {
        NotNUll();
        expressEngine.muteSpeaker(enable); //true 扬声器静音
    }


    /**
     *
     * @param quality   .码率	32 Kbps 32 128
     */
    public void setAudioConfig(int quality) {
        NotNUll();
        // Starts from the engine's current config and builds a LOW3 mono fallback only if the
        // engine returns none.
        ZegoAudioConfig natConfig = expressEngine.getAudioConfig();
        if(expressEngine.getAudioConfig()==null){
            natConfig = new ZegoAudioConfig();
            //低采样率的音质
            natConfig.codecID = ZegoAudioCodecID.LOW3;
            //音频声道数	MONO 单声道；STEREO 双声道
            natConfig.channel = ZegoAudioChannel.MONO;
        }
        // Only the bitrate changes; for example 128 sets 128 kbps and keeps codec and channel.
        natConfig.bitrate=quality;
        expressEngine.setAudioConfig(natConfig);
    }

    /**
     *  音频采集声道数
     * @param channels
     */
    public void setAudioCaptureStereoMode(int channels) {
        NotNUll();
        // Same fallback idea as setAudioConfig, with a LOW3 codec and 64 kbps when the engine has
        // no config.
        ZegoAudioConfig audioConfig =expressEngine.getAudioConfig();
        if(expressEngine.getAudioConfig()==null){
            audioConfig= new ZegoAudioConfig();
            audioConfig.codecID = ZegoAudioCodecID.LOW3;
            //码率	32 Kbps 32 128
            audioConfig.bitrate = 64;
        }
        // 0 sets mono with stereo capture off, 1 sets stereo with stereo capture always on, and 2
        // sets a stereo channel with adaptive capture.
        switch (channels) {
            case 0:    //MONO 单声道
                expressEngine.setAudioCaptureStereoMode(ZegoAudioCaptureStereoMode.NONE);
                audioConfig.channel=ZegoAudioChannel.MONO;
                expressEngine.setAudioConfig(audioConfig);
                break;
            case 1:    //STEREO 双声道
                expressEngine.setAudioCaptureStereoMode(ZegoAudioCaptureStereoMode.ALWAYS);
                audioConfig.channel=ZegoAudioChannel.STEREO;
                expressEngine.setAudioConfig(audioConfig);
                break;
            case 2:    //AUTO 自动
                expressEngine.setAudioCaptureStereoMode(ZegoAudioCaptureStereoMode.ADAPTIVE);
                audioConfig.channel=ZegoAudioChannel.STEREO;
                expressEngine.setAudioConfig(audioConfig);
                break;
            // Any other value changes neither the capture mode nor the audio config.
            default:
                break;
        }
    }
    //======================================================================================
    //=====================================异常上传设置======================================
    /**
     *
     * @param typeisSwitch true 打开异常上传，false 关闭异常上传
     * @param mUpDoun  上传异常上传接口方式
     * @param isChooseErrorCrashLog  true 添加方法名，false 删除方法名
     * @param chooseErrorvalue  对应事件名，以&分隔
     */
    //总开关 上传异常
    public void isUpErrorCrashLog(boolean typeisSwitch,int mUpDoun,boolean isChooseErrorCrashLog,String chooseErrorvalue){
        // The switch and mode are always overwritten; the name list changes only when a non-empty
        // value is given.
        mIsTotalSwitch=typeisSwitch;
        mIsUpDoun=mUpDoun;
        if(TextStrUtils.isNotEmpty(chooseErrorvalue)){
            // For example "loginRoom&&logoutRoom" with isChooseErrorCrashLog true adds both names
            // and skips the empty segment; with false the same names are removed.
            String[] values = chooseErrorvalue.split("&");
            for(String funcName:values){
                if(TextStrUtils.isNotEmpty(funcName)) {
                    if (isChooseErrorCrashLog) {
                        //添加方法名
                        if (!mFuncNames.contains(funcName)) {
                            mFuncNames.add(funcName);
                        }
                    } else {
                        //删除方法名
                        mFuncNames.remove(funcName);
                    }
                }
            }
        }
    }
    //成功回调日志
    private void debSuccessLog(int code, String funcName, String info){
        // Success results are only logged, and only in debug builds.
        if(MyApplication.iSdebugVersion) {
            Log.d("TAG", "即构日志 成功回掉"+funcName + " " + code + " " + info);
        }
    }
    //错误回调日志，按配置上传
    public void upErrorCrashLog(int code, String funcName, String info) {
        // Debug builds log the error and return, so nothing is uploaded there whatever the upload
        // settings are.
        if(MyApplication.iSdebugVersion) {
            Log.d("TAG", "即构日志 错误回调 "+funcName + " " + code + " " + info);
            return;
        }
        if(!mIsTotalSwitch){
            //返回不用上传
            return;
        }

        //参数配置选项
        switch (mIsUpDoun){
            // funcName is either the SDK's function name or one of this class's own labels, such
            // as "onCapturedSoundLevelUpdate".
            case 1:
                //选配-只上传列表中的方法
                if (mFuncNames.contains(funcName)) {
                    ApkUtil.Companion.updateError("即构日志 "+funcName + " " + code + " " + info);
                }
                break;
            case 2:
                //选配-上传列表以外的方法
                if (!mFuncNames.contains(funcName)) {
                    ApkUtil.Companion.updateError("即构日志 "+funcName + " " + code + " " + info);
                }
                break;
            default:
                //默认是上传所有
                ApkUtil.Companion.updateError("即构日志 "+funcName + " " + code + " " + info);
                break;
        }
    }




    //======================================================================================
    //=====================================回调接口==========================================
    public void setOnchanneljoined(CZego.channeljoinedcallback Onchanneljoined){
        // Each setter keeps one listener and replaces the previous one; passing null turns the
        // event off.
        mOnchanneljoinedcallback=Onchanneljoined;
    }
    public void setOnchanneldisconnected(CZego.channeldisconnectedcallback Onchanneldisconnected){
        mOnchanneldisconnectedcallback=Onchanneldisconnected;
    }
    public void setOnchannelleaved(CZego.channelleavedcallback Onchannelleaved){
        mOnchannelleavedcallback=Onchannelleaved;
    }

    public void setOnSetRole(CZego.SetRolecallback SetRole){
        mOnSetRolecallback=SetRole;
    }
    public void setOnTokenexpired(CZego.Tokenexpiredcallback Tokenexpired){
        mOnTokenexpiredcallback=Tokenexpired;
    }
    public void setOnUserJoined(CZego.OnUserJoinedcallback OnUserJoined){
        mOnUserJoinedcallback=OnUserJoined;
    }

    public void setOnUserOffline(CZego.OnUserOfflinecallback OnUserOffline){
        mOnUserOfflinecallback=OnUserOffline;
    }

    /**
     * 状态回调，跨房间连麦时，当发送端状态发生变化时，会触发此回调
     */
    public void setOnChannelMediaRelayStateChanged(CZego.onChannelMediaRelayStateChangedcallback OnChannelMediaRelayStateChanged){
        monChannelMediaRelayStateChangedcallback=OnChannelMediaRelayStateChanged;
    }

    /**
     * 事件回调，跨房间连麦时，当发送端状态发生变化时，会触发此回调
     */
    public void setOnChannelMediaRelayEvent(CZego.onChannelMediaRelayEventcallback OnChannelMediaRelayEvent){
        mOnChannelMediaRelayEventcallback=OnChannelMediaRelayEvent;
    }


    public void setOnaudioEffectFinished(CZego.AudioEffectFinishedcallback AudioEffectFinished){
        mAudioEffectFinishedcallback=AudioEffectFinished;
    }

    public void setOnVolumeindication(CZego.Volumeindicationcallback Volumeindication){
        mVolumeindicationcallback=Volumeindication;
    }


    //1.进入频道回调
    public interface channeljoinedcallback{
        /**
         * Called from onRoomStateUpdate with isSuccess true and error code 0.
         */
        void callback_channeljoined(boolean isSuccess, int errorCode);
    }
    //2.设置角色回调
    public interface SetRolecallback{
        /**
         * true once the local stream is publishing, false once it has stopped.
         */
        void callback_setrole(boolean broadcaster);
    }
    //3.token 过期回调
    public interface Tokenexpiredcallback{
        /**
         * remainTime is in seconds, taken unchanged from the engine.
         */
        void callback_tokenexpired(String mRoomID,int remainTime);
    }

    //5 退房间回调
    public interface channelleavedcallback{
        void callback_channelleaved(boolean isSuccess, int errorCode);
    }
    //6 连接断开回调
    public interface channeldisconnectedcallback{
        /**
         * Called with joined false and a non-zero error code.
         */
        void callback_channeldisconnected( boolean joined,int errorCode);
    }


    //5 监听新人
    public interface OnUserJoinedcallback{
        /**
         * uid is the stream ID of the added stream, and elapsed is always 0.
         */
        void callback_onUserJoined(String uid, int elapsed);
    }
    //6 监听有人走失
    public interface OnUserOfflinecallback{
        /**
         * uid is the stream ID of the removed stream, and reason is always 0.
         */
        void callback_onUserOffline(String uid, int reason);
    }


    //附加音效文件播放完毕
    public interface AudioEffectFinishedcallback{
        void callback_audioEffectFinished();
    }

    //说话声音展示
    public interface Volumeindicationcallback{
        /**
         * Both volumes carry the same value: 1 for silent or negative levels, otherwise the level
         * truncated to int.
         */
        void callback_volumeindication(String uid, int volume, int totalVolume);
    }



    //======================================================================================
    //=====================================即构多频道转发==================================
    public void startChannelMediaRelay(String componentswidth, String componentsheight, String joinChannelsWithUid,String unJoinChannelsWithUid) {
    }

    //停止跨房间转发
    public void stopChannelMediaRelay(String joinChannelsWithUid,String unJoinChannelsWithUid) {
    }

    //更新跨房间连麦转发的频道
    public void updateChannelMediaRelay() {
    }

    //状态回调
    public interface onChannelMediaRelayStateChangedcallback{
        void onChannelMediaRelayStateChanged(int state, int code);
    }
    //事件回调
    public interface onChannelMediaRelayEventcallback{
        void onChannelMediaRelayEvent(int code);
    }
    //======================================================================================
}
