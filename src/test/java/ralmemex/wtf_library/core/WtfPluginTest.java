/*
 * Runs WtfPlugin on Robolectric against a local HTTP gateway, started fresh for each test on a
 * free loopback port. Background tasks run inline, so each test calls the plugin and then drains
 * the main looper with finish() before checking the started pay Intent, the latest toast or the
 * dialog. Two tests call createSign and JsonUtils.parseOrderInfo directly, without the network.
 */
package ralmemex.wtf_library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import gateway.PayGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ralmemex.wtf_library.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WtfPluginTest {
    private HttpServer gateway;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        gateway = PayGateway.start("key");
        // GATEWAY_URL is static, so it must point at this run's port before any request. The
        // server was bound to port 0, which is why the real port is read back.
        WtfPlugin.GATEWAY_URL = "http://127.0.0.1:" + gateway.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 后台任务直接执行，结果由主线程处理
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        gateway.stop(0);
    }

    /**
     * privateKey chooses the signing key: "key" matches the gateway and anything else is refused.
     * The gateway's filter drops the empty remark, and wx_key reaches the pay Intent as appId.
     */
    private Map<String, String> order(String privateKey) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("merchantNo", "m1");
        data.put("orderAmount", "100");
        data.put("orderNo", "1001");
        data.put("productName", "测试商品");
        data.put("remark", "");
        data.put("privateKey", privateKey);
        data.put("wx_key", "wx123");
        return data;
    }

    private void finish() {
        // Runs the result handlers queued on the main looper. Until this runs, no Intent, toast or
        // dialog change is visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paysWithTheTokenTheGatewayIssued() {
        new WtfPlugin().getOrderForPay(activity, order("key"));
        finish();

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertNotNull(pay.getStringExtra("tokenId"));
        // The gateway stores each token it issues under the orderNo, here 1001, so this shows that
        // the plugin forwarded the token from this answer.
        assertEquals(PayGateway.TOKENS.get("1001"), pay.getStringExtra("tokenId"));
        assertEquals("pay.weixin.app", pay.getStringExtra("tradeType"));
        assertEquals("wx123", pay.getStringExtra("appId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsTheGatewaysErrorWhenRefused() {
        new WtfPlugin().wtfPay(activity, order("wrong"));
        finish();

        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsFailureWhenNoGatewayAnswers() {
        // With the server stopped, the connection fails, so the plugin's fixed failure toast
        // appears instead of a gateway message.
        gateway.stop(0);
        new WtfPlugin().getOrderForPay(activity, order("key"));
        finish();

        assertEquals("获取订单信息失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signsFilteredSortedParamsWithTheKey() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNo", "1001");
        params.put("merchantNo", "m1");
        params.put("orderAmount", "100");
        params.put("remark", "");
        // An old sign and an empty remark are both included and must be left out of the signed
        // string. The fixed uppercase digest then pins the key order and the appended key.
        params.put("sign", "OLD");
        assertEquals("2D38E648393F749BBD2407077C4AF80C", new WtfPlugin().createSign("key", params));
    }

    @Test
    public void parsesTheGatewaysAnswer() {
        // Status T maps to "0" and F to "-1", the other fields pass through, and text that is not
        // JSON yields null.
        Map<String, String> paid = JsonUtils.parseOrderInfo("{\"status\":\"T\",\"tokenId\":\"t1\"}");
        assertEquals("0", paid.get("status"));
        assertEquals("t1", paid.get("tokenId"));
        Map<String, String> refused = JsonUtils.parseOrderInfo("{\"status\":\"F\",\"errMsg\":\"签名错误\"}");
        assertEquals("-1", refused.get("status"));
        assertEquals("签名错误", refused.get("errMsg"));
        assertNull(JsonUtils.parseOrderInfo("not json"));
    }
}
