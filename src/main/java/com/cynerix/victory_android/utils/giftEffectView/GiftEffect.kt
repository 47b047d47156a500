/*
 * Plays gift effect videos in MxVideoView instances laid over a shared ResizeLayout, optionally
 * adding circular user avatars that appear when playback starts and are removed when it ends or
 * fails. generateMxVideoView must store the parent layout first; every later view is added to and
 * removed from it. Each play call creates fresh views through createMxVideoView, which records
 * them in mxVideoViews, and maps the file path to the primary view in mxVideoViewIds so stop can
 * find it. Listeners on the primary view drive cleanup: they remove the map entry, take down that
 * call's avatar views, release the players and then invoke the caller's callback.
 */
package com.cynerix.victory_android.utils.giftEffectView

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.Resources
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cynerix.victory_android.R
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.ThirdpartySDK.SDKTAG
import com.cynerix.victory_android.utils.tool.DeviceUtil
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import org.cocos2dx.lib.ResizeLayout

//礼物播放效果管理

object GiftEffect{

    //当前添加到主视图中的MxVideoView
    private var mxVideoViews = ArrayList<MxVideoView?>()

    //用于特效过程停止
    private var mxVideoViewIds = HashMap<String,MxVideoView?>()

    //外层父布局
    private var mFrameLayout:ResizeLayout?=null
    /**
     * Every avatar view currently on screen, across all play calls, so stop and stopAll can remove
     * them without the per-call lists.
     */
    private var _userHeadImageViews:ArrayList<AppCompatImageView> = ArrayList<AppCompatImageView>()

    /**
     * Default volume, used whenever a play call passes null for volume_.
     */
    var volume:Float=1.0f

    /**
     * Only stores the parent layout; until this runs, created views are never attached and the
     * double-avatar path throws on its non-null assertion.
     */
    fun generateMxVideoView(mFrameLayout: ResizeLayout) {
        GiftEffect.mFrameLayout = mFrameLayout
    }

    /**
     * 播放特效动画视频
     * fileName_：特效文件名（本地文件全路径）
     * volume_：音量 null：用默认
     * x_、y_：坐标
     * width_、height_：尺寸
     * onVideoViewEnd_: 结束回调
     * onVideoViewError_:出错回调
     */
    fun playVideoEffct(fileName_:String,volume_:Float?,x_:Float,y_:Float,width_:Int,height_:Int,onVideoViewEnd_:(()->Unit)?=null,onVideoViewError_:(()->Unit)?=null){
        // A missing file returns before any view is created, so neither callback is invoked.
        if (!FileUtils.isFileExists(fileName_)){

            Log.d(SDKTAG,"$fileName_--路径不存在")

            return
        }
        var mxVideoView:MxVideoView? = null

        // mxVideoView is still null here, so both branches create a new view; each call gets its
        // own player.
        if (mxVideoViews.isEmpty()){
            mxVideoView = createMxVideoView(null,volume_,x_,y_, width_, height_)
        }else{
            if (mxVideoView == null)
                mxVideoView = createMxVideoView(null,volume_,x_,y_, width_, height_)
        }
        mxVideoView?.setVideoFromSD(fileName_)

        // Keyed by path, so playing the same file twice overwrites the first entry and stop then
        // reaches only the latest view.
        mxVideoViewIds[fileName_] = mxVideoView

        // Completion removes the map entry before releasing, so a later stop on the same path
        // finds nothing and does not invoke its callback again.
        mxVideoView?.setOnVideoEndedListener(object : MxVideoView.OnVideoEndedListener{
            override fun onVideoEnded() {

                mxVideoViewIds.remove(fileName_)
                //播放完成后释放资源
                release(mxVideoView)

                onVideoViewEnd_?.invoke()
            }

        })

        mxVideoView?.setOnErrorListener(object :MediaPlayer.OnErrorListener{
            override fun onError(mp: MediaPlayer?, what_: Int, extra_: Int): Boolean {
                mxVideoViewIds.remove(fileName_)
                release(mxVideoView)
                onVideoViewError_?.invoke()
                Log.e("lua","播放器播放出错: ${what_}, ${extra_}")
                // Returning true marks the error as handled under the MediaPlayer.OnErrorListener
                // contract.
                return true
            }

        })

    }

