package com.cynerix.victory_android.bridge.Tools

import android.content.Intent
import android.provider.Settings
import com.cynerix.victory_android.appliation.MyApplication
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils

/**
 * Groups the tool functions by kind: each nested class's companion is what the extension functions
 * in Tools_Device.kt, Tools_Media.kt and below hang on, e.g. Tools.Device.getVersionName().
 */
class Tools {

    class Device {
        companion object
    }

    class System {
        companion object
    }

    class Cache {
        companion object
    }

    class Media {
        companion object
    }
}

/**
 * 游戏缓存目录（应用缓存下的 game 目录，外部存储优先，不存在时创建）
 */
fun Tools.Cache.Companion.getGameFinder(): String {
    // The path ends with a slash, so callers can append a file name to it directly.
    val path = PathUtils.getCachePathExternalFirst() + "/game/"
    FileUtils.createOrExistsDir(path)
    return path
}

/**
 * 打开系统定位设置
 */
fun Tools.System.Companion.openSettingWithLocation() {
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    // The application context has no task of its own, so starting an activity from it needs
    // FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    MyApplication.appContext.startActivity(intent)
}

/**
 * 打开本应用的系统详情设置页
 */
fun Tools.System.Companion.launchAppDetailsSettings() {
    AppUtils.launchAppDetailsSettings()
}
