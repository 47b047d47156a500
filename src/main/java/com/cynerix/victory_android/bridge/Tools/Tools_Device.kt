/*
 * Bridges device queries and runtime permission prompts to the game's script layer through
 * extension functions on Tools.Device.Companion. Device identity comes from two sources:
 * getDeviceInfo, which fills a fixed set of keys and leaves the sensitive ones empty until
 * MyApplication.ISSetagreeVerify is set, and getCombinationDeviceId, which caches a persistent ID
 * in romUuid. Each open* function checks the current grant and requests a PermissionUtils group
 * only when it is missing, sends a type/allow JSON event to Lua per result, then reports through a
 * callback. Phone-state handling ties them together: Constants.isAuthoSupportIMEI decides whether
 * getDeviceInfo reads the IMEI, the resulting map is cached under deviceInfoJson, and a denial
 * time stored through SpUtiles suppresses the phone prompt while TimerUtils.get48DateAfter reports
 * false.
 */
package com.cynerix.victory_android.bridge.Tools

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import cn.belleren.tools.LuaLink
import com.cynerix.base.common.utils.ChannelUtils
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.ThirdpartySDK.SDKTAG
import com.cynerix.victory_android.utils.extension.dateString
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnSuccessJson
import com.cynerix.victory_android.utils.tool.Constants
import com.cynerix.victory_android.utils.tool.DeviceUtil
import com.cynerix.victory_android.utils.tool.SpUtiles
import com.cynerix.victory_android.utils.tool.TimerUtils
import com.cynerix.victory_android.utils.tool.ToolsUtils
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import java.io.IOException
import java.util.Date

/**
 * Process-wide copy of the combined device ID, shared by all calls to getCombinationDeviceId; an
 * empty string means it has not been loaded yet, and any non-empty value is returned as is.
 */
var romUuid = ""


/**
 * Reads the agreement flag from the same Cocos2dxPrefsFile preferences that hold the login UUID;
 * def is returned when the key has never been written, e.g. a first launch with def=false gives
 * false.
 */
inline fun Tools.Device.Companion.getLoginAgreeKey(def: Boolean): Boolean {
    val sharedPreferences: SharedPreferences =
        MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
    val agreeKey = sharedPreferences.getBoolean("IS_Loging_AGREE_Key", def)
    Log.d("getLoginAgreeKey", "" + agreeKey)
    return agreeKey
}

/**
 * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
 * following getLoginAgreeKey already sees the new value.
 */
inline fun Tools.Device.Companion.setLoginAgreeKey(isAgree: Boolean) {
    Log.d("setLoginAgreeKey", "" + isAgree)
    MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
        .edit().apply {
            putBoolean("IS_Loging_AGREE_Key", isAgree)
            apply()
        }

}

fun Tools.Device.Companion.getVersionName(): String {
    return DeviceUtil.getVersionName(MyApplication.appContext)
}


fun Tools.Device.Companion.getVersionCode(): Int {
    return DeviceUtil.getVersionCode(MyApplication.appContext)
}

/**
 * This function itself checks neither MyApplication.ISSetagreeVerify nor
 * Constants.isAuthoSupportIMEI, unlike the IMEI path inside getDeviceInfo.
 */
fun Tools.Device.Companion.getIMEI(): String {
    return DeviceUtil.getIMEI(MyApplication.appContext)
}

fun Tools.Device.Companion.getStatusBarHeight(): Int {
    // getIdentifier returns 0 when the system dimen does not exist, so resId > 0 selects the
    // platform's own status bar height in pixels; otherwise the fixed 72 is returned.
    val resId = MyApplication.appContext.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resId > 0) {
        return MyApplication.appContext.resources.getDimensionPixelSize(resId)
    }
    return 72
}

/**
 * Always returns the same 15 keys, so callers and the JSON cached as deviceInfoJson keep a stable
 * shape whether or not values could be read.
 */
