/*
 * Turns string-named commands from a map into calls on the JPush helper CPush, and reports
 * asynchronous push results back through LuaLink as JSON. Each command map must carry "funName";
 * other keys such as "alias", "tags", "tag" and "sequence" are read through the tolerant getters
 * at the bottom. The one-argument parseFun covers fire-and-forget commands. The two-argument
 * overload takes a func id and installs callbacks on the shared AyJPushMessageReceiver. Those
 * callbacks wrap each event as a map with "FunName" and "result", encode it with Gson, and pass it
 * to LuaLink under that id.
 */
package cn.belleren.bridge;

import android.icu.text.DecimalFormat;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.DefaultPushNotificationBuilder;
import cn.jpush.android.api.JPushMessage;
import cn.belleren.tools.LuaLink;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.PushUt.JGpush.AyJPushMessageReceiver;
import com.cynerix.victory_android.utils.PushUt.JGpush.CPush;
import com.cynerix.victory_android.utils.tool.LogVVUtils;
import com.cynerix.victory_android.utils.tool.TextStrUtils;
import com.cynerix.victory_android.utils.voice.JPushMessageBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 极光推送
 */
public class JPushBridge {

    /**
     * Filled lazily by nullCpush from CPush.getInstance(); both parseFun overloads do this before
     * anything else, so the helper getters can log through it in their catch blocks.
     */
    private CPush cPush;
    /**
     * One receiver instance holds every callback set by registListener and the isPushStopped and
     * checkTagBindState branches; setting a callback of the same kind again goes to this same
     * object.
     */
    private AyJPushMessageReceiver ayJPushMessageReceiver = new AyJPushMessageReceiver();

    /**
     * Ensures cPush is set before use; calling it more than once is harmless because it only
     * assigns when the field is still null.
     */
    private void nullCpush() {
        if (cPush == null) {
            cPush = CPush.getInstance();
        }
    }

    /**
     * Recreates the receiver only if the field is null; otherwise the existing instance and its
     * registered callbacks are kept.
     */
    private void nullAyJpush() {
        if (ayJPushMessageReceiver == null) {
            ayJPushMessageReceiver = new AyJPushMessageReceiver();
        }
    }

