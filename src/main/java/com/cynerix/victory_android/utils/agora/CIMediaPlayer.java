/*
 * Wraps one Agora media player as a process-wide singleton that plays the file named in `file`.
 * `getInstance` stores the engine, and every public method first calls `nullmediaPlayer`, which
 * builds the player from that engine and attaches its observer when none exists yet. The observer
 * updates `isPlaying`, calls `play` once an open completes, and passes each state change to an
 * optional listener. `pause` and `resume` use `paused` to skip repeated calls. After `destroy`,
 * the next call builds a fresh player.
 */
package com.cynerix.victory_android.utils.agora;

import android.util.Log;

import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.IMediaPlayer;
import io.agora.mediaplayer.IMediaPlayerObserver;
import io.agora.mediaplayer.data.PlayerUpdatedInfo;
import io.agora.mediaplayer.data.SrcInfo;
import io.agora.rtc2.RtcEngine;

public class CIMediaPlayer {

    /**
     * Each `getInstance` call overwrites this engine, but it is read only when a player is
     * created, so a later engine has no effect on an existing player.
     */
    public static RtcEngine eng;

    /**
     * Stays null until the first method call and again after `destroy`; it is shared by every
     * caller.
     */
    public static IMediaPlayer mediaPlayer ;

    /**
     * Holds at most one listener; null means state changes are not forwarded.
     */
    private PlayerStateChangedcallback mPlayerStateChangedcallback;// 播放状态改变回调

    private CIMediaPlayer() {
    }

    /**
     * Returns the same instance every time; a non-null engine must be given before other methods
     * run, because `nullmediaPlayer` dereferences it.
     */
    public final static CIMediaPlayer getInstance(RtcEngine eng){
        CIMediaPlayer.eng = eng;
        return CIMediaPlayer.CIMediaPlayerHolder.INSTANCE;
    }

    /**
     * The instance is created once, when this holder class is first loaded by `getInstance`.
     */
    private static class CIMediaPlayerHolder {
        private static final CIMediaPlayer INSTANCE = new CIMediaPlayer();
    }

    private String TAG = "AgoraBridge";

