/*
 * Sends analytics events and error reports to the server, and handles the app's two downloads: a
 * new splash video and an update package. Every request goes to the base address from hostUrl.
 * dotRequest and updateError catch their own exceptions, so a reporting failure is only logged.
 * downloadSplashVideo writes to a temporary file, and that file becomes the cached video only
 * after the download finishes. launchAppDetail chooses between opening a server-given address,
 * downloading and installing a package, and opening the store page.
 */
package com.cynerix.victory_android.utils.tool

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.TimeUtils
import com.cynerix.base.common.utils.ChannelUtils
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.Tools.Tools
import com.cynerix.victory_android.bridge.Tools.getCombinationDeviceId
import com.cynerix.victory_android.bridge.Tools.getVersionName
import com.cynerix.victory_android.utils.network.BaseCallback
import com.cynerix.victory_android.utils.network.DownLoadEntity
import com.cynerix.victory_android.utils.network.Innergameconfig
import com.cynerix.victory_android.utils.network.OkHttpHelper
import com.google.gson.Gson
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ApkUtil {
    companion object {
        const val TAG = "ApkUtil"

        //接口地址：SplashActivity 选定后缓存在 host.url
        private fun hostUrl(): String {
            // CacheDiskStaticUtils returns the default when the key was never written, so until a
            // host is cached every request uses Constants.updataVersionURL.
            return CacheDiskStaticUtils.getString("host.url", Constants.updataVersionURL)
        }

        //包内 Lua 资源版本，读不到时为 0.0.0
        private fun gameVersion(): String {
            val json = FileJsonUtil.getJson(Constants.versionJson, MyApplication.appContext) ?: return "0.0.0"
            return try {
                // Malformed JSON makes Gson throw, and the catch turns that into 0.0.0; a parse
                // that yields null or no version also gives 0.0.0.
                Gson().fromJson(json, Innergameconfig::class.java)?.version ?: "0.0.0"
            } catch (e: Exception) {
                "0.0.0"
            }
        }

        /**
         * 埋点：与启动时的 /click 上报相同的参数，事件号为 event
         */
        fun dotRequest(event: Int) {
            // The whole build-and-send is wrapped, so a failure in any lookup (version name,
            // device id, channel) is logged instead of thrown.
            try {
                val params = HashMap<String, Any>()
                params["event"] = event
                params["userid"] = "unknown"
                params["client"] = ""
                params["time"] = TimeUtils.getNowMills()
                params["version"] = Tools.Device.getVersionName()
                params["_package_"] = SystemUtil.getpackage()
                params["gameversion"] = gameVersion()
                params["annoy"] = Tools.Device.getCombinationDeviceId()
                params["channel"] = ChannelUtils.getMultipleChannelId()
                // The reply goes to a bare BaseCallback, so the result of the request is not
                // inspected here.
                OkHttpHelper().get(hostUrl() + "/click", params, BaseCallback<String>())
            } catch (e: Exception) {
                // 埋点失败不影响流程
                Log.d(TAG, "dotRequest $event failed: $e")
            }
        }

        /**
         * 上报错误日志（SDK 错误回调、崩溃）到服务器的 /error
         */
        fun updateError(error: String) {
            try {
                val params = HashMap<String, Any>()
                params["error"] = error
                params["time"] = TimeUtils.getNowMills()
                params["version"] = Tools.Device.getVersionName()
                params["gameversion"] = Constants.small_version
                // Unlike dotRequest, the game version here is the cached Constants.small_version
                // rather than a fresh read of version.json, so it reads 0.0.0 until something
                // assigns it.
                params["annoy"] = Tools.Device.getCombinationDeviceId()
                params["channel"] = ChannelUtils.getMultipleChannelId()
                // Sent with post rather than get; CrashCollectHandler passes whole crash reports,
                // stack trace included, as error.
                OkHttpHelper().post(hostUrl() + "/error", params, BaseCallback<String>())
            } catch (e: Exception) {
                Log.d(TAG, "updateError failed: $e")
            }
        }

        /**
         * 下载新的启动视频。下载完成后路径记在 splashPlayVideoPath，下次启动时播放；
         * 同一地址已下载过的不再下载。
         */
        fun downloadSplashVideo(videoUrl: String?) {
            // A null or empty address means there is no new video, so the current cache is left
            // alone.
            if (videoUrl.isNullOrEmpty()) {
                return
            }
            val cachedPath = CacheDiskStaticUtils.getString("splashPlayVideoPath", "")
            // Both the remembered address and the file must still be there: if the cached file was
            // removed, the same address is downloaded again.
            if (videoUrl == CacheDiskStaticUtils.getString("splashPlayVideoUrl", "") && FileUtils.isFileExists(cachedPath)) {
                return
            }
            // The file keeps the address's last path segment, so an address ending in intro.mp4 is
            // saved as splashVideo/intro.mp4; an address with no path falls back to
            // splashVideo.mp4.
            val name = Uri.parse(videoUrl).lastPathSegment?.takeIf { it.isNotEmpty() } ?: "splashVideo.mp4"
            val localPath = PathUtils.getExternalAppFilesPath() + "/splashVideo/" + name
            val tempPath = "$localPath.tmp"
            // Clears any leftover partial download and creates the splashVideo directory before
            // OkHttpHelper writes to the temporary path.
            FileUtils.createFileByDeleteOldFile(tempPath)
            val params = HashMap<String, String>()
            params["localPath"] = tempPath
            OkHttpHelper().downLoadFile(videoUrl, params, object : BaseCallback<Any>() {
                override fun onSuccess(response: Response, t: Any) {
                    super.onSuccess(response, t)
                    val data = t as DownLoadEntity
                    // 下载完整后才替换，播放器不会读到半个文件
                    FileUtils.delete(localPath)
                    // rename takes a bare file name and keeps the directory, so the .tmp file
                    // becomes localPath; the two cache keys change only when the rename succeeds.
                    if (FileUtils.rename(data.localPath, name)) {
                        CacheDiskStaticUtils.put("splashPlayVideoPath", localPath)
                        CacheDiskStaticUtils.put("splashPlayVideoUrl", videoUrl)
                    }
                }

                override fun onError(response: Response, code: Int, e: Exception) {
                    super.onError(response, code, e)
                    // On a server error or a network failure the partial .tmp file is removed; the
                    // previously cached video and its keys are not touched.
                    FileUtils.delete(tempPath)
                }

                override fun onFailure(request: Request, e: IOException) {
                    super.onFailure(request, e)
                    FileUtils.delete(tempPath)
                }
            })
        }

        /**
         * 更新页的“更新”：isUrl 时打开服务器指定的地址（应用市场或网页）；
         * 否则下载 apkDownloadUrl 的安装包并安装，没有下载地址时打开应用市场的详情页。
         */
        fun launchAppDetail(activity: Activity, isUrl: Boolean, url: String?, apkDownloadUrl: String) {
            // With isUrl set but an empty url, control falls through: for example isUrl=true,
            // url="" and a non-empty apkDownloadUrl downloads the package.
            if (isUrl && !url.isNullOrEmpty()) {
                openUri(activity, url)
            } else if (apkDownloadUrl.isNotEmpty()) {
                downloadApk(apkDownloadUrl)
            } else {
                val storeUrl = ChannelUtils.getMultipleChannelAppStoreUrl()
                openUri(activity, if (storeUrl.isNotEmpty()) storeUrl else "market://details?id=" + activity.packageName)
            }
        }

        private fun openUri(activity: Activity, uri: String) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                // The viewer is started with FLAG_ACTIVITY_NEW_TASK, so it opens in a task of its
                // own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                toastShow("未找到可打开更新地址的应用")
            }
        }

        private fun downloadApk(apkUrl: String) {
            // The file name is fixed, so each update download replaces the previous one.
            val apkPath = PathUtils.getExternalAppDownloadPath() + "/update.apk"
            FileUtils.createFileByDeleteOldFile(apkPath)
            val params = HashMap<String, String>()
            params["localPath"] = apkPath
            toastShow("正在下载新版本")
            OkHttpHelper().downLoadFile(apkUrl, params, object : BaseCallback<Any>() {
                override fun onSuccess(response: Response, t: Any) {
                    super.onSuccess(response, t)
                    val data = t as DownLoadEntity
                    try {
                        // A failure to start installation of the downloaded file is reported
                        // through toastShow instead of escaping the download callback.
                        AppUtils.installApp(data.localPath)
                    } catch (e: Exception) {
                        Log.d(TAG, "install failed: $e")
                        toastShow("安装失败，请稍后重试")
                    }
                }

                override fun onError(response: Response, code: Int, e: Exception) {
                    super.onError(response, code, e)
                    toastShow("下载失败，请稍后重试")
                }

                override fun onFailure(request: Request, e: IOException) {
                    super.onFailure(request, e)
                    toastShow("下载失败，请检查网络")
                }
            })
        }
    }
}
