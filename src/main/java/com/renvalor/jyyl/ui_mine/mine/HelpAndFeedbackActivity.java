/*
 * Shows a help and feedback screen whose only active control is the back icon: initView finds the
 * views, initData sets the title, and onClick finishes the activity once the SingleClickUtil check
 * passes.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.lib.base.utils.SingleClickUtil;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;

/**
 * 帮助与反馈
 */
public class HelpAndFeedbackActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private LinearLayout llFeedback;
    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        llFeedback = findViewById(R.id.ll_feedback);
    }

    @Override
    protected void initData() {
        tvTitle.setText("帮助与反馈");

    }

    @Override
    protected void initListener() {
        // Only the back icon gets this listener, so onClick has just that one id to handle.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks go on only when isFastClick() returns true; all others are ignored.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back){
            finish();
        }
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_help_and_feedback;
    }
}
