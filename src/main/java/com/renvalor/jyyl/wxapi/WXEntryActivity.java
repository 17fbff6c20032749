/*
 * Screen with no UI that WeChat opens with a result. It builds the WeChat API object, hands it the
 * intent, and closes itself straight after. Only a successful SendAuth response is forwarded, as
 * its code with the int 0. Cancelled, denied or other responses are dropped, so listeners hear
 * nothing for them.
 */
package com.renvalor.jyyl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnono.lib.base.utils.NotifyCenter;

/**
 * WeChat hands its sign-in answers to this activity; an authorised sign-in's code goes to the
 * screens listening for "NTF_LOGIN_WEIXIN".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        // The activity is closed right after the intent is handed over, whatever the outcome.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent when the running instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Both checks are needed: the cast is valid only for SendAuth.Resp, and only ERR_OK
        // carries a usable code.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            NotifyCenter.instance.notify("NTF_LOGIN_WEIXIN", ((SendAuth.Resp) resp).code, 0);
        }
    }
}
