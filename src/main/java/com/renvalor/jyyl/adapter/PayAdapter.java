/*
 * Lists payment methods as tappable rows, showing a name and logo for the codes "ALI" and "WECHAT"
 * and a check icon on the chosen row. The chosen index is held in select, which starts at 0.
 * tempIV points at the check icon currently shown as on, so a tap can move the check between rows
 * by setting images directly instead of notifying the adapter. getSelect gives the caller the last
 * chosen index.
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

import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

import java.util.List;

public class PayAdapter extends ListAdapter<String, PayAdapter.ViewHolder> {
    private Activity context;
    private List<String> mData;
    /**
     * Index of the chosen row. Starting at 0 makes the first row checked before any tap.
     */
    private int select = 0;

    public PayAdapter(Activity context, List<String> mData) {
        super(new DiffUtil.ItemCallback<String>() {
            @Override
            public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.mData = mData;
    }

    public int getSelect() {
        return select;
    }

    private OnClikListener mClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay, viewGroup, false);
        ViewHolder holder = new ViewHolder(view, mClickListener, ViewType);
        return holder;
    }

    public void setOnItemClickListener(@NonNull OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Check icon of the row shown as chosen, set when that row is bound or tapped. It is null
     * until then.
     */
    private ImageView tempIV;
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        if (position >= getItemCount()) {
            return;
        }

        String item = getItem(position);

        // Any other code leaves the name and logo as they were, which on a recycled holder means
        // the previous row's values.
        if ("ALI".equals(item)){
            viewHolder.tvPay.setText("支付宝");
            viewHolder.ivPay.setImageResource(R.mipmap.icon_vip_alipay);
        } else if ("WECHAT".equals(item)){
            viewHolder.tvPay.setText("微信");
            viewHolder.ivPay.setImageResource(R.mipmap.icon_vip_wchatpay);
        }

        // Each bind derives the icon from select, so rows scrolled back into view show the right
        // state. Binding the chosen row also points tempIV at that row's current holder.
        if (position == select){
            tempIV = viewHolder.ivSelect;
            select = position;
            viewHolder.ivSelect.setImageResource(R.mipmap.icon_vip_pay_select_on);
        } else {
            viewHolder.ivSelect.setImageResource(R.mipmap.icon_vip_pay_select);
        }

        // A tap clears the previous check directly, marks this row and passes the tap to the
        // holder, which calls the item listener if one is set. Nothing is notified. The position
        // is the one captured at bind time.
        viewHolder.llPay.setOnClickListener(v -> {
            // Worked example with rows ALI and WECHAT: row 0 binds checked and tempIV takes its
            // icon. A tap on row 1 turns that icon off, points tempIV at row 1's icon and sets
            // select to 1.
            if (tempIV != null){
                tempIV.setImageResource(R.mipmap.icon_vip_pay_select);
            }
            tempIV = viewHolder.ivSelect;
            select = position;
            viewHolder.ivSelect.setImageResource(R.mipmap.icon_vip_pay_select_on);
            viewHolder.onClick(v);
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnClikListener onItemClickListener;

        private LinearLayout llPay;
        private ImageView ivPay;
        private TextView tvPay;
        private ImageView ivSelect;

        public ViewHolder(@NonNull View itemView, OnClikListener onItemClickListener, int ViewType) {
            super(itemView);
            // No listener is set on itemView here. Taps reach onClick only through the llPay
            // listener set in onBindViewHolder.
            this.onItemClickListener = onItemClickListener;

            llPay = itemView.findViewById(R.id.ll_pay);
            ivPay = itemView.findViewById(R.id.iv_pay);
            tvPay = itemView.findViewById(R.id.tv_pay);
            ivSelect = itemView.findViewById(R.id.iv_select);

            // Gives the row a rounded white background, built from the outer adapter's context.
            ViewUtils.setCornerRadiusShape(llPay, 0xFFFFFFFF, context.getResources().getDimensionPixelOffset(R.dimen.dp_10));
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
    }

}
