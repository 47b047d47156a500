/*
 * Presents an update prompt whose text and buttons come from the launching intent. An optional
 * update shows the "next" and "update" buttons, and a forced update shows only the update-now
 * button. Back presses are swallowed, so the prompt can be left only through onClickNext, which
 * fires the shared callback first. onClickUpdate hands the stored download fields to ApkUtil.
 */
package com.cynerix.victory_android

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.utils.tool.ApkUtil
import com.cynerix.victory_android.utils.tool.ToolsUtils

class UpdateActivity : Activity() {
    private var is_url: Int = 0 //0下载闪讯包1指定url
    private var url: String? = "" //下载到指定位置的路径
    private var apk_download_url: String? = "" //apk下载url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        //固定屏幕为竖屏 API26时这句话会报错，所以屏蔽
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        // A missing extra defaults to 1, which selects the optional layout; any other value, such
        // as 2, selects the forced layout.
        var is_force_update = intent.getIntExtra("is_force_update", 1)//更新类别--1人为取消升级--2强制查询
        val updateContent = intent.getStringExtra("updateContent")
        is_url = intent.getIntExtra("is_url", 0)
        // Either extra may be absent and leave its field null; onClickUpdate passes url on
        // unchanged but replaces a null download URL with an empty string.
        url = intent.getStringExtra("force_file_path")
        apk_download_url = intent.getStringExtra("apk_download_url")
        val imageView = findViewById<View>(R.id.view2) as ImageView
        ToolsUtils.clipViewCornerByDp(imageView, 40)
        val contentTextView = findViewById<View>(R.id.contentText) as TextView
        contentTextView.movementMethod = ScrollingMovementMethod.getInstance()
        //按钮状态
        if (is_force_update == 1) {
            val nextButton = findViewById<View>(R.id.update_next) as Button
            nextButton.visibility = View.VISIBLE
            val updateButton = findViewById<View>(R.id.update_ok) as Button
            updateButton.visibility = View.VISIBLE
            //固定按钮消失
            val updateNowButton = findViewById<View>(R.id.update_now_ok) as Button
            updateNowButton.visibility = View.GONE
        } else {
            val nextButton = findViewById<View>(R.id.update_next) as Button
            nextButton.visibility = View.GONE
            val updateButton = findViewById<View>(R.id.update_ok) as Button
            updateButton.visibility = View.GONE
            //固定按钮显示
            val updateNowButton = findViewById<View>(R.id.update_now_ok) as Button
            updateNowButton.visibility = View.VISIBLE
        }
        contentTextView.text = updateContent ?: ""
    }

    companion object {
        //声明一个函数变量，相当于java中的接口回调
        var onClickNext: (() -> Unit)? = null
    }

    /**
     * 单击取消
     *
     * @param view
     */
    fun onClickNext(view: View) {
        // The callback runs before finish is called; if no callback is set, the prompt just
        // closes.
        onClickNext?.invoke()
        this.finish()
    }

    /**
     * 单击下载更新
     *
     * @param view
     */
    fun onClickUpdate(view: View) {
        // Only an is_url of exactly 1 becomes true; every other value, including the default 0,
        // becomes false.
        ApkUtil.launchAppDetail(this, is_url == 1, url, apk_download_url ?: "");
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            // Returning true consumes both the down and up events of Back, so the default handling
            // never closes the prompt; all other keys go to the superclass.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        if (MyApplication.isPushConn) {
            JPushInterface.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (MyApplication.isPushConn) {
            JPushInterface.onPause(this)
        }
    }
}
