/*
 * Lets callers pick images from the gallery or camera, turn picked GIFs into PNG files, and save
 * an image file to the system album. openPhotoAlbum and openCamera each check one runtime
 * permission, then build a PictureSelector request inside a lambda. They either run that request
 * at once or ask for the permission first. On a permission answer they send a JSON event with
 * "type" and "allow" to Lua, and they open the picker only when the permission is granted. Picked
 * items become file paths that are handed to the caller's callback, and gallery GIFs go through
 * gifDecode and saveBitmapToFile on the way.
 */
package com.cynerix.victory_android.bridge.Tools

import android.Manifest.permission as AndroidPermission
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.ActivityCompat
import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.ThirdpartySDK.SDKTAG
import com.cynerix.victory_android.utils.extension.dateString
import com.cynerix.victory_android.utils.tool.DeviceUtil
import com.cynerix.victory_android.utils.tool.GifImageDecoder
import com.cynerix.victory_android.utils.tool.GlideEngine
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ImageUtils.ImageType
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * 相册, 拍照, 保存
 */
fun Tools.Media.Companion.openPhotoAlbum(selectedNum: Int = 1, isCorp: Boolean = true, callback: (images: ArrayList<String>) -> Unit) {
    DeviceUtil.windowW()
    // The permission is checked once, before the picker is built. After a permission request, the
    // request's granted list decides instead of this value.
    val permission = ActivityCompat.checkSelfPermission(MyApplication.appContext,
        AndroidPermission.READ_EXTERNAL_STORAGE
    )
    // A fresh list for each call. The result listener fills it and passes the same list to the
    // callback.
    val imagesPath = arrayListOf<String>()
    // The top activity is taken at call time and is used later, even when the picker opens only
    // after the permission dialog.
    val ac = DeviceUtil.getTopActivity()
    // Kept as a lambda so the same request can run at once when permission is already granted, or
    // later from the permission callback.
    val openAlbum = {
        PictureSelector.create(ac)
            .openGallery(PictureMimeType.ofImage())
            .isWeChatStyle(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(selectedNum)// 最大图片选择数量
            .isUseCustomCamera(false) //自定义相机
            .minSelectNum(1)// 最小选择数量
            .selectionMode(PictureConfig.MULTIPLE)// 多选
            .isPreviewImage(true)// 是否可预览图片
            .isPreviewVideo(false)// 是否可预览视频
            .isCamera(true) // 是否显示拍照按钮
            .isEnableCrop(isCorp) // 是否裁剪
            .isCompress(true) // 是否压缩
            .withAspectRatio(1, 1) // 裁剪比例
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(false) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 圆形裁剪
            .showCropFrame(true)  // 是否显示裁剪矩形边框
            .showCropGrid(false)  // 是否显示裁剪矩形网格
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    result.forEach {
                        it?.let {
                            var path = ""
                            // With cropping on, only cutPath is used, and it becomes an empty
                            // string when absent. Otherwise the first non-null of compressPath,
                            // originalPath and path wins. For example, an uncropped item with a
                            // null compressPath and an originalPath of "/a.jpg" gives "/a.jpg".
                            if (isCorp) {
                                path = it.cutPath ?: ""
                            } else {
                                if (it.compressPath != null) {
                                    path = it.compressPath
                                } else if (it.originalPath != null) {
                                    path = it.originalPath
                                } else {
                                    path = it.path
                                }
                            }

                            // A GIF path is replaced by the PNG that gifDecode writes. When
                            // decoding or writing fails, that path is "", and it is still added to
                            // the list.
                            if (ImageUtils.getImageType(path) == ImageType.TYPE_GIF) {
                                path = gifDecode(path)
                            }
                            imagesPath.add(path)
                        }
                    }
                    // The callback gets the list even if no path was added. onCancel does nothing,
                    // so a cancelled pick never reaches the callback.
                    callback(imagesPath)
                    Log.d("openPhotoAlbum", imagesPath.toString())
                }
                override fun onCancel() {
                }
            })
    }
    // When permission is already held, no event is sent to Lua. Events are sent only after an
    // explicit request.
    if (permission == PackageManager.PERMISSION_GRANTED) {
        // 已经获得过了
        openAlbum()
    } else {
        // 去申请权限
        PermissionUtils.permission("STORAGE").callback(object : PermissionUtils.SingleCallback {
            override fun callback(isAllGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {

                Log.d(SDKTAG, "callback--->>>>${isAllGranted}--${granted}---${deniedForever}---${denied}")

                val outDict = HashMap<String, String>()

                // Either storage permission is enough to count as granted, even when isAllGranted
                // is false.
                if (granted.contains(AndroidPermission.READ_EXTERNAL_STORAGE) || granted.contains(AndroidPermission.WRITE_EXTERNAL_STORAGE)) {
                    outDict["type"] =  "sto"
                    outDict["allow"] = "1"
                    val jsonString = Gson().toJson(outDict)
                    // 调用我自己写的 LUA 跳转的方法
                    LuaLink.dispatchEventToLua(2, jsonString)
                    Log.d(SDKTAG, "存储同意")
                    // The picker launch is posted to the UI thread, so it starts on the main
                    // thread whatever thread delivers this callback.
                    ThreadUtils.runOnUiThread {
                        // 打开相册
                        openAlbum()
                    }
                }else {

                    // A denial, including a permanent one, sends allow "0" and opens nothing, so
                    // the caller's callback is never called.
                    outDict["type"] =  "sto"
                    outDict["allow"] = "0"
                    val jsonString = Gson().toJson(outDict)
                    // 调用我自己写的 LUA 跳转的方法
                    LuaLink.dispatchEventToLua(2, jsonString)
                    Log.d(SDKTAG, "存储不同意")
                }

            }
        }).request()
    }

}