    /**
     * Registers the observer only for a newly created player, so it is attached once per player,
     * and returns the shared field.
     */
    private IMediaPlayer nullmediaPlayer(){
        if(mediaPlayer == null){

            mediaPlayer = eng.createMediaPlayer();

            mediaPlayer.registerPlayerObserver(new IMediaPlayerObserver() {
                @Override
                public void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {

                    // The listener runs before the flags below change, so reading `isPlaying`
                    // inside it gives the previous value.
                    if(mPlayerStateChangedcallback != null)
                        mPlayerStateChangedcallback.callback_playerStateChanged(state, error);

                    // PLAYING sets the flag; OPEN_COMPLETED starts playback and leaves the flag as
                    // it was; any other state, such as paused or stopped, clears it.
                    if(state == Constants.MediaPlayerState.PLAYER_STATE_PLAYING) {
                        isPlaying = true;
                    }else if(state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED){
                        mediaPlayer.play();
                    }else {
                        isPlaying = false;
                    }
                    Log.i(TAG, "声网，CIMediaPlayer onPlayerStateChanged $file 失败"+state+"  "+error);
                }

                @Override
                public void onPositionChanged(long positionMs) {

                }

                @Override
                public void onPlayerEvent(Constants.MediaPlayerEvent mediaPlayerEvent, long elapsedTime, String message) {
                    Log.i(TAG, "声网，CIMediaPlayer onPlayerEvent $file 失败"+mediaPlayerEvent+"  "+message);
                }

                @Override
                public void onMetaData(Constants.MediaPlayerMetadataType mediaPlayerMetadataType, byte[] data) {

                }

                @Override
                public void onPlayBufferUpdated(long playCachedBuffer) {

                }

                @Override
                public void onPreloadEvent(String src, Constants.MediaPlayerPreloadEvent mediaPlayerPreloadEvent) {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onAgoraCDNTokenWillExpire() {

                }

                @Override
                public void onPlayerSrcInfoChanged(SrcInfo from, SrcInfo to) {

                }

                @Override
                public void onPlayerInfoUpdated(PlayerUpdatedInfo playerUpdatedInfo) {

                }

                @Override
                public void onAudioVolumeIndication(int volume) {

                }
            });
        }
        return mediaPlayer;
    }

    /**
     * Passed to `open` by `start`, so the caller must set it first.
     */
    public String file = "";//初始播放文件
    /**
     * Set only by a successful `pause`; cleared by a successful `resume` or `stop`.
     */
    public boolean paused = false; //是否暂停
    public boolean isPlaying = false; //是播放状态

    /**
     * Only opens the file at `startPos`; sound begins later, when the observer sees OPEN_COMPLETED
     * and calls `play`. Neither flag is changed here.
     */
    public void start(long startPos){
        nullmediaPlayer();
        int open = mediaPlayer.open(file, startPos);
        if(open != 0) Log.i(TAG, "声网，CIMediaPlayer 声网:播放 $file 失败"+75);
        else Log.i(TAG, "声网，CIMediaPlayer 声网:播放 $file 失败 "+77);

        Log.i(TAG, "声网，CIMediaPlayer 声网:播放 $file 失败"+79+" "+open);
    }

    public void pause(){
        nullmediaPlayer();

        // A second pause while paused does nothing; `isPlaying` is cleared even when the player's
        // pause call fails.
        if(paused) return;
        if(mediaPlayer.pause() != 0) Log.i(TAG, "声网，CIMediaPlayer 声网:暂停播放 $file 失败");
        else paused = true;
        isPlaying = false;
    }

    public void stop(){
        nullmediaPlayer();
        // `isPlaying` is cleared whether or not stopping succeeds, but `paused` is cleared only on
        // success.
        if(mediaPlayer.stop() != 0) {
            isPlaying = false;
            Log.i(TAG, "声网，CIMediaPlayer 停止播放 $file 失败");
        }
        else{
            // After a successful stop, isPlaying and paused are cleared.
            isPlaying = false;
            if(paused) paused = false;
        }
    }

    public void resume(){
        nullmediaPlayer();
        // Acts only after a successful `pause`; otherwise the player is not touched.
        if(!paused) return;
        if(mediaPlayer.resume() != 0) {
            isPlaying = false;
            Log.i(TAG, "声网，CIMediaPlayer 恢复播放 $file 失败");
        }
        else {
            isPlaying = true;
            paused = false;
        }
    }

    public void setvolume(int volume){
        Log.d("声网","声音: 111");
        nullmediaPlayer();
        // 调节本地音量
        int result = mediaPlayer.adjustPlayoutVolume(volume);
        Log.i(TAG, "声网，CIMediaPlayer 调节本地音量 $file 失败"+result);
        if(mediaPlayer.adjustPlayoutVolume(volume) != 0) Log.i(
                TAG,
                "声网，CIMediaPlayer 调节本地音量 $file 失败"
        );
    }
    public void setPublishvolume(int volume){
        nullmediaPlayer();
        // 调节对端音量
        if(mediaPlayer.adjustPublishSignalVolume(volume) != 0) Log.i(
                TAG,
                "声网，CIMediaPlayer 调节本地音量 $file 失败"
        );
    }

    /**
     * Like every getter here, creates a player if none exists, so after `destroy` this reads a
     * brand-new player.
     */
    public long getposition(){

        nullmediaPlayer();

        return mediaPlayer.getPlayPosition();
    }

    public void setposition(long position){
        nullmediaPlayer();

        mediaPlayer.seek(position);
    }

    /**
     * Destroys the player and clears the static reference, so a later call on this class creates
     * a new player.
     */
    public void destroy(){
        // If no player exists, one is created just to be destroyed.
        nullmediaPlayer();

        mediaPlayer.destroy();
        mediaPlayer = null;
    }

    public int getState(){
        nullmediaPlayer();

        // Turns the player's state enum into its integer code.
        return Constants.MediaPlayerState.getValue(mediaPlayer.getState());
    }

    public void selectAudioTrack(int index){
        nullmediaPlayer();

        mediaPlayer.selectAudioTrack(index);
    }

    public void setAudioDualMonoMode(int mode){
        nullmediaPlayer();

        mediaPlayer.setAudioDualMonoMode(mode);
    }

    public void setLoopCount(int count){
        nullmediaPlayer();
        mediaPlayer.setLoopCount(count);
    }

    public void mute(boolean muted){
        nullmediaPlayer();
        mediaPlayer.mute(muted);
    }

    public void setAudioPitch(int pitch){
        nullmediaPlayer();
        mediaPlayer.setAudioPitch(pitch);
    }

    public int getMediaPlayerId(){
        nullmediaPlayer();
        return mediaPlayer.getMediaPlayerId();
    }

    /**
     * Replaces any earlier listener; pass null to stop forwarding.
     */
    public void setOnPlayerStateChanged(PlayerStateChangedcallback mPlayerStateChangedcallbackvar)
    {
        mPlayerStateChangedcallback = mPlayerStateChangedcallbackvar;
    }

    public interface PlayerStateChangedcallback {
        void callback_playerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error);
    }
}