    /**
     * 播放特效动画视频，需要展示头像
     * fileName_：特效文件名
     * volume_：音量 null：用默认
     * x_、y_：坐标
     * width_、height_：尺寸
     * userInfos_: 需要显示的用户头像信息集合（除女马后支持多人头像）
     * onVideoViewEnd_: 结束回调
     * onVideoViewError_:出错回调
     */
    fun playVideoEffctWithUserHeads(fileName_:String,volume_:Float?,x_:Float,y_:Float,width_:Int,height_:Int,userInfos_:ArrayList<*>?,onVideoViewEnd_:(()->Unit)?=null,onVideoViewError_:(()->Unit)?=null){
        if (!FileUtils.isFileExists(fileName_)){
            Log.d(SDKTAG,"$fileName_--路径不存在")
            return
        }
        var mxVideoView:MxVideoView? = null

        if (mxVideoViews.isEmpty()){
            mxVideoView = createMxVideoView(null,volume_,x_,y_, width_, height_)
        }else{
            if (mxVideoView == null)
                mxVideoView = createMxVideoView(null,volume_,x_,y_, width_, height_)
        }
        mxVideoView?.setVideoFromSD(fileName_)

        mxVideoViewIds[fileName_] = mxVideoView

        //用于销毁界面控件
        val userHeadImageViews = ArrayList<AppCompatImageView>()

        //显示头像控件
        fun showUserHeadViews(){
            // Null or empty user lists show no avatars but the video still plays.
            if (userInfos_ == null || userInfos_.isEmpty()){
                return
            }

            userInfos_.forEach{
                // Each element, whatever its runtime type, is serialized to JSON and parsed back
                // as UserInfo, so only fields whose JSON names match UserInfo are carried over.
                val userInfo = Gson().fromJson(Gson().toJson(it),UserInfo::class.java)

                val options = RequestOptions().circleCrop()

                val width = userInfo.size.width
                val height = userInfo.size.height

                val x = userInfo.point.x
                val y = userInfo.point.y

                val centerX = userInfo.center.x
                val centerY = userInfo.center.y

                val borderPadding = userInfo.layoutPadding

                val appCompatImageView = AppCompatImageView(MyApplication.appContext, null)

                // The frame view is the avatar enlarged by the padding on every side; a 100x100
                // avatar with padding 10 gets a 120x120 frame.
                val _width = width + borderPadding * 2
                val _height = height + borderPadding * 2

                val params = LinearLayout.LayoutParams(_width, _height)
                appCompatImageView.layoutParams = params

                // 0 means point is an absolute pixel position; any other value treats center as
                // fractions of the screen size.
                if (userInfo.isUseCenterPoint == 0){
                    appCompatImageView.x = x - borderPadding
                    appCompatImageView.y = y - borderPadding
                }else{
                    // With screen width 1080, center.x 0.5 and a 120-wide frame, x is 540 - 60 =
                    // 480; the 100-wide avatar below gets 540 - 50 = 490, so it sits 10px inside
                    // the frame.
                    appCompatImageView.x = (ScreenUtils.getScreenWidth() * centerX - _width * 0.5).toFloat()
                    appCompatImageView.y = (ScreenUtils.getScreenHeight() * centerY - _height * 0.5).toFloat()
                }

                mFrameLayout?.addView(appCompatImageView)

                // An empty portraitCircle falls back to a bundled mipmap resource.
                Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(if (userInfo.portraitCircle.isEmpty()) R.mipmap.txk else userInfo.portraitCircle).into(appCompatImageView)

                val appCompatImageView2 = AppCompatImageView(MyApplication.appContext, null)

                val params2 = LinearLayout.LayoutParams(width, height)
                appCompatImageView2.layoutParams = params2

                if (userInfo.isUseCenterPoint == 0){
                    appCompatImageView2.x = x
                    appCompatImageView2.y = y
                }else {

                    appCompatImageView2.x = (centerX * ScreenUtils.getScreenWidth() - width * 0.5).toFloat()
                    appCompatImageView2.y = (centerY * ScreenUtils.getScreenHeight() - height * 0.5).toFloat()
                }
                mFrameLayout?.addView(appCompatImageView2)
                Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(userInfo.headurl).into(appCompatImageView2)

                // Frame and avatar are both recorded so the end and error listeners can remove
                // exactly what this call added.
                userHeadImageViews.add(appCompatImageView)
                userHeadImageViews.add(appCompatImageView2)
            }

            // Also registered globally so stop and stopAll can remove them.
            _userHeadImageViews.addAll(userHeadImageViews)
        }
        //移除头像控件
        fun removeUserHeadViews(){
            // Removes only this call's views, leaving avatars from other concurrent effects in
            // place.
            userHeadImageViews.forEach {
                mFrameLayout?.removeView(it)
            }
            _userHeadImageViews.removeAll(userHeadImageViews)
        }

        mxVideoView?.setOnVideoEndedListener(object : MxVideoView.OnVideoEndedListener{
            override fun onVideoEnded() {
                mxVideoViewIds.remove(fileName_)
                //移除头像控件
                removeUserHeadViews()

                //播放完成后释放资源
                release(mxVideoView)

                onVideoViewEnd_?.invoke()
            }

        })

        // Avatars are created on the start callback, so a player that errors before starting never
        // adds any.
        mxVideoView?.setOnVideoStartedListener(object : MxVideoView.OnVideoStartedListener{
            override fun onVideoStarted() {
                //展示头像控件
                showUserHeadViews()
            }

        })

        mxVideoView?.setOnErrorListener(object :MediaPlayer.OnErrorListener{
            override fun onError(mp: MediaPlayer?, what_: Int, extra_: Int): Boolean {
                mxVideoViewIds.remove(fileName_)
                removeUserHeadViews()
                release(mxVideoView)
                onVideoViewError_?.invoke()
                Log.e("lua","播放器播放出错: ${what_}, ${extra_}")
                return true
            }
        })

    }
    /**
     * 播放特效动画视频，需要展示头像
     * fileName_：特效文件名
     * volume_：音量 null：用默认
     * x_、y_：坐标
     * width_、height_：尺寸
     * userInfos_: 需要显示的用户头像信息集合（除女马后支持多人头像）
     * onVideoViewEnd_: 结束回调
     * onVideoViewError_:出错回调
     */
    fun playVideoEffctWithDoubleUserHeads(fileName_:String,volume_: Float?,x_:Float,y_:Float,width_:Int,height_:Int,userInfos_:ArrayList<*>?,onVideoViewEnd_:(()->Unit)?=null,onVideoViewError_:(()->Unit)?=null){
        if (!FileUtils.isFileExists(fileName_)){
            Log.d(SDKTAG,"$fileName_--路径不存在")
            return
        }

        var mxVideoView:MxVideoView? = null
        var mxVideoView2:MxVideoView? = null

        var y1 = 0f
        var y = 0f
        val screenHeight = ScreenUtils.getAppScreenHeight()


        // Only the first user decides the vertical anchor for the second view, using the same
        // point or center rule as the frame view.
        if (userInfos_ != null && userInfos_.size > 0){
            val userInfo = Gson().fromJson(Gson().toJson(userInfos_[0]),UserInfo::class.java)
            val layoutPadding = userInfo.layoutPadding
            y1 = userInfo.point.y
            val centerY = userInfo.center.y
            val height = userInfo.size.height
            val _height = (height+layoutPadding*2)


            if (userInfo.isUseCenterPoint == 0){
                y =  y1 - layoutPadding.toFloat()
            }else{
                y =  (ScreenUtils.getScreenHeight() * centerY - _height  * 0.5).toFloat()
                y1 =  (centerY * ScreenUtils.getScreenHeight() - height * 0.5).toFloat()
            }


        }
        //未能从头像信息得到位置时使用传入的坐标
        if (y == 0f)
            // A computed y of exactly 0 is treated the same as no user information.
            y = y_
        // The second view is placed 0.59 of the video height above the anchor; with anchor 1500
        // and height_ 1000 that is 1500 - 590 = 910.
        val y2 = y - (height_ * 0.59f)

        // The px to dp and back round trip snaps y2 to whole dp steps: 1000.4px at density 3
        // becomes 333dp, then 999px. The two helpers read density from different sources, so
        // differing values would scale the result.
        val y3 = px2dip(y2)


        val y2_ = dpTopx(y3.toFloat()).toFloat()



        LogUtils.d("头像  粒子 351  ${ScreenUtils.getScreenHeight()} $screenHeight  $y1 $y  $y2_ ")

        // Both views are new; the first uses the caller's y_ and the second the derived y2_.
        if (mxVideoViews.isEmpty()){
            mxVideoView = createMxVideoView(null,volume_,x_,y_, width_, height_)

            mxVideoView2 = createMxVideoView(null,volume_,x_,y2_, width_, height_)
        }else{
            if (mxVideoView == null)
                mxVideoView = createMxVideoView(null,volume_,x_,y_, width_, height_)
            if (mxVideoView2 == null)
                mxVideoView2 = createMxVideoView(null,volume_,x_,y2_, width_, height_)
        }


        LogUtils.d("头像  粒子 351  ${ScreenUtils.getAppScreenHeight()} $screenHeight  $y1 $y  $y2_")
        // Only the primary view gets the file; the second view receives its asset video later,
        // inside showUserHeadViews.
        mxVideoView?.setVideoFromSD(fileName_)

        // The second view rides on the first one's tag, so stop releases both.
        mxVideoView?.tag = mxVideoView2
        // Only the primary view is registered under the path; the second is reached through the
        // tag.
        mxVideoViewIds[fileName_] = mxVideoView


        //用于销毁界面控件
        val userHeadImageViews = ArrayList<AppCompatImageView>()

        //显示头像控件
        fun showUserHeadViews(){
            if (userInfos_ == null || userInfos_.isEmpty()){
                return
            }

            var userInfo:UserInfo? = null
            //第一个用户信息，合并其后用户的头像和性别
            var firstUserInfo:UserInfo? = null

            // Later entries fold into the first user's object, so only the last entry processed
            // decides the second slot.
            for (index in 0 until userInfos_.size) {
                val userInfo2 = Gson().fromJson(Gson().toJson(userInfos_[index]),UserInfo::class.java)

                if (index == 0){
                    firstUserInfo = userInfo2
                }else{
                    // When the first user is not on the left, the later user takes slot 1 and the
                    // first user moves to slot 2, for both head URL and gender.
                    if (firstUserInfo!!.isLeft == 1) {
                        firstUserInfo.headurl2 = userInfo2.headurl
                        firstUserInfo.gender2 = userInfo2.gender
                    }else{
                        firstUserInfo.headurl2 = firstUserInfo.headurl
                        firstUserInfo.headurl = userInfo2.headurl

                        firstUserInfo.gender2 = firstUserInfo.gender
                        firstUserInfo.gender = userInfo2.gender
                    }
                }
                // A single user fills the first slot only; the second slot stays empty.
                userInfo = firstUserInfo

                Log.e("lua", "头像: , $index")
            }
            Log.e("lua", "头像 343: , $userInfo")

            val options = RequestOptions().circleCrop()

            val _width = ScreenUtils.getScreenWidth()
            val width = userInfo!!.size.width
            val height = userInfo.size.height

            val x = userInfo.point.x
            val y = userInfo.point.y

            val centerX = userInfo.center.x
            val centerY = userInfo.center.y

            val layoutPadding = userInfo.layoutPadding

            // Works out to width - 90; a 200px avatar gives 110 and a half of 55.
            val length_60:Int = (width - 150) + (150 - 90)

            val length_60_half:Int = length_60 / 2



            // Views start at the layout's bottom edge; the non-null assertion throws if no layout
            // was set.
            val y_:Int = mFrameLayout!!.bottom

            LogUtils.d("头像框 $_width $width $layoutPadding $length_60")


            //配置头像框位置
            val avatarY = if (userInfo.isUseCenterPoint == 0){
                y
            }else{
                (centerY * ScreenUtils.getScreenHeight() - height * 0.5).toFloat()
            }

            // frameY is the frame's top, padding above the avatar in point mode, or the padded box
            // centered on the same center.y otherwise.
            val frameY = if (userInfo.isUseCenterPoint == 0){
                y - layoutPadding
            }else{
                (ScreenUtils.getScreenHeight() * centerY - (layoutPadding * 2 + height) * 0.5).toFloat()
            }

            LogUtils.d("头像  411  ${ScreenUtils.getAppScreenHeight()}  $avatarY $frameY $y $x")

            //左侧头像框
            val appCompatImageView2 = AppCompatImageView(MyApplication.appContext, null)
            val params2 = LinearLayout.LayoutParams(width, height)
            appCompatImageView2.layoutParams = params2
            // With width and height 200 and padding 10, the mount box below is 330x330 at x 0 and
            // y bottom-330, while frame and avatar sit at x 65 and y bottom-265, centered in it.
            appCompatImageView2.x = (length_60_half + layoutPadding).toFloat()
            appCompatImageView2.y = (y_ - params2.height - layoutPadding - (length_60_half)).toFloat()
            Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(if (userInfo.gender == 1) R.mipmap.m_txt_bg else R.mipmap.g_txt_bg).into(appCompatImageView2)
            //左侧头像
            val appCompatImageView2_2 = AppCompatImageView(MyApplication.appContext, null)
            val params2_2 = LinearLayout.LayoutParams(width, height)
            appCompatImageView2_2.layoutParams = params2_2
            appCompatImageView2_2.x = (length_60_half + layoutPadding).toFloat()
            appCompatImageView2_2.y = (y_ - params2_2.height - layoutPadding - (length_60_half)).toFloat()
            Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(userInfo.headurl).into(appCompatImageView2_2)
            //左侧马
            val appCompatImageView2_3 = AppCompatImageView(MyApplication.appContext, null)
            // The mount box is the avatar grown by length_60 and twice the padding in both
            // directions.
            val params2_3 = LinearLayout.LayoutParams(width + length_60 + layoutPadding * 2, length_60 + height + layoutPadding * 2)
            appCompatImageView2_3.layoutParams = params2_3
            appCompatImageView2_3.x = 0f
            appCompatImageView2_3.y = (y_ - params2_3.height).toFloat()
            Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(if (userInfo.gender == 1) R.mipmap.m_txt else R.mipmap.g_txt_l).into(appCompatImageView2_3)

            mFrameLayout?.addView(appCompatImageView2)
            mFrameLayout?.addView(appCompatImageView2_2)
            mFrameLayout?.addView(appCompatImageView2_3)

            //右侧头像框
            val appCompatImageView = AppCompatImageView(MyApplication.appContext, null)
            val params = LinearLayout.LayoutParams(width, height)
            appCompatImageView.layoutParams = params

            // The right group uses the same inner offset as the left but starts at screenWidth -
            // width; with a 1080 screen and width 200 its 330-wide mount box runs from 880 past
            // the right edge.
            appCompatImageView.x = (_width - width + layoutPadding + length_60_half).toFloat()
            appCompatImageView.y = (y_ - params.height - layoutPadding - (length_60_half)).toFloat()
            Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(if (userInfo.gender2 == 1) R.mipmap.m_txt_bg else R.mipmap.g_txt_bg).into(appCompatImageView)
            //右侧头像
            val appCompatImageView_2 = AppCompatImageView(MyApplication.appContext, null)
            val params_2 = LinearLayout.LayoutParams(width, height)
            appCompatImageView_2.layoutParams = params_2

            appCompatImageView_2.x = (_width - width + layoutPadding + length_60_half).toFloat()
            appCompatImageView_2.y = (y_ - params_2.height - layoutPadding - (length_60_half)).toFloat()
            Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(userInfo.headurl2).into(appCompatImageView_2)
            //右侧马
            val appCompatImageView_3 = AppCompatImageView(MyApplication.appContext, null)
            val params_3 = LinearLayout.LayoutParams(width + length_60 + layoutPadding * 2, length_60 + height + layoutPadding * 2)
            appCompatImageView_3.layoutParams = params_3

            appCompatImageView_3.x = (_width - width).toFloat()
            appCompatImageView_3.y = (y_ - params_3.height).toFloat()
            Glide.with(MyApplication.appContext).applyDefaultRequestOptions(options).load(if (userInfo.gender2 == 1) R.mipmap.m_txt_l else R.mipmap.g_txt).into(appCompatImageView_3)

            mFrameLayout?.addView(appCompatImageView)
            mFrameLayout?.addView(appCompatImageView_2)
            mFrameLayout?.addView(appCompatImageView_3)

            // Setting x and y above wrote each view's translation relative to its left and top, so
            // the translation animators move the views from those start points to their targets.
            val animatorSet = AnimatorSet()

            val animator_m_x_5 = ObjectAnimator.ofFloat(appCompatImageView2_2, "translationY", avatarY).setDuration(500)
            val animator_w_x_5 = ObjectAnimator.ofFloat(appCompatImageView2, "translationY", frameY).setDuration(500)
            val animator_txt_x_5 = ObjectAnimator.ofFloat(appCompatImageView2_3, "translationY", (frameY - length_60_half)).setDuration(500)

            val animator_m_x_4 = ObjectAnimator.ofFloat(appCompatImageView2_2, "translationX", (width + layoutPadding).toFloat()).setDuration(500)
            val animator_w_x_4 = ObjectAnimator.ofFloat(appCompatImageView2, "translationX", (width + layoutPadding).toFloat()).setDuration(500)
            val animator_txt_x_4 = ObjectAnimator.ofFloat(appCompatImageView2_3, "translationX", (width - length_60_half).toFloat()).setDuration(500)

            val animator_m_x_3 = ObjectAnimator.ofFloat(appCompatImageView2_2, "translationX", (_width / 2 - width + layoutPadding).toFloat()).setDuration(500)
            val animator_w_x_3 = ObjectAnimator.ofFloat(appCompatImageView2, "translationX", (_width / 2 - width + layoutPadding).toFloat()).setDuration(500)
            val animator_txt_x_3 = ObjectAnimator.ofFloat(appCompatImageView2_3, "translationX", (_width / 2 - width - length_60_half).toFloat()).setDuration(500)

            val animator_m_x_2 = ObjectAnimator.ofFloat(appCompatImageView2_2, "alpha", 1f, 0.8f, 0.5f, 0f).setDuration(1200)
            animator_m_x_2.startDelay = 1000
            val ainmator_txt_x_2 = ObjectAnimator.ofFloat(appCompatImageView2_3, "alpha", 1f, 0.8f, 0.5f, 0f).setDuration(1200)
            ainmator_txt_x_2.startDelay = 1000

            val animator_m_y_1 = ObjectAnimator.ofFloat(appCompatImageView_2, "translationY", avatarY).setDuration(500)
            val animator_w_y_1 = ObjectAnimator.ofFloat(appCompatImageView, "translationY", avatarY).setDuration(500)
            val ainmator_txt_y_1 = ObjectAnimator.ofFloat(appCompatImageView_3, "translationY", (frameY - length_60_half)).setDuration(500)

            val animator_m_x_6 = ObjectAnimator.ofFloat(appCompatImageView_2, "translationX", (_width - width * 2 + layoutPadding).toFloat()).setDuration(500)
            val animator_w_x_6 = ObjectAnimator.ofFloat(appCompatImageView, "translationX", (_width - width * 2).toFloat()).setDuration(500)
            val ainmator_txt_x_6 = ObjectAnimator.ofFloat(appCompatImageView_3, "translationX", (_width - width * 2 - length_60_half).toFloat()).setDuration(500)

            val animator_m_x_8 = ObjectAnimator.ofFloat(appCompatImageView_2, "translationX", (_width / 2 - width / 4 + layoutPadding).toFloat()).setDuration(500)
            val animator_w_x_8 = ObjectAnimator.ofFloat(appCompatImageView, "translationX", (_width / 2 - width / 4).toFloat()).setDuration(500)
            val ainmator_txt_x_8 = ObjectAnimator.ofFloat(appCompatImageView_3, "translationX", (_width / 2 - width / 4 - length_60_half).toFloat()).setDuration(500)

            val animator_m_x_7 = ObjectAnimator.ofFloat(appCompatImageView_2, "alpha", 1f, 0.8f, 0.5f, 0f).setDuration(1200)
            animator_m_x_7.startDelay = 1000
            val ainmator_txt_x_7 = ObjectAnimator.ofFloat(appCompatImageView_3, "alpha", 1f, 0.8f, 0.5f, 0f).setDuration(1200)
            ainmator_txt_x_7.startDelay = 1000

            // The second view only gets a video here, so with a null or empty user list it is
            // created and placed but never given a source.
            mxVideoView2?.setVideoFromAssets("lovespecial.mp4")


            // All thirteen animators in the play and with chain run together for 500ms; each
            // before animator starts when the anchor animator ends, sliding both groups
            // horizontally for another 500ms.
            animatorSet.play(animator_m_x_5).with(animator_txt_x_5).with(animator_m_x_4).with(animator_txt_x_4)
                .with(animator_w_x_5).with(animator_w_x_4).with(animator_m_y_1).with(ainmator_txt_y_1)
                .with(animator_m_x_6).with(ainmator_txt_x_6).with(animator_w_y_1).with(animator_w_x_6)
                .before(animator_m_x_3).before(animator_w_x_3).before(animator_txt_x_3)
                .before(animator_m_x_8).before(ainmator_txt_x_8).before(animator_w_x_8)


            animatorSet.start()


            userHeadImageViews.add(appCompatImageView2_3)
            userHeadImageViews.add(appCompatImageView2)

            userHeadImageViews.add(appCompatImageView_3)
            userHeadImageViews.add(appCompatImageView)

            userHeadImageViews.add(appCompatImageView2_2)
            userHeadImageViews.add(appCompatImageView_2)

            // Registered globally so stop and stopAll can also remove these six views.
            _userHeadImageViews.addAll(userHeadImageViews)
        }

        //移除头像控件
        fun removeUserHeadViews(){
            userHeadImageViews.forEach {
                mFrameLayout?.removeView(it)
            }
            _userHeadImageViews.removeAll(userHeadImageViews)
        }

        // The second view has no listeners of its own; its lifetime is tied to the primary view's
        // end and error callbacks.
        mxVideoView?.setOnVideoEndedListener(object : MxVideoView.OnVideoEndedListener{
            override fun onVideoEnded() {
                mxVideoViewIds.remove(fileName_)
                //移除头像控件
                removeUserHeadViews()

                //播放完成后释放资源
                release(mxVideoView)

                // release tolerates null, so this check only skips a redundant call.
                if (mxVideoView2 != null)
                    release(mxVideoView2)

                onVideoViewEnd_?.invoke()
            }

        })

        mxVideoView?.setOnVideoStartedListener(object : MxVideoView.OnVideoStartedListener{
            override fun onVideoStarted() {
                //展示头像控件
                showUserHeadViews()
            }

        })

        mxVideoView?.setOnErrorListener(object :MediaPlayer.OnErrorListener{
            override fun onError(mp: MediaPlayer?, what_: Int, extra_: Int): Boolean {
                mxVideoViewIds.remove(fileName_)
                removeUserHeadViews()

                release(mxVideoView)

                if (mxVideoView2 != null)
                    release(mxVideoView2)

                onVideoViewError_?.invoke()
                Log.e("lua","播放器播放出错: ${what_}, ${extra_}")
                return true
            }
        })

    }

