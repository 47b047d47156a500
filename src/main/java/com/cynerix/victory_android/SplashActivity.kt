/*
 * Runs the launch screen. It picks a list of fallback update hosts from a cached host address and
 * probes each host in order with a click report until one answers. It then asks that host whether
 * a forced app update or a resource zip is needed, downloads the zip, checks its MD5 and unzips
 * it. Only then, together with the optional splash video finishing, does it open AppActivity
 * through loadGameEngine. The shared flags isPlay, isVideoPlayerEnd, isdownloadLuaPackage and
 * isRequesting coordinate the video, network and download callbacks. Every failure path goes
 * through reCheckVersionIsUpdate, which resets those flags and retries the check after a delay.
 */
package com.cynerix.victory_android

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.cynerix.base.common.utils.ChannelUtils
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.Tools.Tools
import com.cynerix.victory_android.bridge.Tools.getCombinationDeviceId
import com.cynerix.victory_android.bridge.Tools.getVersionName
import com.cynerix.victory_android.utils.extension.isSuccess
import com.cynerix.victory_android.utils.giftEffectView.MxSplashVideoView
import com.cynerix.victory_android.utils.network.BaseCallback
import com.cynerix.victory_android.utils.network.CheckUpdateData
import com.cynerix.victory_android.utils.network.DownLoadEntity
import com.cynerix.victory_android.utils.network.Innergameconfig
import com.cynerix.victory_android.utils.network.OkHttpHelper
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.statusCodeContst
import com.cynerix.victory_android.utils.tool.ApkUtil
import com.cynerix.victory_android.utils.tool.Constants
import com.cynerix.victory_android.utils.tool.DeviceUtil
import com.cynerix.victory_android.utils.tool.FileJsonUtil
import com.cynerix.victory_android.utils.tool.ServerURL
import com.cynerix.victory_android.utils.tool.SystemUtil
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import java.io.IOException

import kotlinx.android.synthetic.main.activity_splash.*

import okhttp3.Request
import okhttp3.Response

/**
 * Registered as a network listener in onCreate so that a reconnect after a disconnect can restart
 * the version check.
 */
class SplashActivity : Activity(), NetworkUtils.OnNetworkStatusChangedListener {

    val TAG = "SplashActivity"
    /**
     * True when the cache key is missing or still "0"; playSplashPlayVideo writes "1", so later
     * launches read false, while this run keeps the value read in onCreate.
     */
    var isFristLaunchApp: Boolean = false
    /**
     * Guards against starting AppActivity twice, since loadGameEngine can be reached from the
     * video end, the player error, downloadFinish and the 5-second timer.
     */
    var isEnterAppActivity: Boolean = false

    /**
     * Counts the delayed retries scheduled by reCheckVersionIsUpdate; with maxTimes 10, retries 1
     * to 10 re-run the check and the 11th shows the dialog. Only the dialog button resets it to 0.
     */
    var totalTimes = 0
    var maxTimes = 10
    /**
     * Set from each successful check; on a non-first launch the splash video plays only when this
     * is true.
     */
    var isHot_update: Boolean = false
    /**
     * Set by downloadFinish; the video end and error callbacks read it to decide whether resources
     * are ready to load.
     */
    var isdownloadLuaPackage: Boolean = false
    /**
     * Becomes true when the video ends or errors, when no video view exists, or when the 5-second
     * timer fires after unzip.
     */
    var isVideoPlayerEnd: Boolean = false
    var isDisconnectedNetwork: Boolean = false
    /**
     * Whether the server asked for the splash video; when false, downloadFinish loads the engine
     * at once without waiting for playback.
     */
    var isPlay: Boolean = false
    /**
     * When false, onCreate skips host probing and version checks and goes straight to
     * downloadFinish.
     */
    val isOpenCheckVersion: Boolean = true
    /**
     * Ordered fallback hosts; changeDoim moves to the next index after a failure, so the first
     * entry is tried first. onCreate replaces this list based on the cached host.
     */
    var Urls: List<String> = listOf("http://dl.primary.example","http://203.0.113.10","http://203.0.113.11")