/**
 * Follows the same permission and Lua flow as openPhotoAlbum, with the camera permission and type
 * "cam". It allows one shot, asks for compression quality 60 and does no GIF conversion.
 */
fun Tools.Media.Companion.openCamera(isCorp: Boolean = true, callback: (images: ArrayList<String>) -> Unit) {

    DeviceUtil.windowW()
    val permission = ActivityCompat.checkSelfPermission(MyApplication.appContext,
        AndroidPermission.CAMERA
    )
    val imagesPath = arrayListOf<String>()
    val ac = DeviceUtil.getTopActivity()
    val openCamera = {
        PictureSelector.create(ac)
            .openCamera(PictureMimeType.ofImage())
            .isWeChatStyle(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)// 最大图片选择数量
            .isUseCustomCamera(false) //自定义相机
            .minSelectNum(1)// 最小选择数量
            .selectionMode(PictureConfig.MULTIPLE)// 多选
            .isPreviewImage(true)// 是否可预览图片
            .isPreviewVideo(false)// 是否可预览视频
            .isCamera(true) // 是否显示拍照按钮
            .isEnableCrop(isCorp) // 是否裁剪
            .isCompress(true) // 是否压缩
            .compressQuality(60)
            .withAspectRatio(1, 1) // 裁剪比例
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(false) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 圆形裁剪
            .showCropFrame(true)  // 是否显示裁剪矩形边框
            .showCropGrid(false)  // 是否显示裁剪矩形网格
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {

                    result.forEach {
                        it?.let {
                            // Paths are added without the GIF check and without the empty-string
                            // fallback used in openPhotoAlbum.
                            if (isCorp) {
                                imagesPath.add( it.cutPath)
                            } else {
                                if (it.compressPath != null) {
                                    imagesPath.add( it.compressPath)
                                } else if (it.originalPath != null) {
                                    imagesPath.add( it.originalPath)
                                } else {
                                    imagesPath.add( it.path)
                                }
                            }

                        }
                    }
                    callback(imagesPath)
                    Log.d("openPhotoAlbum", imagesPath.toString())
                }
                override fun onCancel() {
                }
            })
    }
    if (permission == PackageManager.PERMISSION_GRANTED) {
        // 已经获得过了
        openCamera()
    } else {
        // 去申请权限
        PermissionUtils.permission("CAMERA").callback(object : PermissionUtils.SingleCallback { override fun callback(isAllGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {

            val outDict = HashMap<String, String>()
            // Only the camera permission itself counts here. Any other answer goes to the denial
            // branch.
            if (granted.contains(AndroidPermission.CAMERA)) {
                outDict["type"] =  "cam"
                outDict["allow"] = "1"
                val jsonString = Gson().toJson(outDict)
                // 调用我自己写的 LUA 跳转的方法
                LuaLink.dispatchEventToLua(2, jsonString)
                Log.d(SDKTAG, "摄像头同意")
                ThreadUtils.runOnUiThread {
                    // 打开相机
                    openCamera()
                }
            }else {
                outDict["type"] =  "cam"
                outDict["allow"] = "0"
                val jsonString = Gson().toJson(outDict)
                // 调用我自己写的 LUA 跳转的方法
                LuaLink.dispatchEventToLua(2, jsonString)
                Log.d(SDKTAG, "摄像头不同意")
            }
        }
        }).request()
    }
}

