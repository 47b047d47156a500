/*
 * Defines a RongCloud custom message, tagged "victory:shareGameMsg", for sharing a game room. It
 * carries text, a message route, a room info string, an extra string and the sender's userInfo.
 * encode and the ByteArray constructor turn it into UTF-8 JSON and back. writeToParcel, the Parcel
 * constructor and CREATOR carry it through a Parcel. Both Parcel methods share one field order,
 * and the JSON keys written must match those read.
 */
package com.cynerix.victory_android.utils.rongCloud

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.rong.common.ParcelUtils
import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.UserInfo
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

/**
 * 分享好友游戏房间的消息 消息标识 "victory:shareGameMsg"
 */
@MessageTag(value = "victory:shareGameMsg", flag = 3)
class ShareGameRoomMessage : MessageContent {
    /**
     * 文案
     */
    var content: String = ""

    /**
     * 消息路由
     */
    var msg_route: String = ""

    /**
     * 房间信息
     */
    var room_info: String = ""
    /**
     *扩展信息
     */
    var Mextra: String = ""

    /**
     * ShareGameRoomMessage 实例工厂方法
     */
    companion object CREATOR : Parcelable.Creator<ShareGameRoomMessage> {
        /**
         * Rebuilds a message written by writeToParcel by delegating to the Parcel constructor.
         */
        override fun createFromParcel(parcel: Parcel): ShareGameRoomMessage {
            return ShareGameRoomMessage(parcel)
        }

        override fun newArray(size: Int): Array<ShareGameRoomMessage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: content, msg_route, room_info,
     * userInfo, Mextra. Changing the order on only one side shifts every later value.
     */
    constructor(parcel: Parcel) {
        content = ParcelUtils.readFromParcel(parcel);
        msg_route = ParcelUtils.readFromParcel(parcel);
        room_info = ParcelUtils.readFromParcel(parcel);
        userInfo = ParcelUtils.readFromParcel(parcel, UserInfo::class.java)
        Mextra = ParcelUtils.readFromParcel(parcel);
    }

    /**
     * Decodes the JSON made by encode. A missing key keeps its field at the empty default. A
     * JSONException is swallowed, so fields read before the bad value keep theirs and later ones
     * stay empty.
     */
    constructor(data: ByteArray) : super() {
        var jsonStr: String = ""
        try {
            jsonStr = String(data, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {

        }
        try {
            val jsonObj = JSONObject(jsonStr)

            // encode writes "user" as a nested object.
            if (jsonObj.has("user")) {
                val userJSON = jsonObj.getJSONObject("user")
                this.userInfo = parseJsonToUserInfo(userJSON)
            }

            if (jsonObj.has("content"))
                this.content = jsonObj.getString("content")

            if (jsonObj.has("msg_route"))
                this.msg_route = jsonObj.getString("msg_route")

            if (jsonObj.has("room_info"))
                this.room_info = jsonObj.getString("room_info")

            // The wire key is "extra" even though the field is Mextra.
            if (jsonObj.has("extra"))
                this.Mextra = jsonObj.getString("extra")

        } catch (e: JSONException) {

        }

    }

    /**
     * This write order is the contract the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeToParcel(parcel, content)
        ParcelUtils.writeToParcel(parcel, msg_route)
        ParcelUtils.writeToParcel(parcel, room_info)
        ParcelUtils.writeToParcel(parcel, userInfo)
        ParcelUtils.writeToParcel(parcel, Mextra)
    }

    /**
     * Empty strings are skipped rather than written. msg_route "r1" with nothing else set and no
     * user gives {"msg_route":"r1"}, which decodes back to the same field values.
     */
    override fun encode(): ByteArray {
        val jsonObj = JsonObject()
        try {
            // The user JSON is added as a nested object, the form decoding reads.
            if (this.getJSONUserInfo() != null) {
                jsonObj.add("user", JsonParser.parseString(this.getJSONUserInfo().toString()))
            }

            if (!TextUtils.isEmpty(this.content))
                jsonObj.addProperty("content", this.content)

            if (!TextUtils.isEmpty(this.msg_route))
                jsonObj.addProperty("msg_route", this.msg_route)

            if (!TextUtils.isEmpty(this.room_info))
                jsonObj.addProperty("room_info", this.room_info)

            if (!TextUtils.isEmpty(this.Mextra))
                jsonObj.addProperty("extra", this.Mextra)

        } catch (e: JSONException) {
            Log.d("", e.toString())
        }

        try {
            return jsonObj.toString().toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            Log.d("", e.toString())
        }

        // Reached only when the UTF-8 conversion above throws.
        return byteArrayOf()
    }

    override fun describeContents(): Int {
        return 0
    }

}
