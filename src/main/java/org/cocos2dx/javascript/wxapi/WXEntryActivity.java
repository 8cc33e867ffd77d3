/*
 * Receives WeChat open SDK callbacks: each incoming intent, at creation or when redelivered later,
 * is handed to the shared API object held by TActivity, which calls back onReq or onResp. A login
 * reply is packed as JSON with its error code and auth code and passed to TActivity.wx_callback,
 * and every response, login or not, then finishes this activity.
 */
package org.cocos2dx.javascript.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.TActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TActivity.wx_api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the redelivered intent, since a running instance is reused
        // here rather than recreated.
        setIntent(intent);
        TActivity.wx_api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) { }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            try {
                JSONObject json = new JSONObject();
                json.put("errCode", resp.errCode);
                json.put("code", ((SendAuth.Resp) resp).code);
                TActivity.wx_callback(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
