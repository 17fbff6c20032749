/*
 * Shows a list of points-history entries in a RecyclerView, using ListAdapter so that each list
 * passed to submitList is diffed against the previous one by id and by equals. Each row shows the
 * time, the title and the points value with a "点" suffix, colored by its sign. A tap anywhere on a
 * row goes through the ViewHolder to the OnClikListener set with setmClickListener, which receives
 * only the adapter position.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.PointsHistoryData;
import com.renvalor.jyyl.R;

public class PoinsHistoryAdapter extends ListAdapter<PointsHistoryData.DataBean.ListBean, PoinsHistoryAdapter.ViewHolder> {
    private Activity context;

    /**
     * Handed to each ViewHolder when it is created, so it must be set before rows are inflated;
     * holders made earlier keep whatever value was current then, possibly null.
     */
    private PoinsHistoryAdapter.OnClikListener mClickListener;

    public void setmClickListener(PoinsHistoryAdapter.OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public PoinsHistoryAdapter(Activity context) {
        super(new DiffUtil.ItemCallback<PointsHistoryData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull PointsHistoryData.DataBean.ListBean oldItem, @NonNull PointsHistoryData.DataBean.ListBean newItem) {
                // Same id means the same row, so DiffUtil can update or move it in place instead
                // of removing and inserting it.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull PointsHistoryData.DataBean.ListBean oldItem, @NonNull PointsHistoryData.DataBean.ListBean newItem) {
                // Relies on ListBean.equals; without an override only the very same object counts
                // as unchanged, so every freshly parsed item would be rebound.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_history, parent, false);
        return new PoinsHistoryAdapter.ViewHolder(view, mClickListener, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PoinsHistoryAdapter.ViewHolder holder, int position) {

        // A null entry returns early and leaves a recycled holder showing the row it last
        // displayed.
        if (getItem(position) == null) {
            return;
        }

        PointsHistoryData.DataBean.ListBean listBean = getItem(position);

        holder.tvTime.setText(listBean.getTime());

        holder.tvTitle.setText(listBean.getTitle());
        // Example: 20 points shows "20点", and -5 shows "-5点".
        holder.tvPrice.setText(listBean.getPoints() + "点");
            // Only strictly positive values get the color 0xffed931e, while zero and negatives get
            // dark gray; both branches set a color so a recycled holder never keeps the previous
            // row's color.
            if (listBean.getPoints()>0) {
                holder.tvPrice.setTextColor(0xffed931e);
            } else {
                holder.tvPrice.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Finds the three text views once per inflated row and listens for taps on the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle, tvPrice,tvTime;
        private PoinsHistoryAdapter.OnClikListener onItemClickListener;

        public ViewHolder(@NonNull View itemView, PoinsHistoryAdapter.OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;

            itemView.setOnClickListener(this);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Passes the holder's current position rather than an item, so the listener must
                // look the item up in the adapter's current list.
                onItemClickListener.onClick(getPosition());
            }
        }
    }

    private void initView() {
    }

    /**
     * Callback for row taps, carrying only the position.
     */
    public interface OnClikListener {
        void onClick(int position);
    }

}
