/*
 * Starts an in-app payment in two steps. wtfPay or getOrderForPay stores the caller's Activity and
 * parameter map in fields, then runs OrderTask, which posts signed order parameters to the
 * gateway's order endpoint in the background. On the main thread, a successful reply stores its
 * tokenId in token_id, and startWftPay passes it with the wx_key app id to
 * PayPlugin.unifiedAppPay. The tasks and startWftPay read the shared fields activity, data and
 * token_id, so getOrderForPay must run before any of them.
 */
package ralmemex.wtf_library.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;

import ralmemex.wtf_library.utils.JsonUtils;
import ralmemex.wtf_library.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class WtfPlugin
{
    /* 微信渠道 */
    public static String WX_APP_TYPE="pay.weixin.app";
    /* 支付网关地址 */
    public static String GATEWAY_URL="https://pay.gateway.example";
    private  String token_id;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * before any request is made.
     */
    public  void wtfPay(Context context, Map<String,String> mapData)
    {
        getOrderForPay((Activity) context, mapData);

    }

    private Activity activity;
    private Map<String, String> data;
    private String merchantNo;
    private String masterKey;
    private String wx_key;

    private String tn;
    private String tradeType;

    /**
     * Each call overwrites activity and data. A second call made before an earlier OrderTask
     * finishes makes that task build its parameters and show its dialogs from the newer values.
     */
    public void getOrderForPay(Activity act, Map<String, String> data)
    {
        activity=act;
        this.data=data;
        new OrderTask().execute();
    }


    /**
     * This runs on the main thread from onPostExecute and relies on token_id having just been set
     * from the order reply. The "wx_key" entry of the caller's map becomes the app id.
     */
    private void startWftPay()
    {

        RequestMsg msg = new RequestMsg();
        msg.setTokenId(token_id);
        //微信app
        if(TextUtils.isEmpty(data.get("tradeType")))
        {
            msg.setTradeType(MainApplication.WX_APP_TYPE);
        }
        else
        {
            msg.setTradeType(MainApplication.WX_APP_TYPE);
        }

        msg.setAppId(data.get("wx_key"));
        PayPlugin.unifiedAppPay(activity, msg);
    }



    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>>
    {

        private ProgressDialog dialog;
        private String accessToken;

        public GetPrepayIdTask(String accessToken)
        {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            dialog = ProgressDialog.show(activity, "请稍后", "正在请求支付...");
        }

        @Override
        protected void onPostExecute(Map<String, String> result)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            // A null result covers both a failed post and a failed parse, since doInBackground
            // returns null in either case.
            if (result == null)
            {
                Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
            }
            else
            {
                // parseQueryInfo always puts "0" under status, so any reply that reaches here
                // leads to startWftPay.
                if (result.get("status").equalsIgnoreCase("0"))
                {
                    startWftPay();
                }
                else
                {
                    Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params)
        {
            String url = GATEWAY_URL + "/apppay/query?";
            String entity = null;

            try
            {
                // An exception from the post returns null immediately, which onPostExecute reports
                // with the failure toast.
                entity = WebUtils.doPost(url, getQueryParams(), null);
            }
            catch (Exception e)
            {
                return null;
            }


            Map<String, String> dataMap = null;
            try
            {
                dataMap = JsonUtils.parseQueryInfo(entity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return dataMap;
        }

    }

    private class OrderTask extends AsyncTask<Void, Void, Map<String, String>>
    {

        private ProgressDialog dialog;
        private String accessToken;

        public OrderTask(String accessToken)
        {
            this.accessToken = accessToken;
        }

        public OrderTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            dialog = ProgressDialog.show(activity, "请稍后", "正在请求支付...");
        }

        @Override
        protected void onPostExecute(Map<String, String> result)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            // A null result means the post threw, the reply was not JSON, or it lacked a required
            // key.
            if (result == null)
            {
                Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
            }
            else
            {
                // 下单成功，拿到tokenId后发起支付
                if (result.get("status").equalsIgnoreCase("0"))
                {
                    token_id=result.get("tokenId");
                    startWftPay();
                }
                else
                {
                    // The message comes from the gateway's errMsg field, which parseOrderInfo
                    // copies when status is not "T".
                    Toast.makeText(activity, result.get("errMsg"), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params)
        {
            String url = GATEWAY_URL + "/apppay/order?";
            String entity = null;

            try
            {
                entity = WebUtils.doPost(url, getOrderParams(), null);
            }
            catch (Exception e)
            {
                return null;
            }

            Map<String, String> dataMap = null;
            try
            {
                dataMap = JsonUtils.parseOrderInfo(entity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return dataMap;
        }

    }

    private Map<String, String> getQueryParams() {
        Map<String, String> params = new HashMap<String, String>();


        params.put("merchantNo", "SPay收款");
        params.put("orderNo", "unified.trade.pay");


        // The signature is computed before "sign" is put, so it never becomes part of its own
        // input.
        String sign = SignUtils.payParamsToString(params, true);

        params.put("sign", sign);

        return params;
    }

    private Map<String, String> getOrderParams() {
        Map<String, String> params = new HashMap<String, String>();



        params.put("merchantNo", data.get("merchantNo"));
        params.put("orderAmount", data.get("orderAmount"));
        params.put("orderNo", data.get("orderNo"));
        params.put("notifyUrl",data.get("notifyUrl"));
        params.put("payType",data.get("payType"));
        params.put("callbackUrl", data.get("callbackUrl"));
        params.put("productName",data.get("productName"));
        params.put("productDesc",data.get("productDesc"));
        params.put("remark",data.get("remark"));
        // createSign reads params before "sign" is added, and the caller's "privateKey" entry
        // becomes the secret appended to the signed string.
        params.put("sign", createSign(data.get("privateKey"),params));

        return params;
    }

    /**
     * Filters the parameters through SignUtils.paraFilter and joins them with buildPayParams. It
     * then appends signKey and returns the uppercase MD5 of the whole string. The StringBuilder
     * capacity is only an initial size: with 9 parameters it starts at (9 + 1) * 10 = 100
     * characters and grows as needed.
     */
    public String createSign(String signKey, Map<String, String> params) {
        StringBuilder buf = new StringBuilder((params.size() + 1) * 10);
        SignUtils.buildPayParams(buf, SignUtils.paraFilter(params), false);
        buf.append(signKey);
        String preStr = buf.toString();
        String sign="";

        try
        {
            sign = MD5.md5s(preStr).toUpperCase();
        }
        catch (Exception e)
        {
            sign = MD5.md5s(preStr).toUpperCase();
        }

        return sign;
    }

}
