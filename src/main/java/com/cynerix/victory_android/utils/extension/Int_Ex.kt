/*
 * True only for exactly 200; 201, 204 and others give false.
 */
package com.cynerix.victory_android.utils.extension

//是否返回正确的消息码
fun Int.isSuccess(): Boolean {
    return this == 200
}
