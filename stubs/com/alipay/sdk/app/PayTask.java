// Stand-in for the Alipay SDK's PayTask (billing, not rebuilt): payV2 answers as the Alipay app does
// for an order that was not paid, resultStatus "6001" (cancelled by the user). Only code among the
// tests switches it to paid, through the private field `paid` (reflection); then it answers
// "9000" with the order's out_trade_no and total_amount. The order itself becomes paid only
// through the payment provider's notify to the server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + order.get("out_trade_no") + "\",\"total_amount\":\"" + order.get("total_amount") + "\"}}");
        result.put("memo", "");
        return result;
    }
}