    /**
     * True while a version check or zip download is in flight; reCheckVersionIsUpdate and
     * onConnected start no new check while it is set.
     */
    var isRequesting: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "最新包---------->>>")
        // A second instance over an existing task finishes at once, so the update flow is not
        // restarted on top of the running app.
        if (!isTaskRoot) {
            finish()
            Log.w(TAG, "[SplashActivity] Ignore the activity started from icon!")
            return
        }
        // setupUI has to run first, because the synthetic view references (mxVideoView,
        // loadingImageView, percentageText) exist only after setContentView.
        setupUI()
        try {
            // Exceptions from clearing notifications are swallowed so that startup continues
            // regardless.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            if (MyApplication.isPushConn) {
                JPushInterface.clearLocalNotifications(this)
            }
        } catch (e: Exception) {
        }
        // Paired with the unregister call in onDestroy.
        NetworkUtils.registerNetworkStatusChangedListener(this)
        MyApplication.addActivity(this)
        //第一次启动游戏记录
        isFristLaunchApp = CacheDiskStaticUtils.getString("isFristLaunchApp", "0") == "0"
        //根据缓存的接口地址选择备用域名列表
        var hostUrl: String = CacheDiskStaticUtils.getString("host.url", Constants.updataVersionURL)
        if (isOpenCheckVersion) {
            if (hostUrl != null && !TextUtils.isEmpty(hostUrl)) {
                // The cached host selects which fallback list Changedomain and changeDoim walk; an
                // unrecognised host gets the default list.
                if (hostUrl == ServerURL.ONLINE.value) {
                    Urls = listOf("http://dl.primary.example", "http://203.0.113.10", "http://203.0.113.11")
                } else if (hostUrl == ServerURL.TEST.value) {
                    Urls = listOf("", "http://staging.example")
                } else if (hostUrl == ServerURL.DEVELOP.value) {
                    Urls = listOf("http://192.168.103.150")
                } else if (hostUrl == ServerURL.IDC_QA.value) {
                    Urls = listOf("http://qa-one.example", "http://qa-two.example")
                } else {
                    Urls = listOf("http://dl.primary.example", "http://203.0.113.10", "http://203.0.113.11")
                }
            } else {
                // With no cached host, the first list entry is probed and written to the cache
                // only if the cache still reads empty.
                hostUrl = Urls[0]
                val cachedHostUrl = CacheDiskStaticUtils.getString("host.url", Constants.updataVersionURL)
                if (cachedHostUrl == null || TextUtils.isEmpty(cachedHostUrl)) {
                    CacheDiskStaticUtils.put("host.url", hostUrl)
                }
            }
            // Starts the probe chain; checkVersionIsUpdate runs only from the probe's onSuccess
            // callback.
            Changedomain(hostUrl)
        } else {
            downloadFinish()
        }
    }

    /**
     * Sends a GET to url + "/click" with device, channel and version parameters. The game version
     * comes from the bundled version.json asset, or is "0.0.0" when it cannot be read. onFailure
     * passes code 0, so changeDoim always treats it as a failure, while onError and onResponse
     * pass the HTTP status.
     */
    private fun Changedomain(url: String) {
        val params = HashMap<String, Any>()
        params["event"] = 0
        params["userid"] = "unknown"
        params["client"] = ""
        params["time"] = TimeUtils.getNowMills()
        params["version"] = Tools.Device.getVersionName()
        params["_package_"] = SystemUtil.getpackage()
        val json = FileJsonUtil.getJson(Constants.versionJson, MyApplication.getAppContext())
        Log.d("DotReques", "游戏版本号: $json")
        if (json != null) {
            val innergameconfig = Gson().fromJson(json, Innergameconfig::class.java)
            params["gameversion"] = innergameconfig.version
        } else {
            params["gameversion"] = "0.0.0"
        }
        params["annoy"] = Tools.Device.getCombinationDeviceId()
        params["channel"] = ChannelUtils.getMultipleChannelId()
        Log.d(TAG, "$params---$url")
        OkHttpHelper().get(url +"/click", params, object : BaseCallback<String>() {
            override fun onFailure(request: Request, e: IOException) {
                super.onFailure(request, e)
                changeDoim(0, url)
            }

            override fun onSuccess(response: Response, t: Any) {
                super.onSuccess(response, t)
                checkVersionIsUpdate()
            }

            override fun onError(response: Response, code: Int, e: java.lang.Exception) {
                super.onError(response, code, e)
                changeDoim(response.code(), url)
            }

            override fun onResponse(response: Response) {
                super.onResponse(response)
                changeDoim(response.code(), url)
            }
        })
    }

    /**
     * On a status that statusCodeContst rejects, finds the failing url in Urls and probes the next
     * one. The next url is also saved to Constants.updataVersionURL and the cache, because
     * checkVersionIsUpdate reads its host from the cache. Example: with three hosts, a failure on
     * index 0 probes index 1. A failure on index 2 has no successor, so the retry loop begins
     * against the cached host. A url not found in Urls matches no index, and nothing further
     * happens.
     */
    private fun changeDoim(code: Int, url: String) {
        if (!statusCodeContst.isOk(code)) {
            for (i in Urls.indices) {
                if (TextUtils.equals(Urls[i], url)) {
                    if ((i + 1) < Urls.size) {
                        val nextUrl = Urls[i + 1]
                        Constants.updataVersionURL = nextUrl
                        Changedomain(nextUrl)
                        CacheDiskStaticUtils.put("host.url", nextUrl)
                        return
                    } else {
                        isRequesting = false
                        reCheckVersionIsUpdate()
                        ApkUtil.dotRequest(53)
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        MyApplication.removeActivity(this)
        // Unregistering here pairs with the registration in onCreate, so no network callbacks
        // reach a destroyed activity.
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    private fun setupUI() {
        StatusBarUtil.setColor(this, 0xffffff, 0)
        StatusBarUtil.setLightMode(this)
        setContentView(R.layout.activity_splash)
        if (mxVideoView != null) {
            mxVideoView.setScaleType(1)
        }

    }

    /**
     * Records isPlay for downloadFinish and defines playVideo, which wires the listeners and
     * starts playback on the UI thread. The video plays on a first launch whenever the server asks
     * for it, and on later launches only when a hot update is also needed. The first-launch cache
     * key is written to "1" whether or not anything played.
     */
    private fun playSplashPlayVideo(isPlay: Boolean, video_timestamp: Int) {
        this.isPlay = isPlay
        fun playVideo() {
            Log.d(TAG, "播放器准备播放")
            if (mxVideoView == null) {
                //播放器创建失败
                isVideoPlayerEnd = true
                return
            }
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    // A later successful check calls this again, so any running playback is
                    // stopped before the listeners are replaced.
                    if (mxVideoView.isPlaying) {
                        mxVideoView?.stop()
                    }
                    ApkUtil.dotRequest(67)
                    mxVideoView?.visibility = View.VISIBLE
                    mxVideoView?.setOnVideoEndedListener(object : MxSplashVideoView.OnVideoEndedListener {
                        override fun onVideoEnded() {
                            Log.d(TAG, "播放器播放结束")
                            ApkUtil.dotRequest(68)
                            isVideoPlayerEnd = true
                            // While resources are still downloading, playback seeks back to
                            // video_timestamp; the seek-complete listener restarts it, so the
                            // video keeps looping from that point.
                            if (!isdownloadLuaPackage) {
                                mxVideoView?.seekTo(video_timestamp)
                            }
                            // Only a first launch waits on the video; a later launch has already
                            // loaded from downloadFinish regardless of playback.
                            if (isFristLaunchApp && isdownloadLuaPackage) {
                                loadGameEngine()
                            }
                        }
                    })
                    mxVideoView?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                        override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                            Log.d(TAG, "播放器播放出错: ${what}, $extra")
                            ApkUtil.dotRequest(69)
                            // A player error counts as the video ending. Returning true reports
                            // the error as handled under MediaPlayer.OnErrorListener's contract.
                            isVideoPlayerEnd = true
                            if (isdownloadLuaPackage) {
                                loadGameEngine()
                            }
                            return true
                        }
                    })
                    mxVideoView?.setOnSeekCompleteListener(object : MediaPlayer.OnSeekCompleteListener {
                        override fun onSeekComplete(player: MediaPlayer) {
                            player.start()
                        }
                    })

                    // A previously downloaded splash video is used when its cached path names an
                    // existing file; otherwise the bundled asset plays.
                    val videoPath = CacheDiskStaticUtils.getString("splashPlayVideoPath", "")
                    if (FileUtils.isFileExists(videoPath)) {
                        Log.d(TAG, "读缓存 ")
                        mxVideoView?.setVideoFromSD(videoPath)
                    } else {
                        Log.d(TAG, "读包内资源 ")
                        mxVideoView?.setVideoFromAssets("splashVideo.mp4")
                    }
                }
            })

        }
        // First launch: play whenever the server asks for it.
        if (isFristLaunchApp && isPlay)
            playVideo()
        //非第一次安装 判断是否需要热更了 如果需要热更 再播放
        if (!isFristLaunchApp && isPlay && isHot_update) {
            playVideo()
        }
        CacheDiskStaticUtils.put("isFristLaunchApp", "1")
    }

    //下载资源包完成回调
    internal fun downloadFinish() {
        // Called when resources are ready: either no update is needed, or the zip is unzipped, or
        // the 5-second timer fires. When a first launch is still playing the video, it only sets
        // the flag and returns, and onVideoEnded performs the load later.
        isdownloadLuaPackage = true
        if (!isPlay) {
            loadGameEngine()
            return
        }
        //第一次启动，等视频播放结束，然后loadGame
        if (isFristLaunchApp && isVideoPlayerEnd) {
            loadGameEngine()
            return
        }
        //不是第一次启动，直接loadGame
        if (!isFristLaunchApp) {
            loadGameEngine()
            return
        }
    }

    //loadGame启动游戏主逻辑
    internal fun loadGameEngine() {
        // Can be called several times. The video stop and the delayed start both run on the UI
        // thread, so the Handler uses the main looper, and isEnterAppActivity lets only the first
        // call start AppActivity.
        ApkUtil.dotRequest(65)
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                if (mxVideoView != null) {
                    mxVideoView.stop()
                }
                Handler().postDelayed({
                    if (!isEnterAppActivity) {
                        startActivity(Intent().setClass(this@SplashActivity, AppActivity::class.java))
                        finish()
                        isEnterAppActivity = true
                    }
                }, 50)
            }
        })

    }

    //检测更新
    internal fun checkVersionIsUpdate() {

        // Reports the app version, channel and ABI, plus a small_version read first from
        // version.json under the external files "assets" folder. If that file is missing it falls
        // back to the bundled asset, and if neither can be read it uses "0.0.0". A readable
        // version is also copied to Constants.small_version. The response chooses force update,
        // hot update or finish; a missing body, a failed code or a transport error leads to a
        // retry.
        val params = HashMap<String, Any>()
        params["version"] = DeviceUtil.getVersionName(this)
        params["channel"] = ChannelUtils.getMultipleChannelId()
        params["game"] = "10000"
        params["_support_abi_"] = "" + SystemUtil.getCpuIsArm64()
        //1.获取本地version.json
        val strUrl = PathUtils.getExternalAppFilesPath() + "/assets/" + Constants.versionJson
        if (FileUtils.isFileExists(strUrl)) {
            val json = FileJsonUtil.readTextFile(strUrl)
            if (json != null) {
                val innergameconfig = Gson().fromJson(json, Innergameconfig::class.java)
                params["small_version"] = innergameconfig.version
                Constants.small_version = innergameconfig.version
            } else {
                params["small_version"] = "0.0.0"
            }
        } else {
            val json = FileJsonUtil.getJson(Constants.versionJson, this)
            Log.d(TAG, "json--$json")
            if (json != null) {
                val innergameconfig = Gson().fromJson(json, Innergameconfig::class.java)
                params["small_version"] = innergameconfig.version
                Constants.small_version = innergameconfig.version
            } else {
                params["small_version"] = "0.0.0"
            }
        }
        val hostUrl = CacheDiskStaticUtils.getString("host.url", Constants.updataVersionURL)
        Log.d(TAG, "$params---$hostUrl")
        // Set before the request so that onConnected and reCheckVersionIsUpdate do not start a
        // parallel check.
        isRequesting = true
        ApkUtil.dotRequest(51)
        OkHttpHelper().post(hostUrl + "/version/check", params, object : BaseCallback<ReturnData<Any>>() {
            override fun onSuccess(response: Response, t: Any) {
                super.onSuccess(response, t)
                ApkUtil.dotRequest(52)
                isRequesting = false
                val returnData = t as? ReturnData<Any>
                if (returnData != null && returnData.code.isSuccess() && returnData.data != null) {
                    val json = GsonUtils.toJson(returnData.data)
                    Log.d(TAG, "--$json")
                    val data = GsonUtils.fromJson(json, CheckUpdateData::class.java)
                    isHot_update = data.is_hot_update == 1
                    // The video decision comes before the update branches, so playback can run
                    // while the zip downloads.
                    playSplashPlayVideo(data.is_splash_video == 1, data.video_timestamp)
                    ApkUtil.downloadSplashVideo(data.down_video_path)
                    // A forced update takes priority; any hot update then waits for
                    // UpdateActivity's onClickNext callback.
                    if (data.is_force_update != 0) {
                        forceUpdate(data)
                    } else if (data.is_hot_update == 1) {
                        downloadLuaFile(data.hot_file_path, data.hot_md5)
                        Log.d(TAG, "需要资源更新--")
                    } else {
                        Log.d(TAG, "不需要资源更新")
                        downloadFinish()
                    }
                } else {
                    reCheckVersionIsUpdate()
                }
            }

            override fun onError(response: Response, code: Int, e: java.lang.Exception) {
                super.onError(response, code, e)
                isRequesting = false
                reCheckVersionIsUpdate()
                ApkUtil.dotRequest(53)
            }

            override fun onFailure(request: Request, e: IOException) {
                super.onFailure(request, e)
                isRequesting = false
                reCheckVersionIsUpdate()
                ApkUtil.dotRequest(53)
            }

        })

    }

    //下载lua zip包
    internal fun downloadLuaFile(url: String, md5: String) {

        Log.d(TAG, "下载路径$url")
        isRequesting = true
        val unluapackage = PathUtils.getExternalAppFilesPath() + "/appZip/res.zip"
        FileUtils.createOrExistsFile(unluapackage)
        val params = HashMap<String, String>()
        params.put("localPath", unluapackage)
        ApkUtil.dotRequest(54)
        startLoadingAni()
        OkHttpHelper().downLoadFile(url, params, object : BaseCallback<Any>() {
            override fun onSuccess(response: Response, t: Any) {
                super.onSuccess(response, t)
                ApkUtil.dotRequest(55)
                isRequesting = false
                val data = t as DownLoadEntity
                unLuaZipFile(data.localPath, md5)
            }

            override fun onProgress(response: Response, total: Long, current: Long) {
                super.onProgress(response, total, current)
                // Whole percent downloaded; for example, 3,000 of 12,000 bytes gives (100 *
                // 0.25).toInt() = 25.
                val percent = (100 * (current / total.toDouble())).toInt()
                percentageText.text = "$percent%"
            }

            override fun onError(response: Response, code: Int, e: java.lang.Exception) {
                super.onError(response, code, e)
                isRequesting = false
                reCheckVersionIsUpdate()
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        loadingImageView.visibility = View.GONE
                        percentageText.visibility = View.GONE
                    }
                })
                ApkUtil.dotRequest(56)
            }

            override fun onFailure(request: Request, e: IOException) {
                super.onFailure(request, e)
                isRequesting = false
                reCheckVersionIsUpdate()
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        loadingImageView.visibility = View.GONE
                        percentageText.visibility = View.GONE
                    }
                })
                ApkUtil.dotRequest(56)
            }
        })
    }

    //解压lua zip包
    internal fun unLuaZipFile(zipFile: String, md5: String) {
        // EncryptUtils returns an uppercase hex digest, so the server MD5 is uppercased before
        // comparing; "ab12…" matches "AB12…". A mismatch deletes the zip and retries. After a
        // successful unzip, downloadFinish runs. If the video has not ended, a 5-second timer
        // forces the ended flag and calls downloadFinish again, so a stalled player cannot block
        // the first launch.
        val encryptMD5File2String = EncryptUtils.encryptMD5File2String(zipFile)
        Log.d(TAG, "路径-" + zipFile + ", md5---" + encryptMD5File2String + "---" + md5 + "----" + md5.toUpperCase())

        if (md5.toUpperCase() == encryptMD5File2String) {
            try {
                ZipUtils.unzipFile(zipFile, Constants.destDirPath)
                ApkUtil.dotRequest(57)
                downloadFinish()
                //超时5s 防怪，播放器播放无反应
                if (!isVideoPlayerEnd) {
                    ThreadUtils.runOnUiThread(object : Runnable {
                        override fun run() {
                            Handler().postDelayed({
                                isVideoPlayerEnd = true
                                downloadFinish()
                            }, 5000)
                        }
                    })
                }
            } catch (e: IOException) {
                FileUtils.delete(zipFile)
                reCheckVersionIsUpdate()
                ApkUtil.dotRequest(58)
            }
        } else {
            FileUtils.delete(zipFile)
            reCheckVersionIsUpdate()
            ApkUtil.dotRequest(61)
        }
    }

    //重新检查是否热更的状态
    internal fun reCheckVersionIsUpdate() {
        isHot_update = false
        isdownloadLuaPackage = false
        isVideoPlayerEnd = false
        isPlay = false
        fun showRetryDialog() {
            try {
                // No dialog is shown while the activity is finishing; exceptions from building or
                // showing it are swallowed.
                if (!isFinishing) {
                    QMUIDialog.MessageDialogBuilder(this@SplashActivity)
                            .setSkinManager(QMUISkinManager.defaultInstance(this@SplashActivity))
                            .setTitle("提示")
                            .setMessage("网络或资源异常，请重新下载！")
                            .addAction(QMUIDialogAction("确定").onClick { dialog, index ->
                                dialog.dismiss()
                                totalTimes = 0
                                checkVersionIsUpdate()
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show()
                }

            } catch (e: java.lang.Exception) {

            }

        }
        ThreadUtils.runOnUiThread(object : Runnable {
            override fun run() {
                if (!isRequesting)
                    Handler().postDelayed({
                        totalTimes++
                        Log.d(TAG, "重新检查是否再继续请求")
                        if (totalTimes > maxTimes) {
                            showRetryDialog()
                        } else if (!isRequesting) {//重连后已在检查
                            checkVersionIsUpdate()
                        }
                    }, 1000)//1s防抖
            }
        })

    }

    /**
     * Hands the update fields to UpdateActivity as extras and sets its static onClickNext
     * callback. When that callback runs, the flow resumes after 500 ms with either the hot-update
     * download or downloadFinish.
     */
    private fun forceUpdate(data: CheckUpdateData) {
        val intent = Intent()
        intent.setClass(this, UpdateActivity::class.java)
        intent.putExtra("is_force_update", data.is_force_update)
        intent.putExtra("updateContent", data.update_desc)
        intent.putExtra("force_file_path", data.force_file_path)
        intent.putExtra("is_url", data.is_url)
        intent.putExtra("apk_download_url", data.download_url)

        UpdateActivity.onClickNext = {

            if (data.is_hot_update == 1) {
                Handler().postDelayed({
                    downloadLuaFile(data.hot_file_path, data.hot_md5)//下载资源包
                }, 500)
                Log.d(TAG, "需要资源更新11")
            } else {
                Log.d(TAG, "不需要资源更新11")
                Handler().postDelayed({
                    downloadFinish()
                }, 500)
            }
        }
        startActivity(intent)
    }

    override fun onDisconnected() {
        // Clearing isRequesting lets the next onConnected start a fresh check even if a request
        // was cut off.
        isRequesting = false
        isDisconnectedNetwork = true
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        //失败重试已在检查时不再重复检查
        if (isDisconnectedNetwork && !isRequesting) {
            checkVersionIsUpdate()
        }
        isDisconnectedNetwork = false

    }

    /**
     * Does nothing unless the loading image's background is an AnimationDrawable. Otherwise it
     * shows the loading views on the UI thread and starts the animation if it is not already
     * running.
     */
    private fun startLoadingAni() {
        var animationDrawable = loadingImageView.getBackground() as? AnimationDrawable
        if (animationDrawable != null) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    loadingImageView.visibility = View.VISIBLE
                    percentageText.visibility = View.VISIBLE
                }
            })
            if (animationDrawable.isRunning()) {
                return
            } else {
                animationDrawable.start()
            }
        }
    }

    /**
     * Opens UpdateActivity with a fixed force flag of 1 and static text; its onClickNext callback
     * only logs.
     */
    private fun updateInfo() {
        val intent = Intent()
        intent.setClass(this, UpdateActivity::class.java)
        intent.putExtra("is_force_update", 1)
        intent.putExtra("updateContent", "版本更新啦！优化使用体验后，交友更便捷，赶快更新吧！ ")
        intent.putExtra("force_file_path", "force_file_path")

        UpdateActivity.onClickNext = {
            Log.d("onClickNext", "000000----00000")
        }

        startActivity(intent)
    }

    private fun checkLuaConfigFile(): Boolean {
        // True when a version.json exists under the external files "assets" folder, the same path
        // checkVersionIsUpdate reads first.
        val strUrl = PathUtils.getExternalAppFilesPath() + "/assets/" + Constants.versionJson
        return FileUtils.isFileExists(strUrl)
    }

    override fun onResume() {
        super.onResume()
        // The push SDK lifecycle calls run only when the application reports a push connection,
        // matching the notification clearing in onCreate.
        if (MyApplication.isPushConn)
            JPushInterface.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        if (MyApplication.isPushConn)
            JPushInterface.onPause(this)
    }
}
