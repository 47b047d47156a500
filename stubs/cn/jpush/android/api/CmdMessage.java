package cn.jpush.android.api;

import android.os.Bundle;

/**
 * Stand-in for the JPush Android SDK's CmdMessage (not served / can't run on a JVM): a command
 * result from the push service, e.g. cmd 10000 with a vendor channel's "token" and "platform" in
 * extra.
 */
public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg;
    public Bundle extra;

    public CmdMessage(int cmd, int errorCode, String msg, Bundle extra) {
        this.cmd = cmd;
        this.errorCode = errorCode;
        this.msg = msg;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg='" + msg + "', extra=" + extra + "}";
    }
}
