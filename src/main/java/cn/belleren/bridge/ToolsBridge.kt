/*
 * Turns a Lua call map into native work: both parseFun overloads hand the map to route, which
 * switches on funName, reads the arguments Lua sent and calls into Tools, WXApi, AlipayApi,
 * GiftEffect, LocationManager, AliYunHelper or DeviceBridge. Numeric arguments are read as Double
 * and narrowed to Int or Float. Every result goes out through answer as a ReturnData JSON string
 * with code 0. Calls that touch views or screens are wrapped in ui; the others run on the caller's
 * thread. The only state kept is the log tag and one LocationManager, which every getLocation
 * reuses.
 */
package cn.belleren.bridge

import android.util.Log
import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.alipay.AlipayApi
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.Tools.Tools
import com.cynerix.victory_android.bridge.Tools.getLoginAgreeKey
import com.cynerix.victory_android.bridge.Tools.openAlbumPermission
import com.cynerix.victory_android.bridge.Tools.openCameaPermission
import com.cynerix.victory_android.bridge.Tools.openCamera
import com.cynerix.victory_android.bridge.Tools.openLocationPermisson
import com.cynerix.victory_android.bridge.Tools.openNeedPermission
import com.cynerix.victory_android.bridge.Tools.openPhotoAlbum
import com.cynerix.victory_android.bridge.Tools.openReadPhoneStatePermisson
import com.cynerix.victory_android.bridge.Tools.openRecorderPermisson
import com.cynerix.victory_android.bridge.Tools.openVideoRecordPermisson
import com.cynerix.victory_android.bridge.Tools.saveToAlbum
import com.cynerix.victory_android.bridge.Tools.setLoginAgreeKey
import com.cynerix.victory_android.bridge.ThirdpartySDK.initJG
import com.cynerix.victory_android.utils.aliyun.AliYunHelper
import com.cynerix.victory_android.utils.giftEffectView.GiftEffect
import com.cynerix.victory_android.utils.location.LocationManager
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnFailJson
import com.cynerix.victory_android.utils.network.returnSuccessJson
import com.cynerix.victory_android.wxapi.WXApi
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.internal.LinkedTreeMap

/**
 * Lua's "Tools" calls: permissions, album and camera, WeChat share and pay, Alipay, gift effects,
 * location, OSS upload, one-key sign-in init and the device listener. Each funName is the name of
 * the function it runs. Calls that show screens or views run on the UI thread; answers go back
 * through LuaLink.onLuaResponse, which calls luaFunc once and releases it. With no handler (the
 * parseFun without luaFunc) the call still runs and nothing is answered.
 */
class ToolsBridge {

    /**
     * Tag for the log line written on each routed call.
     */
    private val TAG = "ToolsBridge"

    // 定位（同一个监听者，每次定位新建 LocationClient）
    private val locationManager = LocationManager()

    /**
     * Entry for calls that expect an answer; luaFunc is the Lua handler id that answer passes to
     * LuaLink.
     */
    fun parseFun(map: Map<String, Any>, luaFunc: Int) {
        route(map, luaFunc)
    }

    /**
     * Entry for fire-and-forget calls: route gets a null handler, so answer drops every result.
     */
    fun parseFun(map: Map<String, Any>) {
        route(map, null)
    }

