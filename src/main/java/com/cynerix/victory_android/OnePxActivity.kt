/*
 * Shows a one-pixel window pinned to the top-left corner and keeps it open until a
 * "FinishActivity" broadcast arrives. It reports resume and pause to JPush only while
 * MyApplication marks the push connection as up.
 */
package com.cynerix.victory_android

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Gravity

import cn.jpush.android.api.JPushInterface

import com.cynerix.victory_android.appliation.MyApplication

class OnePxActivity : Activity() {
    protected var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_endisable_service)

        // Top-left gravity with zero offsets anchors the window at the screen corner, and the 1×1
        // size shrinks it to a single pixel while the activity stays in the foreground.
        getWindow().setGravity(Gravity.LEFT or Gravity.TOP)
        val params = getWindow().getAttributes()
        params.x = 0
        params.y = 0
        params.width = 1
        params.height = 1
        getWindow().attributes = params
        // A "FinishActivity" broadcast from the app closes this activity; the receiver is paired
        // with the unregister in onDestroy. It is registered as not exported, which Android 14
        // requires of apps that target it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, IntentFilter("FinishActivity"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, IntentFilter("FinishActivity"))
        }
    }

    override fun onDestroy() {
        // This matches the registration in onCreate; skipping it would leak the receiver once the
        // activity is destroyed.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The flag is read again on every resume, so a push connection made after creation is
        // picked up at the next resume.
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
