/*
 * Renders search or hot-list entries with a cover, title, status, follower count and an optional
 * rank badge. As a ListAdapter it diffs lists given to submitList by getRandId and equals, and
 * rows are bound from getItem; the list passed to the constructor is only stored and returned by
 * getmData. setShowNum turns rank badges on or off, and setOnItemClickListener supplies the tap
 * callback that each ViewHolder copies when it is created. Covers load through Glide, cropped to
 * fill the view and given rounded corners.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.renvalor.jyyl.R;

import java.util.List;

public class SearchHotAdapter extends ListAdapter<TheaterItemData.DataBean.ListBean, SearchHotAdapter.ViewHolder> {
    private Activity context;
    private List<TheaterItemData.DataBean.ListBean> mData;
    /**
     * When true, the first three positions get image badges and later positions get a numbered
     * text badge; a change affects only rows bound afterwards, because no notify call is made
     * here.
     */
    private boolean showNum;

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public SearchHotAdapter(Activity context, List<TheaterItemData.DataBean.ListBean> mData) {
        super(new DiffUtil.ItemCallback<TheaterItemData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull TheaterItemData.DataBean.ListBean oldItem, @NonNull TheaterItemData.DataBean.ListBean newItem) {
                // Items are matched by getRandId, so two entries with equal values are treated by
                // DiffUtil as the same row.
                return oldItem.getRandId() == newItem.getRandId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull TheaterItemData.DataBean.ListBean oldItem, @NonNull TheaterItemData.DataBean.ListBean newItem) {
                // Relies on ListBean.equals to decide whether a matched row needs rebinding.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
    }

    /**
     * Returns the constructor's list, which can differ from what ListAdapter is showing once
     * submitList has been called.
     */
    public List<TheaterItemData.DataBean.ListBean> getmData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_hot, parent, false);
        return new SearchHotAdapter.ViewHolder(view, mClickListener, viewType);
    }

    /**
     * Read in onCreateViewHolder, so it must be set before rows are created; holders made earlier
     * keep the old value.
     */
    private SearchHotAdapter.OnClikListener mClickListener;

    public void setOnItemClickListener(SearchHotAdapter.OnClikListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHotAdapter.ViewHolder holder, int position) {

        // Skips positions outside the current list before getItem is called.
        if (position >= getItemCount()) {
            return;
        }
        TheaterItemData.DataBean.ListBean item = getItem(position);

        {
            RequestOptions requestOptions = new RequestOptions();
            // The dp_8 dimension becomes a whole-pixel radius, and CenterCrop runs before
            // RoundedCorners so the rounding applies to the cropped image.
            RoundedCorners roundedCorners = new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_8));
            requestOptions.transform(new CenterCrop(), roundedCorners);
            Glide.with(context)
                    .load(item.getCoverPath())
                    .apply(requestOptions)
                    .into(holder.ivCover);
        }
        holder.tvName.setText(item.getTitle());
        // Status 0 shows "更新中"; any other value shows "已完结".
        holder.tvType.setText(item.getStatus() == 0 ? "更新中" : "已完结");
        // The count text comes from CalculateUtils.getPeopleNum with "人在追" appended.
        holder.tvPeopleNum.setText(CalculateUtils.getPeopleNum(item.getFavoriteNum()) + "人在追");

        String tag = "";
        // Joins the labels with single spaces and no trailing space: ["a", "b"] gives "a b".
        for (int i = 0; i < item.getLabels().size(); i++) {
            tag += item.getLabels().get(i);

            if (i != item.getLabels().size() - 1) {
                tag += " ";
            }
        }

        // Every branch sets the visibility of both badge views, so a recycled holder never keeps a
        // badge from an earlier position.
        if (showNum) {
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.ivNum.setVisibility(View.VISIBLE);
            // Positions are zero-based, so position 4 shows "5".
            holder.tvNum.setText(position + 1 + "");
            switch (position) {
                // The top three ranks use image badges and hide the number text.
                case 0:
                    holder.ivNum.setImageResource(R.mipmap.icon_search_hot_one);
                    holder.tvNum.setVisibility(View.GONE);
                    holder.ivNum.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.ivNum.setImageResource(R.mipmap.icon_search_hot_two);
                    holder.tvNum.setVisibility(View.GONE);
                    holder.ivNum.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.ivNum.setImageResource(R.mipmap.icon_search_hot_three);
                    holder.tvNum.setVisibility(View.GONE);
                    holder.ivNum.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Positions 3 and above show the number on the shape_search_hot_num background
                    // and hide the image badge.
                    holder.tvNum.setBackgroundResource(R.drawable.shape_search_hot_num);
                    holder.tvNum.setText(position + 1 + "");
                    holder.ivNum.setVisibility(View.GONE);
                    holder.tvNum.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // With ranking off, both badge views are removed from layout.
            holder.tvNum.setVisibility(View.GONE);
            holder.ivNum.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the cover, text and badge views once per inflated row and reports taps on the whole
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName, tvType, tvPeopleNum, tvNum;
        private ImageView ivNum, ivCover;
        private SearchHotAdapter.OnClikListener onItemClickListener;

        public ViewHolder(@NonNull View itemView, SearchHotAdapter.OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;

            itemView.setOnClickListener(this);


            tvName = itemView.findViewById(R.id.tv_name);
            tvType = itemView.findViewById(R.id.tv_type);
            tvPeopleNum = itemView.findViewById(R.id.tv_people_num);
            ivNum = itemView.findViewById(R.id.iv_num);
            tvNum = itemView.findViewById(R.id.tv_num);
            ivCover = itemView.findViewById(R.id.iv_cover);

        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Reports the holder's current position, which the listener resolves against the
                // adapter's list.
                onItemClickListener.onClick(getPosition());
            }
        }

    }


    public interface OnClikListener {
        void onClick(int position);
    }

}