fun Tools.Device.Companion.getDeviceInfo(): HashMap<String, String> {
    val map = HashMap<String, String>()
    var resolution = ""
    var mac = ""
    var andrid = ""
    var rom = ""
    var model = ""
    var ip = ""
    // oaid and sdkint are filled whether or not the agreement was given; every other device field
    // stays an empty string until MyApplication.ISSetagreeVerify is true.
    val oaid = Constants.oaid
    var serial = ""
    var cpu = ""
    var imei = ""
    var sdkint = Build.VERSION.SDK_INT.toString()
    // 未同意隐私协议时只上报空的设备信息
    if (MyApplication.ISSetagreeVerify) {
        mac = DeviceUtils.getMacAddress()
        andrid = DeviceUtil.getAndroidId(MyApplication.appContext)
        rom = DeviceUtil.getAndroidVersion()
        model = DeviceUtils.getModel()
        ip = DeviceUtil.getLocalIpAddress(MyApplication.appContext)
        serial = ToolsUtils.getSERIAL()
        // Width and height joined with an asterisk, e.g. 1080 and 2400 give "1080*2400".
        resolution = "${DeviceUtil.windowW()}*${DeviceUtil.windowH()}"
        // The IMEI is read only after a phone-state grant has set Constants.isAuthoSupportIMEI;
        // the open* flows set that flag before calling this function, so the cached map follows
        // the latest grant.
        if (Constants.isAuthoSupportIMEI) {
            // Only IOException is caught here; any other exception from PhoneUtils.getIMEI
            // propagates to the caller.
            try {
                imei = PhoneUtils.getIMEI()
            } catch (e:IOException) {
                imei = ""
            }

        }
        // The list is in order of preference: cpu holds the first, the device's primary ABI.
        cpu = Build.SUPPORTED_ABIS.firstOrNull() ?: cpu
    }
    // did, imsi and idfa are always empty and os is always "android"; they stay as keys rather
    // than being left out.
    map["did"] = ""
    map["oaid"] = oaid
    map["imei"] = imei
    map["andrid"] = andrid
    map["mac"] = mac
    map["imsi"] = ""
    map["os"] = "android"
    map["rom"] = rom
    map["model"] = model
    map["ip"] = ip
    map["serial"] = serial
    map["cpu"] = cpu
    map["resolution"] = resolution
    map["sdkint"] = sdkint
    map["idfa"] = ""
    return map
}


/**
 * 依次从内存、本地存储、磁盘缓存取设备标识，都没有时随机生成并保存
 */
