/*
 * Short toasts from any thread: ThreadUtils posts the Toast to the main thread, and the String
 * extension only forwards its receiver.
 */
package com.cynerix.victory_android.utils.tool

import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.cynerix.victory_android.appliation.MyApplication

//短提示，任何线程都可调用，在主线程显示
fun toastShow(msg: String) {
    ThreadUtils.runOnUiThread {
        Toast.makeText(MyApplication.appContext, msg, Toast.LENGTH_SHORT).show()
    }
}

//"文字".toastShow()
@JvmName("toastShowText")
fun String.toastShow() {
    toastShow(this)
}
