/*
 * Lists the user's favorites in a three-column grid, loaded 30 at a time from
 * server/playlet/favorite/list. Pull-to-refresh reloads page 1, and load-more fetches the next
 * page. The list also reloads whenever the fragment resumes or is shown again. mData holds the
 * items loaded so far, and the adapter always receives a separate copy. A select mode, switched on
 * through showSelect by the home screen, lets items be flagged. selectAll flags every item, and
 * del posts the flagged ids for deletion, then removes them locally and publishes
 * NTF_CHANGE_FAVORITE.
 */
package com.renvalor.jyyl.ui_home.mywatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnono.lib.base.bean.FavoriteData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.view.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.FavoriteAdapter;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.velnono.lib.base.utils.ViewUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class MyWatchFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private LinearLayout llNoMore,llNodata;
    private TextView tvGoThearter;
    private FavoriteAdapter mAdapter;
    /**
     * Items of every page loaded so far; selectAll and a successful delete replace it with a new
     * list instead of editing it in place.
     */
    private List<FavoriteData.DataBean.ListBean> mData;
    /**
     * Starts at 1. A pull refresh and a reload on showing reset it to 1; load-more adds 1 before
     * the request is sent and takes it back when the request fails.
     */
    private int page = 1;
    /**
     * Last value passed to onHiddenChanged, read by onResume so a hidden fragment does not reload.
     */
    private boolean hidden;

    @Override
    protected int setCreateView() {
        return R.layout.fragment_mywatch;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rvData = view.findViewById(R.id.rv_data);
        llNoMore = view.findViewById(R.id.ll_no_more);
        llNodata = view.findViewById(R.id.ll_nodata);
        tvGoThearter = view.findViewById(R.id.tv_go_thearter);
        ViewUtils.setCornerRadiusShape(tvGoThearter,0xFFD85931,
                getResources().getDimensionPixelOffset(R.dimen.dp_28));
    }

    @Override
    protected void initData() {
        mData = new ArrayList<>();
        mAdapter = new FavoriteAdapter(getActivity(),mData);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);
        // First load, with page still 1.
        getData();
    }

    @Override
    protected void initListener() {
        tvGoThearter.setOnClickListener(view->{
            //start剧场
            MainActivity activity = ((MainActivity) getActivity());
            activity.showTheater();
            activity.showEdit( false);
        });
        mAdapter.setmClickListener(new FavoriteAdapter.OnClikListener() {
            @Override
            public void onChange(int position) {
                // In select mode a tap only recomputes the delete control's color. Outside it, the
                // tap opens the player for that item.
                if(mAdapter.isShowSelect()){
                    changeDelColor();
                }
                else {
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("playletId",mData.get(position).getId());
                    // Passes one less than the item's lastPlayIndex; for example, 3 becomes 2.
                    intent.putExtra("mSelectedPosition",mData.get(position).getLastPlayIndex()-1);
                    intent.putExtra("isFromHome",false);
                    startActivity(intent);
                }

            }

            @Override
            public void onClick(int position) {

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
                page+=1;
                getData();
            }
        });
    }

    /**
     * Requests the current page with limit=30. On success, page 1 replaces mData and later pages
     * append to it. For example, if page 2 returns 12 items, mData grows by 12 and the no-more
     * footer is shown.
     */
    private void getData(){
        HttpUtls.getInstance().getForToken(getActivity(), "server/playlet/favorite/list",
                "?page="+page+"&limit=30", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (page > 1) {
                            page -= 1;
                        }
                        // Stops whichever spinner is running, and shows the empty view only if
                        // nothing has been loaded yet.
                        finishRefresh();
                        showNoData();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG,response);
                        FavoriteData data = new Gson().fromJson(response, FavoriteData.class);
                        if (data.getCode() == 0) {
                            if(page == 1) {
                                mData.clear();
                            }
                            // Fewer than 30 items marks the end. A full page of exactly 30 hides
                            // the footer even if the server has no more.
                            if(data.getData().getList().size()<30) {
                                llNoMore.setVisibility(View.VISIBLE);
                            }
                            else {
                                llNoMore.setVisibility(View.GONE);
                            }
                            mData.addAll(data.getData().getList());
                            List<FavoriteData.DataBean.ListBean> contentList = new ArrayList<>();
                            contentList.addAll(mData);
                            mAdapter.submitList(contentList);
                            showNoData();
                        } else if (page > 1) {
                            page -= 1;
                        }
                        // Runs on both branches so the refresh or load-more spinner always ends.
                        finishRefresh();
                    }
                });
    }

    private void showNoData(){
        if(mData.size() == 0) {
            llNodata.setVisibility(View.VISIBLE);
        }
        else {
            llNodata.setVisibility(View.GONE);
        }
    }

    /**
     * Each state is checked separately, so only the action in progress is finished; the null
     * checks cover calls made before initView.
     */
    private void finishRefresh(){
        if(refreshLayout !=null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if(refreshLayout !=null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * True when any item in the adapter's list is flagged; MainActivity uses it to color its
     * delete control.
     */
    public void changeDelColor(){
        boolean show = false;
        for (int i = 0; i < mAdapter.getmData().size(); i++) {
            if(mAdapter.getmData().get(i).isShowSelect()) {
                show = true;
            }
        }
        ((MainActivity) getActivity()).changeColor(show);
    }

    /**
     * Returns 0 before initData creates mData; HomeFragment uses this to refuse select mode on an
     * empty list.
     */
    public int getSize(){
        return mData == null ? 0 : mData.size();
    }

    public void showSelect(boolean show){
        if(mAdapter == null) {
            return;
        }
        mAdapter.setShowSelect(show);

        // Only rows on screen have a holder; off-screen positions return null and are skipped. In
        // select mode iv_select and v_shape are shown and v_bottom is hidden, and the reverse
        // otherwise.
        for (int i = 0; i < mData.size(); i++) {
            FavoriteAdapter.ViewHolder holder = (FavoriteAdapter.ViewHolder) rvData.
                    findViewHolderForAdapterPosition(i);
            if(holder != null) {
                holder.itemView.findViewById(R.id.iv_select).setVisibility(show ? View.VISIBLE : View.GONE);
                holder.itemView.findViewById(R.id.v_bottom).setVisibility(show ? View.GONE : View.VISIBLE);
                holder.itemView.findViewById(R.id.v_shape).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }


    /**
     * Reads the flags from the adapter's list, because selectAll sets them on the copy it hands to
     * the adapter. Nothing is sent when no item is flagged.
     */
    public void del(){
        List<Integer> contentList = new ArrayList<>();
        for (int i = 0; i < mAdapter.getmData().size(); i++) {
            if(mAdapter.getmData().get(i).isShowSelect()) {
                contentList.add(mAdapter.getmData().get(i).getId());
            }
        }
        if(contentList.size() == 0) return;
        deleteFavorites(contentList);
    }

    /**
     * The delete color is set on at once, since every item is about to be flagged.
     */
    public void selectAll(){
        ((MainActivity) getActivity()).changeColor( true);
        // The JSON round trip builds new item objects, so the flags are set on copies and not on
        // the objects the adapter already holds.
        String json = new Gson().toJson(mData);
        Type listType = new TypeToken<List<FavoriteData.DataBean.ListBean>>() {
        }.getType();
        List<FavoriteData.DataBean.ListBean> contentList = new Gson().fromJson(json, listType);
        for (int i = 0; i < contentList.size(); i++) {
            contentList.get(i).setShowSelect(true);
        }
        mAdapter.setmData(contentList);
        // The adapter gets a separate list, as in getData: a reload clears mData.
        mAdapter.submitList(new ArrayList<>(contentList));
        mData = contentList;
    }

    private void deleteFavorites(List<Integer> contentList){
        // The ids become a JSON array inside the body; for example, ids 5 and 9 give {"ids":
        // [5,9]}.
        String content = new Gson().toJson(contentList);
        HttpUtls.getInstance().postForToken(getActivity(),"server/playlet/favorite/delete",
                "{\n" +
                        "  \"ids\": "+content+"\n" +
                        "}", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast is shown; mData and the selection stay as they
                        // were.
                        ToastUtil.showToast("删除失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        ResultData data = new Gson().fromJson(response, ResultData.class);
                        if (data.getCode() == 0) {
                            // Works on a JSON copy of mData, so the adapter's current list is not
                            // changed before the new one is submitted.
                            String json = new Gson().toJson(mData);
                            Type listType = new TypeToken<List<FavoriteData.DataBean.ListBean>>() {
                            }.getType();
                            List<FavoriteData.DataBean.ListBean> list = new Gson().fromJson(json, listType);
                            // remove the first entry matching each deleted id
                            for (int i = 0; i < contentList.size(); i++) {
                                Iterator<FavoriteData.DataBean.ListBean> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    // For example, deleted ids [5, 9] taken from items [3, 5, 9]
                                    // leave [3].
                                    if (iterator.next().getId() == contentList.get(i)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            mAdapter.setmData(list);
                            mAdapter.submitList(new ArrayList<>(list));
                            mData = list;
                            // Deleting the last items brings up the empty view.
                            showNoData();
                            // Publishes the deleted ids under NTF_CHANGE_FAVORITE to whatever has
                            // registered with NotifyCenter.
                            NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", contentList, 0);
                        }
                    }
                });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored for onResume, which skips its reload while this is true.
        this.hidden = hidden;
        // The list reloads from page 1 each time the page is shown again. The mAdapter check skips
        // calls made before initData.
        if(mAdapter !=null && !hidden) {
            page = 1;
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onHiddenChanged: no reload before initData or while hidden, and each
        // reload starts over from page 1.
        if(mAdapter !=null && !hidden) {
            page = 1;
            getData();
        }
    }
}