    /**
     * Handles commands whose outcome, if any, arrives through callbacks registered elsewhere, so
     * no func id is needed here; a null map, a missing "funName", or an unknown name returns
     * without doing anything.
     */
    public void parseFun(Map<String, Object> dataMap) {
        if (null == dataMap) {
            return;
        }
        // The null check guards the toString() call below, which would otherwise throw on a map
        // without "funName".
        if (null == dataMap.get("funName")) {
            return;
        }

        nullCpush();
        String funNamjpush = dataMap.get("funName").toString();

        LogVVUtils.getInstance().d("极光推送", "parseFun   " + funNamjpush + " " + dataMap.toString());
        switch (funNamjpush) {
            case "init":
                /**
                 * 极光注册监听
                 */
                nullAyJpush();
                // If push is already connected, init is not repeated; instead, a connection
                // callback held in the receiver's static field is told the current state directly,
                // so a listener registered later still hears about the existing connection.
                if (MyApplication.Companion.isPushConn()) {
                    if (AyJPushMessageReceiver.mOnConnCallback != null) {
                        AyJPushMessageReceiver.mOnConnCallback.callback_OnConncallback(MyApplication.Companion.isPushConn());
                    }
                } else {
                    cPush.init(MyApplication.appContext);
                }

                break;
            case "setAlias":

                // A missing or empty alias leaves the string as "", which the isNotEmpty check
                // below treats as nothing to send; "sequence" falls back to 0 when absent.
                String stafalias = getStrVlue("alias", dataMap);
                int seqalias = getDoubIntVlue("sequence", dataMap, 0);

                if (TextStrUtils.isNotEmpty(stafalias)) {
                    cPush.setAlias(MyApplication.appContext, seqalias, stafalias);
                }
                break;
            case "deleteAlias":
                int seqdeleteAlias = getDoubIntVlue("sequence", dataMap, 0);
                cPush.deleteAlias(MyApplication.appContext, seqdeleteAlias);
                break;
            case "getAlias":
                int seqgetAlias = getDoubIntVlue("sequence", dataMap, 0);

                cPush.getAlias(MyApplication.appContext, seqgetAlias);
                break;
            case "setTags":
                // Tags arrive as one string, either bracketed and comma-separated like "[a, b]" or
                // as a single bare tag; getSets turns it into a set, so duplicates collapse.
                String strstags = getStrVlue("tags", dataMap);
                if (TextStrUtils.isNotEmpty(strstags)) {
                    HashSet<String> tagsset = getSets(strstags);
                    //1 设置参数   注册极光Tag
                    int seqsetTags = getDoubIntVlue("sequence", dataMap, 0);
                    // An input such as "[]" yields an empty set, and the call is skipped rather
                    // than sending an empty tag set.
                    if (tagsset.size() > 0) {
                        cPush.setTags(MyApplication.appContext, seqsetTags, tagsset);
                    }
                }
                break;
            case "addTags":
                String strsaddTags = getStrVlue("tags", dataMap);
                if (TextStrUtils.isNotEmpty(strsaddTags)) {
                    HashSet<String> tagsaddTags = getSets(strsaddTags);
                    int seqaddTags = getDoubIntVlue("sequence", dataMap, 0);
                    if (tagsaddTags.size() > 0) {
                        cPush.addTags(MyApplication.appContext, seqaddTags, tagsaddTags);
                    }
                }
                break;
            case "deleteTags":
                String strtdeleteTags = getStrVlue("tags", dataMap);
                if (TextStrUtils.isNotEmpty(strtdeleteTags)) {
                    HashSet<String> tagsdeleteTags = getSets(strtdeleteTags);
                    int seqdeleteTags = getDoubIntVlue("sequence", dataMap, 0);
                    if (tagsdeleteTags.size() > 0) {
                        cPush.deleteTags(MyApplication.appContext, seqdeleteTags, tagsdeleteTags);
                    }
                }
                break;
            case "cleanTags":
                int seqcleanTags = getDoubIntVlue("sequence", dataMap, 0);
                cPush.cleanTags(MyApplication.appContext, seqcleanTags);
                break;

            case "getAllTags":
                int seqgetAllTags = getDoubIntVlue("sequence", dataMap, 0);

                cPush.getAllTags(MyApplication.appContext, seqgetAllTags);
                break;

            // Uses the same parsing as setTags but takes no sequence, since filterValidTags is
            // called with the set alone.
            case "filterValidTags":
                String strfilterValidTags = getStrVlue("tags", dataMap);
                if (TextStrUtils.isNotEmpty(strfilterValidTags)) {
                    HashSet<String> tagsfilterValidTags = getSets(strfilterValidTags);
                    if (tagsfilterValidTags.size() > 0) {
                        cPush.filterValidTags(tagsfilterValidTags);
                    }
                }

                break;
            case "getRegistrationID":
                cPush.getRegistrationID(MyApplication.appContext);
                break;
            case "reportNotificationOpened":
                cPush.reportNotificationOpened(MyApplication.appContext, "");
                break;
            case "clearAllNotifications":
                cPush.clearAllNotifications(MyApplication.appContext);
                break;
            case "clearNotificationById":

                int seqclearNotificationById = getDoubIntVlue("sequence", dataMap, 0);

                cPush.clearNotificationById(MyApplication.appContext, seqclearNotificationById);
                break;
            // These notification settings use fixed arguments written here; nothing from dataMap
            // is read for them.
            case "setPushTime":
                HashSet<Integer> hset = new HashSet<>();
                hset.add(0);
                cPush.setPushTime(MyApplication.appContext, hset, 0, 5);
                break;
            case "setSilenceTime":

                cPush.setSilenceTime(MyApplication.appContext, 0, 0, 0, 5);
                break;
            case "requestPermission":

                cPush.requestPermission(MyApplication.appContext);
                break;
            case "setDefaultPushNotificationBuilder":


                DefaultPushNotificationBuilder defaultPushNotificationBuilder = new DefaultPushNotificationBuilder();

                cPush.setDefaultPushNotificationBuilder(defaultPushNotificationBuilder);

                break;
            case "setPushNotificationBuilder":

                BasicPushNotificationBuilder basicPushNotificationBuilder = new BasicPushNotificationBuilder(MyApplication.appContext);
                cPush.setPushNotificationBuilder(0, basicPushNotificationBuilder);
                break;


            case "setLatestNotificationNumber":
                cPush.setLatestNotificationNumber(MyApplication.appContext, 0);
                break;
            case "initCrashHandler":
                cPush.initCrashHandler(MyApplication.appContext);
                break;
            case "stopCrashHandler":
                cPush.stopCrashHandler(MyApplication.appContext);
                break;
            case "isNotificationEnabled":
                cPush.isNotificationEnabled(MyApplication.appContext);
                break;
            case "goToAppNotificationSettings":
                cPush.goToAppNotificationSettings(MyApplication.appContext);
                break;
            // Each switch falls back to false or 0 when its key is missing or has the wrong type,
            // so a partial map still makes the call with defaults.
            case "isUpErrorCrashLog":
                boolean isTotalSwitch = getBoolVlue("isTotalSwitch", dataMap, false);
                boolean funcNamesType = getBoolVlue("funcNamesType", dataMap, false);
                int isUpDown = getDoubIntVlue("isUpDown", dataMap, 0);
                String funcNames = getStrVlue("funcNames", dataMap);

                cPush.isUpErrorCrashLog(isTotalSwitch, isUpDown, funcNamesType, funcNames);
                break;
            case "NotificationChannel":


                break;
            case "stopPush":
                cPush.stopPush(MyApplication.appContext);
                break;

            case "resumePush":
                cPush.resumePush(MyApplication.appContext);
                break;

            default:
                break;
        }
    }


