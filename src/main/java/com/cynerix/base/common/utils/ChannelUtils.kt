/*
 * Reads the channel data that Walle stamped into the installed package, using MyApplication's
 * application context, and substitutes a fixed fallback whenever the channel or a requested extra
 * key is absent.
 */
package com.cynerix.base.common.utils

import com.cynerix.victory_android.appliation.MyApplication
import com.meituan.android.walle.WalleChannelReader

class ChannelUtils {
    companion object {
        /**
         * 获取[MT]渠道名称
         */
        fun getMultipleChannelName(): String {
            return WalleChannelReader.getChannel(MyApplication.appContext.applicationContext)
                ?: "unknown"
        }

        /**
         * 获取[MT]渠道Id
         */
        fun getMultipleChannelId(): String {
            // If there is no channel info, or its extra map lacks "channel_id", the result falls
            // back to "10000"; a missing "appStoreUrl" yields an empty string instead.
            return WalleChannelReader.getChannelInfo(MyApplication.appContext.applicationContext)?.extraInfo?.get(
                "channel_id"
            )
                ?: "10000"
        }

        /**
         * 获取[MT]渠道AppStore URL
         */
        fun getMultipleChannelAppStoreUrl(): String {
            return WalleChannelReader.getChannelInfo(MyApplication.appContext.applicationContext)?.extraInfo?.get(
                "appStoreUrl"
            )
                ?: ""
        }
    }
}
