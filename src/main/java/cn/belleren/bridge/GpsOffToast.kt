/*
 * Shows a short GPS-off toast, then clears MyApplication.ISToast so DeviceBridge stops posting it.
 */
package cn.belleren.bridge

import com.cynerix.victory_android.appliation.MyApplication
import com.blankj.utilcode.util.ToastUtils

internal object GpsOffToast:Runnable {
    override fun run() {
        ToastUtils.showShort("您的设备未开启GPS定位，请到设置里开启!")
        MyApplication.ISToast = false
    }
}
