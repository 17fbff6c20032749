/*
 * Shows the user's membership status, then loads membership plans into a three-column grid and
 * enabled payment methods into a two-column grid. initView finds the views and gives the privilege
 * panel a white rounded background. initData then fills the header from the stored login JSON,
 * builds both adapters over empty lists, and starts two independent requests. The plan callback
 * appends to the shared plan list, and the config callback replaces the payment list. getSelectId
 * and getPayType let the host read the chosen plan id and payment method once loaded.
 */
package com.renvalor.jyyl.ui_mine.mine.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.velnono.lib.base.bean.ConfigData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.VipRechargeData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.velnono.lib.base.view.BaseFragment;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.PayAdapter;
import com.renvalor.jyyl.adapter.VipTimeAdapter;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VipRechargeFragment extends BaseFragment {
    private LinearLayout llOrder;
    private RecyclerView rvPay;
    private RecyclerView rvVip;
    private VipTimeAdapter mAdapter;
    /**
     * Backing list shared with mAdapter and filled in place by the plan request.
     */
    private List<VipRechargeData.DataBean> mData;
    private PayAdapter payAdapter;
    /**
     * Starts as the list given to payAdapter and is then swapped for each submitted list, keeping
     * getPayType's indexes aligned with the adapter.
     */
    private List<String> payData;
    private LinearLayout llVipPrivilege;
    private TextView tvPoints;
    private TextView tvOrder;
    private TextView tvType;
    private TextView tvName;
    private ImageView ivHead;
    private ImageView ivVipRightBlack;
    private LinearLayout llUserinfo;

    @Override
    protected int setCreateView() {
        return R.layout.fragment_vip_recharge;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivHead = view.findViewById(R.id.iv_head);
        tvName = view.findViewById(R.id.tv_name);
        tvType = view.findViewById(R.id.tv_type);
        llOrder = view.findViewById(R.id.ll_order);
        rvVip = view.findViewById(R.id.rv_vip);
        llVipPrivilege = view.findViewById(R.id.ll_vip_privilege);
        llUserinfo = view.findViewById(R.id.ll_userinfo);
        tvOrder = view.findViewById(R.id.tv_order);
        ivVipRightBlack = view.findViewById(R.id.iv_vip_right_black);
        tvPoints = view.findViewById(R.id.tv_points);
        rvPay = view.findViewById(R.id.rv_pay);
        // The radius comes from the dp_10 dimension resource, so it scales with screen density.
        ViewUtils.setCornerRadiusShape(llVipPrivilege, 0xffffffff, getResources().getDimension(R.dimen.dp_10));
    }

    @Override
    protected void initData() {
        // Writes into the header views, so those views must already be found by initView.
        setUserInfo();
        mData = new ArrayList<>();
        mAdapter = new VipTimeAdapter(getActivity(), mData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvVip.setLayoutManager(gridLayoutManager);
        rvVip.setAdapter(mAdapter);

        payData = new ArrayList<>();
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getActivity(), 2);
        payAdapter = new PayAdapter(getActivity(), payData);
        rvPay.setLayoutManager(gridLayoutManager1);
        rvPay.setAdapter(payAdapter);
        // Requests start only once both adapters and their lists exist, because the callbacks
        // write into them.
        getData();
    }

    /**
     * Parses the stored login JSON on every call, expects data.userInfo, and picks the header
     * style by whether an expiry time is present.
     */
    public void setUserInfo() {
        String s = GlobalConfig.getInstance().getUserInfo(getActivity());
        Gson gson = new Gson();
        LoginPhoneData phoneData = gson.fromJson(s, LoginPhoneData.class);
        tvName.setText(phoneData.getData().getUserInfo().getNickname());
        // TextUtils.isEmpty treats both null and "" as having no membership. Only a non-empty
        // expiry time shows the member title and that date after the label.
        if (TextUtils.isEmpty(phoneData.getData().getUserInfo().getVipExpiredTime())) {
            tvType.setText("未开通会员");
            tvPoints.setText("开通会员尽享特权");
            tvType.setTextColor(0xffffffff);
            tvOrder.setTextColor(0xff858C9F);
            tvPoints.setTextColor(0xff858C9F);
            ivVipRightBlack.setImageResource(R.mipmap.icon_vip_right);
            llUserinfo.setBackgroundResource(R.mipmap.bg_vip_info);
            // The non-member badge gets a grey rounded background built in code, while the member
            // branch uses the shape_vip_type drawable instead.
            ViewUtils.setCornerRadiusShape(tvType, 0xff858C9F, getResources().getDimension(R.dimen.dp_38));
        } else {
            tvType.setText(phoneData.getData().getUserInfo().getVipTitle());
            tvType.setBackgroundResource(R.drawable.shape_vip_type);
            tvPoints.setText("到期日期：" + phoneData.getData().getUserInfo().getVipExpiredTime());
            tvType.setTextColor(0xffffffff);
            tvOrder.setTextColor(0xff59390F);
            tvPoints.setTextColor(0x8059390F);
            ivVipRightBlack.setImageResource(R.mipmap.icon_vip_right_black);
            llUserinfo.setBackgroundResource(R.mipmap.bg_vip_info_yellow);
        }
        // The avatar is center-cropped, cut to a circle and faded in over 300 ms.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop())
                .circleCrop();
        Glide.with(getContext())
                .load(phoneData.getData().getUserInfo().getAvatar())
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘策略：全部缓存
                .into(ivHead);
    }

    @Override
    protected void initListener() {
        llOrder.setOnClickListener(v -> {
            // The history screen opens only when isFastClick returns true; otherwise the tap is
            // ignored.
            if (!SingleClickUtil.isFastClick()) {
                return;
            }
            startActivity(VipHistoryActivity.class);
        });
    }

    private void getData() {
        // Plans come through the HttpUtls helper with a relative path; with code 0, the items are
        // appended to whatever mData already holds.
        HttpUtls.getInstance().getForToken(getActivity(), "server/recharge/member", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String s, int id) {
                KLog.e(TAG, s);
                Gson gson = new Gson();
                VipRechargeData data = gson.fromJson(s, VipRechargeData.class);
                if (data.getCode() == 0) {
                    mData.addAll(data.getData());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The same config endpoint as the points screen is fetched by absolute URL, and its
        // response may arrive before or after the plan list.
        OkHttpUtils.get()
                .url("https://api.app.example/server/sys/config")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "==onError==>");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        ConfigData configData = gson.fromJson(response, ConfigData.class);
                        // Adds methods in a fixed order, Alipay first. For example, only Alipay
                        // enabled gives ["ALI"], and both enabled gives ["ALI", "WECHAT"].
                        if (configData != null && configData.getCode() == 0) {
                            List<String> stringList = new ArrayList<>();
                            if (configData.getData().isAliPayStatus()) {
                                stringList.add("ALI");
                            }
                            if (configData.getData().isWechatPayStatus()) {
                                stringList.add("WECHAT");
                            }
                            payAdapter.submitList(stringList);
                            // payData must point at the list just submitted, because getPayType
                            // indexes it with the adapter's selected position.
                            payData = stringList;
                        }
                    }
                });
    }

    /**
     * Maps the selected grid position to a plan id, so the plans must be loaded and the selection
     * must fall within them.
     */
    public int getSelectId() {
        return mData.get(mAdapter.getSelectTemp()).getId();
    }

    public String getPayType() {
        // A negative selection or an empty adapter yields null. Otherwise, for example, selection
        // 0 over ["ALI", "WECHAT"] returns "ALI".
        if (payAdapter.getSelect() < 0 || payAdapter.getItemCount() == 0) {
            return null;
        }
        return payData.get(payAdapter.getSelect());
    }
}
