/*
 * Renders VIP recharge plans from a list held by reference. Each row shows a title, a duration
 * name, a price and the original price struck through. The adapter tracks one selected plan,
 * starting at index 0. selectTemp and the cached views of the selected row let a tap restyle the
 * old row and the new row directly, without rebinding. Callers read the chosen index with
 * getSelectTemp and look it up in getmData.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.VipRechargeData;
import com.renvalor.jyyl.R;

import java.util.List;

public class VipTimeAdapter extends RecyclerView.Adapter<VipTimeAdapter.ViewHolder> {

    private Activity context;
    /**
     * Not copied. Edits made through getmData show only after the caller calls a notify method.
     */
    private List<VipRechargeData.DataBean> mData;
    private VipTimeAdapter.OnClikListener mClickListener;
    /**
     * Index of the selected plan. It stays 0 until a tap, so the first plan starts out selected.
     */
    private int selectTemp = 0;
    /**
     * These five views belong to the row that currently has the selected style. They are replaced
     * on each bind of the selected position and on each tap.
     */
    private TextView selectTimeTemp;
    private TextView selectPriceSymbolTemp;
    private TextView selectPriceTemp;
    private TextView selectOldPriceTemp;
    private LinearLayout selectLLTemp;

    public VipTimeAdapter(Activity context, List<VipRechargeData.DataBean> mData) {
        this.context = context;
        this.mData = mData;
    }

    public int getSelectTemp() {
        return selectTemp;
    }

    public List<VipRechargeData.DataBean> getmData() {
        return mData;
    }

    @NonNull
    @Override
    public VipTimeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_time, parent, false);
        return new VipTimeAdapter.ViewHolder(view, mClickListener, viewType);
    }

    public void setOnItemClickListener(VipTimeAdapter.OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VipTimeAdapter.ViewHolder holder, int position) {
        // Skips a bind whose position lies past the end of the list.
        if (position >= mData.size()) {
            return;
        }
        VipRechargeData.DataBean dataBean = mData.get(position);
        holder.tvName.setText(dataBean.getTitle());
        holder.tvTime.setText(dataBean.getName());
        holder.tvPrice.setText(dataBean.getPrice());
        // Only the original price gets the "¥" prefix, so 68 is shown as "¥68". The current price
        // shows only its value, because its symbol is a separate view.
        holder.tvOldPrice.setText("¥" + dataBean.getOriginalPrice());
        // OR-ing in the flag keeps the view's other paint flags. Every row sets the flag, so
        // recycled rows stay consistent.
        holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Selected style: the duration and prices get the highlight colours, the original price
        // gets a half-transparent colour (alpha 0x80), and the background uses the "on" image.
        if (selectTemp == position) {
            holder.tvTime.setTextColor(0xFF59390F);
            holder.tvPriceSymbol.setTextColor(0xFFED931E);
            holder.tvPrice.setTextColor(0xFFED931E);
            holder.tvOldPrice.setTextColor(0x8059390F);
            holder.llSelect.setBackgroundResource(R.mipmap.bg_vip_time_select_on);

            selectTemp = position;
            selectTimeTemp = holder.tvTime;
            selectPriceSymbolTemp = holder.tvPriceSymbol;
            selectPriceTemp = holder.tvPrice;
            selectOldPriceTemp = holder.tvOldPrice;
            selectLLTemp = holder.llSelect;
        } else {
            // Unselected style. Each view styled in the selected branch is reset, so a recycled
            // row keeps no old highlight.
            holder.tvTime.setTextColor(0x80858C9F);
            holder.tvPriceSymbol.setTextColor(0xFF59390F);
            holder.tvPrice.setTextColor(0xFF59390F);
            holder.tvOldPrice.setTextColor(0x80858C9F);
            holder.llSelect.setBackgroundResource(R.mipmap.bg_vip_time_select);
        }

        // The tap restyles the previously cached row back to the unselected colours, then caches
        // this holder's views and applies the selected style to them. The position captured at
        // bind time becomes the new selectTemp.
        holder.llSelect.setOnClickListener(v -> {

            if (position >= 0) {
                selectTimeTemp.setTextColor(0x80858C9F);
                selectPriceSymbolTemp.setTextColor(0xFF59390F);
                selectPriceTemp.setTextColor(0xFF59390F);
                selectOldPriceTemp.setTextColor(0x80858C9F);
                selectLLTemp.setBackgroundResource(R.mipmap.bg_vip_time_select);
            }

            selectTemp = position;
            selectTimeTemp = holder.tvTime;
            selectPriceSymbolTemp = holder.tvPriceSymbol;
            selectPriceTemp = holder.tvPrice;
            selectOldPriceTemp = holder.tvOldPrice;
            selectLLTemp = holder.llSelect;

            selectTimeTemp.setTextColor(0xFF59390F);
            selectPriceSymbolTemp.setTextColor(0xFFED931E);
            selectPriceTemp.setTextColor(0xFFED931E);
            selectOldPriceTemp.setTextColor(0x8059390F);
            selectLLTemp.setBackgroundResource(R.mipmap.bg_vip_time_select_on);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public interface OnClikListener {
        void onClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VipTimeAdapter.OnClikListener onItemClickListener;
        private LinearLayout llSelect;
        private TextView tvTime;
        private TextView tvPriceSymbol;
        private TextView tvPrice;
        private TextView tvOldPrice;
        private TextView tvName;

        public ViewHolder(View itemView, VipTimeAdapter.OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            // llSelect has its own click listener, so this callback fires only for taps on the row
            // outside that area.
            itemView.setOnClickListener(this);
            llSelect = itemView.findViewById(R.id.ll_select);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPriceSymbol = itemView.findViewById(R.id.tv_price_symbol);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOldPrice = itemView.findViewById(R.id.tv_old_price);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                // Reports the row position only; selection itself is handled by the llSelect
                // listener set in onBindViewHolder.
                onItemClickListener.onClick(getPosition());
            }
        }

    }
}