fun Tools.Device.Companion.getCombinationDeviceId(): String {
    // Any exception, e.g. a non-string value stored under the key, is printed and turned into an
    // empty string, which the caller then treats as missing.
    fun getLoginUUID(strKey: String, def: String): String {
        val sharedPreferences: SharedPreferences =
            MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
        return try {
            sharedPreferences.getString(strKey, def)!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // Writes with apply(), so the new ID is visible to the next read in this process before the
    // disk write finishes.
    fun setLoginUUID(strKey: String, strValue: String) {
        Log.d("setLoginUUID", strValue)
        val sharedPreferences: SharedPreferences =
            MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
        sharedPreferences.edit().apply {
            putString(strKey, strValue)
            apply()
        }
    }
    // Fast path: once romUuid is non-empty, later calls skip preferences and the disk cache
    // entirely.
    if (romUuid.length > 0) {
        Log.d("cacherUUID", romUuid)
        return romUuid
    }
    romUuid = getLoginUUID("LOGIN_UUID_KEY", "")
    if (romUuid.length == 0) {
        Log.d("getCombinationDeviceId", "is empty")
        // The second fallback reads the disk cache under CombinationDeviceId; a value found there
        // is used but not copied into preferences, so a later cold start reads the cache again.
        val cacheUUID = CacheDiskStaticUtils.getString("CombinationDeviceId", "")
        if (cacheUUID.length > 0) {
            romUuid = cacheUUID
        } else {
            // A new ID is the MD5 hex string of randomStr(), 32 characters long, saved under
            // LOGIN_UUID_KEY so it survives restarts.
            romUuid = EncryptUtils.encryptMD5ToString(randomStr())
            setLoginUUID("LOGIN_UUID_KEY", romUuid)
        }
    }
    // Caps the ID at 32 characters, so a longer value from preferences or the disk cache keeps
    // only its first 32; generated MD5 IDs already fit.
    if (romUuid.length > 32) {
        romUuid = romUuid.substring(0, 32)
    }
    Log.d("getCombinationDeviceId", romUuid)
    return romUuid
}


/**
 * 生成 62 位随机字符加当前时间的字符串
 */
fun Tools.Device.Companion.randomStr(): String {
    val src = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    // Builds a 64-character pool: one starting character plus 63 more from the range 0..62, each
    // drawn with replacement from the 62 alphanumerics.
    var result = src.random().toString()
    for (i in 0..62) {
        result += src.random()
    }

    // Copies the pool into a character list so the second pass can draw from it.
    var charList = arrayListOf<Char>()
    var k: Int = 0
    while (k < result.length) {
        val cha = result.get(k)
        charList.add(cha)
        k++
    }

    var resultStr = StringBuilder()
    // Draws 62 characters from that list with replacement, so repeats are possible; the timestamp
    // is appended afterwards.
    for (i in 1.. 62) {
        resultStr.append(charList.random())
    }
    // Writes the random part to standard output, not through Log.
    println(resultStr.toString())
    // The result is the 62 random characters followed by the current time formatted with
    // yyMMddhhmmssSSS.
    return resultStr.toString() + Date().dateString("yyMMddhhmmssSSS")
}

/**
 * Both values come from ChannelUtils and are returned under channel_id and channel_name for the
 * script side.
 */
fun Tools.Device.Companion.getChannelInfo(): HashMap<String, String> {
    val channel_id = ChannelUtils.getMultipleChannelId()
    val channel_name = ChannelUtils.getMultipleChannelName()
    val map = HashMap<String, String>()
    map["channel_id"] = channel_id
    map["channel_name"] = channel_name
    return map
}

fun Tools.Device.Companion.isReadPhoneStatePermisson(): Boolean {
    return PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)
}

/**
 * Checks only ACCESS_FINE_LOCATION, while openLocationPermisson also accepts coarse location as a
 * grant; a coarse-only grant counts as not granted here.
 */
fun Tools.Device.Companion.isPermissonLocation(): Boolean {
    return ActivityCompat.checkSelfPermission(
        MyApplication.appContext,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Returns true only when both read and write storage are granted.
 */
fun Tools.Device.Companion.isSTORAGEPermisson(): Boolean {
    return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

fun Tools.Device.Companion.isCAMERAPermisson(): Boolean {
    return PermissionUtils.isGranted(Manifest.permission.CAMERA)
}

fun Tools.Device.Companion.isOpenNotificationPermisson(): Boolean {
    return NotificationUtils.areNotificationsEnabled()
}

/**
 * 判断是否录音权限
 */
fun Tools.Device.Companion.isRecorderPermisson(): Boolean {
    return PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)
}

/**
 * 判断是否有视频 录制权限
 */
fun Tools.Device.Companion.isVideoRecordPermisson(): Boolean {
    // Returns true only when camera, microphone and write storage are all granted;
    // READ_EXTERNAL_STORAGE is not part of this check.
    return PermissionUtils.isGranted(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}


/**
 * 打开手机状态权限
 *
 * @param back 如果已经获取到权限就会返回true，否则返回false
 */
fun Tools.Device.Companion.openReadPhoneStatePermisson(back: (Boolean) -> Unit) {
    // When OAID is supported the phone prompt is skipped and back gets true without touching
    // Constants.isAuthoSupportIMEI or the deviceInfoJson cache.
    if (Constants.isAuthoSupportOaid) {
        Log.d(SDKTAG, "手机信息获取不到----320")
        back.invoke(true)
        return
    }
    // The time saved by SpUtiles.setVeryTime after the last denial goes to get48DateAfter; a false
    // result skips the prompt for now.
    val lastVeryTime = SpUtiles.getVeryTime()
    val need48Hours = TimerUtils().get48DateAfter(lastVeryTime)
    // Without a prompt the IMEI stays off and the cached map is refreshed; in this branch back
    // runs before the cache write, while the granted branch writes first.
    if (false == need48Hours) {
        Constants.isAuthoSupportIMEI = false
        val map =  getDeviceInfo()
        back.invoke(false)
        CacheDiskStaticUtils.put("deviceInfoJson", Gson().toJson(map))
        return
    }
    // Requests the PHONE group; the callback looks only for READ_PHONE_STATE among the granted
    // names.
    PermissionUtils.permission("PHONE")
        .callback(object : PermissionUtils.SingleCallback {
            override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                if (granted.contains(Manifest.permission.READ_PHONE_STATE)) {
                    Log.d(SDKTAG, "手机信息已获取----")
                    Constants.isAuthoSupportIMEI = true
                    val map = getDeviceInfo()
                    Log.d(SDKTAG, "手机信息已获取----" + map)
                    CacheDiskStaticUtils.put("deviceInfoJson", Gson().toJson(map))
                    back.invoke(true)

                } else {
                    Constants.isAuthoSupportIMEI = false
                    val map = getDeviceInfo()
                    back.invoke(false)
                    CacheDiskStaticUtils.put("deviceInfoJson", Gson().toJson(map))
                    Log.d(SDKTAG, "手机信息获取不到----" + map)
                    // Only a denial records the current time, which starts the next suppression
                    // period checked above.
                    SpUtiles.setVeryTime(TimerUtils().getNowDateL())
                }
            }
        })
        .request()

}


/**
 * 打开视频录制所需的麦克风、存储、摄像头权限
 *
 * @param back 返回已获取权限列表的 JSON
 */
fun Tools.Device.Companion.openVideoRecordPermisson(back: (String) -> Unit) {

    val PERMISSIONS_DEFAULT = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Collects the group names to report; it is filled inside the asynchronous callback, or
    // directly when everything is already granted.
    val back_list = ArrayList<String>()
    if (!isVideoRecordPermisson()) {
        // Requests the three groups together; the callback fires once with all results.
        PermissionUtils.permission("MICROPHONE", "STORAGE", "CAMERA")
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                    Log.d(SDKTAG, "callback--->>>>" + isAllGranted + "--" + granted + "---" + deniedForever + "---" + denied)
                    // One map is reused for the three events; each is serialized right after its
                    // type and allow are set, so every Lua event carries its own pair.
                    val map = HashMap<String, String>()
                    if (granted.contains(Manifest.permission.RECORD_AUDIO)) {
                        map["type"] = "mic"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "麦克风同意")
                        back_list.add("MICROPHONE")
                    } else {
                        map["type"] = "mic"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "麦克风不同意")
                    }
                    // Storage counts as granted when either read or write storage appears in
                    // granted.
                    if (granted.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        map["type"] = "sto"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "存储同意")
                        back_list.add("STORAGE")
                    } else {
                        map["type"] = "sto"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "存储不同意")
                    }
                    if (granted.contains(Manifest.permission.CAMERA)) {
                        map["type"] = "cam"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "摄像头同意")
                        back_list.add("CAMERA")
                    } else {
                        map["type"] = "cam"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "摄像头不同意")
                    }
                    // Lists only granted groups in microphone, storage, camera order, e.g. only
                    // the camera granted gives [CAMERA]; an empty list is still sent through
                    // returnSuccessJson.
                    back.invoke(ReturnData.returnSuccessJson(back_list))
                }
            }
            )
            .request()
    } else {
        // No Lua events are sent on this path, and the list puts CAMERA before STORAGE, unlike the
        // callback path.
        back_list.add("MICROPHONE")
        back_list.add("CAMERA")
        back_list.add("STORAGE")
        back.invoke(ReturnData.returnSuccessJson(back_list))
    }

}

