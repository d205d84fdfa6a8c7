package com.switfpass.pay.utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付SDK的替身(stand-in)：签名参数的过滤和拼接。
 */
public class SignUtils {
    public static Map<String, String> paraFilter(Map<String, String> params) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (!"sign".equalsIgnoreCase(entry.getKey()) && value != null && value.length() > 0) {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }

    public static void buildPayParams(StringBuilder sb, Map<String, String> payParams, boolean encoding) {
        List<String> keys = new ArrayList<String>(payParams.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(encoding ? urlEncode(payParams.get(key)) : payParams.get(key));
        }
    }

    public static String payParamsToString(Map<String, String> payParams, boolean encoding) {
        StringBuilder sb = new StringBuilder();
        buildPayParams(sb, payParams, encoding);
        return sb.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
