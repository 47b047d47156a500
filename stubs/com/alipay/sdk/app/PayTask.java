package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served / can't run on a JVM), a billing stand-in:
 * payV2 answers unpaid, resultStatus "6001" (the user left the payment), unless a test's own call
 * has set another status with {@link #setResultStatus}; a "9000" (paid) answer carries the order
 * in "result".
 */
public class PayTask {

    private static String resultStatus = "6001";

    /** The stand-in shows no payment page, so the activity isn't needed. */
    public PayTask(Activity activity) {
    }

    /** The status later payV2 calls answer with; null brings back "6001". */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? "6001" : status;
    }

    /**
     * Returns the set status; Alipay's SDK first shows its payment page.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "paid" : "not paid");
        return result;
    }
}
