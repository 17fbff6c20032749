/*
 * Shows a full-width bottom sheet that splits a series' episode list into pages of 30. initData
 * builds the page titles and one sublist per page. The horizontal title strip picks a page and
 * scrolls the paged list to it. The paged list snaps one page at a time and updates the strip once
 * it stops moving. A tap inside a page is turned back into a position in the whole episode list
 * and sent to the listener.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.EpisodeListData;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.player.EpisodePanelAdapter;
import com.renvalor.jyyl.adapter.player.EpisodePanelParentAdapter;
import com.renvalor.jyyl.adapter.player.EpisodePanelTitleAdapter;

import java.util.ArrayList;
import java.util.List;

public class EpisodePanelDialog extends Dialog {
    private Activity context;

    private ImageView ivRetract;
    private TextView tvTitle;
    private TextView tvType;
    private RecyclerView rvTitle;
    private RecyclerView rvData;

    private EpisodeListData.DataBean dataBean;
    private EpisodePanelParentAdapter mAdapter;
    private EpisodePanelTitleAdapter titleAdapter;
    private EpisodePanelDialogListener listener;

    /**
     * Position of the current episode in the episode list. It is used to look that episode up, and
     * divided by 30 it picks the starting page.
     */
    private int index;
    /**
     * One entry per page, each holding up to 30 consecutive episodes from dataBean's list.
     */
    private List<List<EpisodeListData.DataBean.EpisodesBean>> mData = new ArrayList<>();

    public EpisodePanelDialog(Activity context, EpisodeListData.DataBean dataBean, int index) {
        super(context);
        this.context = context;
        this.dataBean = dataBean;
        this.index = index;
    }

    public void setListener(EpisodePanelDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_episode_panel);
        ivRetract = findViewById(R.id.iv_retract);
        tvTitle = findViewById(R.id.tv_title);
        rvTitle = findViewById(R.id.rv_title);
        rvData = findViewById(R.id.recycler_view);
        tvType = findViewById(R.id.tv_type);

        tvTitle.setText(dataBean.getTitle());
        ViewUtils.setCornerRadiusShape(tvType,0x14858C9F,context.getResources().getDimensionPixelOffset(R.dimen.dp_35));
        // Status 0 shows the in-progress label; any other value shows the finished label.
        if (dataBean.getStatus() == 0) {
            tvType.setText("更新中");
        } else {
            tvType.setText("已完结");
        }
        titleAdapter = new EpisodePanelTitleAdapter();
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(context);
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTitle.setLayoutManager(titleLayoutManager);
        rvTitle.setAdapter(titleAdapter);
        titleAdapter.initListener(new EpisodePanelTitleAdapter.OnTitleClick() {
            @Override
            public void onTitle(int position) {
                // A title's position equals its page's position, because initData adds one title
                // and one page on each pass.
                rvData.scrollToPosition(position);
            }
        });

        // The adapter receives the index value stored on the current episode, read from the
        // episode at position index.
        mAdapter = new EpisodePanelParentAdapter(context, dataBean.getEpisodes().get(index).getIndex());
        mAdapter.setOnItemClickListener(new EpisodePanelAdapter.EpisodePanelClickListener() {
            @Override
            public void onClick(int position) {
                if (listener != null) {
                    // Turns a tap on one page into a list position, for example page 2 (61-90) and
                    // item 4 give 2 * 30 + 4 = 64. This depends on the strip's selected page
                    // matching the shown page, which the scroll listener below keeps in step once
                    // scrolling stops.
                    listener.onClick(titleAdapter.getmSelectedPosition() * 30 + position);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvData.setLayoutManager(layoutManager);
        // 在 RecyclerView 上附加 PagerSnapHelper
        PagerSnapHelper  snapHelper = new PagerSnapHelper ();
        // PagerSnapHelper makes each swipe settle on exactly one page, so the first visible item
        // when idle is the page being shown.
        snapHelper.attachToRecyclerView(rvData);
        rvData.setAdapter(mAdapter);
        rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page is read back only when scrolling has stopped, so the strip is not
                // redrawn on every frame of a swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    titleAdapter.setmSelectedPosition(position);
                    titleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // initData fills both adapters, so it must run after they are attached. The scroll on the
        // next line then goes to the page it selected.
        initData();
        rvData.scrollToPosition(titleAdapter.getmSelectedPosition());
        ivRetract.setOnClickListener(v -> {
            dismiss();
        });
        // The sheet spans the screen width and sits at the bottom, with a transparent background
        // behind its own layout.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        super.show();
    }


    public void initData() {
        int episodes = dataBean.getEpisodes().size();
        List<String> title = new ArrayList<>();
        // Each pass makes one page and takes 30 off the remaining count until nothing is left.
        // With zero episodes, no page or title is made.
        for (int i = 0; episodes > 0; i += 30, episodes -= 30) {
            // With 65 episodes, 65 and then 35 each give a full page (1-30, 31-60). The last 5 are
            // not more than 30, so the last page is 61-65. Exactly 60 ends on 31-60 with no empty
            // page, because 30 - 30 is not greater than 0.
            if (episodes - 30 > 0) {
                title.add(i + 1 + "-" + (i + 30));
                // subList gives views over dataBean's list rather than copies, and each call
                // appends to mData.
                mData.add(dataBean.getEpisodes().subList(i, i + 30));
            } else {
                title.add(i + 1 + "-" + dataBean.getEpisodes().size());
                mData.add(dataBean.getEpisodes().subList(i, dataBean.getEpisodes().size()));
            }
        }
        // The starting page is index / 30 in integer division, so index 64 selects page 2.
        titleAdapter.initData(title, index / 30);
        titleAdapter.notifyDataSetChanged();
        mAdapter.submitList(mData);
    }

    public interface EpisodePanelDialogListener {
        void onClick(int position);
    }
}
