/*
 * Shows one page of episodes as tiles in a RecyclerView grid, with list changes diffed by episode
 * id and then by the bean's equals. Each tile shows the episode's getIndex() number and a look
 * icon whose image depends on the lock flag. The tile whose number equals the index given to the
 * constructor is drawn as the playing one. Taps on a tile's rl_root view report the position
 * captured at bind time to the click listener. After layout, a posted task gives each tile a
 * height equal to its measured width.
 */
package com.renvalor.jyyl.adapter.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.EpisodeListData;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

import java.util.List;

public class EpisodePanelAdapter extends ListAdapter<EpisodeListData.DataBean.EpisodesBean, EpisodePanelAdapter.ViewHolder> {

    private EpisodePanelClickListener mClickListener;
    private int mSelectedPosition;
    private Activity context;
    private List<EpisodeListData.DataBean.EpisodesBean> mData;
    /**
     * Episode number that marks the playing tile; it is set only in the constructor, so a
     * different playing episode needs a new adapter.
     */
    private int index;

    public EpisodePanelAdapter(Activity context, int index) {
        super(new DiffUtil.ItemCallback<EpisodeListData.DataBean.EpisodesBean>() {
            @Override
            public boolean areItemsTheSame(EpisodeListData.DataBean.EpisodesBean oldItem, EpisodeListData.DataBean.EpisodesBean newItem) {
                // Matching by id lets DiffUtil keep and move a tile whose episode id is unchanged;
                // areContentsTheSame then decides whether it is rebound.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(EpisodeListData.DataBean.EpisodesBean oldItem, EpisodeListData.DataBean.EpisodesBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
        this.index = index;
    }

    /**
     * Returns the list ListAdapter holds from the last submitList call, which is empty before the
     * first one.
     */
    public List<EpisodeListData.DataBean.EpisodesBean> getmData() {
        return getCurrentList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view layout params from the
        // RecyclerView's GridLayoutManager, which the task posted in onBindViewHolder casts to.
        View view = LayoutInflater.from(context).inflate(R.layout.item_episode_panel_item, parent, false);
        return new ViewHolder(view, mClickListener, viewType);
    }

    /**
     * Holders copy the listener when they are created, so a listener set later reaches only the
     * rl_root handler installed at bind time and holders created after the call.
     */
    public void setOnItemClickListener(EpisodePanelClickListener listener) {
        mClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EpisodePanelClickListener onItemClickListener;
        private RelativeLayout rlRoot;
        private LinearLayout vItem;
        private TextView tvVideoDuration;
        private ImageView ivSoundIcon;
        private ImageView ivLook;

        public ViewHolder(@NonNull View itemView, EpisodePanelClickListener mClickListener, int mViewType) {
            super(itemView);
            onItemClickListener = mClickListener;
            // If rl_root is the item's root view, the listener set in onBindViewHolder replaces
            // this one.
            itemView.setOnClickListener(this);
            rlRoot = itemView.findViewById(R.id.rl_root);
            vItem = itemView.findViewById(R.id.v_item);
            tvVideoDuration = itemView.findViewById(R.id.tv_video_duration);
            ivSoundIcon = itemView.findViewById(R.id.iv_sound_icon);
            ivLook = itemView.findViewById(R.id.iv_look);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getPosition() is read at click time, unlike the position captured in
                // onBindViewHolder.
                onItemClickListener.onClick(getPosition());
            }
        }
    }

    public interface EpisodePanelClickListener {
        void onClick(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position past the current list leaves the holder showing whatever it was last bound
        // to.
        if (position >= getItemCount()) {
            return;
        }
        EpisodeListData.DataBean.EpisodesBean item = getItem(position);
        // The text is the episode number, so an item whose index is 7 shows "7".
        holder.tvVideoDuration.setText(item.getIndex() + "");
        // A play mode of 0 or less hides the icon; otherwise locked items get icon_look and
        // unlocked items get icon_look_yellow.
        if (item.getPlayMode() > 0) {
            holder.ivLook.setVisibility(View.VISIBLE);
            holder.ivLook.setImageResource(item.isLock() ? R.mipmap.icon_look : R.mipmap.icon_look_yellow);
        } else {
            holder.ivLook.setVisibility(View.GONE);
        }
        // With index 3, only the item whose getIndex() is 3 gets the sound icon, white text and
        // the 0xffffbd00 rounded background. Every other item gets dark grey text on 0xfff5f6f8.
        // Both use a corner radius of dp_4.
        boolean isPlaying = item.getIndex() == index;
        holder.ivSoundIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        holder.tvVideoDuration.setTextColor(isPlaying ? Color.WHITE : Color.DKGRAY);
        ViewUtils.setCornerRadiusShape(holder.rlRoot, isPlaying ? 0xffffbd00 : 0xfff5f6f8, context.getResources().getDimensionPixelOffset(R.dimen.dp_4));
        // A new listener is set on every bind, so the reported position is the one from the latest
        // bind of this holder.
        holder.rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(position);
                }
            }
        });
        // Posting runs the task after measurement, when the width is known. A tile measured 60px
        // wide gets a height of 60. The WRAP_CONTENT check makes this happen once per view,
        // because recycled views keep the fixed height.
        holder.rlRoot.post(new Runnable() {
            @Override
            public void run() {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = holder.itemView.getMeasuredWidth();
                    holder.itemView.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