/**
 * 打开录音权限
 *
 * @param back 如果已经获取到权限就会返回true，否则返回false
 */
fun Tools.Device.Companion.openRecorderPermisson(back: (ok: Boolean, bNever: Boolean) -> Unit) {
    // When the permission is already held, back gets (true, false) at once with no Lua event;
    // otherwise the MICROPHONE group is requested.
    if (!isRecorderPermisson()) {
        PermissionUtils.permission("MICROPHONE")
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                    val map = HashMap<String, String>()
                    if (granted.contains(Manifest.permission.RECORD_AUDIO)) {
                        map["type"] = "mic"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "麦克风同意")
                        back.invoke(true, false)
                    } else {
                        map["type"] = "mic"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "麦克风不同意")
                        // bNever is true only when PermissionUtils reports RECORD_AUDIO as denied
                        // forever, so the caller can tell that case from a plain refusal, (false,
                        // false).
                        if (deniedForever.contains(Manifest.permission.RECORD_AUDIO)) {
                            back.invoke(false, true)
                        } else {
                            back.invoke(false, false)
                        }

                    }

                }
            }
            )
            .request()
    } else {
        back.invoke(true, false)
    }
}

/**
 * 打开定位权限
 *
 * @param back 如果已经获取到权限就会返回true，否则返回false
 */
