/*
 * Pages through VIP order records from "server/user/order/history", 30 per request, inside a
 * refresh layout that supports pull-to-refresh and load-more. A pull sets page back to 1 and a
 * load-more bumps it. getData() reads page to form the query and, on a code-0 reply, either swaps
 * in the new rows or appends them to mData before handing a fresh list to VipHistoryAdapter. An
 * error or a non-zero code steps page back, and each reply finishes with finishRefresh(), which
 * toggles the empty view and closes the active spinner.
 */
package com.renvalor.jyyl.ui_mine.mine.vip;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.VipHistoryData;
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
import com.renvalor.jyyl.adapter.VipHistoryAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * VIP-订单记录
 */
public class VipHistoryActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private RecyclerView rvData;
    private SmartRefreshLayout refreshLayout;
    private TextView tvRight;
    private NoDataView vNodata;


    private VipHistoryAdapter mAdapter;
    /**
     * Rows currently on screen; later pages append to it and setNoData() reads it.
     */
    private List<VipHistoryData.DataBean.ListBean> mData;
    /**
     * Starts at 1 for the first request; the roll-backs in getData() only act while it exceeds 1.
     */
    private int page = 1;

    @Override
    protected int setCreateView() {
        return R.layout.activity_list_common_white;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        rvData = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refresh_layout);
        tvRight = findViewById(R.id.tv_right);
        vNodata = findViewById(R.id.v_nodata);
    }

    @Override
    protected void initData() {
        tvTitle.setText("订单记录");
        mData = new ArrayList<>();
        mAdapter = new VipHistoryAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvData.setLayoutManager(layoutManager);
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
                // Incremented before the call, since getData() builds the query from page at that
                // moment. A failed call takes it back.
                page++;
                getData();
            }
        });
        // Initial request for page 1, made with no refresh in progress, so afterwards
        // finishRefresh() only updates the empty view.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }


    /**
     * 获取记录信息
     */
    private void getData() {
        // Page 2, for example, sends "?page=2&limit=30".
        HttpUtls.getInstance().getForToken(this, "server/user/order/history", "?page=" + page + "&limit=30", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoing the increment from onLoadMore means the next load-more requests the page
                // that failed.
                if (page > 1) page--;
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                VipHistoryData data = new Gson().fromJson(response, VipHistoryData.class);
                if (data.getCode() == 0) {
                    List<VipHistoryData.DataBean.ListBean> show = new ArrayList<>();
                    // On page 1 the earlier rows are discarded; on page 4, after 90 rows, a reply
                    // with 30 rows gives a list of 120.
                    if (page != 1) {
                        show.addAll(mData);
                    }
                    show.addAll(data.getData().getList());
                    // The adapter gets a newly built list, never mData, which is emptied and
                    // refilled with the same rows just after.
                    mAdapter.submitList(show);
                    mData.clear();
                    mData.addAll(show);
                } else if (page > 1) {
                    page--;
                }
                finishRefresh();
            }
        });
    }

    /**
     * 无数据
     */
    private void setNoData() {
        if (mData.size() == 0) {
            vNodata.setVisibility(View.VISIBLE);
            // An empty list shows the no-network background if NetworkUtil reports NS_LOST, else
            // the no-data one.
            if (NetworkUtil.getInstance().getNetworkStatus() == NetworkUtil.NETWORK_STATUS.NS_LOST) {
                vNodata.setNoNetBackground();
            } else {
                vNodata.setNoDataBackground();
            }
        } else {
            vNodata.setVisibility(View.GONE);
        }
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        setNoData();
        // Checked one after the other, so whichever spinner is running, refresh or load-more, is
        // stopped.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }
}
