/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more. initData creates
 * the backing list and adapter, initListener wires the refresh layout and starts the first load,
 * and getData fetches one page of 30 for the shared page counter, replacing mData on page 1 and
 * appending to it otherwise. After a response or an error, finishRefresh ends the running
 * animation and shows the empty view when nothing is loaded. A page-1 response with items also
 * stores the first notice's id for the current user.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.MsgData;
import com.velnono.lib.base.config.GlobalConfig;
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
import com.renvalor.jyyl.adapter.MsgAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MsgActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private MsgAdapter mAdapter;
    /**
     * Holds every loaded page in order and is the source of the copies passed to submitList.
     */
    private List<MsgData.DataBean.ListBean> mData; //所有数据
    /**
     * Number of the last requested page, starting at 1; refresh resets it, load-more raises it,
     * and a failed page above 1 lowers it again.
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
        tvTitle.setText("通知");
        mData = new ArrayList<>();
        mAdapter = new MsgAdapter(this,mData);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);

    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes the response clear mData before appending, so a refresh
                // replaces the list instead of extending it.
                page = 1;
                getData();
            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number moves ahead before the request; a failed request takes it back.
                page++;
                getData();
            }
        });

        // Initial load of page 1; mData and mAdapter from initData must already exist, because the
        // response handler writes to both.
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
        return R.layout.activity_list_common;
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The callbacks read the page field when they run, not when the request is sent, so they
        // use whatever value the counter holds at that moment.
        HttpUtls.getInstance().getForToken(this, "server/user/notice", "?page=" + page + "&limit=30", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The rollback stops at page 1; e.g. a failed load of page 4 leaves the counter at
                // 3, so the next load-more asks for page 4 again.
                if (page > 1) page--;
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                Gson gson = new Gson();
                MsgData mBean = gson.fromJson(response, MsgData.class);
                // A code other than 0 is treated like a network error: on page 1 the old list
                // stays, and on later pages the counter steps back.
                if (mBean.getCode() == 0) {
                    if (page == 1) {
                        mData.clear();
                    }
                    mData.addAll(mBean.getData().getList());
                    // A new copy goes to the adapter each time, giving it a list instance apart
                    // from mData, which keeps changing as later pages arrive.
                    List<MsgData.DataBean.ListBean> mArrayList = new ArrayList<>();
                    mArrayList.addAll(mData);
                    mAdapter.submitList(mArrayList);

                    // Only a page-1 response with items saves an id: the first item's id, stored
                    // through GlobalConfig under the current user's id taken from Bean.
                    if (page == 1 && mData.size() > 0){
                        //存储第一个ID
                        GlobalConfig.getInstance().setNotifyID(MsgActivity.this, Bean.getInstance().getUserInfo().getUserId(),mData.get(0).getId());
                    }

                } else if (page > 1) {
                    page--;
                }
                finishRefresh();
            }
        });
    }

    private void setNoData() {
        // An empty list shows the placeholder, with the no-network background when NetworkUtil
        // reports NS_LOST and the no-data background otherwise.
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
        // Each finish call depends on the current state, so only the running indicator is closed;
        // this lets the refresh, load-more and error paths all share one method.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }
}
