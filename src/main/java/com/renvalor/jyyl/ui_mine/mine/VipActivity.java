/*
 * Shows a two-tab purchase screen for VIP or points packages and asks the server to create a
 * payment order for the selected package. The order's params go to Alipay on a background thread
 * or to WeChat through its SDK. Alipay results return through mHandler; WeChat results return
 * through a NotifyCenter listener on "NTF_PAY_WEIXIN". A success on either path starts
 * getOrderType, which polls the order status once a second until the server confirms it. getData
 * then stores fresh user info, updates both fragments and broadcasts "NTF_USERINFO_CHANGE".
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.velnono.lib.base.bean.AddHistoryResultData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.PayInfoBean;
import com.velnono.lib.base.bean.PayInfoData;
import com.velnono.lib.base.bean.UserInfoData;
import com.velnono.lib.base.bean.WXPayBean;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.pay.AuthResult;
import com.renvalor.jyyl.pay.PayResult;
import com.renvalor.jyyl.ui_commen.AgreementActivity;
import com.renvalor.jyyl.ui_mine.mine.vip.VipPointsFragment;
import com.renvalor.jyyl.ui_mine.mine.vip.VipRechargeFragment;
import com.renvalor.jyyl.utils.FragmentUtils;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements OnClickListener so the back, buy and two agreement views share one click dispatch.
 */