fun Tools.Device.Companion.openLocationPermisson(back: (ok: Boolean, bNever: Boolean) -> Unit) {
    if (!isPermissonLocation()) {
        PermissionUtils.permission("LOCATION")
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                    val map = HashMap<String, String>()
                    // Either fine or coarse location counts as a grant, so an approximate-only
                    // choice reports true.
                    if (granted.contains(Manifest.permission.ACCESS_FINE_LOCATION) || granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        map["type"] = "loc"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "定位同意")
                        back.invoke(true, false)
                    } else {
                        map["type"] = "loc"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "定位不同意")
                        // One location permission in deniedForever is enough to report bNever as
                        // true.
                        if (deniedForever.contains(Manifest.permission.ACCESS_FINE_LOCATION) || deniedForever.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            back.invoke(false, true)
                        } else {
                            back.invoke(false, false)
                        }
                    }
                }
            }
            )
            .request()
    } else {
        back.invoke(true, false)
    }
}

/**
 * 打开相册权限
 *
 * @param back 如果已经获取到权限就会返回true，否则返回false
 */
fun Tools.Device.Companion.openAlbumPermission(back: (ok: Boolean, bNever: Boolean) -> Unit) {
    // The prompt is skipped only when both storage permissions are held, but the callback accepts
    // either one as success.
    if (!isSTORAGEPermisson()) {
        PermissionUtils.permission("STORAGE")
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                    val map = HashMap<String, String>()
                    if (granted.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        map["type"] = "sto"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "存储同意")
                        back.invoke(true, false)
                    } else {
                        map["type"] = "sto"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "存储不同意")
                        if (deniedForever.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedForever.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            back.invoke(false, true)
                        } else {
                            back.invoke(false, false)
                        }
                    }
                }
            }
            )
            .request()
    } else {
        back.invoke(true, false)
    }
}

/**
 * 打开相机权限
 *
 * @param back 如果已经获取到权限就会返回true，否则返回false
 */
fun Tools.Device.Companion.openCameaPermission(back: (ok: Boolean, bNever: Boolean) -> Unit) {
    if (!isCAMERAPermisson()) {
        PermissionUtils.permission("CAMERA")
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                    val map = HashMap<String, String>()
                    if (granted.contains(Manifest.permission.CAMERA)) {
                        map["type"] = "cam"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "摄像头同意")
                        back.invoke(true, false)
                    } else {
                        map["type"] = "cam"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "摄像头不同意")
                        // Same result shape as the other single-permission openers: (true, false)
                        // when granted, (false, true) for a permanent denial, (false, false)
                        // otherwise.
                        if (deniedForever.contains(Manifest.permission.CAMERA)) {
                            back.invoke(false, true)
                        } else {
                            back.invoke(false, false)
                        }
                    }
                }
            }
            )
            .request()
    } else {
        back.invoke(true, false)
    }
}

/**
 * Requests every permission group the app uses in one prompt and reports the granted groups as a
 * JSON list through returnSuccessJson.
 */
