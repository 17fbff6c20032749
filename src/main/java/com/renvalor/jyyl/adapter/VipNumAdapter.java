/*
 * Renders VIP package options from a list the caller supplies and tracks one selected option,
 * starting at index 0. The selection lives in selectTemp together with references to the selected
 * row's price views and background. This lets a tap restyle the old row and the new row directly,
 * without notifying the adapter. Callers read the choice with getSelectTemp and look it up in the
 * list from getmData.
 */
package com.renvalor.jyyl.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnono.lib.base.bean.VipNumData;
import com.renvalor.jyyl.R;

import java.util.List;

public class VipNumAdapter extends RecyclerView.Adapter<VipNumAdapter.ViewHolder> {

    private Activity context;
    /**
     * Held by reference, not copied. getmData returns this same list, and the caller must call a
     * notify method for edits to it to show.
     */
    private List<VipNumData.DataBean> mData;
    private VipNumAdapter.OnClikListener mClickListener;
    /**
     * Index of the selected option. It stays 0 until a tap changes it, so the first item starts
     * out selected.
     */
    private int selectTemp = 0;
    /**
     * These three views belong to the row that currently has the selected style. They are set when
     * that row is bound or tapped, and the next tap turns them back to the unselected style.
     */
    private TextView selectPriceSymbolTemp;
    private TextView selectPriceTemp;
    private LinearLayout selectLLTemp;

    public VipNumAdapter(Activity context, List<VipNumData.DataBean> mData) {
        this.context = context;
        this.mData = mData;
    }

    public int getSelectTemp() {
        return selectTemp;
    }

    public List<VipNumData.DataBean> getmData() {
        return mData;
    }

    @NonNull
    @Override
    public VipNumAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_num, parent, false);
        return new VipNumAdapter.ViewHolder(view, mClickListener, viewType);
    }

    public void setOnItemClickListener(VipNumAdapter.OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VipNumAdapter.ViewHolder holder, int position) {
        // Skips a bind whose position lies past the end of the list.
        if (position >= mData.size()) {
            return;
        }
        VipNumData.DataBean dataBean = mData.get(position);
        // A missing or empty title hides the label, so the row reserves no space for it.
        if (TextUtils.isEmpty(dataBean.getTitle())) {
            holder.tvName.setVisibility(View.GONE);
        } else {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(dataBean.getTitle());
        }
        // Items sit in pairs; a pair gets a top margin when either item of it has a title
        holder.llSelect.post(() -> {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.llSelect.getLayoutParams();
            if (TextUtils.isEmpty(dataBean.getTitle())) {
                layoutParams.topMargin = 0;
                if (position % 2 == 0) {
                    // The last item of an odd-length list has no partner, so it keeps a margin of
                    // 0.
                    if (mData.size() > position + 1) {
                        if (!TextUtils.isEmpty(mData.get(position + 1).getTitle())) {
                            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_12);
                        }
                    }
                } else {
                    // An odd position always has a partner at position - 1, so no size check is
                    // needed.
                    if (!TextUtils.isEmpty(mData.get(position - 1).getTitle())) {
                        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_12);
                    }
                }
            } else {
                layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_12);
            }
            holder.llSelect.setLayoutParams(layoutParams);
        });
        holder.tvNum.setText(dataBean.getName());
        holder.tvPrice.setText(dataBean.getPrice());
        // Binding the selected position also records its views, so a selected row that scrolls
        // back into view becomes the one the next tap restyles.
        if (selectTemp == position) {
            holder.tvPriceSymbol.setTextColor(0xFFED931E);
            holder.tvPrice.setTextColor(0xFFED931E);
            holder.llSelect.setBackgroundResource(R.mipmap.bg_vip_num_select_on);

            selectTemp = position;
            selectPriceSymbolTemp = holder.tvPriceSymbol;
            selectPriceTemp = holder.tvPrice;
            selectLLTemp = holder.llSelect;
        } else {
            // Every view styled in the selected branch is reset here, so a recycled row keeps no
            // old highlight.
            holder.tvPriceSymbol.setTextColor(0xFF59390F);
            holder.tvPrice.setTextColor(0xFF59390F);
            holder.llSelect.setBackgroundResource(R.mipmap.bg_vip_num_select);
        }

        // Each bind installs a new listener that captures this bind's position and holder. A tap
        // first returns the previously selected row to the unselected style, then records this row
        // and highlights it. No notify call is made, so no other row is rebound.
        holder.llSelect.setOnClickListener(v -> {

            if (position >= 0) {
                selectPriceSymbolTemp.setTextColor(0xFF59390F);
                selectPriceTemp.setTextColor(0xFF59390F);
                selectLLTemp.setBackgroundResource(R.mipmap.bg_vip_num_select);
            }

            selectTemp = position;
            selectPriceSymbolTemp = holder.tvPriceSymbol;
            selectPriceTemp = holder.tvPrice;
            selectLLTemp = holder.llSelect;

            selectPriceSymbolTemp.setTextColor(0xFFED931E);
            selectPriceTemp.setTextColor(0xFFED931E);
            selectLLTemp.setBackgroundResource(R.mipmap.bg_vip_num_select_on);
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

        private VipNumAdapter.OnClikListener onItemClickListener;
        private LinearLayout llSelect;
        private TextView tvPriceSymbol;
        private TextView tvPrice;
        private TextView tvNum;
        private TextView tvName;

        public ViewHolder(View itemView, VipNumAdapter.OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            // llSelect handles its own clicks, so this callback fires only for taps on the row
            // outside that area.
            itemView.setOnClickListener(this);
            llSelect = itemView.findViewById(R.id.ll_select);
            tvPriceSymbol = itemView.findViewById(R.id.tv_price_symbol);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                onItemClickListener.onClick(getPosition());
            }
        }

    }
}
