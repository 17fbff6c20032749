/*
 * Lists the user's invitees from server/invite/child/getList, 30 per page, in a RecyclerView
 * inside a SmartRefreshLayout with pull-to-refresh and load-more. The page field is shared by the
 * listeners and the response callback: refresh resets it to 1, load-more advances it before the
 * request, and any failure on a later page steps it back. A page-1 response replaces the rows,
 * while later pages are appended to those already held in mData. Every response ends in
 * finishRefresh, which toggles the empty view and stops whichever animation is running.
 */
package com.renvalor.jyyl.ui_mine.mine.invite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.InviteListData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.widget.NoDataView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.InviteListAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class InviteListActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private NoDataView vNodata;

    private int page = 1;
    private List<InviteListData.DataBean.ListBean> mData;
    private InviteListAdapter mAdapter;

    @Override
    protected int setCreateView() {
        return R.layout.activity_list_common_white;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        refreshLayout = findViewById(R.id.refresh_layout);
        rvData = findViewById(R.id.rv_data);
        vNodata = findViewById(R.id.v_nodata);
    }

    @Override
    protected void initData() {
        tvTitle.setText("邀请人");

        // mData is handed to the adapter and also kept here as the record of shown rows; the
        // callback rebuilds a list, submits it, then refills mData from it.
        mData = new ArrayList<>();
        mAdapter = new InviteListAdapter(this, mData);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvData.setLayoutManager(mLayoutManager);
        rvData.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                getData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, and the response handler uses it to
                // decide whether to append. A failed request takes it back.
                page++;
                getData();
            }
        });

        // The first page loads on open without the refresh animation; finishRefresh only stops
        // animations that are actually running.
        getData();
    }

    @Override
    public void onClick(View view) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (view.getId() == R.id.iv_back) {//返回
            finish();
        }
    }

    private void getData() {
        String url = "server/invite/child/getList";
        // The query string carries the paging, so page 3 gives "?page=3&limit=30".
        String params = "?page=" + page + "&limit=30";

        HttpUtls.getInstance().getForToken(this, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Page 1 is never stepped back, so the counter cannot drop below 1.
                if (page > 1) page--;
                finishRefresh();
            }

            @Override
            public void onResponse(String s, int id) {
                KLog.e(TAG, s);
                InviteListData data = new Gson().fromJson(s, InviteListData.class);
                if (data.getCode() == 0) {
                    // A fresh list is built instead of editing mData, so the adapter receives a
                    // different list object; for page 2 with 30 rows held and 12 returned it holds
                    // 42.
                    List<InviteListData.DataBean.ListBean> listBeans = new ArrayList<>();
                    if (page != 1) {
                        listBeans.addAll(mData);
                    }
                    listBeans.addAll(data.getData().getList());
                    mAdapter.submitList(listBeans);
                    mData.clear();
                    mData.addAll(listBeans);
                } else if (page > 1) {
                    page--;
                }
                finishRefresh();
            }
        });
    }

    private void setNoData() {
        // An empty list shows the no-data view, with the no-network background when NetworkUtil
        // reports NS_LOST.
        if (mData.size() == 0) {
            vNodata.setVisibility(View.VISIBLE);
            if (NetworkUtil.getInstance().getNetworkStatus() == NetworkUtil.NETWORK_STATUS.NS_LOST) {
                vNodata.setNoNetBackground();
            } else {
                vNodata.setNoDataBackground();
            }
        } else {
            vNodata.setVisibility(View.GONE);
        }
    }

    private void finishRefresh() {
        setNoData();

        // Both refresh and load-more end here, so the state check picks the animation to stop and
        // skips both on the first automatic load.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }
}