    /**
     * Handles commands that need a reply, so func identifies the Lua-side receiver for every
     * result this call or its callbacks produce; the guards match the one-argument overload.
     */
    public void parseFun(Map<String, Object> dataMap, int func) {
        if (null == dataMap) {
            return;
        }
        if (null == dataMap.get("funName")) {
            return;
        }

        nullCpush();
        String funNamjpush = dataMap.get("funName").toString();

        LogVVUtils.getInstance().d("极光推送", "parseFun   ", funNamjpush + " " + dataMap.toString());


        LogVVUtils.getInstance().d("极光推送", "parseFun   " + funNamjpush + " " + dataMap.toString());
        switch (funNamjpush) {
            // Installs the long-lived event listeners; these keep reporting to func until a later
            // registListener call replaces them.
            case "registListener":
                nullAyJpush();

                registListener(func);

                break;
            case "isPushStopped":

                // The callback is set first, then the request is made below, so the result already
                // has a handler when it comes back; it is answered with LuaLink.onLuaResponse,
                // unlike the listener events, which use invokeLua.
                ayJPushMessageReceiver.setOnisPushStop(new AyJPushMessageReceiver.OnisPushStopCallback() {
                    @Override
                    public void callback_isPushStopcallback(boolean isPushStopped) {

                        HashMap<String, Object> jpushRestMap = new HashMap<>();
                        jpushRestMap.put("FunName", "onisPushStoppedResult");
                        jpushRestMap.put("result", isPushStopped);

                        LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                        // The reply is JSON shaped like
                        // {"FunName":"onisPushStoppedResult","result":true}.
                        LuaLink.onLuaResponse(func, 0, new Gson().toJson(jpushRestMap));
                    }
                });

                cPush.isPushStopped(MyApplication.appContext);

                break;
            case "checkTagBindState":

                nullAyJpush();
                // Set before checkTagBindState is sent so the check result reaches this func; the
                // JPushMessage fields are copied into a JPushMessageBean, which Gson then
                // serialises under "result".
                ayJPushMessageReceiver.setOnCheckTags(new AyJPushMessageReceiver.OnCheckTagsCallback() {
                    @Override
                    public void callback_OnCheckTagscallback(JPushMessage jPushMessage) {
                        HashMap<String, Object> jpushRestMap = new HashMap<>();
                        jpushRestMap.put("FunName", "onCheckTagOperatorResult");
                        JPushMessageBean jPushEventBean = new JPushMessageBean();

                        jPushEventBean.setAlias(jPushMessage.getAlias());
                        jPushEventBean.setCheckTag(jPushMessage.getCheckTag());
                        jPushEventBean.setTags(jPushMessage.getTags());
                        jPushEventBean.setMobileNumber(jPushMessage.getMobileNumber());
                        jPushEventBean.setErrorCode(jPushMessage.getErrorCode());
                        jPushEventBean.setSequence(jPushMessage.getSequence());
                        jPushEventBean.setTagCheckStateResult(jPushMessage.getTagCheckStateResult());
                        jPushEventBean.setTagCheckOperator(jPushMessage.isTagCheckOperator());
                        jpushRestMap.put("result", jPushEventBean);

                        LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                        LuaLink.onLuaResponse(func, 0, new Gson().toJson(jpushRestMap));
                    }
                });

                // A single tag under key "tag" (not "tags"); if it is missing or empty, no check
                // is sent, and the callback set above stays installed without firing.
                String strcheckTagBindState = getStrVlue("tag", dataMap);
                int seqcheckTagBindState = getDoubIntVlue("sequence", dataMap, 0);

                if (TextStrUtils.isNotEmpty(strcheckTagBindState)) {
                    cPush.checkTagBindState(MyApplication.appContext, seqcheckTagBindState, strcheckTagBindState);
                }

                break;


        }
    }


