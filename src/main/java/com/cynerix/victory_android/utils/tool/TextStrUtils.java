/*
 * Checks strings for emptiness, counting the literal text "null" as empty along with null and
 * empty strings. isEmpty and isNotEmpty always give opposite answers.
 */
package com.cynerix.victory_android.utils.tool;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;

public class TextStrUtils {

    public static boolean isNotEmpty(String str) {
        if (!StringUtils.isEmpty(str)&&!TextUtils.equals("null", str)) {
            return true;
        }else {
            return false;
        }

    }

    public static boolean isEmpty(String str) {
        if (StringUtils.isEmpty(str)||TextUtils.equals("null", str)) {
            return true;
        }else {
            return false;
        }

    }
}
