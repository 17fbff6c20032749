/*
 * Shows a row of title tabs and colors the selected tab's text 0xffffbd00, with the others in
 * 0xff858c9f. A click recolors the previously highlighted TextView and the tapped one directly,
 * without rebinding. It calls onTitle only when the tapped position differs from the stored
 * selection, then stores the new selection. initData and setmSelectedPosition only set fields, so
 * the caller must notify the adapter for the tabs to redraw.
 */
package com.renvalor.jyyl.adapter.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalor.jyyl.R;

import java.util.List;

public class EpisodePanelTitleAdapter extends RecyclerView.Adapter<EpisodePanelTitleAdapter.PanelViewHolder> {

    private List<String> mData = null;
    private int mSelectedPosition = 0;
    private OnTitleClick onItemClicked = null;
    /**
     * The TextView currently colored as selected, so that a click can reset it without a rebind.
     * It is set while binding the selected position and again on each click.
     */
    private TextView temp;

    public void setmSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }

    public int getmSelectedPosition() {
        return mSelectedPosition;
    }

    @NonNull
    @Override
    public PanelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode_panel_title_item, parent, false);
        return new PanelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelViewHolder holder, int position) {
        // With no data, or a position past its end, the holder keeps its previous content.
        if (mData != null && position < mData.size()) {
            String title = mData.get(position);
            if (position == mSelectedPosition) {
                temp = holder.tv_name;
            }
            holder.bind(title);
            holder.setSelected(position == mSelectedPosition); // 设置选中状态
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (temp != null) {
                        temp.setTextColor(0xff858c9f);
                    }
                    temp = holder.tv_name;
                    temp.setTextColor(0xffffbd00);
                    // Tapping the already selected title only recolors it. With selection 0,
                    // tapping title 2 calls onTitle(2) and then sets mSelectedPosition to 2.
                    if (onItemClicked != null && mSelectedPosition != position) {
                        onItemClicked.onTitle(position);
                    }
                    mSelectedPosition = position;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until initData has supplied a list.
        return mData != null ? mData.size() : 0;
    }

    public void initListener(OnTitleClick onItemClicked) {
        this.onItemClicked = onItemClicked;

    }


    /**
     * Stores the caller's list itself rather than a copy, and does not notify the adapter.
     */
    public void initData(List<String> mData, int selectedIndex) {
        this.mData = mData;
        this.mSelectedPosition = selectedIndex;
    }


    public static class PanelViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;

        public PanelViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

        public void bind(String title) {
            tv_name.setText(title);
        }

        private void setSelected(boolean selected) {
            // Uses the same two colors as the click handler in onBindViewHolder, so bound and
            // clicked tabs look alike.
            tv_name.setTextColor(selected ? 0xffffbd00 : 0xff858c9f);
        }
    }

    public interface OnTitleClick {
        void onTitle(int position);
    }


}
