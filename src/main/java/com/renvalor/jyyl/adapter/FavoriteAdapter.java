/*
 * Shows a user's favorites with a cover, title, last watched episode and update status, and
 * supports a selection mode in which each row can be checked. Two flags work together. The
 * adapter-wide showSelect turns the check icon and overlay on or off for all rows, while each
 * item's own isShowSelect holds whether that item is checked. Row content comes from the mData
 * list the adapter keeps, but the row count comes from the list submitted to ListAdapter. A tap on
 * the data area flips the item's check and reports onChange, while a tap handled by the row view
 * itself reports onClick.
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
import com.velnono.lib.base.bean.FavoriteData;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

import java.util.List;

public class FavoriteAdapter extends ListAdapter<FavoriteData.DataBean.ListBean,FavoriteAdapter.ViewHolder> {

    private Activity context;
    /**
     * This list is kept apart from the submitted list. setmData replaces it without a refresh, so
     * rows already on screen stay as they are until they are bound again.
     */
    private List<FavoriteData.DataBean.ListBean> mData;
    private boolean showSelect;

    /**
     * This only stores the flag. Rows already bound keep their old mode until they are bound
     * again.
     */
    public void setShowSelect(boolean showSelect){
        this.showSelect = showSelect;
    }

    public void setmData(List<FavoriteData.DataBean.ListBean> mData) {
        this.mData = mData;
    }

    public List<FavoriteData.DataBean.ListBean> getmData() {
        return mData;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public FavoriteAdapter(Activity context, List<FavoriteData.DataBean.ListBean> mData) {
        super(new DiffUtil.ItemCallback<FavoriteData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull FavoriteData.DataBean.ListBean oldItem, @NonNull FavoriteData.DataBean.ListBean newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull FavoriteData.DataBean.ListBean oldItem, @NonNull FavoriteData.DataBean.ListBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
    }

    private OnClikListener mClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite, viewGroup, false);
        ViewHolder holder = new ViewHolder(view, mClickListener, ViewType);
        return holder;
    }

    public void setmClickListener(OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Skips the bind when mData is shorter than the submitted list or holds a null at this
        // position. Such a row keeps its previous contents.
        if (mData.size() <= position || mData.get(position) == null) {
            return;
        }

        FavoriteData.DataBean.ListBean item = mData.get(position);

        viewHolder.tvName.setText(item.getTitle());

        // A lastPlayIndex of 5 gives text naming episode 5.
        viewHolder.tvNum.setText("观看至第" + item.getLastPlayIndex() + "集");

        // A status of 0 shows the ongoing label, and any other status shows the finished label.
        viewHolder.tvType.setText(item.getStatus() == 0 ? "更新中" : "已完结");

        RequestOptions mRequestOptions = new RequestOptions();
        mRequestOptions.transform(new CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_8)));
        Glide.with(context).load(item.getCoverPath()).apply(mRequestOptions).into(viewHolder.ivCover);

        // In selection mode the check icon and overlay show and the bottom view hides; outside it,
        // the reverse. Both branches set all three views because holders are recycled.
        if (showSelect){
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
            viewHolder.vShape.setVisibility(View.VISIBLE);
            viewHolder.vBottom.setVisibility(View.GONE);
        } else {
            viewHolder.ivSelect.setVisibility(View.GONE);
            viewHolder.vShape.setVisibility(View.GONE);
            viewHolder.vBottom.setVisibility(View.VISIBLE);
        }

        // On each bind the icon follows the item's own flag, even while the icon is hidden, so
        // switching modes shows the right state.
        if (item.isShowSelect()){
            viewHolder.ivSelect.setImageResource(R.mipmap.icon_home_check_on);
        } else {
            viewHolder.ivSelect.setImageResource(R.mipmap.icon_home_check);
        }

        // The lambda captures position at bind time and reads mData at that index. It flips the
        // item's flag, updates the icon in place without notifying the adapter, and then calls
        // onChange. It runs in either mode, so a tap outside selection mode still flips the flag.
        viewHolder.llData.setOnClickListener(v -> {
            mData.get(position).setShowSelect(!mData.get(position).isShowSelect());
            if (mData.get(position).isShowSelect()){
                viewHolder.ivSelect.setImageResource(R.mipmap.icon_home_check_on);
            } else {
                viewHolder.ivSelect.setImageResource(R.mipmap.icon_home_check);
            }
            if (mClickListener != null){
                mClickListener.onChange(position);
            }

        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnClikListener onItemClickListener;

        private LinearLayout llData;
        private ImageView ivCover;
        private TextView tvType;
        private TextView tvName;
        private TextView tvNum;

        private ImageView ivSelect;
        private View vShape;
        private View vBottom;

        public ViewHolder(View itemView, OnClikListener onItemClickListener, int ViewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);

            llData = itemView.findViewById(R.id.ll_data);
            ivCover = itemView.findViewById(R.id.iv_cover);
            ivSelect = itemView.findViewById(R.id.iv_select);
            tvType = itemView.findViewById(R.id.tv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
            vBottom = itemView.findViewById(R.id.v_bottom);
            vShape = itemView.findViewById(R.id.v_shape);

            // context is the outer adapter's field, which this inner class can reach. The overlay
            // shape is set once per holder, not on each bind.
            ViewUtils.setCornerRadiusShape(vShape, 0x59161718, context.getResources().getDimension(R.dimen.dp_6));
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                onItemClickListener.onClick(getPosition());
            }
        }
    }

    //返回item的监听
    public interface OnClikListener {
        void onClick(int postion);
        void onChange(int postion);
    }
}
