/*
 * Builds a form-encoded body from the non-null map entries, POSTs it over HttpURLConnection, and
 * returns the whole response decoded with the same charset.
 */
package ralmemex.wtf_library.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebUtils {
    /**
     * 以application/x-www-form-urlencoded提交参数(空值不提交)，返回应答内容；失败时抛出异常
     */
    public static String doPost(String url, Map<String, String> params, String charset) throws Exception {
        // A null charset means UTF-8. The same charset encodes keys and values, goes into the
        // Content-Type header, and decodes the answer.
        if (charset == null) {
            charset = "UTF-8";
        }
        StringBuilder body = new StringBuilder();
        // params must not be null. Pairs follow the map's iteration order, which a HashMap leaves
        // unspecified.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only null values are skipped; an empty value is still sent as "key=". For example,
            // {a=1, b=null, c=2} gives "a=1&c=2".
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), charset));
        }

        // A non-http(s) URL, such as file:, yields a connection that is not an HttpURLConnection,
        // so the cast throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(charset));
        out.close();

        // For an HTTP error status this throws IOException, which reaches the caller as the
        // failure.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            answer.write(buf, 0, n);
        }
        in.close();
        // The charset the server reports is ignored; the request's charset is always used.
        return answer.toString(charset);
    }
}
