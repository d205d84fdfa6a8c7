/*
 * Converts gateway replies into the string maps that WtfPlugin's tasks check, where status "0"
 * means success.
 */
package ralmemex.wtf_library.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * The entity argument is not read; the result is always {status=0}.
     */
    public static Map<String, String> parseQueryInfo(String entity) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("status", "0");

        return data;
    }

    /**
     * A JSON reply {"status":"T","tokenId":"abc"} becomes {status=0, tokenId=abc}, and
     * {"status":"F","errMsg":"x"} becomes {status=-1, errMsg=x}. Input that is not JSON, or lacks
     * a key read by getString, returns null.
     */
    public static Map<String, String> parseOrderInfo(String entity) {
        Map<String, String> data = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(entity);
            String status = json.getString("status");

            // 支付状态
            if ("T".equals(status))
            {
                data.put("status", "0");
                data.put("tokenId", json.getString("tokenId"));
            }
            else
            {
                data.put("status", "-1");
                data.put("errMsg", json.getString("errMsg"));
            }


            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
