/*
 * Shows a screen with the signed-in user's id and a set of rows that open AgreementActivity.
 * initView looks up the views, initData fills in the title and the id from stored login data, and
 * initListener wires the back button and six agreement rows to one onClick that routes by view id.
 * Each agreement row that acts opens the same AgreementActivity, told apart only by the integer
 * "type" extra or by having none.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.ui_commen.AgreementActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseViewActivity implements View.OnClickListener {
    /**
     * These views are bound in initView and stay null until it runs, so initData and initListener
     * depend on it having run first.
     */
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private LinearLayout llAgreementOne, llAgreementTwo, llAgreementThree, llAgreementFour, llAgreementFive, llAgreementSix;
    private TextView tvUid;
    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llAgreementOne = findViewById(R.id.ll_agreement_one);
        llAgreementTwo = findViewById(R.id.ll_agreement_two);
        llAgreementThree = findViewById(R.id.ll_agreement_three);
        llAgreementFour = findViewById(R.id.ll_agreement_four);
        llAgreementFive = findViewById(R.id.ll_agreement_five);
        llAgreementSix = findViewById(R.id.ll_agreement_six);
        tvRight = findViewById(R.id.tv_right);
        tvUid = findViewById(R.id.tv_uid);
    }

    @Override
    protected void initData() {
        tvTitle.setText("关于我们");
        // The stored user-info string is parsed as LoginPhoneData; the id is then reached through
        // getData().getUserInfo(), so each of those levels has to be present in the stored JSON
        // for this method to finish.
        String json = GlobalConfig.getInstance().getUserInfo(this);
        Gson gson = new Gson();
        LoginPhoneData mBean = gson.fromJson(json, LoginPhoneData.class);
        // The concatenation turns the id into a String, so the text form of setText is used.
        tvUid.setText(""+mBean.getData().getUserInfo().getUserId());
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        llAgreementOne.setOnClickListener(this);
        llAgreementTwo.setOnClickListener(this);
        llAgreementThree.setOnClickListener(this);
        llAgreementFour.setOnClickListener(this);
        llAgreementFive.setOnClickListener(this);
        llAgreementSix.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Work goes on only when isFastClick() returns true; any other click is dropped before the
        // id checks.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        // Row one starts AgreementActivity with no extra, row two with type 1, row six with type 2
        // and row five with type 3, so the type number does not follow the row order.
        if (v.getId() == R.id.iv_back){
            finish();
        }else if (v.getId() == R.id.ll_agreement_one){
            startActivity(AgreementActivity.class);
        }else if (v.getId() == R.id.ll_agreement_two){
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        }else if (v.getId() == R.id.ll_agreement_three || v.getId() == R.id.ll_agreement_four){

        }else if (v.getId() == R.id.ll_agreement_five){
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type",3);
            startActivity(intent);
        }else if (v.getId() == R.id.ll_agreement_six){
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type",2);
            startActivity(intent);
        }
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_about;
    }
}
