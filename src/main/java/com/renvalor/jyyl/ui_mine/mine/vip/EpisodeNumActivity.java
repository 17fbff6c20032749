/*
 * Shows a points balance handed in through the "points" extra and routes the three header buttons:
 * back closes the screen, history opens PoinsHistoryActivity, and recharge either closes this
 * screen or opens VipActivity, depending on the "type" extra the caller supplied.
 */
package com.renvalor.jyyl.ui_mine.mine.vip;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.ui_mine.mine.PoinsHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.VipActivity;

/**
 * 剧点余额
 */
public class EpisodeNumActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvNum;
    private TextView tvHistory;
    private TextView tvRecharge;

    @Override
    protected int setCreateView() {
        return R.layout.activity_episode_num;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvNum = findViewById(R.id.tv_num);
        tvHistory = findViewById(R.id.tv_history);
        tvRecharge = findViewById(R.id.tv_recharge);
        ViewUtils.setCornerRadiusShape(tvHistory, Color.DKGRAY, getResources().getDimension(R.dimen.dp_38));
    }

    @Override
    protected void initData() {
        tvTitle.setText("剧点余额");
        // An intent without a "points" extra shows 0.
        int points = getIntent().getIntExtra("points", 0);
        tvNum.setText(points + "");
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored unless SingleClickUtil.isFastClick() returns true; the check runs
        // before the view id is looked at, so it gates all three buttons.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_history) {
            startActivity(PoinsHistoryActivity.class);
        } else if (v.getId() == R.id.tv_recharge) {
            // With type 1, recharge simply finishes and returns to the activity underneath; a
            // missing extra reads as 0, so it, like any value other than 1, opens VipActivity with
            // index 1.
            if (getIntent().getIntExtra("type", 0) == 1) {
                finish();
            } else {
                Intent intent = new Intent(this, VipActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        }
    }
}
