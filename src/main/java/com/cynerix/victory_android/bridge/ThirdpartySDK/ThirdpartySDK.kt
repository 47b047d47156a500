/*
 * Declares global state and a namespace of nested classes whose companion objects serve as
 * attachment points for extension functions, such as JVerifyLoginAuth on Login.Companion. The
 * Share, Pay, Login and CustomerService companions have no members. IM's companion holds mutable
 * conversation state and nullable message callbacks that other code assigns and invokes.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK

var IsNotification = -1

val SDKTAG = "ThirdpartySDK"

class ThirdpartySDK {

    class Share {
        companion object {

        }


    }

    class Pay {
        companion object {

        }
    }

    /**
     * The bodiless companion exists so that JVerifyLoginAuth can be declared as an extension on
     * ThirdpartySDK.Login.Companion.
     */
    class Login {
        companion object
    }

    class IM {
        companion object {
            /**
             * Each callback here is a single nullable var, so it holds at most one listener, and
             * assigning a new one replaces the previous one.
             */
            var connectionStatusListener: ((connectionStatus: Boolean) -> Unit)? = null
            var connectInit: Int = -1
            //当前会话类型
            var conversationType: String? = null
            //单聊 监听 当前会话是否 需要相应监听的 监听会话的 targetId
            var targetId: String? = null
            //单聊页面 收到信息的监听
            var onReceiveMessageListenerAtChat : ((messageinfo: String) -> Unit)? = null
            //会话列表 收到信息的监听
            var onReceiveMessageListenerAtConversationList: ((messageinfo: String) -> Unit)? = null
            //收到系统信息的监听
            var onReceiveSystemMessageListener: ((messageinfo: String) -> Unit)? = null

            /**
             * Same as assigning onReceiveSystemMessageListener; its JVM name differs from that
             * property's setter.
             */
            @JvmName("listenSystemMessages")
            fun setOnReceiveSystemMessageListener(listener: (messageinfo: String) -> Unit) {
                onReceiveSystemMessageListener = listener
            }

            var OnRecallMessageListener : ((messageinfo: String) -> Unit)? = null

            var onReceiveDeleteMessageBlockListener : ((messageinfo: String) -> Unit)? = null //删除消息阻断监听
            var onReceiveMessageBlockListener : ((messageinfo: String) -> Unit)? = null //新消息阻断监听

        }
    }

    /**
     * 在线客服
     */
    class CustomerService {
        companion object {

        }
    }
}