public class VipActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RadioGroup rgTitle;//充值VIP 充值剧点
    private List<Fragment>fragmentList;
    private FrameLayout flVip;
    private VipRechargeFragment vipFragment;
    private VipPointsFragment pointsFragment;
    private TextView tvBuy,tvVipAgreement,tvPrivacyAgreement;
    /**
     * Position of the checked tab, 0 for VIP and 1 for points; set from the intent's "index"
     * extra, then by checkedChanged, and read by onClick to choose the fragment and recharge type.
     */
    private int index;
    /**
     * Parsed once in initData; checkedChanged reads its points, and getData stores new info
     * without reassigning this field.
     */
    private LoginPhoneData loginPhoneData;
    private ImageView ivBg;
    /**
     * Assigned only in regToWx, which getPayInfo calls just before sendReq on the WeChat path.
     */
    private IWXAPI api;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Built with no Looper argument, so it binds to the thread constructing the activity; this
     * lets the background Alipay thread hand its result back for toasts and polling.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast("支付成功");
                        // A client-side success only starts polling; the server status decides
                        // when user info is refreshed.
                        getOrderType();
                    } else {
                        ToastUtil.showToast("支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus 为“9000”且result_code 为“200”时视为成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        ToastUtil.showToast("支付成功");
                        getOrderType();
                    } else {
                        ToastUtil.showToast("支付失败");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Order number from the latest successful pay-info response; getOrderType returns at once
     * while it is null or empty.
     */
    private String orderNo;

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        rgTitle = findViewById(R.id.rg_title);
        flVip = findViewById(R.id.fl_vip);
        tvBuy = findViewById(R.id.tv_buy);
        tvVipAgreement = findViewById(R.id.tv_vip_agreement);
        tvPrivacyAgreement = findViewById(R.id.tv_privacy_agreement);
        ivBg = findViewById(R.id.iv_bg);
    }

    @Override
    protected void initData() {
        // Must run before the tab is checked below, because checkedChanged reads loginPhoneData
        // when the points tab is checked.
        setUserData();
        List<String>titles = new ArrayList<>();
        titles.add("充值VIP");
        titles.add("充值剧点");
        fragmentList = new ArrayList<>();
        vipFragment = new VipRechargeFragment();
        fragmentList.add(vipFragment);
        pointsFragment = new VipPointsFragment();
        fragmentList.add(pointsFragment);
        for (int i = 0;i<titles.size();i++){
            // The child index doubles as the fragment index, so the title order must match
            // fragmentList order.
            RadioButton rdBtn = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.rb_theater, null);
            rdBtn.setText(titles.get(i));
            rgTitle.addView(rdBtn);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.width=RadioGroup.LayoutParams.WRAP_CONTENT;
            params.height=RadioGroup.LayoutParams.WRAP_CONTENT;
            //给RadioButton设置margin
            params.leftMargin = i == 0?getResources().getDimensionPixelSize(R.dimen.dp_14):getResources().getDimensionPixelSize(R.dimen.dp_30);
            params.rightMargin = (i == titles.size() -1)?getResources().getDimensionPixelSize(R.dimen.dp_14):0;
            rdBtn.setLayoutParams(params);
            rgTitle.requestLayout();
        }
        rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedChanged(group);
            }
        });
       // Starting tab comes from the intent, default 0; it must be 0 or 1, since setRadioChecked
       // casts getChildAt, which is null out of range.
       index = getIntent().getIntExtra("index",0);
        // Fragments are added before the button is checked, because checking triggers
        // checkedChanged and its showHide over this list.
        FragmentUtils.add(getSupportFragmentManager(), fragmentList, R.id.fl_vip, index);
        setRadioChecked(index);
    }

    private void setUserData() {
        // Reads the user JSON kept by GlobalConfig and parses it with Gson.
        String info = GlobalConfig.getInstance().getUserInfo(this);
        loginPhoneData = new Gson().fromJson(info, LoginPhoneData.class);
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        tvVipAgreement.setOnClickListener(this);
        tvPrivacyAgreement.setOnClickListener(this);
        // Data 0 counts as success and any other value as failure. The work runs via runOnUiThread
        // for the toast and view posting, and is skipped once the activity is finishing.
        wxPayCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object obj, int data) {
                if (!isFinishing()){
                    runOnUiThread(() -> {
                        if (data == 0){
                            ToastUtil.showToast("支付成功");
                            getOrderType();
                        }else {
                            ToastUtil .showToast("支付失败");
                        }
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_PAY_WEIXIN",wxPayCallBack);
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_vip;
    }

    //防止快速点击
    @Override
    public void onClick(View v) {
        // Returns early whenever isFastClick reports false, so only accepted clicks reach the
        // branches below.
        if (!SingleClickUtil.isFastClick()){
            return;
        }
        if (v.getId() == R.id.iv_back){
            finish();
        }else if (v.getId() == R.id.tv_buy){
            //购买
            if (index == 0){
                // No request is made while the fragment reports no payment type; that type later
                // picks the Alipay or WeChat path.
                if (vipFragment.getPayType() == null){
                    return;
                }
                // The recharge type sent follows the tab: "VIP" for index 0, "POINTS" otherwise.
                getPayInfo(vipFragment.getSelectId(),"VIP",vipFragment.getPayType());
            }else {
                if (pointsFragment.getPayType() == null){
                    return;
                }
                getPayInfo(pointsFragment.getSelectId(),"POINTS",pointsFragment.getPayType());
            }
        }else if (v.getId() == R.id.tv_vip_agreement){
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type",4);
            startActivity(intent);
        }else if (v.getId() == R.id.tv_privacy_agreement){
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        }
    }

    /**
     * Checking the child fires the group listener, which sets index and shows the matching
     * fragment.
     */
    private void setRadioChecked(int index) {
        RadioButton radioButton = (RadioButton) rgTitle.getChildAt(index);
        radioButton.setChecked(true);
    }

    private void checkedChanged(RadioGroup group) {
        // Scans every button for the checked one; checking the second button sets index to 1 and
        // passes 1 to showHide.
        for (int i = 0;i<group.getChildCount();i++){
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.isChecked()){
                index = i;
                if (i == 1) {
                    //剧点
                    if (loginPhoneData.getData().getUserInfo().getPoints() > 0){
                        ivBg.setImageResource(R.mipmap.bg_vip_top);
                    }else {
                        ivBg.setImageResource(R.mipmap.icon_vip_default);
                    }
                }
                FragmentUtils.showHide(index,fragmentList);
            }
        }
    }

    private void getPayInfo(int selectId, String type, String payType) {
        // Non-cancelable loading dialog, closed by whichever callback runs.
        showLoadingDialog("", false);
        PayInfoBean bean = new PayInfoBean();
        bean.setId(selectId);
        bean.setRechargeType(type);
        bean.setPlatformType(payType);
        // Platform type carries the chosen method ("ALI" or "WECHAT"), while pay type is fixed to
        // "APP".
        bean.setPayType("APP");
        HttpUtls.getInstance().postForToken(this, "server/recharge/pay", new Gson().toJson(bean), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG+"getCode",response);
                PayInfoData payInfoData = new Gson().fromJson(response,PayInfoData.class);
                // Only code 0 creates an order. Other codes, and methods other than ALI or WECHAT,
                // just close the dialog.
                if (payInfoData.getCode() == 0) {
                    // Saved before launching an SDK so the later status poll can query this order.
                    orderNo = payInfoData.getData().getOrderNo();
                    if ("ALI".equals(payType)) {
                        // 必须异步调用
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(VipActivity.this);
                                // payV2 blocks until the Alipay flow returns its result map, which
                                // is posted to mHandler as SDK_PAY_FLAG.
                                Map<String, String> result = alipay.payV2(payInfoData.getData().getParams(), true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if ("WECHAT".equals(payType)) {
                        regToWx();
                        // For WeChat the params field is itself JSON, copied field by field into
                        // PayReq; the outcome arrives later through NotifyCenter.
                        WXPayBean bean = new Gson().fromJson(payInfoData.getData().getParams(),WXPayBean.class);
                        PayReq request = new PayReq();
                        request.appId = bean.getAppid();
                        request.partnerId = bean.getPartnerId();
                        request.prepayId = bean.getPrepayId();
                        request.packageValue = bean.getPackageVal();
                        request.nonceStr = bean.getNonceStr();
                        request.timeStamp = bean.getTimestamp();
                        request.sign = bean.getSign();
                        api.sendReq(request);
                    }
                }
                // Runs right after an SDK is launched, before the payment itself finishes.
                dismissLoadingDialog();
            }
        });
    }
    /**
     * Creates the WeChat API object and registers the app id on each WeChat payment, then
     * registers a receiver for WeChat's refresh action.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        //监听微信启动广播
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 微信支付回调
     */
    private NotifyCenter.CallBack wxPayCallBack;
    @Override
    public void finish() {
        super.finish();
        // Removes the WeChat callback so later pay notices no longer reach this closed screen.
        NotifyCenter.instance.removeListen("NTF_PAY_WEIXIN",wxPayCallBack);
    }

    /**
     * 请求订单状态  是否支付成功
     */
    private void getOrderType() {
        // Each step waits one second and queries the order. It calls itself again on a network
        // error or on any reply lacking code 0 with data true, so without confirmation it keeps
        // polling until the activity finishes.
        if (TextUtils.isEmpty(orderNo))return;
        // ivBack serves only as a handle for posting the delayed step on the UI thread.
        ivBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Apart from a confirmed status, this check is what ends the polling loop.
                if (isFinishing()){
                    return;
                }
                HttpUtls.getInstance().getForToken(VipActivity.this, "server/pay/notify/status", "?orderNo=" + orderNo, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getOrderType();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG, response);
                        AddHistoryResultData addHistoryPlay = new Gson().fromJson(response, AddHistoryResultData.class);
                        // Both parts are needed: code 0 with data false still counts as pending
                        // and polls again.
                        if (addHistoryPlay.getCode() == 0 && addHistoryPlay.isData()) {
                            getData();
                        }else {
                            getOrderType();
                        }
                    }
                });
            }
        },1000);

    }
    private void getData() {
        // Fetches fresh user info after a confirmed payment; on error nothing is retried or shown.
        HttpUtls.getInstance().getForToken(this, "server/user/info", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                UserInfoData userInfoData = new Gson().fromJson(response, UserInfoData.class);
                if (userInfoData.getCode() == 0) {
                    // Re-reads the stored JSON, replaces only its user info and writes it back, so
                    // readers of GlobalConfig see the new data.
                    String user = GlobalConfig.getInstance().getUserInfo(VipActivity.this);
                    LoginPhoneData loginPhoneData = new Gson().fromJson(user,LoginPhoneData.class);
                    loginPhoneData.getData().setUserInfo(userInfoData.getData());
                    GlobalConfig.getInstance().setUserInfo(VipActivity.this,new Gson().toJson(loginPhoneData));
                    // Both fragments are told to refresh after the store is updated; other
                    // listeners then receive NTF_USERINFO_CHANGE.
                    vipFragment.setUserInfo();
                    pointsFragment.setUserInfo();
                    NotifyCenter.instance.notify("NTF_USERINFO_CHANGE", 0,0);
                }
            }
        });
    }
}
