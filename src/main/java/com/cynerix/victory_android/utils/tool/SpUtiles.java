/*
 * Reads and writes values in one private shared preferences file through the application context:
 * a long stored under VeryTime, and booleans under keys the caller supplies.
 */
package com.cynerix.victory_android.utils.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.victory_android.appliation.MyApplication;

public class SpUtiles {
    public static long getVeryTime() {
        SharedPreferences isFPreferences = MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // Returns 0 when VeryTime has never been stored.
        return isFPreferences.getLong("VeryTime", 0);
    }

    public static void setVeryTime(Long veryTime) {
        SharedPreferences IsSP = MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = IsSP.edit();
        editor.putLong("VeryTime", veryTime);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // later read sees the new value.
        editor.apply();
    }
    public static boolean getSpBoolvalue(String key,boolean DefValue) {
        SharedPreferences isFPreferences = MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return isFPreferences.getBoolean(key,DefValue);
    }

    public static void setSpBoolvalue(String key,boolean value) {
        SharedPreferences IsSP = MyApplication.appContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = IsSP.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
}
