/*
 * Lists episodes in pages, with each page given as a list, and puts each page in its own row
 * holding a nested RecyclerView. Every bind builds a fresh EpisodePanelAdapter on a 6-column grid
 * and hands it this adapter's context, playing index and click listener, then submits the page to
 * it. Clicks therefore come from the inner adapters, with positions counted within the page.
 */
package com.renvalor.jyyl.adapter.player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.EpisodeListData;
import com.renvalor.jyyl.R;

import java.util.List;

public class EpisodePanelParentAdapter extends ListAdapter<List<EpisodeListData.DataBean.EpisodesBean>, EpisodePanelParentAdapter.ViewHolder> {
    /**
     * Handed to each inner adapter in onBindViewHolder, so the position it receives counts from
     * the start of that page, not from the first episode overall.
     */
    private EpisodePanelAdapter.EpisodePanelClickListener mClickListener;
    private Activity context;
    /**
     * Passed unchanged to every inner adapter so that it can highlight the playing episode.
     */
    private int index;

    public EpisodePanelParentAdapter(Activity context, int index) {
        super(new DiffUtil.ItemCallback<List<EpisodeListData.DataBean.EpisodesBean>>() {
            @Override
            public boolean areItemsTheSame(List<EpisodeListData.DataBean.EpisodesBean> oldItem, List<EpisodeListData.DataBean.EpisodesBean> newItem) {
                // Two pages count as the same page whenever their sizes match; a page holding
                // other episodes than before is rebound (areContentsTheSame compares them).
                return oldItem.size() == newItem.size();
            }

            @Override
            public boolean areContentsTheSame(List<EpisodeListData.DataBean.EpisodesBean> oldItem, List<EpisodeListData.DataBean.EpisodesBean> newItem) {
                // List.equals compares the pages element by element in order, using the bean's
                // equals.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.index = index;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout must contain the rv_data RecyclerView that the holder looks up.
        View view = LayoutInflater.from(context).inflate(R.layout.item_episode_panel_parent_item, parent, false);
        return new ViewHolder(view, mClickListener, viewType);
    }

    public void setOnItemClickListener(EpisodePanelAdapter.EpisodePanelClickListener listener) {
        mClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EpisodePanelAdapter.EpisodePanelClickListener onItemClickListener;
        private RecyclerView rvData;

        public ViewHolder(@NonNull View itemView, EpisodePanelAdapter.EpisodePanelClickListener mClickListener, int mViewType) {
            super(itemView);
            onItemClickListener = mClickListener;
            itemView.setOnClickListener(this);
            rvData = itemView.findViewById(R.id.rv_data);
        }

        @Override
        public void onClick(View v) {

        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position >= getItemCount()) {
            return;
        }
        List<EpisodeListData.DataBean.EpisodesBean> item = getItem(position);
        // A new inner adapter is made on each bind, so a recycled row drops the previous page's
        // adapter. The listener passed in is the value of mClickListener at bind time.
        EpisodePanelAdapter episodePanelAdapter = new EpisodePanelAdapter(context, index);
        episodePanelAdapter.setOnItemClickListener(mClickListener);
        // Six columns per row, so a page of 30 episodes fills 5 rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 6);
        holder.rvData.setLayoutManager(gridLayoutManager);
        holder.rvData.setAdapter(episodePanelAdapter);
        // The new adapter starts with an empty list, so every episode of the page is inserted.
        episodePanelAdapter.submitList(item);
    }


}
