/*
 * Lists points history records 30 at a time from the "server/user/points/history" endpoint in a
 * pull-to-refresh list. The page field drives it: a pull resets it to 1, a load-more raises it,
 * and getData() builds the query from it, then either replaces or extends the rows held in mData
 * and handed to the adapter. A failed or non-zero-code reply steps page back, so the next
 * load-more asks for the same page again. Every reply, good or bad, ends in finishRefresh(), which
 * shows the empty view when mData is empty and stops whichever spinner is running.
 */
package com.renvalor.jyyl.ui_mine.mine.vip;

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
 * 剧点-记录
 */
public class EpisodeNumHistoryActivity extends BaseViewActivity implements View.OnClickListener{
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private RecyclerView rvData;
    private SmartRefreshLayout refreshLayout;
    private TextView tvRight;
    private NoDataView vNodata;


    private PoinsHistoryAdapter mAdapter;
    /**
     * Mirror of the rows currently displayed; later pages append to it and setNoData() checks its
     * size.
     */
    private List<PointsHistoryData.DataBean.ListBean> mData;
    /**
     * 1-based number of the last page requested; the roll-backs in getData() never take it below
     * 1.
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
        tvTitle.setText("剧点记录");
        mData = new ArrayList<>();
        mAdapter = new PoinsHistoryAdapter(this);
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
                // Raised before the request, because getData() reads page when it builds the
                // query. A failed request takes it back.
                page++;
                getData();
            }
        });
        // First load, with page still 1; the layout is not in a refreshing state here, so
        // finishRefresh() only updates the empty view for it.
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
        // For page 3 the query is "?page=3&limit=30".
        HttpUtls.getInstance().getForToken(this, "server/user/points/history", "?page=" + page + "&limit=30", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (page > 1) page--;
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                PointsHistoryData data = new Gson().fromJson(response, PointsHistoryData.class);
                if (data.getCode() == 0) {
                    List<PointsHistoryData.DataBean.ListBean> show = new ArrayList<>();
                    // Page 1 drops the old rows and later pages keep them: with 30 rows shown and
                    // page 2 returning 12, show holds 42.
                    if (page != 1) {
                        show.addAll(mData);
                    }
                    show.addAll(data.getData().getList());
                    // A new list is built and submitted each time, so the adapter never receives
                    // mData itself, which is cleared and refilled right after.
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
            // With no rows, the empty view shows a no-network background when NetworkUtil reports
            // NS_LOST and a no-data one otherwise.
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
        // The two states are checked separately, so the call ends a pull-to-refresh or a
        // load-more, whichever is in progress.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }
}
