/*
 * Shows the wallet's points and red-envelope balance, fetched once from "server/user/wallet" when
 * the listeners are set up. The parsed reply is kept in data, which the click handler reads:
 * tapping the points card opens EpisodeNumActivity with the fetched points, but only after a
 * code-0 reply. The red-envelope card has no action.
 */
package com.renvalor.jyyl.ui_mine.mine.vip;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.MyWalletData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 我的-我的钱包
 */
public class MyWalletActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private LinearLayout llNum;
    private TextView tvNum;
    private LinearLayout llRed;
    private TextView tvRed;

    /**
     * Last parsed wallet reply; it is null until the first response and is overwritten by a
     * response whatever its code, so a non-zero code leaves the points card inert.
     */
    private MyWalletData data;

    @Override
    protected int setCreateView() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llNum = findViewById(R.id.ll_num);
        tvNum = findViewById(R.id.tv_num);
        llRed = findViewById(R.id.ll_red);
        tvRed = findViewById(R.id.tv_red);
        // Both cards get a white background with corners rounded to the dp_10 dimension.
        ViewUtils.setCornerRadiusShape(llNum, Color.WHITE, getResources().getDimension(R.dimen.dp_10));
        ViewUtils.setCornerRadiusShape(llRed, Color.WHITE, getResources().getDimension(R.dimen.dp_10));
    }

    @Override
    protected void initData() {
        tvTitle.setText("我的钱包");

    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        llNum.setOnClickListener(this);
        llRed.setOnClickListener(this);
        // The only wallet request, with no retry: after an error the balances keep their layout
        // text.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ll_num) {
            // A tap before a code-0 response has arrived does nothing.
            if (data != null && data.getCode() == 0) {
                Intent intent = new Intent(this, EpisodeNumActivity.class);
                // Passed as "points", the key EpisodeNumActivity reads for its balance; no "type"
                // is set, so recharge there opens VipActivity.
                intent.putExtra("points", data.getData().getPoints());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_red) {
            //红包入口暂无跳转
        }
    }

    /**
     * 获取钱包信息
     */
    private void getData() {
        HttpUtls.getInstance().getForToken(this, "server/user/wallet", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error only shows a toast; the balance texts keep their layout values and data
                // stays null.
                ToastUtil.showToast("暂未获取到余额，请重试");
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                data = new Gson().fromJson(response, MyWalletData.class);
                if (data.getCode() == 0) {
                    // String concatenation turns each number into its decimal text, so 150 points
                    // shows as "150"; a non-zero code leaves both texts unchanged.
                    tvNum.setText(data.getData().getPoints() + "");
                    tvRed.setText(data.getData().getRedEnvelopeBalance() + "");
                }
            }
        });
    }
}
