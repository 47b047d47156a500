/*
 * Reads the first item of the primary clip as text through the application context, and returns an
 * empty string instead of null when nothing can be read.
 */
package com.cynerix.victory_android.utils.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cynerix.victory_android.appliation.MyApplication;

public class ClipboardUtils {

    //剪贴板里的文字，没有内容时为空串
    public static CharSequence getText() {
        // getSystemService can return null, which the next check turns into an empty result.
        ClipboardManager cm = (ClipboardManager) MyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return "";
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns non-text items such as a URI or an intent into text, so
            // those clips still give a string.
            CharSequence text = clip.getItemAt(0).coerceToText(MyApplication.appContext);
            if (text != null) {
                return text;
            }
        }
        return "";
    }
}