    /**
     * 移除所有头像控件
     */
    private fun removeAllUserHeadeView(){
        // Covers avatars from every active effect, not just one file's.
        _userHeadImageViews.forEach {
            mFrameLayout?.removeView(it)
        }
        _userHeadImageViews.clear()
    }
    /**
     * 停止
     */
    fun stop(fileName_:String,onVideoViewEnd_:(()->Unit)?){
        // An unknown path skips the callback and release but still falls through to removing every
        // avatar.
        val  mxVideoView = mxVideoViewIds[fileName_]
        if (mxVideoView != null){
            // The stop callback runs before the players are released, and this is the callback
            // passed to stop, not the one given at play time.
            onVideoViewEnd_?.invoke()
            release(mxVideoView)
            // Releases the paired second view set by the double-avatar path; for other paths the
            // tag cast yields null and release does nothing.
            release(mxVideoView.tag as? MxVideoView)
            mxVideoViewIds.remove(fileName_)
        }
        // Removes avatars of all effects, including ones still playing under other paths.
        removeAllUserHeadeView()
    }
    /**
     * 停止全部
     */
    fun stopAll(){
        //添加另外一个当前MxVideoView的引用，防止迭代时mxVideoViews结构发生变化
        val vids = ArrayList<MxVideoView?>()
        // release removes each view from mxVideoViews, so iterating that list directly while
        // releasing would fail on concurrent modification.
        mxVideoViews.forEach{
            vids.add(it)
        }
        vids.forEach {
            release(it)
        }
        //清除
        mxVideoViewIds.clear()
        // Clearing the id map means later stop calls find no views and invoke no callbacks.
        vids.clear()

        removeAllUserHeadeView()
    }


