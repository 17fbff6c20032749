/*
 * Shows the signed-in user's profile page: nickname, UID, points, VIP expiry, avatar, a banner and
 * an unread-notice dot, and sends taps to other screens. initData fires three token-authenticated
 * requests: user info, banner and notices. The user-info reply is merged into the locally stored
 * login JSON, and setUserInfo then redraws from that stored copy rather than from the reply. A
 * NotifyCenter listener on "NTF_USERINFO_CHANGE" redraws the same way when other code posts that
 * event, and onDestroy removes it. Banner taps fetch the banner again and open its link, and the
 * notice dot is checked again on resume and each time the fragment is shown.
 */
package com.renvalor.jyyl.ui_mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velnono.lib.base.bean.AdBean;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.MsgData;
import com.velnono.lib.base.bean.UserInfoData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.velnono.lib.base.view.BaseFragment;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.dialog.SureDialog;
import com.renvalor.jyyl.ui_mine.mine.AboutActivity;
import com.renvalor.jyyl.ui_mine.mine.HelpAndFeedbackActivity;
import com.renvalor.jyyl.ui_mine.mine.MsgActivity;
import com.renvalor.jyyl.ui_mine.mine.PoinsHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.ScanActivity;
import com.renvalor.jyyl.ui_mine.mine.SetActivity;
import com.renvalor.jyyl.ui_mine.mine.ViewingHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.VipActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteActivity;
import com.renvalor.jyyl.ui_mine.mine.set.AccountManagerActivity;
import com.renvalor.jyyl.ui_mine.mine.vip.MyWalletActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivMsg;
    private ImageView ivSet;
    private ImageView ivHead;
    private ImageView ivScan;
    private TextView tvUsername;
    private TextView tvUid;
    private TextView tvBuyVip;
    private TextView tvMoney;
    private TextView tvRecharge;
    private LinearLayout llContent;
    private LinearLayout llInvite;
    private LinearLayout llViewHistory;
    private LinearLayout llMoneyHistory;
    private LinearLayout llHelp;
    private LinearLayout llService;
    private LinearLayout llAbout;
    /**
     * Kept in a field so onDestroy can remove the same instance that initListener registered.
     */
    private NotifyCenter.CallBack userInfoChangeCallBack;
    private TextView tvPoints;
    private LinearLayout llPoints;
    private ImageView ivVipType;
    private TextView tvVipTime;
    private ImageView ivAd;
    /**
     * Red unread dot, hidden until getNotifyData finds a notice newer than the last one seen.
     */
    private View vNotify;
    /**
     * Last banner accepted by getAdData. It stays null until a reply carries a non-empty media
     * path, and a failed later reply does not clear it.
     */
    private AdBean.DataBean dataBean;

    @Override
    protected int setCreateView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivMsg = view.findViewById(R.id.iv_msg);
        ivSet = view.findViewById(R.id.iv_set);
        ivHead = view.findViewById(R.id.iv_head);
        tvUsername = view.findViewById(R.id.tv_username);
        tvUid = view.findViewById(R.id.tv_uid);
        tvBuyVip = view.findViewById(R.id.tv_buy_vip);
        tvMoney = view.findViewById(R.id.tv_money);
        tvRecharge = view.findViewById(R.id.tv_recharge);
        llContent = view.findViewById(R.id.ll_content);
        llInvite = view.findViewById(R.id.ll_invite);
        llViewHistory = view.findViewById(R.id.ll_view_history);
        llMoneyHistory = view.findViewById(R.id.ll_money_history);
        llHelp = view.findViewById(R.id.ll_help);
        llService = view.findViewById(R.id.ll_service);
        llAbout = view.findViewById(R.id.ll_about);
        tvPoints = view.findViewById(R.id.tv_points);
        llPoints = view.findViewById(R.id.ll_points);
        ivScan = view.findViewById(R.id.iv_scan);
        ivVipType = view.findViewById(R.id.iv_vip_type);
        tvVipTime = view.findViewById(R.id.tv_vip_time);
        ivAd = view.findViewById(R.id.iv_ad);
        vNotify = view.findViewById(R.id.v_notify);

        // The dot starts hidden, so it appears only after a notices reply has been checked.
        ViewUtils.setCornerRadiusShape(llContent, 0xFFFFFFFF, getResources().getDimension(R.dimen.dp_10));
        ViewUtils.setCornerRadiusShape(vNotify, 0xFFFA5050, getResources().getDimension(R.dimen.dp_14));
        vNotify.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The three requests run independently, and their replies can arrive in any order. If Bean
        // has no user info yet, getNotifyData returns without a request, and the dot waits for
        // onResume or the next reshow.
        getData();
        getAdData(false);
        getNotifyData();
    }

    /**
     * Parses the stored login JSON, so it needs stored data with a user-info object. It also
     * publishes that user info to Bean, where getNotifyData and onHiddenChanged read it.
     */
    private void setUserInfo() {
        String userInfo = GlobalConfig.getInstance().getUserInfo(getActivity());
        LoginPhoneData data = new Gson().fromJson(userInfo, LoginPhoneData.class);

        Bean.getInstance().setUserInfoBean(data.getData().getUserInfo());

        tvUsername.setText(data.getData().getUserInfo().getNickname());
        tvUid.setText("UID:" + data.getData().getUserInfo().getUserId());
        tvMoney.setText("" + data.getData().getUserInfo().getPoints());
        // A balance of 0 hides the points row. With 5 the row shows and tvMoney reads "5".
        if (data.getData().getUserInfo().getPoints() == 0) {
            llPoints.setVisibility(View.GONE);
        } else {
            llPoints.setVisibility(View.VISIBLE);
        }
        // A non-empty expiry string switches to the VIP look: "<time> 到期", the VIP badge and a
        // "去续费" button. An empty string leaves those views as they were.
        if (!TextUtils.isEmpty(data.getData().getUserInfo().getVipExpiredTime())) {
            tvVipTime.setText(data.getData().getUserInfo().getVipExpiredTime() + " 到期");
            ivVipType.setImageResource(R.mipmap.icon_mine_vip_type);
            tvBuyVip.setBackgroundResource(R.mipmap.icon_buy_more_vip);
            tvBuyVip.setText("去续费");
            tvBuyVip.setTextColor(Color.WHITE);
        }

        // Crops the avatar to a circle and caches it on disk.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop())
                .circleCrop();
        Glide.with(getContext())
                .load(data.getData().getUserInfo().getAvatar())
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivHead);
    }

    @Override
    protected void initListener() {
        tvBuyVip.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        llViewHistory.setOnClickListener(this);
        llMoneyHistory.setOnClickListener(this);
        tvPoints.setOnClickListener(this);
        ivMsg.setOnClickListener(this);
        llInvite.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        ivAd.setOnClickListener(this);

        // The redraw is posted to the UI thread because the callback may not arrive on it. It is
        // skipped while the activity is finishing.
        userInfoChangeCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int id) {
                if (!getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> setUserInfo());
                }
            }
        };

        NotifyCenter.instance.addListen("NTF_USERINFO_CHANGE", userInfoChangeCallBack);
    }

    @Override
    public void onClick(View v) {
        // The handling below runs only when SingleClickUtil.isFastClick() returns true.
        if (!SingleClickUtil.isFastClick()) return;

        if (v.getId() == R.id.tv_buy_vip) {
            startActivity(new Intent(getContext(), VipActivity.class));
        } else if (v.getId() == R.id.tv_recharge) {
            // Opens the same VIP screen as tv_buy_vip, with the extra "index" set to 1.
            Intent intent = new Intent(getContext(), VipActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_ad) {
            // Does nothing until a banner has been loaded. The loading dialog opened next is
            // closed by either getAdData callback, and the true flag makes the reply open the
            // banner link.
            if (dataBean == null) return;
            // Reload the banner and open its link once it arrives
            ((MainActivity) getActivity()).showLoadingDialog(10000);
            getAdData(true);
        } else if (v.getId() == R.id.ll_about) {
            startActivity(AboutActivity.class);
        } else if (v.getId() == R.id.iv_set) {
            startActivity(SetActivity.class);
        } else if (v.getId() == R.id.ll_view_history) {
            startActivity(ViewingHistoryActivity.class);
        } else if (v.getId() == R.id.ll_money_history) {
            startActivity(PoinsHistoryActivity.class);
        } else if (v.getId() == R.id.tv_points) {
            startActivity(MyWalletActivity.class);
        } else if (v.getId() == R.id.iv_msg) {
            startActivity(MsgActivity.class);
        } else if (v.getId() == R.id.ll_invite) {
            startActivity(InviteActivity.class);
        } else if (v.getId() == R.id.ll_help) {
            startActivity(HelpAndFeedbackActivity.class);
        } else if (v.getId() == R.id.iv_scan) {
            // Asks for the camera permission. The scan screen opens only when every requested
            // permission is granted. A denial with never set to true sends the user to the
            // permission settings page.
            XXPermissions.with(this)
                    .permission("android.permission.CAMERA")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                return;
                            }

                            startActivity(ScanActivity.class);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                XXPermissions.startPermissionActivity(getActivity(), permissions);
                            }
                        }
                    });
        }
    }

    /**
     * Fetches server/user/info and ignores failures. When the code is 0, only the userInfo part of
     * the stored login data is replaced, and the rest of the stored payload is kept.
     */
    private void getData() {
        HttpUtls.getInstance().getForToken(getActivity(), "server/user/info", "", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG, response);
                        UserInfoData data = new Gson().fromJson(response, UserInfoData.class);
                        if (data.getCode() == 0) {
                            String userInfo = GlobalConfig.getInstance().getUserInfo(getActivity());
                            LoginPhoneData loginData = new Gson().fromJson(userInfo, LoginPhoneData.class);
                            loginData.getData().setUserInfo(data.getData());
                            // Saving must come before setUserInfo, because setUserInfo reads the
                            // stored JSON and not this reply.
                            GlobalConfig.getInstance().setUserInfo(getActivity(), new Gson().toJson(loginData));

                            setUserInfo();
                        }
                    }
                }
        );
    }

    /**
     * isJump is false for the load in initData and true after a banner tap, which opens the link
     * once the reply arrives.
     */
    private void getAdData(boolean isJump) {
        HttpUtls.getInstance().getForToken(getActivity(), "server/user/banner/2", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // getActivity() is null once the fragment is detached. The cast assumes the host
                // is MainActivity.
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).dismissLoadingDialog();

                AdBean bean = new Gson().fromJson(response, AdBean.class);
                // A banner is used only when the code is 0, data is present and mediaPath is
                // non-empty. Anything else hides the view.
                if (bean.getCode() == 0 && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getMediaPath())) {
                    ivAd.setVisibility(View.VISIBLE);
                    dataBean = bean.getData();

                    RequestOptions options = new RequestOptions();
                    // Crops the image and rounds its corners by dp_8 in pixels.
                    options.transform(new CenterCrop(), new RoundedCorners(MineFragment.this.getResources().getDimensionPixelSize(R.dimen.dp_8)));
                    Glide.with(MineFragment.this.getActivity()).load(dataBean.getMediaPath())
                            .apply(options).into(ivAd);

                    // A banner without a link, or one that no app can open, opens nothing.
                    if (isJump && !TextUtils.isEmpty(dataBean.getJumpUrl())) {
                        Uri uri = Uri.parse(dataBean.getJumpUrl());
                        Log.i(TAG, "======>" + dataBean.getJumpUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the link in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ivAd.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getNotifyData() {
        if (Bean.getInstance().getUserInfo() == null) return;
        // Requests the first 30 notices.
        HttpUtls.getInstance().getForToken(getActivity(), "server/user/notice", "?page=1&limit=30", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG, response);
                        MsgData data = new Gson().fromJson(response, MsgData.class);
                        if (data.getCode() == 0) {
                            // An empty list leaves the dot as it was.
                            if (data.getData().getList().size() > 0) {
                                // Show the unread dot when the newest notice is newer than the last one seen
                                int lastSeenNotifyId = GlobalConfig.getInstance().getNotifyID(getActivity(), Bean.getInstance().getUserInfo().getUserId());
                                // The stored id is kept per user id. With 12 stored and a newest
                                // id of 15 the dot shows. With 15 stored it hides.
                                if (lastSeenNotifyId < data.getData().getList().get(0).getId()) {
                                    vNotify.setVisibility(View.VISIBLE);
                                } else {
                                    vNotify.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so that later posts do not call setUserInfo on a destroyed
        // fragment.
        NotifyCenter.instance.removeListen("NTF_USERINFO_CHANGE", userInfoChangeCallBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the notices again each time the fragment resumes.
        getNotifyData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Clears FLAG_SECURE on the host window when this page becomes visible.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            getNotifyData();
            // Prompts for binding only when the first-bind flag is set, the account is bound to a
            // social login, and it has neither a mobile number nor an email. This reads Bean user
            // info, so that info must already be set.
            if (GlobalConfig.getInstance().getFirstBind(getActivity())
                    && Bean.getInstance().getUserInfo().isBindSocial()
                    && TextUtils.isEmpty(Bean.getInstance().getUserInfo().getMobile())
                    && TextUtils.isEmpty(Bean.getInstance().getUserInfo().getEmail())) {
                SureDialog sureDialog = new SureDialog(getActivity());
                sureDialog.setListener(new SureDialog.SureDialogListener() {
                    @Override
                    public void onResult() {
                        startActivity(AccountManagerActivity.class);
                        sureDialog.dismiss();
                    }
                });
                // The title is set after show().
                sureDialog.show();
                sureDialog.setTitle("你当前还未绑定手机号或邮箱，请前往绑定。");
                // Records that the prompt was shown, so getFirstBind can stop it from appearing
                // again.
                GlobalConfig.getInstance().setFirstBind(getActivity());
            }
        }
    }
}
