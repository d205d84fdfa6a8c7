package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

/**
 * 支付SDK的替身(stand-in)：不会真的付款，也从不报告已支付；
 * 只把收到的请求作为Intent(tokenId、tradeType、appId)从activity发出，便于查看SDK收到了什么。
 */
public class PayPlugin {
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent("com.switfpass.pay.PAY");
        intent.putExtra("tokenId", msg.getTokenId());
        intent.putExtra("tradeType", msg.getTradeType());
        intent.putExtra("appId", msg.getAppId());
        activity.startActivity(intent);
    }
}
