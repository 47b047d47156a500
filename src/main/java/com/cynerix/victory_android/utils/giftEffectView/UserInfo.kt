/*
 * Serializable holder of layout values for two avatars: genders, image strings, a start point and
 * size, a center point, integer flags and a padding.
 */
package com.cynerix.victory_android.utils.giftEffectView

import java.io.Serializable

class UserInfo : Serializable {

    /**
     * 性别
     */
    var gender = 0
    var gender2 = 0
    var isLeft = 0
    var isTwo = 0
    var isUseCenterPoint = 0

    /**
     * Point 第一 和 第二个头像的起点位置
     */
    var point: Point = Point()

    /**
     * Point 中间图标的 中点
     */
    var center: Point = Point()

    /**
     * Size 第一 和 第二个头像的 宽高大小
     */
    var size: Size = Size()

    var headurl: String = ""
    var headurl2: String = ""
    var portraitCircle = ""
    var portraitCircle2 = ""

    var layoutPadding = 5 //跟布局父布局的间距


    /**
     * Point and Size also implement Serializable, which is required because UserInfo holds them as
     * fields.
     */
    class Point : Serializable {
        /**
         * x 横坐标
         */
        var x = 0f

        /**
         * y 竖坐标
         */
        var y = 0f

        override fun toString(): String {
            return "x=$x, y=$y"
        }
    }

    class Size : Serializable {
        var width = 0
        var height = 0
        override fun toString(): String {
            return "width=$width, height=$height"
        }
    }

    override fun toString(): String {
        // The braces are literal text around each interpolated value, so a default instance prints
        // point={x=0.0, y=0.0} and headurl={}}.
        return "point={$point},, center={$center},,size={$size},,,headurl={}$headurl}---,,,isuseCenterPoint=$isUseCenterPoint"
    }
}
