/*
 * Shows favorite items as cards, each with a cover, title, space-joined labels and a follower
 * count. It extends ListAdapter, which diffs each submitted list on a background thread. Rows are
 * matched by id, and a row is rebound only when equals reports a change. onCreateViewHolder hands
 * the current click listener to each new holder, and the holder reports the tapped position
 * through OnClikListener.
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

public class EveryoneFavoriteAdapter extends ListAdapter<TheaterItemData.DataBean.ListBean,EveryoneFavoriteAdapter.ViewHolder> {

    private Activity context;

    public EveryoneFavoriteAdapter(Activity context) {
        super(new DiffUtil.ItemCallback<TheaterItemData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull TheaterItemData.DataBean.ListBean oldItem, @NonNull TheaterItemData.DataBean.ListBean newItem) {
                // A matching id means the same row, so DiffUtil can move or update it in place
                // instead of removing it and inserting a new one.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull TheaterItemData.DataBean.ListBean oldItem, @NonNull TheaterItemData.DataBean.ListBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
    }

    private OnClikListener mClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_everyone_favorite, viewGroup, false);
        // The listener is copied into the holder when the holder is created. Call
        // setmClickListener before the list is first shown, because holders made earlier keep the
        // old value, which may be null.
        ViewHolder holder = new ViewHolder(view, mClickListener, ViewType);
        return holder;
    }

    public void setmClickListener(OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // getItem reads the list last submitted. A null entry leaves the recycled holder showing
        // whatever it displayed before.
        if (getItem(position) == null) {
            return;
        }

        TheaterItemData.DataBean.ListBean item = getItem(position);

        viewHolder.tvName.setText(item.getTitle());

        // Visibility is set in both branches because holders are reused. A count of zero or below
        // hides the text, but the text is still filled in below.
        if (item.getFavoriteNum() <= 0){
            viewHolder.tvNum.setVisibility(View.GONE);
        } else {
            viewHolder.tvNum.setVisibility(View.VISIBLE);
        }

        viewHolder.tvNum.setText(CalculateUtils.getPeopleNum(item.getFavoriteNum()) + "人在追");

        String type = "";
        // Labels are joined with single spaces and no trailing space. For example, ["A", "B", "C"]
        // gives "A B C", one label gives just that label, and an empty list gives an empty string.
        for (int i = 0; i < item.getLabels().size(); i ++){
            type = type + item.getLabels().get(i);
            if (i != item.getLabels().size() - 1){
                type = type + " ";
            }
        }
        viewHolder.tvType.setText(type);

        RequestOptions mRequestOptions = new RequestOptions();
        // The cover is center-cropped first. Its corners are then rounded using the dp_8 dimension
        // converted to pixels.
        mRequestOptions.transform(new CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_8)));
        Glide.with(context).load(item.getCoverPath()).apply(mRequestOptions).into(viewHolder.ivCover);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnClikListener onItemClickListener;

        private ImageView ivCover;
        private TextView tvType;
        private TextView tvName;
        private TextView tvNum;

        public ViewHolder(View itemView, OnClikListener onItemClickListener, int ViewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);

            ivCover = itemView.findViewById(R.id.iv_cover);
            tvType = itemView.findViewById(R.id.tv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
        }

        @Override
        public void onClick(View v) {
            // If no listener is set, a tap does nothing.
            if (null != onItemClickListener) {
                onItemClickListener.onClick(getPosition());
            }
        }
    }

    //返回item的监听
    public interface OnClikListener {
        void onClick(int postion);
    }
}