    /**
     * Sets five callbacks on the shared receiver, covering connection, registration id, alias
     * result, tag result and command messages. Each event is sent to func through
     * LuaLink.invokeLua as {"FunName": <event name>, "result": <payload>}. Calling this again
     * replaces the earlier handlers on the same receiver.
     */
    public void registListener(int func) {
        /**
         * 极光回调
         */


        ayJPushMessageReceiver.setOnConn(new AyJPushMessageReceiver.OnConnCallback() {
            @Override
            public void callback_OnConncallback(boolean isConnected) {
                // Reports the connection state as a boolean, for example
                // {"FunName":"onConnected","result":true}.
                HashMap<String, Object> jpushRestMap = new HashMap<>();
                jpushRestMap.put("FunName", "onConnected");
                jpushRestMap.put("result", isConnected);

                LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                LuaLink.invokeLua(func, 0, new Gson().toJson(jpushRestMap));
            }
        });


        // The registration id string is passed through unchanged as the result.
        ayJPushMessageReceiver.setOnReg(new AyJPushMessageReceiver.OnRegcallback() {
            @Override
            public void callback_OnRegcallback(String registrationId) {

                HashMap<String, Object> jpushRestMap = new HashMap<>();
                jpushRestMap.put("FunName", "onRegister");
                jpushRestMap.put("result", registrationId);

                LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                LuaLink.invokeLua(func, 0, new Gson().toJson(jpushRestMap));
            }
        });


        // Alias and tag results share JPushMessageBean, so Lua reads the same keys for both and
        // tells them apart only by FunName.
        ayJPushMessageReceiver.setOnAlias(new AyJPushMessageReceiver.OnAliasCallback() {
            @Override
            public void callback_OnAliascallback(JPushMessage jPushMessage) {

                HashMap<String, Object> jpushRestMap = new HashMap<>();
                jpushRestMap.put("FunName", "onAliasOperatorResult");
                JPushMessageBean jPushEventBean = new JPushMessageBean();

                jPushEventBean.setAlias(jPushMessage.getAlias());
                jPushEventBean.setCheckTag(jPushMessage.getCheckTag());
                jPushEventBean.setTags(jPushMessage.getTags());
                jPushEventBean.setMobileNumber(jPushMessage.getMobileNumber());
                jPushEventBean.setErrorCode(jPushMessage.getErrorCode());
                jPushEventBean.setSequence(jPushMessage.getSequence());
                jPushEventBean.setTagCheckStateResult(jPushMessage.getTagCheckStateResult());
                jPushEventBean.setTagCheckOperator(jPushMessage.isTagCheckOperator());
                jpushRestMap.put("result", jPushEventBean);

                LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                LuaLink.invokeLua(func, 0, new Gson().toJson(jpushRestMap));


            }
        });


        // The mapping is the same as in the alias callback; only FunName differs
        // ("onTagOperatorResult").
        ayJPushMessageReceiver.setOnTags(new AyJPushMessageReceiver.OnTagsCallback() {
            @Override
            public void callback_OnTagscallback(JPushMessage jPushMessage) {

                HashMap<String, Object> jpushRestMap = new HashMap<>();
                jpushRestMap.put("FunName", "onTagOperatorResult");
                JPushMessageBean jPushEventBean = new JPushMessageBean();

                jPushEventBean.setAlias(jPushMessage.getAlias());
                jPushEventBean.setCheckTag(jPushMessage.getCheckTag());
                jPushEventBean.setTags(jPushMessage.getTags());
                jPushEventBean.setMobileNumber(jPushMessage.getMobileNumber());
                jPushEventBean.setErrorCode(jPushMessage.getErrorCode());
                jPushEventBean.setSequence(jPushMessage.getSequence());
                jPushEventBean.setTagCheckStateResult(jPushMessage.getTagCheckStateResult());
                jPushEventBean.setTagCheckOperator(jPushMessage.isTagCheckOperator());
                jpushRestMap.put("result", jPushEventBean);

                LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                LuaLink.invokeLua(func, 0, new Gson().toJson(jpushRestMap));

            }
        });
        // Command messages are flattened into nested maps so the JSON has "cmd", "errorCode",
        // "msg" and "extra" under result.
        ayJPushMessageReceiver.setOnCommand(new AyJPushMessageReceiver.OnCommandCallback() {
            @Override
            public void callback_OnCommandcallback(CmdMessage cmdMessage) {
                HashMap<String, Object> jpushRestMap = new HashMap<>();
                jpushRestMap.put("FunName", "onCommandResult");
                HashMap<String, Object> jpushList = new HashMap<>();
                jpushList.put("cmd", cmdMessage.cmd);
                jpushList.put("errorCode", cmdMessage.errorCode);
                jpushList.put("msg", cmdMessage.msg);
                // The Bundle's entries are copied out, since Gson can't encode a Bundle itself.
                HashMap<String, Object> extra = null;
                if (cmdMessage.extra != null) {
                    extra = new HashMap<>();
                    for (String key : cmdMessage.extra.keySet()) {
                        extra.put(key, cmdMessage.extra.get(key));
                    }
                }
                // With no extras, "extra" stays null, and whether it appears in the JSON depends
                // on Gson's null handling (left out by default).
                jpushList.put("extra", extra);
                jpushRestMap.put("result", jpushList);

                LogVVUtils.getInstance().d("极光回调----》》", jpushRestMap.toString());

                LuaLink.invokeLua(func, 0, new Gson().toJson(jpushRestMap));

            }
        });


    }


