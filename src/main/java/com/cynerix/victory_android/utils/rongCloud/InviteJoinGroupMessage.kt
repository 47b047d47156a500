/*
 * Defines a RongCloud custom message, tagged "victory:inviteJoinGroup", that carries invite text,
 * an invite id, a group info string, an extra string and the sender's userInfo. It has two forms.
 * encode and the ByteArray constructor turn it into UTF-8 JSON and back. writeToParcel, the Parcel
 * constructor and CREATOR move it across a Parcel. Both Parcel methods must keep one field order,
 * and the JSON keys in encode must match the keys decoding checks.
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
 * 邀请加入群的消息 消息标识 "victory:inviteJoinGroup"
 */
@MessageTag(value = "victory:inviteJoinGroup", flag = 3)
class InviteJoinGroupMessage : MessageContent {
    /**
     * 文案
     */
    var content: String = ""
    /**
     * 邀请id
     */
    var invite_id: String = ""

    /**
     *群聊信息
     */
    var group_info: String = ""

    /**
     *扩展信息
     */
    var Mextra: String = ""

    /**
     * InviteJoinGroupMessage 实例工厂方法
     */
    companion object CREATOR : Parcelable.Creator<InviteJoinGroupMessage> {
        /**
         * Rebuilds a message written by writeToParcel by delegating to the Parcel constructor.
         */
        override fun createFromParcel(parcel: Parcel): InviteJoinGroupMessage {
            return InviteJoinGroupMessage(parcel)
        }

        override fun newArray(size: Int): Array<InviteJoinGroupMessage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them: content, invite_id,
     * group_info, userInfo, Mextra. Reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) {
        content = ParcelUtils.readFromParcel(parcel);
        invite_id = ParcelUtils.readFromParcel(parcel);
        group_info = ParcelUtils.readFromParcel(parcel);
        userInfo = ParcelUtils.readFromParcel(parcel, UserInfo::class.java)
        Mextra = ParcelUtils.readFromParcel(parcel);
    }

    /**
     * Decodes the JSON made by encode. An absent key leaves its field at the empty default. A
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

            if (jsonObj.has("invite_id"))
                this.invite_id = jsonObj.getString("invite_id")

            if (jsonObj.has("group_info"))
                this.group_info = jsonObj.getString("group_info")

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
        ParcelUtils.writeToParcel(parcel, invite_id)
        ParcelUtils.writeToParcel(parcel, group_info)
        ParcelUtils.writeToParcel(parcel, userInfo)
        ParcelUtils.writeToParcel(parcel, Mextra)
    }

    /**
     * Empty strings are left out rather than written. Content "hi" with nothing else set and no
     * user gives {"content":"hi"}, which decodes back to the same field values.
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

            if (!TextUtils.isEmpty(this.invite_id))
                jsonObj.addProperty("invite_id", this.invite_id)

            if (!TextUtils.isEmpty(this.group_info))
                jsonObj.addProperty("group_info", this.group_info)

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
