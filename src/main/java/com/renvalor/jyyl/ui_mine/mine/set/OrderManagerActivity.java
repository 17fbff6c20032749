/*
 * Shows the order-relationship settings screen: it sets the title and wires only the back arrow,
 * so no other view on this layout reacts to taps here.
 */
package com.renvalor.jyyl.ui_mine.mine.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.lib.base.utils.SingleClickUtil;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;

/**
 * info:订购关系
 */

public class OrderManagerActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivSure;
    private TextView tvTitle;
    private LinearLayout llManager;
    private LinearLayout llBuy;

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llManager = findViewById(R.id.ll_manager);
        llBuy = findViewById(R.id.ll_buy);
    }

    @Override
    protected void initData() {
        tvTitle.setText("订购关系设置");
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);

    }

    /**
     * Handles only the back arrow, which closes the screen; taps are dropped when isFastClick()
     * returns false.
     */
    @Override
    public void onClick(View v) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();

        }
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_order_manager;
    }
}
