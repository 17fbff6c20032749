/*
 * Shows drama entries as cards with a cover, title, follower count, labels, intro and a follow
 * toggle, and diffs lists given to submitList by getId and equals. Rows are bound from
 * ListAdapter's current list; the constructor list is only stored for getmData. Each ViewHolder
 * copies the OnClikListener that is current when it is created and routes taps by view id: the
 * episodes button goes to onFavorite, and the cover or play button goes to onClick. The follow
 * state comes only from isFavorite at bind time, so after the callback changes an item a new list
 * or a notify is needed to redraw the card.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velnono.lib.base.bean.TheaterItemData;
import com.velnono.lib.base.utils.CalculateUtils;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

import java.util.List;

public class TheaterItemAdapter extends ListAdapter<TheaterItemData.DataBean.ListBean, TheaterItemAdapter.ViewHolder> {
    private Activity context;
    private List<TheaterItemData.DataBean.ListBean> mData;

    public TheaterItemAdapter(Activity context, List<TheaterItemData.DataBean.ListBean> mData) {
        super(new DiffUtil.ItemCallback<TheaterItemData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull TheaterItemData.DataBean.ListBean oldItem, @NonNull TheaterItemData.DataBean.ListBean newItem) {
                // The same id means the same card, letting DiffUtil rebind it in place.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull TheaterItemData.DataBean.ListBean oldItem, @NonNull TheaterItemData.DataBean.ListBean newItem) {
                // Relies on ListBean.equals to decide whether a matched card is rebound.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
    }

    /**
     * Returns the constructor's list, which may differ from the list ListAdapter shows after
     * submitList.
     */
    public List<TheaterItemData.DataBean.ListBean> getmData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theater_item, parent, false);
        return new ViewHolder(view, mClickListener, viewType);
    }

    /**
     * Copied into each ViewHolder in onCreateViewHolder, so it must be set before cards are
     * created.
     */
    private OnClikListener mClickListener;

    public void setOnItemClickListener(OnClikListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Skips positions outside the current list before getItem is called.
        if (position >= getItemCount()) {
            return;
        }
        TheaterItemData.DataBean.ListBean item = getItem(position);

        {
            RequestOptions requestOptions = new RequestOptions();
            RoundedCorners roundedCorners = new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_8));
            // CenterCrop runs before the dp_8 RoundedCorners, so the rounding applies to the
            // cropped cover.
            requestOptions.transform(new CenterCrop(), roundedCorners);
            Glide.with(context)
                    .load(item.getCoverPath())
                    .apply(requestOptions)
                    .into(holder.ivRecommend);
        }
        holder.tvName.setText(item.getTitle());
        // Zero or negative counts use INVISIBLE, which keeps the badge's space in the layout; its
        // text is still set below.
        if (item.getFavoriteNum() <= 0) {
            holder.tvViews.setVisibility(View.INVISIBLE);
        } else {
            holder.tvViews.setVisibility(View.VISIBLE);
        }
        holder.tvViews.setText(CalculateUtils.getPeopleNum(item.getFavoriteNum()) + "人在追");

        String tag = "";
        // Joins the labels with single spaces and no trailing space: ["a", "b"] gives "a b", and
        // no labels give an empty string.
        for (int i = 0; i < item.getLabels().size(); i++) {
            tag += item.getLabels().get(i);

            if (i != item.getLabels().size() - 1) {
                tag += " ";
            }
        }
        holder.tvTip.setText(tag + "");
        // The intro is set directly, so a null value just clears the view.
        holder.tvContent.setText(item.getIntro());

        // Followed items show "已追" in 0xff858c9f with icon_theater_item_episodes; the other branch
        // shows "追剧" in 0xff444444 with the _on icon. Both branches set all three values so
        // recycled cards never mix states.
        if (item.isFavorite()) {
            holder.tvFavorite.setText("已追");
            holder.tvFavorite.setTextColor(0xff858c9f);
            holder.ivFavorite.setImageResource(R.mipmap.icon_theater_item_episodes);
        } else {
            holder.tvFavorite.setText("追剧");
            holder.tvFavorite.setTextColor(0xff444444);
            holder.ivFavorite.setImageResource(R.mipmap.icon_theater_item_episodes_on);
        }
    }


    /**
     * Only three child views take taps, and the root view gets no click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivRecommend;
        private TextView tvName;
        private TextView tvViews;
        private TextView tvTip;
        private TextView tvContent;
        private LinearLayout llPlayer;
        private LinearLayout llEpisodes;
        private ImageView ivFavorite;
        private TextView tvFavorite;
        private OnClikListener onItemClickListener;

        public ViewHolder(@NonNull View itemView, OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;

            ivRecommend = itemView.findViewById(R.id.iv_recommend);
            tvName = itemView.findViewById(R.id.tv_name);
            tvViews = itemView.findViewById(R.id.tv_views);
            tvTip = itemView.findViewById(R.id.tv_tip);
            tvContent = itemView.findViewById(R.id.tv_content);
            llPlayer = itemView.findViewById(R.id.ll_player);
            llEpisodes = itemView.findViewById(R.id.ll_episodes);
            ivFavorite = itemView.findViewById(R.id.iv_favorite);
            tvFavorite = itemView.findViewById(R.id.tv_favorite);

            // Gives the card, the count badge and the two buttons their backgrounds; the badge
            // call also passes a dp_1 size and the color 0x33ed931e, and the buttons use a dp_35
            // radius.
            ViewUtils.setCornerRadiusShape(itemView, 0x0d858c9f, context.getResources().getDimension(R.dimen.dp_6));
            ViewUtils.setCornerRadiusShape(tvViews, 0x0fed931e, context.getResources().getDimension(R.dimen.dp_4), (int) context.getResources().getDimension(R.dimen.dp_1), 0x33ed931e);
            ViewUtils.setCornerRadiusShape(llPlayer, 0xffffffff, context.getResources().getDimension(R.dimen.dp_35));
            ViewUtils.setCornerRadiusShape(llEpisodes, 0xffffffff, context.getResources().getDimension(R.dimen.dp_35));

            llEpisodes.setOnClickListener(this);
            llPlayer.setOnClickListener(this);
            ivRecommend.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The episodes button maps to onFavorite; the play button and the cover both map
                // to onClick, and any other view is ignored.
                if (v.getId() == R.id.ll_episodes) {
                    onItemClickListener.onFavorite(getPosition());
                } else if (v.getId() == R.id.ll_player || v.getId() == R.id.iv_recommend) {
                    onItemClickListener.onClick(getPosition());
                }
            }
        }
    }


    /**
     * onFavorite is for the follow toggle and onClick is for opening the item, both with the
     * holder's current position.
     */
    public interface OnClikListener {
        void onFavorite(int position);
        void onClick(int position);
    }

}