    /**
     * Dispatches on "funName"; unknown names are ignored, a missing one throws.
     */
    private fun route(map: Map<String, Any>, luaFunc: Int?) {
        // A funName that is not a String also throws here, as a ClassCastException.
        val funName = map["funName"] as String
        // Logs the name and the handler, which prints "null" for calls without one.
        Log.d(TAG, "parseFun: $funName $luaFunc")
        when (funName) {
            // 相册、拍照、保存
            "openPhotoAlbum" -> openPhotoAlbum(map, luaFunc)
            "openCamera" -> openCamera(map, luaFunc)
            "saveToAlbum" -> saveToAlbum(map, luaFunc)
            // 权限
            "openNeedPermission" -> ui { Tools.Device.openNeedPermission { answer(luaFunc, it) } }
            "openRecorderPermisson" -> ui { Tools.Device.openRecorderPermisson(permissionBack(luaFunc)) }
            "openLocationPermisson" -> ui { Tools.Device.openLocationPermisson(permissionBack(luaFunc)) }
            "openAlbumPermission" -> ui { Tools.Device.openAlbumPermission(permissionBack(luaFunc)) }
            "openCameaPermission" -> ui { Tools.Device.openCameaPermission(permissionBack(luaFunc)) }
            "openVideoRecordPermisson" -> ui { Tools.Device.openVideoRecordPermisson { answer(luaFunc, it) } }
            "openReadPhoneStatePermisson" -> ui {
                // The other two callback-style permissions hand their argument to answer as
                // finished JSON; this one wraps it in success JSON first.
                Tools.Device.openReadPhoneStatePermisson { answer(luaFunc, ReturnData.returnSuccessJson(it)) }
            }
            // 登录协议勾选状态
            "getLoginAgreeKey" -> getLoginAgreeKey(map, luaFunc)
            "setLoginAgreeKey" -> setLoginAgreeKey(map, luaFunc)
            // 极光认证初始化
            "initJG" -> initJG(luaFunc)
            // 微信
            "register_str" -> register_str(map, luaFunc)
            "wxShareApp" -> wxShareApp(map, luaFunc)
            "wxSharePictrueContent" -> wxSharePictrueContent(map, luaFunc)
            "wxPay" -> wxPay(map, luaFunc)
            // 支付宝
            "aLiPay" -> aLiPay(map, luaFunc)
            // 礼物特效
            "playVideoEffct" -> playVideoEffct(map, luaFunc, false, false)
            "playVideoEffctWithUserHeads" -> playVideoEffct(map, luaFunc, true, false)
            "playVideoEffctWithDoubleUserHeads" -> playVideoEffct(map, luaFunc, true, true)
            "stop" -> stop(map, luaFunc)
            "stopAll" -> stopAll(luaFunc)
            // 定位
            "getLocation" -> getLocation(luaFunc)
            // 阿里云上传
            "uploadPhoto" -> uploadPhoto(map, luaFunc)
            "uploadAudioFile" -> uploadAudioFile(map, luaFunc)
            // 设备监听
            "registListener" -> if (luaFunc != null) DeviceBridge.parseFun(map, luaFunc)
            "removeListener" -> DeviceBridge.parseFun(map, luaFunc ?: 0)
        }
    }

    /**
     * Always passes code 0; success or failure is told only by the JSON the callers build.
     */
    private fun answer(luaFunc: Int?, json: String) {
        if (luaFunc != null) {
            LuaLink.onLuaResponse(luaFunc, 0, json)
        }
    }

    /**
     * Posts the block through ThreadUtils; the map values have already been read on the calling
     * thread, and the lambdas capture only those values.
     */
    private fun ui(block: () -> Unit) {
        ThreadUtils.runOnUiThread { block() }
    }

    /**
     * Granted: success with true. Refused: code -1, data true when the user chose never to be asked
     * again (Lua can then send them to the settings).
     */
    private fun permissionBack(luaFunc: Int?): (Boolean, Boolean) -> Unit = { ok, bNever ->
        if (ok) {
            answer(luaFunc, ReturnData.returnSuccessJson(true))
        } else {
            answer(luaFunc, ReturnData.returnFailJson(-1, if (bNever) "权限被拒绝且不再询问" else "权限被拒绝", bNever))
        }
    }

    // 打开相册，回传选中图片路径
    private fun openPhotoAlbum(map: Map<String, Any>, luaFunc: Int?) {
        // Falls back to 1 when selectedNum is missing or not a number; toInt truncates, so 2.7
        // becomes 2.
        val selectedNum = (map["selectedNum"] as? Double)?.toInt() ?: 1
        // Cropping is on unless Lua sends a Boolean false; a non-Boolean value also counts as
        // true.
        val isCorp = map["isCorp"] as? Boolean ?: true
        ui {
            Tools.Media.openPhotoAlbum(selectedNum, isCorp) { answer(luaFunc, ReturnData.returnSuccessJson(it)) }
        }
    }

    // 拍照，回传图片路径
    private fun openCamera(map: Map<String, Any>, luaFunc: Int?) {
        // Same default as the album: cropping stays on unless isCorp is a Boolean false.
        val isCorp = map["isCorp"] as? Boolean ?: true
        ui {
            Tools.Media.openCamera(isCorp) { answer(luaFunc, ReturnData.returnSuccessJson(it)) }
        }
    }

    // 保存图片到相册
    private fun saveToAlbum(map: Map<String, Any>, luaFunc: Int?) {
        // Required: a missing path throws. The answer carries this path on success and on failure
        // alike.
        val imagePath = map["imagePath"] as String
        // Called on the current thread, not through ui.
        Tools.Media.saveToAlbum(imagePath) { success ->
            if (success) {
                answer(luaFunc, ReturnData.returnSuccessJson(imagePath))
            } else {
                answer(luaFunc, ReturnData.returnFailJson(-1, "保存失败", imagePath))
            }
        }
    }

