/*
 * Gives Lua static entry points on the Java side: screen and navigation-bar sizes, device, version
 * and permission queries that delegate to DeviceBridge.INSTANCE, and ways of calling back into
 * Lua. Each callback path posts its work with Cocos2dxHelper.runOnGLThread, because Cocos2d-x runs
 * Lua on the GL thread. invokeLua keeps a Lua function handle alive for later calls. onLuaResponse
 * calls it once and then releases it. releaseLuaHandler only releases it. onLuaIMreData renames
 * the extra fields in IM payloads before choosing one of the first two paths.
 */
package cn.belleren.tools;

import android.text.TextUtils;
import android.util.Log;

import cn.belleren.bridge.DeviceBridge;

import com.cynerix.victory_android.AppActivity;
import com.cynerix.victory_android.utils.tool.Constants;
import com.cynerix.victory_android.utils.tool.DeviceUtil;
import com.cynerix.victory_android.utils.tool.navigationbarutils.NavigationBarUtil;
import com.cynerix.victory_android.utils.tool.navigationbarutils.ScreenUtils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.PermissionsManager;

public class LuaLink {

    public static boolean invokeLuaType = false;
    public static boolean onLuaResponseType = true;

    // 检测是否有底部导航栏或者全面屏手机
    public static int gethasNavigationBarHeight(){
        // Stays 0 when the helper throws, for example when there is no current activity, so Lua
        // always gets a number.
        int barNuu = 0;
        try{
            barNuu = NavigationBarUtil.getNavigationBarHeight(DeviceUtil.getCurrentActivity());
        }catch (Exception e){

        }
        return barNuu;
    }

    // 检测底部导航栏高度
    public static int getNavigationBarHeight(){
        int barNuu = 0;
        try{
            barNuu = ScreenUtils.getNavigationBarHeight(DeviceUtil.getCurrentActivity());
        }catch (Exception e){

        }
        return barNuu;
    }

    // 获取屏幕内容区域高度
    public static int getScreenContentHeight(){
        int nuu = 0;
        try{
            nuu = ScreenUtils.getScreenContentHeight(DeviceUtil.getCurrentActivity());
        }catch (Exception e){

        }
        return nuu;
    }

    /**
     * Implemented in native code; the Java methods below reach Lua through Cocos2dxLuaJavaBridge
     * instead.
     */
    public static native void invokeLuaSync(int handler/*调用Lua函数的handler*/, int type, String args/*Lua函数调用的参数*/);

    public static native void releaseLuaFunction(int handler);

    public static String version() {
        // The device and version queries below return whatever DeviceBridge.INSTANCE returns,
        // unchanged, on the calling thread.
        return DeviceBridge.INSTANCE.getVersionName();
    }

    public static int versionCode() {
        return DeviceBridge.INSTANCE.getVersionCode();
    }
    public static String channelInfo(){
        return DeviceBridge.INSTANCE.getChannelInfo();
    }
    public static String deviceInfo(){
        return DeviceBridge.INSTANCE.getDeviceInfo();
    }
    public static String getGameCacher(){
        return DeviceBridge.INSTANCE.getGameCacher();
    }
    public static boolean isLocationOpen(){
        return DeviceBridge.INSTANCE.isPermissonLocation();
    }
    public static void openLocation() {
        DeviceBridge.INSTANCE.openSettingWithLocation();
    }

    public static boolean  getCameraPermission(){
        // Checks the video-record permission against the current activity rather than an
        // application context.
        return PermissionsManager.checkVideoRecordPermission(DeviceUtil.getCurrentActivity());
    }

    public static int statusBarHeight(){
        return DeviceBridge.INSTANCE.getStatusBarHeight();
    }

    public static String getCombinationDeviceId() {
        return DeviceBridge.INSTANCE.getCombinationDeviceId();
    }
    public static boolean isOpenNotificationPermisson(){return DeviceBridge.INSTANCE.isOpenNotificationPermisson();}
    public static boolean isRecorderPermisson(){return DeviceBridge.INSTANCE.isRecorderPermisson();}
    public static void launchAppDetailsSettings() {
        DeviceBridge.INSTANCE.launchAppDetailsSettings();
    }
    public static String formClipboardPasteText(){
        return DeviceBridge.INSTANCE.formClipboardPasteText();
    }
    public static boolean isReadPhoneStatePermisson(){
        return DeviceBridge.INSTANCE.isReadPhoneStatePermisson();
    }
    public static boolean isSTORAGEPermisson(){
        return DeviceBridge.INSTANCE.isSTORAGEPermisson();
    }
    public static boolean isCAMERAPermisson(){
        return DeviceBridge.INSTANCE.isCAMERAPermisson();
    }

    public  static  String getBizCode(){
        return AppActivity.Companion.getBizCode();
    }

    //给Lua全局函数回传数据
    public static void invokeLuaGlobalFunc(final String funName,final  String data){
        // Lua global functions are called on the GL thread, so this returns before the Lua side
        // runs.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funName,data);
            }
        });
    }
    //调用Lua函数,不释放handler
    public static void invokeLua(final int handler, final int type, final String data){
        Log.d("LUA","invokeLua:  "+handler+type+" "+data);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                // The handler is not released, so the same Lua function can be called again, for
                // example for repeated events, until releaseLuaHandler is called.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler,data);
            }
        });
    }

    public static void onLuaIMreData(final int handler, final int type, String data,Boolean toResponse) {
        // Null or empty payloads are dropped, and the handler gets neither a call nor a release.
        if (data == null || TextUtils.isEmpty(data)) {
            return;
        }
        //返回数据中的baseExtra和Mextra字段统一改为extra
        if (data.contains("baseExtra") || data.contains("Mextra")) {
            // A plain substring replace over the whole JSON text, so matches inside values change
            // too; {"Mextra":1} becomes {"extra":1}.
            Log.d("融云onLuaResponse","75"+data);
            data = data.replace("baseExtra","extra");
            Log.d("融云onLuaResponse","77"+data);
            data = data.replace("Mextra","extra");
            Log.d("融云onLuaResponse","79"+data);
        }
        // toResponse true means a one-shot reply whose handler is then released; false keeps the
        // handler for further calls.
        if (toResponse){
            Log.d("onLuaResponse",handler + type+data);
            onLuaResponse(handler,type,data);
        }else{
            Log.d("onLuaResponse",handler + type+data);
            invokeLua(handler,type,data);
        }

    }

    //调用Lua函数后释放handler
    public static void onLuaResponse(final int handler, final int type, final String data){
        Log.d("LUA","onLuaResponse:  "+handler+type+" "+data);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler,data);
                // Released right after the call in the same GL-thread task, so the handler must
                // not be used again once this has run.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            }
        });
    }

    // 向Lua侧事件分发消息
    public static native void dispatchEventSync(int eventId/*事件ID号*/, String data/*Lua事件传的参数*/);
    /**
     * Posts the native event dispatch to the GL thread; eventId and data are passed through
     * unchanged.
     */
    public static void dispatchEventToLua(final int eventId/*事件ID号*/, final String data/*Lua事件传的参数*/) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                dispatchEventSync(eventId, data);
            }
        });
    }

    /**
     * 删除无用的LuaJava函数.
     */
    public static void releaseLuaHandler(final int hand) {
        // Frees a Lua function handle kept by invokeLua without calling it; it runs on the GL
        // thread, after any calls already queued there.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(hand);
            }
        });
    }

    public static String getLuaResDestDirPath(){
        // Returns the Lua resource destination path from Constants.
        return Constants.Companion.getLuaResDestDirPath();
    }
}
