package com.switfpass.pay;

/**
 * 支付SDK的替身(stand-in)：只有本库调用的常量。
 */
public class MainApplication {
    /* 微信app渠道 */
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
