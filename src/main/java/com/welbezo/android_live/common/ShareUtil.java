/*
 * Reports the sharing of one vtour link to the server's trace endpoint. The constructor fixes the
 * link and id, and each call to traceShare sends one request that carries the logged-in user's
 * unionId.
 */
package com.welbezo.android_live.common;

import android.content.Context;

import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.StringModel;

import org.json.JSONObject;

public class ShareUtil {
    private String vtourUrl;
    private String vtourId;
    private Context context;

    public ShareUtil(Context context, String vtourUrl, String vtourId) {
        this.context = context;
        this.vtourId = vtourId;
        this.vtourUrl = vtourUrl;
    }

    /**
     * Posts {"u1": unionId, "url": vtourUrl + "&u1="}; for example, id "42" targets host_vtour +
     * "vtour/42/trace". Every callback is empty, so the outcome is ignored. Any exception raised
     * while the body is built, including one from the login-user chain, is printed and no request
     * is made.
     */
    public void traceShare() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u1", LiveApplication.getInstance().getLoginUser().getUnionId());
            jsonObject.put("url", vtourUrl + "&u1=");
            ApiUtility.traceShare(Constant.host_vtour + "vtour/" + vtourId + "/trace", context, jsonObject, new NetTools.OnRequest<StringModel>() {
                @Override
                public void onSuccess(StringModel returnObject) {

                }

                @Override
                public void onTimeOut() {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                @Override
                public Class<?> getT() {
                    return StringModel.class;
                }

                @Override
                public void onLog(String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
