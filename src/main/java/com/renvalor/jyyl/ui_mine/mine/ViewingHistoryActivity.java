/*
 * Paged watch-history list. getData asks for 30 items of the current page. On success it replaces
 * mData for page 1 or appends to it for later pages, then submits a fresh copy to the adapter.
 * Pull-to-refresh resets page to 1 and load-more raises it, and a failed request undoes that rise.
 * Tapping an item opens PlayerActivity at the saved episode, and tapping the favorite icon posts a
 * toggle, then flips that item's flag in a copied list. finishRefresh ends whichever spinner is
 * active and picks the empty view from the network status.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.ViewingHistoryData;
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
import com.renvalor.jyyl.adapter.ViewingHistoryAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/*观看历史*/
public class ViewingHistoryActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private NoDataView vNodata;

    private ViewingHistoryAdapter mAdapter;
    /**
     * Items gathered across all loaded pages. The adapter is always given copies, never this list
     * itself.
     */
    private List<ViewingHistoryData.DataBean.ListBean> mData;
    /**
     * One-based number of the most recently requested page, shared by refresh, load-more and both
     * error paths.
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
        tvRight = findViewById(R.id.tv_right);
        refreshLayout = findViewById(R.id.refresh_layout);
        rvData = findViewById(R.id.rv_data);
        vNodata = findViewById(R.id.v_nodata);
    }

    @Override
    protected void initData() {
        tvTitle.setText("观看历史");

        mData = new ArrayList<>();
        mAdapter = new ViewingHistoryAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);

        mAdapter.setmClickListener(new ViewingHistoryAdapter.OnClikListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(ViewingHistoryActivity.this, PlayerActivity.class);
                intent.putExtra("playletId", mData.get(i).getPlayletId());
                // One is subtracted from the item's index to get the selected position, so an
                // index of 3 opens position 2.
                intent.putExtra("mSelectedPosition", mData.get(i).getIndex() - 1);
                intent.putExtra("isFromHome", true);
                startActivity(intent);
            }

            @Override
            public void onCollect(int i) {
                // collect runs only when isFastClick returns true, so taps it rejects send no
                // request.
                if (SingleClickUtil.isFastClick()) {
                    collect(i);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarting at page 1 makes onResponse clear mData before adding, so refresh
                // replaces the list rather than appending to it.
                page = 1;
                getData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request, and onError or a non-zero code lowers it
                // again.
                page++;
                getData();
            }
        });

        // The first load runs here with page still 1, so it replaces rather than appends.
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

    private void collect(int position) {
        // The drama is taken at tap time and found again by its id in the response, since the
        // list may have been refreshed in between. The body always sends episodeId 0.
        int playletId = mData.get(position).getPlayletId();
        HttpUtls.getInstance().postForToken(this,
                "server/playlet/favorite",
                "{\n" +
                        "  \"playletId\": " + playletId + ",\n" +
                        "  \"episodeId\": 0\n" +
                        "}",
                new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);
                        // Linear search by id. If the item has disappeared, i ends equal to
                        // mData.size() and nothing changes. With ids [7, 9, 4] and a tap on 9, i
                        // stops at 1.
                        int i = 0;
                        while (i < mData.size() && mData.get(i).getPlayletId() != playletId) {
                            i++;
                        }
                        if (resultData.getCode() == 0 && i < mData.size()) {
                            List<ViewingHistoryData.DataBean.ListBean> listBeans = new ArrayList<>();
                            listBeans.addAll(mData);
                            // copy the item so the adapter sees a changed object
                            Gson gson = new Gson();
                            // The Gson round trip yields a separate object. The original, still
                            // held by the previously submitted list, keeps its old favorite value,
                            // so old and new items differ.
                            String json = gson.toJson(listBeans.get(i));
                            ViewingHistoryData.DataBean.ListBean copy = gson.fromJson(json,
                                    ViewingHistoryData.DataBean.ListBean.class);
                            listBeans.set(i, copy);
                            listBeans.get(i).setFavorite(!listBeans.get(i).isFavorite());
                            mAdapter.submitList(listBeans);
                            // mData now holds the toggled copy, so later taps see the current
                            // favorite state. It is a list of its own, since the adapter keeps
                            // the submitted one.
                            mData = new ArrayList<>(listBeans);
                        }
                    }
                }
        );
    }

    private void getData() {
        // The page size is fixed at 30, so the second load sends page=2&limit=30.
        String query = "?page=" + page + "&limit=30";
        HttpUtls.getInstance().getForToken(this,
                "server/user/play/history", query, new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors also stop the spinner and update the empty view; a failed
                        // load-more asks for the same page again next time.
                        if (page > 1) page--;
                        finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG, response);
                        ViewingHistoryData resultData =
                                new Gson().fromJson(response, ViewingHistoryData.class);

                        if (resultData.getCode() == 0) {
                            // Page 1 replaces the contents and later pages append; duplicate items
                            // across pages are not removed.
                            if (page == 1) {
                                mData.clear();
                            }
                            mData.addAll(resultData.getData().getList());

                            // A copy is submitted so that mData can keep growing without touching
                            // the list the adapter holds.
                            List<ViewingHistoryData.DataBean.ListBean> list = new ArrayList<>();
                            list.addAll(mData);
                            mAdapter.submitList(list);
                        } else if (page > 1) {
                            page--;
                        }
                        finishRefresh();
                    }
                }
        );
    }

    /**
     * The empty view shows only when mData has no items. It uses the no-network background when
     * the connection is lost and the no-data background otherwise.
     */
    private void setNoData() {
        if (mData.size() == 0) {
            vNodata.setVisibility(View.VISIBLE);
            if (NetworkUtil.getInstance().getNetworkStatus() ==
                    NetworkUtil.NETWORK_STATUS.NS_LOST) {
                vNodata.setNoNetBackground();
            } else {
                vNodata.setNoDataBackground();
            }
        } else {
            vNodata.setVisibility(View.GONE);
        }
    }

    /**
     * Each spinner is finished only if the layout is in that state, so the same method serves both
     * refresh and load-more replies.
     */
    private void finishRefresh() {
        setNoData();

        if (refreshLayout != null
                && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null
                && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }
}
