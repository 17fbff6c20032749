/*
 * Bottom sheet offering to unlock one episode with points. It shows the series title and episode
 * index, the episode's point price, and the user's balance from the stored login JSON. Tapping the
 * buy row calls the registered listener. Toggling the auto-unlock checkbox sends the user's
 * profile, with the new flag, to "server/user/edit". When the server answers with code 0, the flag
 * is written back into the stored user info and into the Bean singleton.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.EpisodeListData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.UserInfoBean;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class UsePointsDialog extends Dialog {
    private Activity context;
    private LinearLayout layoutRoot;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvPrice;
    private LinearLayout llContent;
    private LinearLayout llPoints;
    private TextView tvMoney;
    private CheckBox cbBuy;
    private LinearLayout llBuy;
    private EpisodeListData.DataBean dataBean;
    /**
     * Index into dataBean.getEpisodes(). It must be in range, or onCreate throws when reading the
     * title and price.
     */
    private int postion;

    public void setListener(UsePointsDialogListener listener) {
        this.listener = listener;
    }

    private UsePointsDialogListener listener;

    public UsePointsDialog(Activity context, EpisodeListData.DataBean dataBean, int postion) {
        super(context);
        this.context=context;
        this.dataBean=dataBean;
        this.postion=postion;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_points);
        layoutRoot=findViewById(R.id.layout_root);
        ivClose=findViewById(R.id.iv_close);
        tvTitle=findViewById(R.id.tv_title);
        tvPrice=findViewById(R.id.tv_price);
        llContent=findViewById(R.id.ll_content);
        llPoints=findViewById(R.id.ll_points);
        tvMoney=findViewById(R.id.tv_money);
        cbBuy=findViewById(R.id.cb_buy);
        llBuy=findViewById(R.id.ll_buy);

        ViewUtils.setCornerRadiusShape(layoutRoot,Color.WHITE,context.getResources().getDimension(R.dimen.dp_10),0,context.getResources().getDimension(R.dimen.dp_10),0);
        ViewUtils.setCornerRadiusShape(llContent,Color.WHITE,context.getResources().getDimension(R.dimen.dp_6),(int)context.getResources().getDimension(R.dimen.dp_1),0x29ed931e);
        ViewUtils.setCornerRadiusShape(llPoints,0x29ed931e,context.getResources().getDimension(R.dimen.dp_6),0,context.getResources().getDimension(R.dimen.dp_6),0);

        // For a series titled "X" whose episode has index 3, the title reads "X 第3集".
        tvTitle.setText(dataBean.getTitle()+" 第"+dataBean.getEpisodes().get(postion).getIndex()+"集");
        tvPrice.setText(""+dataBean.getEpisodes().get(postion).getPoints());
        // The balance comes from the stored snapshot at creation time. Nothing in this dialog
        // refreshes it later.
        String userInfo = GlobalConfig.getInstance().getUserInfo(context);
        LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
        tvMoney.setText(loginPhoneData.getData().getUserInfo().getPoints()+"剧点");
        // This runs on every change, both on and off, so each toggle sends its own request
        // immediately.
        cbBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                postData();
            }
        });

        ivClose.setOnClickListener(view -> dismiss());
        // With no listener set, a tap does nothing. With a listener, onBuy runs first. If the box
        // is checked, the current flag is then posted again.
        llBuy.setOnClickListener(view ->{

            if (listener!=null){
                listener.onBuy();
                if (cbBuy.isChecked()){
                    postData();
                }
            }

        });

        // The window is set up after setContentView, which pins the sheet to the bottom at full
        // width.
        Window dialogWindow = UsePointsDialog.this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;   //这里为设置在底部
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);//去掉默认的背景

    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Copies avatar, gender and nickname from the stored user info, so these fields are sent
     * unchanged alongside the checkbox state as it stands at call time.
     */
    private void postData() {
        String userInfo = GlobalConfig.getInstance().getUserInfo(context);
        LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
        UserInfoBean userInfoBean=new UserInfoBean();
        userInfoBean.setAvatar(loginPhoneData.getData().getUserInfo().getAvatar());
        userInfoBean.setGender(loginPhoneData.getData().getUserInfo().getGender());
        userInfoBean.setNickname(loginPhoneData.getData().getUserInfo().getNickname());
        userInfoBean.setAutoUnlockEpisode(cbBuy.isChecked());

        HttpUtls.getInstance().postForToken(context, "server/user/edit", new Gson().toJson(userInfoBean), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error only a toast is shown. The checkbox keeps its new state,
                // while stored user info keeps the old flag.
                ToastUtil.showToast("设置失败");
            }

            @Override
            public void onResponse(String response, int id) {
                ResultData resultData = new Gson().fromJson(response, ResultData.class);
                // For any non-zero code nothing is stored and no message is shown.
                if (resultData.getCode() == 0) {
                    // Stored info is parsed again here instead of reusing the request's copy. Only
                    // the auto-unlock flag is changed before it is saved and pushed to Bean.
                    LoginPhoneData latest = new Gson().fromJson(GlobalConfig.getInstance().getUserInfo(context), LoginPhoneData.class);
                    latest.getData().getUserInfo().setAutoUnlockEpisode(userInfoBean.isAutoUnlockEpisode());
                    GlobalConfig.getInstance().setUserInfo(context, new Gson().toJson(latest));
                    Bean.getInstance().setUserInfoBean(latest.getData().getUserInfo());
                }
            }
        });
    }
    /**
     * Callback for the buy row. It must be registered through setListener before the row does
     * anything.
     */
    public interface UsePointsDialogListener {
        void onBuy();
    }
}
