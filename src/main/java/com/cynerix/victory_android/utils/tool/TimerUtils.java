/*
 * Gives the current time in epoch milliseconds and tests whether 48 hours have passed since a
 * given time.
 */
package com.cynerix.victory_android.utils.tool;

import java.util.Date;

public class TimerUtils {


    public String getNowDateS() {
        Date date = new Date();
        return date.getTime() + "";
    }


    public long getNowDateL() {
        Date date = new Date();
        return date.getTime();
    }

    public boolean get48DateAfter(long oldt) {
        if (oldt != 0) {
            Date date = new Date();
            // 48 hours in milliseconds
            oldt += 172800000;
            // The 48 hours must be strictly past: exactly 48 hours gives 0 and returns false,
            // while 49 hours gives -3600000 and returns true.
            return oldt - date.getTime() < 0;
        } else {
            return true;
        }
    }


}
