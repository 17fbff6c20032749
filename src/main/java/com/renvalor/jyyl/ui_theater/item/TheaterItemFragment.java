/*
 * Loads one category's playlets page by page from server/playlet/search into a TheaterItemAdapter
 * and keeps their follow state current. After each change mData is the list just submitted:
 * updates build a new list, with Gson copies of the changed items, instead of editing the shown
 * one. Pull-to-refresh, load-more and the NTF_REFRESH broadcast all go through getData with the
 * page counter. Tapping follow runs collect, which updates the item and broadcasts
 * NTF_CHANGE_FAVORITE; this page also listens to that broadcast. Tapping an item opens
 * PlayerActivity with the item's id.
 */
package com.renvalor.jyyl.ui_theater.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.TheaterItemData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.manager.WrapLinearLayoutManager;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.view.BaseFragment;
import com.velnono.lib.base.widget.NoDataView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.TheaterItemAdapter;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Category screen after the first: the category's playlets in one paged list, without the featured
 * playlet and the grid of TheaterHomeFragment (its layout, with those two hidden).
 */
public class TheaterItemFragment extends BaseFragment {

    /**
     * The 1-based page of the search; each request asks for 20 items.
     */
    private int page = 1;

    /**
     * Read from the "id" argument; it is -1 when absent and is sent to the server as is.
     */
    private int categoryId;

    private RecyclerView rvData;

    private SmartRefreshLayout refreshLayout;

    private TheaterItemAdapter itemAdapter;

    /**
     * Replaced, never edited in place, so adapter positions index the same items the adapter
     * shows.
     */
    private List<TheaterItemData.DataBean.ListBean> mData;

    private NotifyCenter.CallBack refreshCallBack;

    private NotifyCenter.CallBack favoriteCallBack;

