/*
 * Shows a hot list on open and switches to paged keyword search once the user submits a term, with
 * both modes sharing one RecyclerView and one refresh layout. getData and search each fetch JSON
 * through HttpUtls and parse it with Gson. Each merges the result into a fresh list that becomes
 * both mData and the adapter's list, then calls finishRefresh to stop the spinner and update the
 * empty view. The isSearch flag picks which loader refresh and load-more call. Past terms are
 * stored per user id as one separator-joined string, capped at six by setSearchView, and shown as
 * tappable chips laid out by a Flow.
 */
package com.renvalor.jyyl.ui_commen;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.core.internal.deps.guava.collect.Lists;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.HotData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.TheaterItemData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.KeyboardStateObserver;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.velnono.lib.base.widget.NoDataView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.SearchHotAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvSearch;
    private LinearLayout llHistory;
    private ImageView ivDel;
    private ConstraintLayout constrainLayout;
    private Flow constrainFlows;
    private EditText etSearch;
    private ImageView ivHot;
    private RecyclerView rvData;
    private SearchHotAdapter mAdapter;
    /**
     * Always equals the list last handed to the adapter, so click positions index into it
     * directly; it is replaced, never mutated.
     */
    private List<TheaterItemData.DataBean.ListBean> mData;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page for search requests; load-more raises it, refresh and a new search reset it
     * to 1.
     */
    private int page = 1;
    private LinearLayout llSearch;
    private NoDataView vNodata;
    /**
     * Parsed in initData; its user id is the key for reading and writing the search history.
     */
    private LoginPhoneData loginPhoneData;

    /**
     * Set once by setSearchView and never cleared, so after the first search, refresh and
     * load-more only ever call search().
     */
    private boolean isSearch;

    @Override
    protected int setCreateView() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvSearch = findViewById(R.id.tv_search);
        llHistory = findViewById(R.id.ll_history);
        ivDel = findViewById(R.id.iv_del);
        constrainLayout = findViewById(R.id.constrain_layout);
        constrainFlows = findViewById(R.id.constrain_flows);
        etSearch = findViewById(R.id.et_search);
        ivHot = findViewById(R.id.iv_hot);
        refreshLayout = findViewById(R.id.srl_refresh);
        rvData = findViewById(R.id.rv_data);
        llSearch = findViewById(R.id.ll_search);
        vNodata = findViewById(R.id.v_nodata);
        vNodata.setNoDataView(R.mipmap.icon_search_no_data);
        vNodata.setTitle("暂无结果");
        ViewUtils.setCornerRadiusShape(etSearch, Color.WHITE, getResources().getDimension(R.dimen.dp_44), (int) getResources().getDimension(R.dimen.dp_1), 0x26FFBD00);
    }

    @Override
    protected void initData() {
        mData = new ArrayList<>();
        mAdapter = new SearchHotAdapter(this, mData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvData.setLayoutManager(linearLayoutManager);
        rvData.setAdapter(mAdapter);
        mAdapter.setShowNum(true);
        String info = GlobalConfig.getInstance().getUserInfo(this);
        loginPhoneData = new Gson().fromJson(info, LoginPhoneData.class);
        // History is stored per user, so each account sees only its own past terms.
        String search = GlobalConfig.getInstance().getSearch(this, loginPhoneData.getData().getUserInfo().getUserId());
        if (TextUtils.isEmpty(search)) {
            llHistory.setVisibility(View.GONE);
            constrainLayout.setVisibility(View.GONE);
        } else {
            llHistory.setVisibility(View.VISIBLE);
            constrainLayout.setVisibility(View.VISIBLE);
            // 搜索历史以 ";~;," 分隔保存
            String[] names = search.split(";~;,");
            // Chip ids run 1 to n so the Flow can reference them; generateView assigns the same
            // value + 1 to each chip.
            int[] ids = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                ids[i] = i + 1;
                constrainLayout.addView(generateView(i, names[i]));
            }
            constrainFlows.setReferencedIds(ids);
        }
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        // Load-more stays off while the hot list shows; setSearchView turns it on.
        refreshLayout.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(new SearchHotAdapter.OnClikListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
                // Position i matches mData because mData is kept identical to the submitted list.
                intent.putExtra("playletId", mData.get(i).getId());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                if (isSearch) {
                    search();
                } else {
                    getData();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                if (isSearch) {
                    search();
                } else {
                    getData();
                }
            }
        });
        // The first load is always the hot list, since isSearch starts false.
        getData();
    }

    @Override
    public void onClick(View view) {
        // A click goes ahead only when SingleClickUtil.isFastClick returns true.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_search) {
            // An empty box gets its own message before the length rule; a single character such as
            // "a" fails the two-character minimum below.
            if (TextUtils.isEmpty(etSearch.getText().toString())) {
                ToastUtil.showToast("请输入搜索内容");
                return;
            }
            if (etSearch.getText().toString().length() < 2) {
                ToastUtil.showToast("搜索内容过短，至少两个字符");
                return;
            }
            setSearchView();
        } else if (view.getId() == R.id.iv_del) {
            // Stores an empty string, which setSearchView later splits into one empty entry and
            // treats as no history.
            GlobalConfig.getInstance().setSearch(this, loginPhoneData.getData().getUserInfo().getUserId(), "");
            llHistory.setVisibility(View.GONE);
            constrainLayout.setVisibility(View.GONE);
        }
    }

    private void setSearchView() {
        String data = GlobalConfig.getInstance().getSearch(this, loginPhoneData.getData().getUserInfo().getUserId());
        // The stored string ends with the separator, and String.split drops trailing empty
        // strings, so "a;~;,b;~;," gives [a, b].
        String[] split = data.split(";~;,");
        List<String> list = Lists.newArrayList(split);
        // A term already in the history leaves the stored order unchanged rather than moving it to
        // the front.
        if (!list.contains(etSearch.getText().toString())) {
            String setData = "";
            // At six or more entries the count stays fixed: the oldest entry is dropped, the new
            // term goes first and every entry is rewritten with a trailing separator.
            if (split.length >= 6) {
                // With a, b, c, d, e, f stored and term g, the shift yields g, a, b, c, d, e.
                System.arraycopy(split, 0, split, 1, split.length - 1);
                split[0] = etSearch.getText().toString();
                for (int i = 0; i < split.length; i++) {
                    setData = setData + split[i] + ";~;,";
                }
            } else {
                // Below six entries the term is simply prepended: term "a" with "b;~;," stored
                // becomes "a;~;,b;~;,", keeping the trailing separator.
                setData = etSearch.getText().toString() + ";~;," + GlobalConfig.getInstance().getSearch(this, loginPhoneData.getData().getUserInfo().getUserId());
            }
            GlobalConfig.getInstance().setSearch(this, loginPhoneData.getData().getUserInfo().getUserId(), setData);
        }
        mAdapter.setShowNum(false);
        page = 1;
        // Hides the hot-list header and history so only search results show.
        ivHot.setVisibility(View.GONE);
        llHistory.setVisibility(View.GONE);
        constrainLayout.setVisibility(View.GONE);
        isSearch = true;
        // Drops the hot results at once, before the first search page arrives. mData gets a new
        // list: the adapter still holds the old one, which must not change under it.
        mData = new ArrayList<>();
        mAdapter.submitList(null);
        llSearch.setBackground(null);
        // Closes the keyboard so the results are not covered.
        KeyboardStateObserver.hideInputMethod(this, etSearch);
        refreshLayout.setEnableLoadMore(true);
        search();
    }

    private void search() {
        // The term is URL-encoded and requested 30 items at a time; page 2 of "abc" sends
        // "?search=abc&page=2&limit=30".
        HttpUtls.getInstance().getForToken(this, "server/playlet/search", "?search=" + Uri.encode(etSearch.getText().toString()) + "&page=" + page + "&limit=" + 30, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                finishRefresh();
            }

            @Override
            public void onResponse(String s, int i) {
                KLog.e(TAG, s);
                TheaterItemData theaterItemData = new Gson().fromJson(s, TheaterItemData.class);
                // A non-zero code leaves the list as it was, but the spinner is still stopped
                // below.
                if (theaterItemData.getCode() == 0) {
                    // Page 1 discards earlier results, so a refresh or new search replaces the
                    // list instead of appending to it.
                    if (page == 1) {
                        mData = new ArrayList<>();
                    }
                    // A new list is built each time rather than appending to mData, because the
                    // adapter holds the previous one.
                    List<TheaterItemData.DataBean.ListBean> listBeans = new ArrayList<>();
                    listBeans.addAll(mData);
                    listBeans.addAll(theaterItemData.getData().getList());
                    mAdapter.submitList(listBeans);
                    mData = listBeans;
                }
                finishRefresh();
            }
        });
    }

    private void setNoData() {
        // Runs after every response or error through finishRefresh, so the empty view always
        // follows the latest list.
        if (mData.size() == 0) {
            vNodata.setVisibility(View.VISIBLE);
            // When the network is lost, the no-network background replaces the no-result one.
            if (NetworkUtil.getInstance().getNetworkStatus() == NetworkUtil.NETWORK_STATUS.NS_LOST) {
                vNodata.setNoNetBackground();
            } else {
                vNodata.setNoDataBackground();
            }
        } else {
            vNodata.setVisibility(View.GONE);
        }
    }

    private void getData() {
        // The hot endpoint takes no page parameter; page only decides below whether the list is
        // replaced or appended.
        HttpUtls.getInstance().getForToken(this, "server/playlet/hot", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                finishRefresh();
            }

            @Override
            public void onResponse(String s, int i) {
                KLog.e(TAG, s);
                HotData data = new Gson().fromJson(s, HotData.class);
                if (data.getCode() == 0) {
                    // Load-more is switched on only in setSearchView, which also sets isSearch, so
                    // when this runs the hot list replaces mData.
                    if (page == 1) {
                        mData = new ArrayList<>();
                    }
                    List<TheaterItemData.DataBean.ListBean> listBeans = new ArrayList<>();
                    listBeans.addAll(mData);
                    listBeans.addAll(data.getData());
                    mAdapter.submitList(listBeans);
                    mData = listBeans;
                }
                finishRefresh();
            }
        });
    }

    private TextView generateView(int value, String name) {
        TextView btn = new TextView(this);
        // The id is value + 1, matching the ids array handed to the Flow in initData.
        btn.setId(value + 1);
        btn.setTextColor(0xFF858C9F);
        ViewUtils.setCornerRadiusShape(btn, 0x14858C9F, getResources().getDimension(R.dimen.dp_35));
        btn.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp_18), getResources().getDimensionPixelOffset(R.dimen.dp_3), getResources().getDimensionPixelOffset(R.dimen.dp_18), getResources().getDimensionPixelOffset(R.dimen.dp_3));
        btn.setText(name);
        // Tapping a chip copies its text into the box and searches at once, skipping onClick's
        // fast-click gate and length checks.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(btn.getText().toString());
                setSearchView();
            }
        });

        return btn;
    }

    private void finishRefresh() {
        setNoData();
        // Refresh and load-more states are checked separately, so only the animation that is
        // actually running is ended.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }

}
