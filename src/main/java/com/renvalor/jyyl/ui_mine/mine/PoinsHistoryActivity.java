/*
 * Shows the user's points history as a paged list with pull-to-refresh and load-more, 30 entries
 * per request. initData builds mData and the adapter, initListener attaches the listeners and
 * fires the first load, and getData fetches the page held in the shared counter. A code-0 response
 * replaces mData on page 1 or appends to it otherwise, then sends a copy to the adapter; errors
 * and other codes move the counter back when it is above 1. finishRefresh closes whichever
 * animation is running and toggles the empty view.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.PointsHistoryData;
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
import com.renvalor.jyyl.adapter.PoinsHistoryAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 剧点明细
 */
public class PoinsHistoryActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private PoinsHistoryAdapter mAdapter;
    /**
     * Holds all loaded entries in page order; the adapter is built without it and only sees the
     * copies passed through submitList.
     */
    private List<PointsHistoryData.DataBean.ListBean> mData; //所有数据
    /**
     * Last requested page, starting at 1; set to 1 on refresh, raised on load-more, lowered again
     * when a page above 1 fails.
     */
    private int page = 1;
    private NoDataView vNodata;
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
        tvTitle.setText("剧点记录");
        mData = new ArrayList<>();
        mAdapter = new PoinsHistoryAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);

    }

    @Override
    protected void initListener() {
        // This method uses mAdapter, so initData must already have created it.
        ivBack.setOnClickListener(this);
        mAdapter.setmClickListener(new PoinsHistoryAdapter.OnClikListener() {
            @Override
            public void onClick(int posttion) {

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes the response clear mData first, so pulling down replaces the loaded
                // entries.
                page = 1;
                getData();
            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Increments before the request; a failed request takes it back.
                page++;
                getData();
            }
        });

        // The first load runs once the listeners are set; mData and mAdapter must already exist,
        // because the response writes to both.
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

    @Override
    protected int setCreateView() {
        return R.layout.activity_list_common_white;
    }

    /**
     * 获取数据
     */
    private void getData() {
        HttpUtls.getInstance().getForToken(this, "server/user/points/history", "?page=" + page + "&limit=30", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The rollback stops at 1; e.g. if page 2 fails the counter returns to 1, and the
                // next load-more asks for page 2 again.
                if (page > 1) page--;
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                Gson gson = new Gson();
                PointsHistoryData mBean = gson.fromJson(response, PointsHistoryData.class);
                // A non-zero code leaves mData untouched: on page 1 the old entries stay, and on
                // later pages the counter steps back as in onError.
                if (mBean.getCode() == 0) {
                    if (page == 1) {
                        mData.clear();
                    }
                    mData.addAll(mBean.getData().getList());
                    // Copying into a new list gives the adapter an instance that later appends to
                    // mData do not change.
                    List<PointsHistoryData.DataBean.ListBean> mArrayList = new ArrayList<>();
                    mArrayList.addAll(mData);
                    mAdapter.submitList(mArrayList);
                } else if (page > 1) {
                    page--;
                }
                finishRefresh();
            }
        });
    }

    private void setNoData() {
        // With no entries the placeholder appears, with the no-network background when NetworkUtil
        // reports NS_LOST and the no-data one otherwise; with entries it is hidden.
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

    /**
     * 刷新列表完成
     */
    private void finishRefresh() {
        setNoData();
        // The state is checked before each finish call, so only the animation actually running is
        // closed, whether the call came from a refresh, a load-more or an error.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }
}