    private fun getLoginAgreeKey(map: Map<String, Any>, luaFunc: Int?) {
        // Missing or non-Boolean def becomes false before it is handed to
        // Tools.Device.getLoginAgreeKey.
        val def = map["def"] as? Boolean ?: false
        answer(luaFunc, ReturnData.returnSuccessJson(Tools.Device.getLoginAgreeKey(def)))
    }

    private fun setLoginAgreeKey(map: Map<String, Any>, luaFunc: Int?) {
        // Required: a missing or non-Boolean value throws. The answer echoes the value that was
        // just stored.
        val isAgree = map["isAgree"] as Boolean
        Tools.Device.setLoginAgreeKey(isAgree)
        answer(luaFunc, ReturnData.returnSuccessJson(isAgree))
    }

    private fun initJG(luaFunc: Int?) {
        // Success answers true; failure answers code -1 with false as data.
        Tools.System.initJG { success ->
            if (success) {
                answer(luaFunc, ReturnData.returnSuccessJson(true))
            } else {
                answer(luaFunc, ReturnData.returnFailJson(-1, "极光初始化失败", false))
            }
        }
    }

    // 用 Lua 给的 appId 注册微信 sdk（空时用默认的）
    private fun register_str(map: Map<String, Any>, luaFunc: Int?) {
        // A missing appId becomes ""; a value that is present but not a String throws.
        val appId = map["appId"] as String? ?: ""
        WXApi.register_str(MyApplication.appContext, appId)
        // Answers whether WXApi.wxapi is set after registering, not what register_str returned.
        answer(luaFunc, ReturnData.returnSuccessJson(WXApi.wxapi != null))
    }

    /**
     * Shared by both share calls: true on success, code -1 with false on failure.
     */
    private fun shareBack(luaFunc: Int?): (Boolean) -> Unit = { success ->
        if (success) {
            answer(luaFunc, ReturnData.returnSuccessJson(true))
        } else {
            answer(luaFunc, ReturnData.returnFailJson(-1, "分享失败", false))
        }
    }

    // 微信分享网页，type 为分享场景
    private fun wxShareApp(map: Map<String, Any>, luaFunc: Int?) {
        // url and type are required and throw when missing; thumb, title and desc default to "".
        val url = map["url"] as String
        val thumb = map["thumb"] as String? ?: ""
        val title = map["title"] as String? ?: ""
        val desc = map["desc"] as String? ?: ""
        // A type of 1.0 reaches WXApi as 1; a missing type throws.
        val type = (map["type"] as Double).toInt()
        WXApi.wxShareApp(url, thumb, title, desc, type, shareBack(luaFunc))
    }

    // 微信分享本地图片
    private fun wxSharePictrueContent(map: Map<String, Any>, luaFunc: Int?) {
        val thumb = map["thumb"] as String
        val type = (map["type"] as Double).toInt()
        // thumb is required here, unlike in wxShareApp.
        WXApi.wxSharePictrueContent(thumb, type, shareBack(luaFunc))
    }

    // 微信支付，payParame 为服务端下单返回的参数（值都是字符串）
    @Suppress("UNCHECKED_CAST")
    private fun wxPay(map: Map<String, Any>, luaFunc: Int?) {
        // The cast needs the map to be Gson's LinkedTreeMap, so payParame must come from a
        // Gson-parsed payload. The String value type is not checked here.
        val payParame = map["payParame"] as LinkedTreeMap<String, String>
        WXApi.wxPay(payParame) { success ->
            if (success) {
                answer(luaFunc, ReturnData.returnSuccessJson(true))
            } else {
                answer(luaFunc, ReturnData.returnFailJson(-1, "支付失败", false))
            }
        }
    }

    // 支付宝支付（AlipayApi 的 Handler 建在主线程）
    private fun aLiPay(map: Map<String, Any>, luaFunc: Int?) {
        // Required: a missing orderInfo throws before anything is posted to the UI thread.
        val orderInfo = map["orderInfo"] as String
        ui {
            AlipayApi.aLiPay(orderInfo) { success ->
                if (success) {
                    answer(luaFunc, ReturnData.returnSuccessJson(true))
                } else {
                    answer(luaFunc, ReturnData.returnFailJson(-1, "支付失败", false))
                }
            }
        }
    }

