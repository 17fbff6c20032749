/*
 * Shows one of five fixed agreement screens, chosen by the integer "type" intent extra.
 * setCreateView reads the extra and picks the layout, initView binds the shared header views, and
 * initData sets the matching title. The back button closes the screen.
 */
package com.renvalor.jyyl.ui_commen;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;

/**
 * 协议页面，按 type 显示不同协议
 */
public class AgreementActivity extends BaseViewActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    /**
     * Read once in setCreateView; initData depends on it already being set there.
     */
    private int type;

    @Override
    protected int setCreateView() {
        // A missing extra defaults to 0, which shows the user agreement.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            return R.layout.activity_user_agreement;
        } else if (type == 1) {
            return R.layout.activity_privacy_agreement;
        } else if (type == 2) {
            return R.layout.activity_youth_convention;
        } else if (type == 3) {
            return R.layout.activity_children_privite;
        } else if (type == 4) {
            return R.layout.activity_vip_agreement;
        } else {
            // Values outside 0 to 4 return 0 instead of a layout resource.
            return 0;
        }
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
    }

    @Override
    protected void initData() {
        // Uses the same type order as setCreateView, so a new agreement needs a branch in both
        // methods; other values leave the title untouched.
        if (type == 0) {
            tvTitle.setText("用户协议");
        } else if (type == 1) {
            tvTitle.setText("隐私政策");
        } else if (type == 2) {
            tvTitle.setText("青少年文明公约");
        } else if (type == 3) {
            tvTitle.setText("儿童个人信息保护规则");
        } else if (type == 4) {
            tvTitle.setText("会员协议");
        }
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
    }


}