fun Tools.Device.Companion.openNeedPermission(back: (String) -> Unit) {
    var PERMISSIONS_DEFAULT = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    // READ_PHONE_STATE joins the checked set only when OAID is unsupported, matching whether PHONE
    // is requested and reported below.
    if (!Constants.isAuthoSupportOaid) {
        PERMISSIONS_DEFAULT = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
    }
    // When every listed permission is already granted, no request is made and back gets them all
    // at once.
    if (!PermissionUtils.isGranted(*PERMISSIONS_DEFAULT)) {
        // pStr becomes "PHONE" only when get48DateAfter allows a new phone prompt; otherwise the
        // IMEI is switched off and the device map is cached before the request starts.
        var pStr = ""
        val lastVeryTime = SpUtiles.getVeryTime()
        val need48Hours = TimerUtils().get48DateAfter(lastVeryTime)
        if (need48Hours) {
            pStr = "PHONE"
        } else {
            Constants.isAuthoSupportIMEI = false
            val map = getDeviceInfo()
            CacheDiskStaticUtils.put("deviceInfoJson", Gson().toJson(map))
            Log.d(SDKTAG, "手机信息获取不到----" + map)
        }
        // The if expression chooses the builder, and the chained .callback and .request apply to
        // whichever branch ran.
        if (Constants.isAuthoSupportOaid) {
            PermissionUtils.permission("MICROPHONE", "LOCATION", "STORAGE", "CAMERA")
        } else {
            PermissionUtils.permission(pStr, "MICROPHONE", "LOCATION", "STORAGE", "CAMERA")
        }
            .callback(object : PermissionUtils.SingleCallback {
                override fun callback(isAllGranted: Boolean, granted: List<String>, deniedForever: List<String>, denied: List<String>) {
                    Log.d(SDKTAG, "callback--->>>>" + isAllGranted + "--" + granted + "---" + deniedForever + "---" + denied)
                    val PERMISSION_list = ArrayList<String>()
                    val map = HashMap<String, String>()
                    // Results are dispatched to Lua in microphone, location, storage, camera
                    // order, one event each; phone state gets no Lua event.
                    if (granted.contains(Manifest.permission.RECORD_AUDIO)) {
                        map["type"] = "mic"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "麦克风同意")
                        PERMISSION_list.add("MICROPHONE")
                    } else {
                        map["type"] = "mic"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "麦克风不同意")
                    }
                    if (granted.contains(Manifest.permission.ACCESS_FINE_LOCATION) || granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        map["type"] = "loc"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "定位同意")
                        PERMISSION_list.add("LOCATION")
                    } else {
                        map["type"] = "loc"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "定位不同意")
                    }
                    if (granted.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        map["type"] = "sto"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "存储同意")
                        PERMISSION_list.add("STORAGE")
                    } else {
                        map["type"] = "sto"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "存储不同意")
                    }
                    if (granted.contains(Manifest.permission.CAMERA)) {
                        map["type"] = "cam"
                        map["allow"] = "1"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "摄像头同意")
                        PERMISSION_list.add("CAMERA")
                    } else {
                        map["type"] = "cam"
                        map["allow"] = "0"
                        LuaLink.dispatchEventToLua(2, Gson().toJson(map))
                        Log.d(SDKTAG, "摄像头不同意")
                    }
                    // A missing phone-state grant restarts the waiting window only when the phone
                    // group was part of this request.
                    if (granted.contains(Manifest.permission.READ_PHONE_STATE)) {
                        Log.d(SDKTAG, "手机信息")
                        Constants.isAuthoSupportIMEI = true
                        PERMISSION_list.add("PHONE")
                        // getDeviceInfo runs after the flag is set to true, so the cached map now
                        // includes the IMEI.
                        val map = getDeviceInfo()
                        CacheDiskStaticUtils.put("deviceInfoJson", Gson().toJson(map))
                    } else {
                        Constants.isAuthoSupportIMEI = false
                        val map = getDeviceInfo()
                        CacheDiskStaticUtils.put("deviceInfoJson", Gson().toJson(map))
                        if (need48Hours && !Constants.isAuthoSupportOaid) SpUtiles.setVeryTime(TimerUtils().getNowDateL())
                    }
                    // Example: microphone and camera granted with location and storage denied
                    // gives [MICROPHONE, CAMERA].
                    back.invoke(ReturnData.returnSuccessJson(PERMISSION_list))
                }
            }
            )
            .request()
    } else {
        // The all-granted path lists the four groups and appends PHONE only when OAID is
        // unsupported, with no Lua events and no deviceInfoJson refresh.
        back.invoke(ReturnData.returnSuccessJson(arrayListOf("MICROPHONE", "LOCATION", "STORAGE", "CAMERA")
            .apply { if (!Constants.isAuthoSupportOaid) add("PHONE") }))
    }
}


/**
 * 检测GPS是否打开
 *
 * @return
 */
fun Tools.Device.Companion.checkGpsIsOpen(): Boolean {
    // Only the GPS provider is checked, so network-based location alone does not make this true.
    val locationManager =
        MyApplication.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
}


/**
 * Returns null on every call, so callers must handle a null result.
 */
fun Tools.Device.Companion.getLocationInfo(): String? {
    return null
}
