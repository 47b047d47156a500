package com.cynerix.victory_android.utils.extension

import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.utils.tool.DeviceUtil

import kr.co.namee.permissiongen.PermissionFail
import kr.co.namee.permissiongen.PermissionSuccess

/**
 * Only one pending callback is kept, so a second call before the first result arrives replaces the
 * first callback.
 */
object PermissionGenEx {
    /**
     * 申请权限 （所有权限都已允许时直接回调 true，否则发起申请）
     * @param permissons Array<String> e.g: arrayOf(<Manifest.permission.READ_PHONE_STATE>, <Manifest.permission.CAMERA>, <Manifest.permission.WRITE_EXTERNAL_STORAGE>, <Manifest.permission.READ_EXTERNAL_STORAGE>, <Manifest.permission.ACCESS_COARSE_LOCATION>, <Manifest.permission.ACCESS_FINE_LOCATION>)
     */
    fun applyForPermission(permissons: Array<String>, result: (Boolean) -> Unit) {
        // allGranted stays true only if every permission is granted. An empty array counts as all
        // granted, so result(true) runs at once.
        var allGranted = true
        permissons.forEach {
            //判断当前app是否有权限
            val granted = ActivityCompat.checkSelfPermission(MyApplication.appContext, it) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                allGranted = false
            }
        }
        if (!allGranted) {
            // The callback is stored before the request, so the annotated handlers with the same
            // code 100 can find it.
            applyForPermissionResult = result
            ActivityCompat.requestPermissions(DeviceUtil.getTopActivity(), permissons, 100)
        } else {
            result(true)
        }
    }


    private var applyForPermissionResult: ((Boolean) -> Unit)? = null

    /**
     * 申请权限成功回调
     */
    @PermissionSuccess(requestCode = 100)
    fun requestSuccess() {
        // The callback is cleared after one use, so a later repeat result does nothing.
        applyForPermissionResult?.invoke(true)
        applyForPermissionResult = null
    }

    /**
     * 申请权限失败回调
     */
    @PermissionFail(requestCode = 100)
    fun requestFail() {
        applyForPermissionResult?.invoke(false)
        applyForPermissionResult = null
    }

}
