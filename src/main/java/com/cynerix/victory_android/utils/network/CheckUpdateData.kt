package com.cynerix.victory_android.utils.network

/**
 * The data of the server's /version/check answer. Flags are 1 for yes and 0 for no.
 */
class CheckUpdateData {
    //更新类别：0不更新，1可以取消的升级，2强制升级
    var is_force_update: Int = 0
    //更新说明
    var update_desc: String = ""
    //0下载闪讯包，1下载到force_file_path指定位置
    var is_url: Int = 0
    var force_file_path: String = ""
    //apk下载url
    var download_url: String = ""

    //是否热更新，热更资源包地址及其md5
    var is_hot_update: Int = 0
    var hot_file_path: String = ""
    var hot_md5: String = ""

    //是否播放启动视频，视频播完后等待资源包时从这里（毫秒）重播，新启动视频的下载地址
    var is_splash_video: Int = 0
    /**
     * 0, the default, means replay from the start of the video.
     */
    var video_timestamp: Int = 0
    var down_video_path: String = ""
}
