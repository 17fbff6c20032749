/*
 * Lists invited users, each row showing a circular avatar, a nickname and the invite time, taken
 * from the list submitted to ListAdapter. The diff treats two entries as the same row when their
 * invite time strings are equal. A row is rebound when equals reports a change. Each holder gets
 * the click listener present when it was created and reports the tapped position through
 * OnClikListener.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velnono.lib.base.bean.InviteListData;
import com.renvalor.jyyl.R;

import java.util.List;

public class InviteListAdapter extends ListAdapter<InviteListData.DataBean.ListBean,InviteListAdapter.ViewHolder> {

    private Activity context;
    private List<InviteListData.DataBean.ListBean> mData;

    public InviteListAdapter(Activity context, List<InviteListData.DataBean.ListBean> mData) {
        super(new DiffUtil.ItemCallback<InviteListData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull InviteListData.DataBean.ListBean oldItem, @NonNull InviteListData.DataBean.ListBean newItem) {
                // Two invites with the same time string count as one row. getInviteTime must not
                // return null here, because calling equals on null throws.
                return oldItem.getInviteTime().equals(newItem.getInviteTime());
            }

            @Override
            public boolean areContentsTheSame(@NonNull InviteListData.DataBean.ListBean oldItem, @NonNull InviteListData.DataBean.ListBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
    }

    private OnClikListener mClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_list, viewGroup, false);
        // The listener is read only once, here. Call setOnItemClickListener before holders are
        // created so that later taps reach it.
        ViewHolder holder = new ViewHolder(view, mClickListener, ViewType);
        return holder;
    }

    public void setOnItemClickListener(@NonNull OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // getItem would throw for a position past the end of the submitted list, so such a bind is
        // skipped.
        if (position >= getItemCount()) {
            return;
        }

        InviteListData.DataBean.ListBean item = getItem(position);

        RequestOptions mRequestOptions = new RequestOptions();
        // A new options object is built on each bind, and the avatar is cropped to a circle.
        mRequestOptions.transform(new CenterCrop()).circleCrop();
        // The avatar fades in over 300 ms. DiskCacheStrategy.ALL keeps both the fetched data and
        // the transformed image on disk, so rebinding the same avatar can be served from the
        // cache.
        Glide.with(context)
                .load(item.getAvatar())
                .apply(mRequestOptions)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.ivHead);

        viewHolder.tvName.setText(item.getNickname());
        // The time string is shown as received, with no formatting.
        viewHolder.tvTime.setText(item.getInviteTime());

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnClikListener onItemClickListener;

        private ImageView ivHead;
        private TextView tvName;
        private TextView tvTime;

        public ViewHolder(@NonNull View itemView, OnClikListener onItemClickListener, int ViewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);

            ivHead = itemView.findViewById(R.id.iv_head);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            // A tap with no listener set is ignored.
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