    /**
     * 创建MxVideoView视频播放控件
     */
    private fun createMxVideoView(_mxVideoView:MxVideoView?,volume: Float?,_x: Float, _y: Float, _width: Int, _height: Int): MxVideoView {
        // A passed-in view is reused without being added to mxVideoViews again; only newly built
        // views are recorded, so release and stopAll can find them.
        val mxVideoView = _mxVideoView ?: MxVideoView(MyApplication.appContext, null).also {
            mxVideoViews.add(it)
        }
        mxVideoView.apply {
            width = _width
            x = _x
            y = _y
            // A null volume falls back to the shared default at creation time; changing volume
            // later does not affect views already created.
            this.setVolume(volume ?: GiftEffect.volume)
            height = _height
            visibility = View.VISIBLE

            // If no layout was set the view stays detached but is still tracked in mxVideoViews.
            mFrameLayout?.addView(this)
        }
        return mxVideoView
    }

    /**
     * 停止并释放MxVideoView
     */
    internal fun release(mxVideoView: MxVideoView?){
        // Every step is null-safe, so passing null, as stop does for untagged views, has no
        // effect.
        mxVideoView?.visibility = View.GONE

        //停止

        mxVideoView?.stop()

        //重置到最初状态
        mxVideoView?.reset()
        //释放资源
        mxVideoView?.release()
        mFrameLayout?.removeView(mxVideoView)
        // Removing from the list keeps stopAll from releasing the same view twice.
        mxVideoViews.remove(mxVideoView)
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    fun dpTopx(dp: Float): Int {
        // Density comes from the top activity's resources, so a top activity must exist when this
        // runs.
        val mContext: Activity = DeviceUtil.getTopActivity()
        val r: Resources = mContext.resources
        // Adding 0.5 before truncating rounds positive values to nearest: 10dp at density 3 gives
        // 30.5, which becomes 30.
        return (dp * r.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 像素转换成dp
     * pxValue
     * (DisplayMetrics类中属性density)
     */
    fun px2dip(pxValue: Float): Int {
        // Uses the screen density from ScreenUtils rather than an activity's resources.
        val scale = ScreenUtils.getScreenDensity()
        Log.d("GiftEffect-->>-","-----"+scale.toString())
        // 100px at density 2.75 gives 36.36 + 0.5, which truncates to 36; negative inputs round
        // toward zero after the offset.
        return (pxValue / scale + 0.5f).toInt()
    }
}
