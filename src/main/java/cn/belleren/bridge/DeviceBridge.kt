/*
 * Exposes device, package, permission and clipboard queries to Lua scripts as one singleton. Most
 * methods forward straight to Tools.Device, Tools.System, Tools.Cache, SystemUtil or
 * ClipboardUtils and return plain values, while getDeviceInfo and getChannelInfo turn maps into
 * JSON with Gson. parseFun reads the "funName" entry to register or remove a single Lua callback
 * handle kept in luaFunHandler. Registering releases any earlier handle through LuaLink, and
 * removal resets the field to 0, so at most one handle is held at a time. isPermissonLocation may
 * also post GpsOffToast to the UI thread.
 */
package cn.belleren.bridge

import android.util.Log
import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.ThirdpartySDK.SDKTAG
import com.cynerix.victory_android.bridge.Tools.Tools
import com.cynerix.victory_android.bridge.Tools.checkGpsIsOpen
import com.cynerix.victory_android.bridge.Tools.getChannelInfo
import com.cynerix.victory_android.bridge.Tools.getCombinationDeviceId
import com.cynerix.victory_android.bridge.Tools.getDeviceInfo
import com.cynerix.victory_android.bridge.Tools.getGameFinder
import com.cynerix.victory_android.bridge.Tools.getStatusBarHeight
import com.cynerix.victory_android.bridge.Tools.getVersionCode
import com.cynerix.victory_android.bridge.Tools.getVersionName
import com.cynerix.victory_android.bridge.Tools.isCAMERAPermisson
import com.cynerix.victory_android.bridge.Tools.isOpenNotificationPermisson
import com.cynerix.victory_android.bridge.Tools.isPermissonLocation
import com.cynerix.victory_android.bridge.Tools.isReadPhoneStatePermisson
import com.cynerix.victory_android.bridge.Tools.isRecorderPermisson
import com.cynerix.victory_android.bridge.Tools.isSTORAGEPermisson
import com.cynerix.victory_android.bridge.Tools.launchAppDetailsSettings
import com.cynerix.victory_android.bridge.Tools.openSettingWithLocation
import com.cynerix.victory_android.utils.tool.ClipboardUtils
import com.cynerix.victory_android.utils.tool.SystemUtil
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson

object DeviceBridge {

    /**
     * Handle of the registered Lua listener; 0 means none, and both checks treat only values above
     * 0 as live.
     */
    private var luaFunHandler = 0
    private val TAG = DeviceBridge::class.java.simpleName

    fun parseFun(map: Map<String, Any>, luaFunc: Int) {
        // The cast throws if "funName" is absent or not a String, so callers must always send it.
        val function: String = map.get("funName") as String
        Log.d(TAG, "parseFun: $function")
        // Any other funName is ignored and luaFunc gets no reply.
        if (function == "registListener") {
            registListener(luaFunc)
        }
       else if (function == "removeListener") {
            removeListener()
        }
    }

    /**
     * Stores luaFunc as the listener and replies at once with {"state":"success"}. A previous
     * handler is released first.
     */
    private fun registListener(luaFunc: Int){
        if (luaFunHandler > 0) LuaLink.releaseLuaFunction(luaFunHandler)
        luaFunHandler = luaFunc
        val map: MutableMap<String,String> = mutableMapOf()
        map["state"] = "success"
        val json: String = Gson().toJson(map)
        LuaLink.invokeLua(luaFunHandler,0,json)
    }

    private fun removeListener(){
        // The guard makes a repeated removeListener, or one with nothing registered, release
        // nothing.
        if (luaFunHandler > 0) {
            LuaLink.releaseLuaFunction(luaFunHandler)
            luaFunHandler = 0
        }
    }

    // Prefers the cached device info JSON and only builds it when the cache is empty
    fun getDeviceInfo(): String {
        // The "" default makes a missing key and a stored empty string look the same, so both fall
        // through to building fresh info.
        val deviceInfoJson = CacheDiskStaticUtils.getString("deviceInfoJson", "")
        Log.d(SDKTAG, "设备信息：" + deviceInfoJson)
        if (deviceInfoJson.length > 0) {
            return deviceInfoJson
        }
        // Freshly built info is returned but not written to the cache here, so every call with an
        // empty cache rebuilds it.
        val deviceInfo: HashMap<String, String> = Tools.Device.getDeviceInfo()
        val json: String = Gson().toJson(deviceInfo)
        Log.d(SDKTAG, "设备信息-：$json")
        return json
    }

    fun getVersionName(): String {
        return Tools.Device.getVersionName()
    }

    fun getPackage(): String {
        return SystemUtil.getpackage()
    }

    fun getRealPackageName(): String {
        return SystemUtil.getPackageName()
    }

    fun getCpuArm(): String {
        return SystemUtil.getCpuIsArm64()
    }

    fun getVersionCode(): Int {
        return Tools.Device.getVersionCode()
    }

    fun getStatusBarHeight(): Int {
        return Tools.Device.getStatusBarHeight()
    }

    fun getChannelInfo(): String {
        val channelInfo: HashMap<String, String> = Tools.Device.getChannelInfo()
        // Each map entry becomes a JSON field, e.g. a map holding key "a" with value "b" yields
        // {"a":"b"}.
        val json: String = Gson().toJson(channelInfo)
        return json
    }

    fun getGameCacher(): String {
        return Tools.Cache.getGameFinder()
    }

    fun isPermissonLocation(): Boolean {
        // Any exception from the GPS check or the UI post is swallowed so the permission answer
        // below is still returned.
        try {
            // Warns once on the UI thread when GPS is switched off
            if (!Tools.Device.checkGpsIsOpen() && MyApplication.ISToast) {
                ThreadUtils.runOnUiThread(GpsOffToast)
            }
        } catch (e: Exception) {
        }
        // The result reflects only the location permission, whether GPS is on or off.
        return Tools.Device.isPermissonLocation()
    }

    fun isRecorderPermisson(): Boolean {
        return Tools.Device.isRecorderPermisson()
    }

    fun isOpenNotificationPermisson(): Boolean {
        return Tools.Device.isOpenNotificationPermisson()
    }

    fun openSettingWithLocation() {
        Tools.System.openSettingWithLocation()
    }

    fun launchAppDetailsSettings() {
        Tools.System.launchAppDetailsSettings()
    }

    fun getCombinationDeviceId(): String {
        return Tools.Device.getCombinationDeviceId()
    }

    fun formClipboardPasteText(): String {
        return ClipboardUtils.getText().toString()
    }

    fun isReadPhoneStatePermisson(): Boolean {
        return Tools.Device.isReadPhoneStatePermisson()
    }

    fun isSTORAGEPermisson(): Boolean {
        return Tools.Device.isSTORAGEPermisson()
    }

    fun isCAMERAPermisson(): Boolean {
        return Tools.Device.isCAMERAPermisson()
    }
}