    /**
     * Parses the tag string. "[a, b,c]" contains "[", so its first and last characters are
     * dropped, leaving "a, b,c". Splitting on "," and trimming each piece gives {a, b, c}. "[vip]"
     * gives {vip}. A string with no "[" becomes one tag as-is, so "a,b" stays the single tag
     * "a,b". Bracket removal is by position, so it assumes the brackets sit at both ends.
     */
    private HashSet<String> getSets(String strstags) {
        HashSet<String> tags = new HashSet<>();
        if (strstags.contains("[")) {
            String subStr = strstags.substring(1, strstags.length() - 1);
            if (subStr.contains(",")) {
                String[] strarry = subStr.split(",");
                for (int i = 0; i < strarry.length; i++) {
                    if (!TextUtils.isEmpty(strarry[i])) {
                        tags.add(strarry[i].trim());
                    }
                }
            } else {
                if (!TextUtils.isEmpty(subStr)) {
                    tags.add(subStr.trim());
                }

            }
        } else {
            // The bare form is added without trimming, unlike the bracketed pieces.
            if (!TextUtils.isEmpty(strstags)) {
                tags.add(strstags);
            }
        }

        return tags;
    }


    /**
     * 处理Double类型的int 无法正常转换的问题
     */
    private int getDoubIntVlue(String key, Map<String, Object> dataMap, int defaultValue) {

        // Reads an int that may have been stored as a Double, so that key "sequence" holding 7.0
        // gives 7. Integer values are used directly. Any other type, or a missing key, returns
        // defaultValue unchanged.
        try {
            if (dataMap.get(key) != null) {
                if (dataMap.get(key) instanceof Double) {
                    Double douvlue = (Double) dataMap.get(key);
                    int nit = 0;
                    // DecimalFormat with pattern "0" prints no fraction digits, so 7.0 becomes
                    // "7", which parseInt then reads. android.icu.text.DecimalFormat is only
                    // available from API level N (24), so the branch switches to
                    // java.text.DecimalFormat on older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        DecimalFormat st = new DecimalFormat("0");

                        nit = Integer.parseInt(st.format(douvlue));
                    } else {
                        java.text.DecimalFormat st = new java.text.DecimalFormat("0");
                        nit = Integer.parseInt(st.format(douvlue));
                    }

                    defaultValue = nit;
                } else if (dataMap.get(key) instanceof Integer) {
                    defaultValue = (int) dataMap.get(key);
                }
            }
        } catch (Exception ex) {


            // A value too large for int makes parseInt throw; the exception is caught, logged
            // through cPush, and defaultValue is returned instead.
            cPush.upErrorCrashLog(0, "getDoubIntVlue", ex.getMessage() + dataMap.toString());
        }
        return defaultValue;
    }


    /**
     * Returns "" rather than null whenever the key is missing or its text is empty, which is why
     * callers can test the result with isNotEmpty.
     */
    private String getStrVlue(String key, Map<String, Object> dataMap) {
        String defaultValue = "";
        try {
            if (dataMap.get(key) != null) {
                String str = "";

                // A non-String value is turned into text by concatenation, so a Double 5.0 gives
                // "5.0" and a Boolean gives "true".
                if (dataMap.get(key) instanceof String) {
                    str = dataMap.get(key).toString();
                } else {
                    str = dataMap.get(key) + "";
                }

                if (!TextUtils.isEmpty(str)) {
                    defaultValue = str;
                }
            }
        } catch (Exception ex) {


            cPush.upErrorCrashLog(0, "getStrVlue", ex.getMessage() + dataMap.toString());
        }
        return defaultValue;
    }


    /**
     * Only a real Boolean value is used. A string such as "true" or a number falls back to
     * defaultValue, and the Boolean parameter is auto-unboxed on return.
     */
    private boolean getBoolVlue(String key, Map<String, Object> dataMap,
                                Boolean defaultValue) {
        try {
            if (dataMap.get(key) != null) {
                if (dataMap.get(key) instanceof Boolean) {
                    defaultValue = (Boolean) dataMap.get(key);
                }
            }
        } catch (Exception ex) {


            cPush.upErrorCrashLog(0, "getBoolVlue", ex.getMessage() + dataMap.toString());
        }
        return defaultValue;
    }


}
