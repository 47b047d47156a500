/*
 * Drives JPushBridge.parseFun with hand-built request maps, one method per push action. Each
 * method makes a new JPushBridge and a map whose "funName" entry names the action. Where the
 * action needs a tag, the method adds a tag entry, then calls parseFun(map, 0) and logs. No state
 * is kept between methods, so mockDelTime needs the exact tag text that mockSetTime built,
 * timestamp included.
 */
package com.cynerix.victory_android.utils.PushUt.JGpush;

import android.util.Log;

import cn.belleren.bridge.JPushBridge;

import com.blankj.utilcode.util.TimeUtils;

import java.util.HashMap;

/**
 * desc: 模拟极光接入调用
 */
public class MockJpus {
    public void mockInit() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "open");
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockInit");
    }

    public void mockCheckTag() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "checkTagBindState");
        map.put("TagsName", "是否分类");
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }

    public void mockCheckTime() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "checkTagBindState");
        map.put("TagsName", "最后登录时间");
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }

    public void mockSetType() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "addTags");
        map.put("TagsName", "未分类");
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }

    public void mockSetTime() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "addTags");
        // The current time string is appended, so each call adds a differently named tag; that
        // same full text must later be passed to mockDelTime.
        String nowString = TimeUtils.getNowString();
        Log.d("极光推送", "     mockSetTag"+nowString);

        map.put("TagsName", "最后登录时间"+nowString);
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }

    public void mockDelTime(String mTagName) {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "deleteTags");
        // Deletion uses the key "delTagsName", not the "TagsName" key that the add and check
        // methods use.
        map.put("delTagsName", mTagName);
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }

    public void mockSetAlias_int() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        // Only the function name is sent; no alias value is put in the map.
        map.put("funName", "setAlias");
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }

    public void mockSetAlias_out() {
        JPushBridge jPushBridge = new JPushBridge();
        HashMap<String, Object> map = new HashMap();
        map.put("funName", "deleteAlias");
        jPushBridge.parseFun(map, 0);
        Log.d("极光推送", "     mockSetTag");
    }
}
