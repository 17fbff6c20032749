/*
 * Shows messages as rounded white cards, each with a title, a time and either text or an image,
 * taken from the list submitted to ListAdapter. Rows are matched by id and rebound when equals
 * reports a change. The content field serves two purposes: for text messages it is the body, and
 * for any other type it is the image source handed to Glide. getmData returns the list passed to
 * the constructor, which binding does not read.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.bumptech.glide.RequestBuilder;
import com.velnono.lib.base.bean.MsgData;
import com.velnono.lib.base.utils.CornerTransform;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

import java.util.List;

public class MsgAdapter extends ListAdapter<MsgData.DataBean.ListBean,MsgAdapter.ViewHolder> {

    private Activity context;
    private List<MsgData.DataBean.ListBean> mData;

    public List<MsgData.DataBean.ListBean> getmData() {
        return mData;
    }

    public MsgAdapter(Activity context, List<MsgData.DataBean.ListBean> mData) {
        super(new DiffUtil.ItemCallback<MsgData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull MsgData.DataBean.ListBean oldItem, @NonNull MsgData.DataBean.ListBean newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull MsgData.DataBean.ListBean oldItem, @NonNull MsgData.DataBean.ListBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
    }

    private OnClikListener mClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg, viewGroup, false);
        ViewHolder holder = new ViewHolder(view, mClickListener, ViewType);
        return holder;
    }

    public void setOnItemClickListener(@NonNull OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // Skips positions past the end of the submitted list, where getItem would throw.
        if (position >= getItemCount()) {
            return;
        }

        MsgData.DataBean.ListBean item = getItem(position);

        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvTime.setText(item.getTime());

        // A contentType of 1 means text. Any other value, including 0, is loaded as an image. Each
        // branch sets the visibility of both views, so a recycled holder never shows the other
        // kind's view.
        if (item.getContentType() == 1){
            viewHolder.tvContent.setText(item.getContent());
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.ivCover.setVisibility(View.GONE);
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.ivCover.setVisibility(View.VISIBLE);
            // A new transformation is built on each bind, using the dp_10 radius in pixels.
            // setExceptCorner is applied to it before the request uses it.
            CornerTransform transformation = new CornerTransform(context, context.getResources().getDimensionPixelSize(R.dimen.dp_10));
            transformation.setExceptCorner(false, false, true, true);
            // asBitmap decodes to a Bitmap so the bitmap transformation can run.
            // skipMemoryCache(true) bypasses Glide's memory cache for these images.
            // thumbnail(0.2f) first shows a copy at a fifth of full size while the full image
            // loads.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .load(item.getContent())
                    .thumbnail(0.2f)
                    .transform(transformation);
            requestBuilder.into(viewHolder.ivCover);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnClikListener onItemClickListener;

        private ImageView ivCover;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;

        public ViewHolder(@NonNull View itemView, OnClikListener onItemClickListener, int ViewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);

            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);

            // The card's rounded white background is set once per holder, using the outer
            // adapter's context, which this inner class can reach.
            ViewUtils.setCornerRadiusShape(itemView, 0xFFFFFFFF, context.getResources().getDimensionPixelOffset(R.dimen.dp_10));
        }

        @Override
        public void onClick(View v) {
            // Taps with no listener are ignored. The reported position is where the holder sits at
            // the moment of the tap.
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
