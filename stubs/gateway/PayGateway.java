package gateway;

import com.sun.net.httpserver.HttpServer;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付网关的替身(stand-in)：真实网关在这里无法访问。
 * 在127.0.0.1的空闲端口上启动，POST /apppay/order 用商户密钥验签，
 * 成功时为该订单发一个新的tokenId，否则返回status F和errMsg。
 */
public class PayGateway {
    /** 已发出的tokenId，按订单号 */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

    public static HttpServer start(final String key) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apppay/order", exchange -> {
            try {
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                byte[] bytes = order(body.hasNext() ? body.next() : "", key).toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static JSONObject order(String form, String key) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Map<String, String> filtered = SignUtils.paraFilter(params);
        JSONObject answer = new JSONObject();
        if (!MD5.md5s(SignUtils.payParamsToString(filtered, false) + key).toUpperCase().equals(params.get("sign"))) {
            answer.put("status", "F").put("errMsg", "签名错误");
        } else if (!filtered.containsKey("orderNo") || !filtered.containsKey("orderAmount")) {
            answer.put("status", "F").put("errMsg", "缺少订单号或金额");
        } else {
            String tokenId = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(params.get("orderNo"), tokenId);
            answer.put("status", "T").put("tokenId", tokenId);
        }
        return answer;
    }
}