/**
 * 保存到相册
 */
fun Tools.Media.Companion.saveToAlbum(imagePath: String, result: ((success: Boolean) -> Unit)?) {
    // An empty path answers false without touching the file system.
    if (imagePath.isEmpty()) {
        result?.invoke(false)
        return
    }

    val bitmap = BitmapFactory.decodeFile(imagePath)
    // Success is judged only by save2Album returning a non-null result. The image is always
    // written to the album as JPEG, whatever format the source file has.
    val saveSuccess = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG)
    result?.invoke(saveSuccess != null)

}
/**
 * Decodes a GIF file and writes the decoder's bitmap as a PNG into the app's external pictures
 * directory. It returns that file's path, or "" when decoding or writing fails.
 */
fun gifDecode(path: String) :String {
    val fis = FileInputStream(File(path))
    val gidGifImageDecoder: GifImageDecoder = GifImageDecoder()
    val status: Int = gidGifImageDecoder.read(fis) //读取流获得状态值
    // 0 表示解码成功
    if (status == 0) {
        val bitmap = gidGifImageDecoder.getBitmap()
        val path = PathUtils.getExternalAppPicturesPath()
        // The suffix comes from random in [0,1) times 9 plus 1, times 10000, truncated, which
        // always gives five digits from 10000 to 99999. For example, random 0.5 gives 5.5 × 10000
        // = 55000, so the name is "gif_<yyyyMMdd>_55000.png". Two files with the same date and
        // number overwrite each other.
        val gifName = "gif_${Date().dateString(
            "yyyyMMdd")}_${((Math.random()*9 + 1)*10000).toInt()}.png"
        // This must match the File(path, picName) that saveBitmapToFile writes, or the returned
        // path points at nothing; a failed write gives "", as a failed decode does.
        return if (saveBitmapToFile(path, bitmap, gifName)) path + "/" + gifName else ""
    } else {
        return ""
    }
}
/**
 * Writes the bitmap as a PNG to path/picName and returns compress's own answer. The quality value
 * 90 is ignored for PNG, which is lossless.
 */
fun saveBitmapToFile(path: String?, bm:Bitmap, picName:String?): Boolean {
    val f = File(path, picName)
    var fOut: FileOutputStream? = null
    try {
        fOut = FileOutputStream(f)
        val written = bm.compress(Bitmap.CompressFormat.PNG, 90, fOut)
        fOut.flush()
        return written
    } catch (e:Exception) {
        // Errors are printed and answered false, so gifDecode returns "" instead of the path.
        e.printStackTrace()
    } finally {
        try {
            // Closing in finally releases the stream on success and on failure. A close error is
            // only printed and does not change the returned value.
            fOut?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return false
}
