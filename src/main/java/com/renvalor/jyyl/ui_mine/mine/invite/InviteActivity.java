/*
 * Shows the user's own invitation code, first- and second-level invitee counts and bound parent
 * code, all loaded from server/invite/info by getData. getData keeps the parsed response in
 * inviteData, which the invite button later reads for the QR link and code. While no parent code
 * is bound, the own code is masked with asterisks, and copy and share refuse to act until a parent
 * code is entered. The input row then opens InvitationCodeDialog, whose result goes to bindCode,
 * and a successful bind calls getData again. If the launching intent has a non-empty "invite"
 * extra, that dialog opens by itself, prefilled.
 */
package com.renvalor.jyyl.ui_mine.mine.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.InviteData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.InvitationCodeDialog;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class InviteActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private LinearLayout llInvite;
    private LinearLayout llInviteCode;
    private TextView tvInviteCode;
    private ImageView tvCopy;
    private LinearLayout llInviteNum;
    private TextView tvInviteNum;
    private LinearLayout llInviteTwoNum;
    private TextView tvInviteTwoNum;
    private LinearLayout llInviteInput;
    private LinearLayout llInviteExplain;
    private TextView tvInvite;
    private ImageView ivInviteInput;
    private TextView tvInviteInput;
    private InviteData inviteData;

    @Override
    protected int setCreateView() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        llInvite = findViewById(R.id.ll_invite);
        llInviteCode = findViewById(R.id.ll_invite_code);
        tvInviteCode = findViewById(R.id.tv_invite_code);
        tvCopy = findViewById(R.id.tv_copy);
        llInviteNum = findViewById(R.id.ll_invite_num);
        tvInviteNum = findViewById(R.id.tv_invite_num);
        llInviteTwoNum = findViewById(R.id.ll_invite_two_num);
        tvInviteTwoNum = findViewById(R.id.tv_invite_two_num);
        llInviteInput = findViewById(R.id.ll_invite_input);
        llInviteExplain = findViewById(R.id.ll_invite_explain);
        tvInvite = findViewById(R.id.tv_invite);
        ivInviteInput = findViewById(R.id.iv_invite_input);
        tvInviteInput = findViewById(R.id.tv_invite_input);

        // All five panels get the same white rounded background, with the corner radius read from
        // the dp_10 dimension.
        ViewUtils.setCornerRadiusShape(llInviteCode,
                Color.WHITE,
                getResources().getDimension(R.dimen.dp_10));

        ViewUtils.setCornerRadiusShape(llInviteNum,
                Color.WHITE,
                getResources().getDimension(R.dimen.dp_10));

        ViewUtils.setCornerRadiusShape(llInviteTwoNum,
                Color.WHITE,
                getResources().getDimension(R.dimen.dp_10));

        ViewUtils.setCornerRadiusShape(llInviteInput,
                Color.WHITE,
                getResources().getDimension(R.dimen.dp_10));

        ViewUtils.setCornerRadiusShape(llInviteExplain,
                Color.WHITE,
                getResources().getDimension(R.dimen.dp_10));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // The info request starts here, and its callback writes into the views bound in initView,
        // so those must already be found.
        getData();

        ivBack.setOnClickListener(this);
        llInvite.setOnClickListener(this);
        llInviteInput.setOnClickListener(this);
        tvInvite.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every branch below is guarded against repeated taps as judged by SingleClickUtil.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (view.getId() == R.id.iv_back) {//返回
            finish();
        } else if (view.getId() == R.id.ll_invite) {//邀请记录
            startActivity(InviteListActivity.class);
        } else if (view.getId() == R.id.tv_copy) {//复制
            // The shown text decides the case: getData writes the asterisk mask when no parent
            // code is bound, so copying is refused exactly in that state.
            String s = tvInviteCode.getText().toString();
            if ("********".equals(s)) {
                ToastUtil.showToast("填写上级邀请码后解锁对应功能");
            } else {
                ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Before the info response arrives the text can be empty, and then nothing is
                // copied and no toast is shown.
                if (!TextUtils.isEmpty(s)) {
                    cbm.setPrimaryClip(ClipData.newPlainText("Label", s));
                    ToastUtil.showToast("邀请码已复制到粘贴板");
                }
            }
        } else if (view.getId() == R.id.tv_invite) {//邀请
            // inviteData stays null until the first info response arrives, and a non-zero code
            // also blocks sharing, so either case only shows a toast.
            if (inviteData != null && inviteData.getCode() == 0) {
                if ("********".equals(tvInviteCode.getText().toString())) {
                    ToastUtil.showToast("填写上级邀请码后解锁对应功能");
                } else {
                    Intent intent = new Intent(InviteActivity.this, InviteShareActivity.class);
                    // These extras are read back by key in InviteShareActivity.initData, one to
                    // draw the QR code and one to label the card.
                    intent.putExtra("url", inviteData.getData().getQrCode());
                    intent.putExtra("code", inviteData.getData().getUserInvitationCode());
                    startActivity(intent);
                }
            } else {
                ToastUtil.showToast("暂未获取到邀请信息");
            }
        } else if (view.getId() == R.id.ll_invite_input) {//邀请码补填
            // The row reacts only while it still shows the prompt text; once a parent code is
            // shown there, taps do nothing.
            if ("补填邀请码".equals(tvInviteInput.getText().toString())) {
                InvitationCodeDialog dialog = new InvitationCodeDialog(InviteActivity.this);
                dialog.setListener(new InvitationCodeDialog.InvitationCodeListener() {
                    @Override
                    public void onResult(String s) {
                        // The dialog is dismissed as soon as the request has been sent, whatever
                        // the bind result turns out to be.
                        bindCode(s);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Binds the given code as the user's parent. On code 0 the input row shows the code at once,
     * then the info is reloaded. Failures leave the screen unchanged and say so in a toast.
     */
    private void bindCode(String code) {
        String url = "server/invite/bind";
        // The body is a JSON object with one invitationCode field, and the code is placed into it
        // by string concatenation exactly as entered.
        String params = "{\n" +
                "  \"invitationCode\": \"" + code + "\"\n" +
                "}";

        HttpUtls.getInstance().postForToken(this, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("绑定失败");
            }

            @Override
            public void onResponse(String s, int id) {
                KLog.e(TAG, s);
                // The response is parsed only to read its code; inviteData is not replaced here.
                InviteData data = new Gson().fromJson(s, InviteData.class);
                if (data.getCode() == 0) {
                    ivInviteInput.setImageResource(R.mipmap.icon_invite_input_on);
                    // The input row shows the new parent code at once, before the reload below
                    // confirms it.
                    tvInviteInput.setText(code);
                    // The reload replaces the masked own code with the real one and refreshes both
                    // counts.
                    getData();
                } else {
                    ToastUtil.showToast("绑定失败");
                }
            }
        });
    }

    private void getData() {
        String url = "server/invite/info";
        String params = "";

        // Errors are ignored, so inviteData keeps its previous value and the invite button toasts
        // if it was never loaded.
        HttpUtls.getInstance().getForToken(this, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String s, int id) {
                KLog.e(TAG, s);
                // inviteData is replaced before the code check, so a failed response is still
                // stored; the invite button checks the code again.
                inviteData = new Gson().fromJson(s, InviteData.class);
                if (inviteData.getCode() == 0) {
                    tvInviteCode.setText(inviteData.getData().getUserInvitationCode());
                    // Appending an empty string produces a String, so the CharSequence overload of
                    // setText is used and a numeric count is not taken as a resource id.
                    tvInviteNum.setText(inviteData.getData().getFirstNum() + "");
                    tvInviteTwoNum.setText(inviteData.getData().getSecondNum() + "");
                    if (!TextUtils.isEmpty(inviteData.getData().getParentInvitationCode())) {
                        ivInviteInput.setImageResource(R.mipmap.icon_invite_input_on);
                        tvInviteInput.setText(inviteData.getData().getParentInvitationCode());
                    } else {
                        ivInviteInput.setImageResource(R.mipmap.icon_invite_input);
                        tvInviteInput.setText("补填邀请码");
                        // This overwrites the code set a few lines above, and the copy and invite
                        // branches of onClick compare against this exact mask.
                        tvInviteCode.setText("********");
                        // The "invite" extra only matters while no parent code is bound; once one
                        // exists the dialog never opens automatically.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("invite"))) {
                            InvitationCodeDialog dialog = new InvitationCodeDialog(InviteActivity.this);
                            dialog.setListener(new InvitationCodeDialog.InvitationCodeListener() {
                                @Override
                                public void onResult(String s) {
                                    bindCode(s);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // The prefill is applied after show; the dialog's result goes through
                            // bindCode like a manual entry.
                            dialog.setInvite(getIntent().getStringExtra("invite"));
                        }
                    }
                }
            }
        });
    }
}