    /**
     * Plays a gift effect, with the users' heads (one or two) when asked; answers when it ends
     * (success with the file name) or fails (code -1).
     */
    private fun playVideoEffct(map: Map<String, Any>, luaFunc: Int?, withHeads: Boolean, double: Boolean) {
        val fileName = map["fileName"] as String
        // Stays null when volume is absent, and null is passed on to GiftEffect.
        val volume = (map["volume"] as? Double)?.toFloat()
        // Position defaults to 0,0; width and height below are required and truncated, so 120.9
        // becomes 120.
        val x = (map["x"] as? Double ?: 0.0).toFloat()
        val y = (map["y"] as? Double ?: 0.0).toFloat()
        val width = (map["width"] as Double).toInt()
        val height = (map["height"] as Double).toInt()
        // null when userInfos is absent or not an ArrayList; the plain effect never reads it.
        val userInfos = map["userInfos"] as? ArrayList<*>
        // Both lambdas are built before the hop to the UI thread; whichever GiftEffect calls
        // decides the answer.
        val onEnd = { answer(luaFunc, ReturnData.returnSuccessJson(fileName)) }
        val onError = { answer(luaFunc, ReturnData.returnFailJson(-1, "播放出错", fileName)) }
        ui {
            if (!withHeads) {
                GiftEffect.playVideoEffct(fileName, volume, x, y, width, height, onEnd, onError)
            } else if (!double) {
                GiftEffect.playVideoEffctWithUserHeads(fileName, volume, x, y, width, height, userInfos, onEnd, onError)
            } else {
                GiftEffect.playVideoEffctWithDoubleUserHeads(fileName, volume, x, y, width, height, userInfos, onEnd, onError)
            }
        }
    }

    // 停止某个特效：有在播的就停下并回成功，否则回失败
    private fun stop(map: Map<String, Any>, luaFunc: Int?) {
        val fileName = map["fileName"] as String
        ui {
            // The flag is read as soon as stop returns, so only a callback made during the stop
            // call counts as stopped; a later callback cannot change the answer.
            var stopped = false
            GiftEffect.stop(fileName) { stopped = true }
            if (stopped) {
                answer(luaFunc, ReturnData.returnSuccessJson(fileName))
            } else {
                answer(luaFunc, ReturnData.returnFailJson(-1, "没有在播放的特效", fileName))
            }
        }
    }

    private fun stopAll(luaFunc: Int?) {
        ui {
            // The answer is always success with true, whether or not anything was playing.
            GiftEffect.stopAll()
            answer(luaFunc, ReturnData.returnSuccessJson(true))
        }
    }

    // 定位，回传城市和 WGS84 经纬度
    private fun getLocation(luaFunc: Int?) {
        ui {
            // Uses the application context, so the request does not hold this bridge's caller.
            locationManager.getLocation(MyApplication.appContext) { answer(luaFunc, ReturnData.returnSuccessJson(it)) }
        }
    }

    // config 为上传凭证（STS）
    @Suppress("UNCHECKED_CAST")
    private fun uploadConfig(map: Map<String, Any>): HashMap<String, String> {
        // Copies the config into a new HashMap; a missing config throws, and non-String values are
        // not checked here.
        return HashMap(map["config"] as Map<String, String>)
    }

    // 上传图片，回传各图片的地址（顺序同传入）；有图片失败时以失败回传，其地址为空
    private fun uploadPhoto(map: Map<String, Any>, luaFunc: Int?) {
        // Every element is cast to String, so a single non-String entry throws before any upload
        // starts.
        val localPhotos = ArrayList((map["localPhotos"] as List<*>).map { it as String })
        AliYunHelper.uploadPhoto(localPhotos, uploadConfig(map)) {
            // With three photos where the second fails, Lua gets code -1 and the whole three-item
            // list, with an empty entry at index 1.
            answer(luaFunc, if (it.contains("")) ReturnData.returnFailJson(-1, "上传失败", it) else ReturnData.returnSuccessJson(it))
        }
    }

    // 上传音频，回传地址
    private fun uploadAudioFile(map: Map<String, Any>, luaFunc: Int?) {
        // Required: a missing file path throws.
        val file = map["file"] as String
        AliYunHelper.uploadAudioFile(file, uploadConfig(map)) {
            // An empty address means failure, and that empty string is still sent back as the
            // data.
            answer(luaFunc, if (it.isEmpty()) ReturnData.returnFailJson(-1, "上传失败", it) else ReturnData.returnSuccessJson(it))
        }
    }
}
