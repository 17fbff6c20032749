/*
 * Shows the signed-in user's points balance, then loads points packages and the enabled payment
 * methods into two grids of two columns each. initData fills the header from the stored login
 * JSON, builds both adapters over empty lists, and then starts two independent requests. The
 * package callback appends to the shared package list, and the config callback replaces the
 * payment list. The header label set by setUserInfo also decides whether tapping it opens the
 * balance screen. getSelectId and getPayType let the host read the current picks once the lists
 * have loaded.
 */
package com.renvalor.jyyl.ui_mine.mine.vip;

import android.content.Intent;
import android.os.Bundle;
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
import com.velnono.lib.base.bean.VipNumData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.view.BaseFragment;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.PayAdapter;
import com.renvalor.jyyl.adapter.VipNumAdapter;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VipPointsFragment extends BaseFragment {
    private LinearLayout llOrder;
    private RecyclerView rvPay;
    private RecyclerView rvVip;
    private VipNumAdapter mAdapter;
    /**
     * Backing list shared with mAdapter and filled in place by the package request, so the adapter
     * always sees this same instance.
     */
    private List<VipNumData.DataBean> mData;
    private PayAdapter payAdapter;
    /**
     * Starts as the empty list handed to payAdapter and is then swapped for each list submitted to
     * it, so getPayType's indexes match what the adapter shows.
     */
    private List<String> payData;
    private TextView tvPoints;
    private TextView tvOrder;
    private TextView tvType;
    private TextView tvName;
    private ImageView ivHead;
    private ImageView ivNumMark;
    private ImageView ivVipRightBlack;
    private LinearLayout llUserinfo;

    @Override
    protected int setCreateView() {
        return R.layout.fragment_vip_num;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivHead = view.findViewById(R.id.iv_head);
        tvName = view.findViewById(R.id.tv_name);
        tvType = view.findViewById(R.id.tv_type);
        llOrder = view.findViewById(R.id.ll_order);
        rvVip = view.findViewById(R.id.rv_vip);
        ivNumMark = view.findViewById(R.id.iv_num_mark);
        tvOrder = view.findViewById(R.id.tv_order);
        ivVipRightBlack = view.findViewById(R.id.iv_vip_right_black);
        tvPoints = view.findViewById(R.id.tv_points);
        llUserinfo = view.findViewById(R.id.ll_userinfo);
        rvPay = view.findViewById(R.id.rv_pay);
    }

    @Override
    protected void initData() {
        // Runs first and writes into the header views, so those views must already be found by
        // initView.
        setUserInfo();
        mData = new ArrayList<>();
        mAdapter = new VipNumAdapter(getActivity(), mData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rvVip.setLayoutManager(gridLayoutManager);
        rvVip.setAdapter(mAdapter);

        payData = new ArrayList<>();
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getActivity(), 2);
        payAdapter = new PayAdapter(getActivity(), payData);
        rvPay.setLayoutManager(gridLayoutManager1);
        rvPay.setAdapter(payAdapter);
        // Requests start only after both adapters exist, because their callbacks write into mData,
        // mAdapter, payAdapter and payData.
        getData();
    }

    /**
     * Parses the stored login JSON on every call and expects it to contain data.userInfo.
     */
    public void setUserInfo() {
        String s = GlobalConfig.getInstance().getUserInfo(getActivity());
        Gson gson = new Gson();
        LoginPhoneData phoneData = gson.fromJson(s, LoginPhoneData.class);
        tvName.setText(phoneData.getData().getUserInfo().getNickname());
        // Only a positive count is treated as a balance. For example, 120 points shows "120" in
        // the highlight style, while 0 or below shows the empty-balance text with grey styling.
        if (phoneData.getData().getUserInfo().getPoints() > 0) {
            tvType.setText(phoneData.getData().getUserInfo().getPoints() + "");
            tvPoints.setText("剧点余额");
            tvType.setTextColor(0xffED931E);
            ivNumMark.setImageResource(R.mipmap.icon_vip_num_yellow);
            tvOrder.setTextColor(0xff59390F);
            tvPoints.setTextColor(0x8059390F);
            ivVipRightBlack.setImageResource(R.mipmap.icon_vip_right_black);
            llUserinfo.setBackgroundResource(R.mipmap.bg_vip_info_yellow);
        } else {
            tvType.setText("暂无余额");
            tvPoints.setText("充值余额看不停");
            tvType.setTextColor(0xff858C9F);
            ivNumMark.setImageResource(R.mipmap.icon_vip_num_grey);
            tvOrder.setTextColor(0xff858C9F);
            tvPoints.setTextColor(0xff858C9F);
            ivVipRightBlack.setImageResource(R.mipmap.icon_vip_right);
            llUserinfo.setBackgroundResource(R.mipmap.bg_vip_info);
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
        tvPoints.setOnClickListener(v -> {
            // The label text acts as state here. It matches only when setUserInfo took the
            // positive-balance branch, so tapping the empty-balance prompt does nothing.
            if ("剧点余额".equals(tvPoints.getText().toString())) {
                // The points passed on are read again from storage at tap time, not taken from the
                // text shown.
                String s = GlobalConfig.getInstance().getUserInfo(getActivity());
                Gson gson = new Gson();
                LoginPhoneData phoneData = gson.fromJson(s, LoginPhoneData.class);
                Intent intent = new Intent(getContext(), EpisodeNumActivity.class);
                intent.putExtra("points", phoneData.getData().getUserInfo().getPoints());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        llOrder.setOnClickListener(v -> {
            // The history screen opens only when isFastClick returns true; otherwise the tap is
            // dropped.
            if (!SingleClickUtil.isFastClick()) {
                return;
            }
            startActivity(VipHistoryActivity.class);
        });
    }

    private void getData() {
        // Packages arrive through the HttpUtls helper with a relative path; with code 0, the items
        // are appended to whatever mData already holds.
        HttpUtls.getInstance().getForToken(getActivity(), "server/recharge/points", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String s, int id) {
                KLog.e(TAG, s);
                Gson gson = new Gson();
                VipNumData data = gson.fromJson(s, VipNumData.class);
                if (data.getCode() == 0) {
                    mData.addAll(data.getData());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Payment config is fetched on its own by absolute URL. The two responses may arrive in
        // either order, since each touches only its own adapter.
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
                        // Builds the method list in a fixed order, Alipay before WeChat. With both
                        // flags true the list is ["ALI", "WECHAT"]; with only WeChat enabled it is
                        // ["WECHAT"], so index 0 then means WECHAT.
                        if (configData != null && configData.getCode() == 0) {
                            List<String> stringList = new ArrayList<>();
                            if (configData.getData().isAliPayStatus()) {
                                stringList.add("ALI");
                            }
                            if (configData.getData().isWechatPayStatus()) {
                                stringList.add("WECHAT");
                            }
                            payAdapter.submitList(stringList);
                            payData = stringList;
                        }
                    }
                });
    }

    /**
     * Maps the adapter's selected position to a package id, so the package list must be loaded and
     * the selection must fall inside it.
     */
    public int getSelectId() {
        return mData.get(mAdapter.getSelectTemp()).getId();
    }

    public String getPayType() {
        // Returns null when no position is selected or no method is shown. Otherwise it indexes
        // payData; for example, selection 1 over ["ALI", "WECHAT"] gives "WECHAT".
        if (payAdapter.getSelect() < 0 || payAdapter.getItemCount() == 0) {
            return null;
        }
        return payData.get(payAdapter.getSelect());
    }
}
