/*
 * Lists VIP purchase records in a RecyclerView as rows of title, amount in yuan and time. Lists
 * arrive through ListAdapter.submitList. The DiffUtil callback matches records by their time
 * string and rebinds a record when equals reports a change. Row taps go to OnClikListener with the
 * row position. The listener is copied into each holder when the holder is created, so it must be
 * set before rows are built.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.VipHistoryData;
import com.renvalor.jyyl.R;

public class VipHistoryAdapter extends ListAdapter<VipHistoryData.DataBean.ListBean, VipHistoryAdapter.ViewHolder> {

    /**
     * Used only to get the LayoutInflater for rows.
     */
    private Activity context;

    private OnClikListener mClickListener;

    public VipHistoryAdapter(Activity context) {
        super(new DiffUtil.ItemCallback<VipHistoryData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull VipHistoryData.DataBean.ListBean oldItem, @NonNull VipHistoryData.DataBean.ListBean newItem) {
                // Records are identified by their time string alone, so two records with the same
                // time count as one row during diffing.
                return oldItem.getTime().equals(newItem.getTime());
            }

            @Override
            public boolean areContentsTheSame(@NonNull VipHistoryData.DataBean.ListBean oldItem, @NonNull VipHistoryData.DataBean.ListBean newItem) {
                // Matched records rebind only when the bean's equals reports a difference.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
    }

    @NonNull
    @Override
    public VipHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_history, parent, false);
        // Hands the current listener to the new holder; a listener set later does not reach
        // holders that already exist.
        return new ViewHolder(view, mClickListener, viewType);
    }

    public void setOnItemClickListener(OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VipHistoryAdapter.ViewHolder holder, int position) {
        // Skips a bind whose position lies past the end of the current list.
        if(position >= getItemCount()){
            return;
        }
        VipHistoryData.DataBean.ListBean dataBean = getItem(position);
        holder.tvTitle.setText(dataBean.getTitle());
        // Appends "元" (yuan) to the amount, so 30 is shown as "30元".
        holder.tvPrice.setText(dataBean.getAmount() + "元");
        holder.tvTime.setText(dataBean.getTime());
    }

    public interface OnClikListener {
        void onClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VipHistoryAdapter.OnClikListener onItemClickListener;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvPrice;

        public ViewHolder(View itemView, VipHistoryAdapter.OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            // Any tap on the row reports the row through onClick below.
            itemView.setOnClickListener(this);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }

        @Override
        public void onClick(View v) {
            // If no listener was set, the tap is ignored.
            if (null != onItemClickListener) {
                onItemClickListener.onClick(getPosition());
            }
        }

    }
}