    private NoDataView vNodata;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rvData = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        vNodata = view.findViewById(R.id.v_nodata);
        // The featured block and the grid of the shared layout are hidden; only rv_data is used.
        view.findViewById(R.id.ll_recommend).setVisibility(View.GONE);
        view.findViewById(R.id.rv_favorite).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // getArguments() must be set when the fragment is created, or this line throws.
        categoryId = getArguments().getInt("id", -1);
        mData = new ArrayList<>();
        itemAdapter = new TheaterItemAdapter(getActivity(), mData);
        rvData.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        rvData.setAdapter(itemAdapter);
        getData();
        // NTF_CHANGE_FAVORITE: data is a list of playlet ids, type the new state (0 = unfollowed).
        // Only items whose flag differs change, so this page's own broadcast, sent after collect
        // has already changed the item, moves nothing a second time.
        favoriteCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int type) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The update runs on the UI thread, and the activity check skips it once the
                    // screen is finishing.
                    getActivity().runOnUiThread(() -> {
                        List<Integer> playletIds = (List<Integer>) data;
                        Gson gson = new Gson();
                        boolean changed = false;
                        // The Gson round trip deep-copies every item, so the objects the adapter
                        // already holds keep their old state.
                        List<TheaterItemData.DataBean.ListBean> listBeans = gson.fromJson(gson.toJson(mData),
                                new TypeToken<List<TheaterItemData.DataBean.ListBean>>() {
                                }.getType());
                        for (TheaterItemData.DataBean.ListBean listBean : listBeans) {
                            // Example: type 1 for an unfollowed item with count 10 makes it
                            // followed with 11; an item already followed is skipped.
                            if (playletIds.contains(listBean.getId()) && listBean.isFavorite() != (type != 0)) {
                                listBean.setFavorite(type != 0);
                                listBean.setFavoriteNum(listBean.getFavoriteNum() + (type != 0 ? 1 : -1));
                                changed = true;
                            }
                        }
                        if (changed) {
                            itemAdapter.submitList(listBeans);
                            mData = listBeans;
                        }
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_CHANGE_FAVORITE", favoriteCallBack);
        refreshCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int type) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        // A refresh broadcast reloads from page 1, which replaces the list.
                        page = 1;
                        getData();
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_REFRESH", refreshCallBack);
    }

    @Override
    protected void initListener() {
        itemAdapter.setOnItemClickListener(new TheaterItemAdapter.OnClikListener() {
            @Override
            public void onFavorite(int position) {
                collect(position);
            }

            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("playletId", mData.get(position).getId());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more moves to the next page before the request, and onError steps back.
                page++;
                getData();
            }
        });
    }

    private void finishRefresh() {
        // Ends whichever of refresh or load-more is running, then updates the empty view.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
        setNoData();
    }

    /**
     * The request toggles the follow state; on success the item is replaced by a changed copy and
     * the change is broadcast to the other screens.
     */
    private void collect(int position) {
        // The JSON body is built by string concatenation with episodeId 0, and the same request
        // follows or unfollows. If the request fails the callback does nothing and the item stays
        // as it was.
        HttpUtls.getInstance().postForToken(getActivity(), "server/playlet/favorite",
                "{\n" + "  \"playletId\": " + mData.get(position).getId() + ",\n" + "  \"episodeId\": 0\n" + "}",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);
                        // Only code 0 changes the item; any other code leaves it unchanged.
                        if (resultData.getCode() == 0) {
                            // A new list with only the tapped item replaced by a Gson copy, so the
                            // adapter gets a new list and a new object for that row.
                            List<TheaterItemData.DataBean.ListBean> listBeans = new ArrayList<>(mData);
                            Gson gson = new Gson();
                            TheaterItemData.DataBean.ListBean listBean = gson.fromJson(gson.toJson(listBeans.get(position)), TheaterItemData.DataBean.ListBean.class);
                            listBean.setFavorite(!listBean.isFavorite());
                            // Example: unfollowed with count 5 becomes followed with 6, and a
                            // second success brings it back to unfollowed with 5.
                            listBean.setFavoriteNum(listBean.isFavorite() ? listBean.getFavoriteNum() + 1 : listBean.getFavoriteNum() - 1);
                            listBeans.set(position, listBean);
                            itemAdapter.submitList(listBeans);
                            mData = listBeans;
                            List<Integer> playletIds = new ArrayList<>();
                            playletIds.add(listBean.getId());
                            NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", playletIds, listBean.isFavorite() ? 1 : 0);
                        }
                    }
                });
    }

    private void getData() {
        // Example: categoryId 7 on page 2 requests ?categoryId=7&page=2&limit=20.
        HttpUtls.getInstance().getForToken(getActivity(), "server/playlet/search", "?categoryId=" + categoryId + "&page=" + page + "&limit=20", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                TheaterItemData data = new Gson().fromJson(response, TheaterItemData.class);
                if (data.getCode() == 0) {
                    // Page 1 replaces the list, later pages append to a new copy of it.
                    List<TheaterItemData.DataBean.ListBean> listBeans = new ArrayList<>();
                    if (page > 1) {
                        listBeans.addAll(mData);
                    }
                    listBeans.addAll(data.getData().getList());
                    // An empty result is submitted as null rather than as an empty list.
                    itemAdapter.submitList(listBeans.size() == 0 ? null : listBeans);
                    mData = listBeans;
                }
                finishRefresh();
            }
        });
    }

    private void setNoData() {
        if (mData.size() == 0) {
            vNodata.setVisibility(View.VISIBLE);
            // An empty list shows the no-network background while the connection is lost, and the
            // no-data one otherwise.
            if (NetworkUtil.getInstance().getNetworkStatus() == NetworkUtil.NETWORK_STATUS.NS_LOST) {
                vNodata.setNoNetBackground();
            } else {
                vNodata.setNoDataBackground();
            }
        } else {
            vNodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both listeners registered in initData, so broadcasts stop reaching this
        // fragment.
        NotifyCenter.instance.removeListen("NTF_CHANGE_FAVORITE", favoriteCallBack);
        NotifyCenter.instance.removeListen("NTF_REFRESH", refreshCallBack);
    }

    @Override
    protected int setCreateView() {
        return R.layout.fragment_theater_home;
    }
}
