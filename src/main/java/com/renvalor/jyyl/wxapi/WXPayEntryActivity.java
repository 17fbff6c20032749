/*
 * Screen that WeChat opens with a pay result. Unlike the sign-in screen, it stays open until
 * onResp runs and closes there. A pay response is forwarded as the whole BaseResp object, with
 * errCode as the int, so listeners can branch on the code without casting.
 */
package com.renvalor.jyyl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnono.lib.base.utils.NotifyCenter;

/**
 * WeChat delivers the answer of a pay request here. It is passed on as "NTF_PAY_WEIXIN" with the
 * errCode as the int (0 = paid), and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // No finish() here; the screen closes only once onResp has run.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded; any other type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            NotifyCenter.instance.notify("NTF_PAY_WEIXIN", resp, resp.errCode);
        }
        // Reached for every response type, so the screen never stays open after a result.
        finish();
    }
}
