/*
 * Lists saved login accounts for switching, followed by an add-account row that disappears in
 * delete mode. getItemCount adds one slot past mData unless isDel is set, and onBindViewHolder
 * treats any position at or past mData.size() as that add row. Account rows load a circular avatar
 * through Glide and show the nickname and UID. The entry whose user info reports isFirst shows the
 * online marker, never shows delete and is dimmed in delete mode. Taps call the listener's
 * onClick, onAdd or onDel with the bound position and no null check, so a listener must be set
 * before rows can be tapped.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

import java.util.List;

public class SwitchUserAdapter extends RecyclerView.Adapter<SwitchUserAdapter.ViewHolder> {
    private Activity context;
    private List<LoginPhoneData> mData;
    private int selectTemp = 0;
    private LinearLayout selectLLTemp;
    private TextView selectPriceSymbolTemp;
    private TextView selectPriceTemp;
    /**
     * Delete mode drops the add row through getItemCount, shows delete on non-current accounts and
     * dims the current one; setDel sends no notify, so the caller has to refresh the list before
     * the change appears.
     */
    private boolean isDel = false;

    public void setDel(boolean del) {
        isDel = del;
    }

    public SwitchUserAdapter(Activity context, List<LoginPhoneData> mData) {
        this.context = context;
        this.mData = mData;
    }

    public List<LoginPhoneData> getmData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_switch, parent, false);
        return new ViewHolder(view, mClickListener, viewType);
    }

    private OnClikListener mClickListener;

    public void setOnItemClickListener(OnClikListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Resets opacity first because only the current-account branch in delete mode lowers it;
        // without this a recycled holder would stay dimmed.
        holder.ll_content.setAlpha(1);
        holder.tvName.setAlpha(1);
        holder.tvOnline.setAlpha(1);
        holder.tvUid.setAlpha(1);
        holder.ivHead.setAlpha(1f);
        holder.vOnline.setAlpha(1);

        // Example: with two accounts and isDel false, getItemCount is 3, so position 2 becomes the
        // add row.
        if (position >= mData.size()) {
            holder.ll_name.setVisibility(View.GONE);
            holder.tvDel.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
            // An avatar load still pending for a recycled holder would cover the add icon.
            Glide.with(context).clear(holder.ivHead);
            holder.ivHead.setImageResource(R.mipmap.icon_add_user);
            holder.ll_content.setOnClickListener(v -> {
                // The callback gets the position captured when this row was bound.
                mClickListener.onAdd(position);
            });
        } else {
            holder.ll_content.setOnClickListener(v -> {
                mClickListener.onClick(position);
            });
            holder.ll_name.setVisibility(View.VISIBLE);
            holder.tvDel.setVisibility(View.VISIBLE);
            holder.tv_add.setVisibility(View.GONE);
            LoginPhoneData data = mData.get(position);


            // Crops the avatar to fill the view, then to a circle.
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop())
                    .circleCrop();
            // DiskCacheStrategy.ALL caches both the fetched source and the transformed result, and
            // the image fades in over 300 ms.
            Glide.with(context)
                    .load(data.getData().getUserInfo().getAvatar())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivHead);

            holder.tvName.setText(data.getData().getUserInfo().getNickname());
            holder.tvUid.setText("UID:" + data.getData().getUserInfo().getUserId());
            // The current account shows the online marker and never the delete button, whatever
            // isDel is.
            if (data.getData().getUserInfo().isFirst()) {
                holder.tvOnline.setVisibility(View.VISIBLE);
                holder.vOnline.setVisibility(View.VISIBLE);
                holder.tvDel.setVisibility(View.GONE);
                if (isDel) {
                    // In delete mode every part of the current account's row drops to half
                    // opacity.
                    holder.ll_content.setAlpha(0.5f);
                    holder.tvName.setAlpha(0.5f);
                    holder.tvOnline.setAlpha(0.5f);
                    holder.tvUid.setAlpha(0.5f);
                    holder.ivHead.setAlpha(0.5f);
                    holder.vOnline.setAlpha(0.5f);
                }
            } else {
                holder.tvOnline.setVisibility(View.GONE);
                holder.vOnline.setVisibility(View.GONE);
                if (isDel) {
                    // Delete shows only in delete mode, but its listener is attached either way.
                    holder.tvDel.setVisibility(View.VISIBLE);

                } else {
                    holder.tvDel.setVisibility(View.GONE);
                }
                holder.tvDel.setOnClickListener(v -> {
                    mClickListener.onDel(position);
                });
            }


        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so not even the add row appears.
        if (mData == null) {
            return 0;
        }
        // In delete mode the count equals the account count, with no add row.
        if (isDel) {
            return mData.size();
        }
        return mData.size() + 1;
    }

    /**
     * Reads the enclosing adapter's context for its backgrounds, so it can only be created through
     * an adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvOnline;
        private View vOnline;
        private TextView tvUid;
        private TextView tvDel;
        private LinearLayout ll_content;
        private LinearLayout ll_name;
        private TextView tv_add;
        private OnClikListener onItemClickListener;

        public ViewHolder(@NonNull View itemView, OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;

            // This whole-row listener reports through onClick, while ll_content gets its own
            // listener on each bind.
            itemView.setOnClickListener(this);

            ivHead = itemView.findViewById(R.id.iv_head);
            tvName = itemView.findViewById(R.id.tv_name);
            vOnline = itemView.findViewById(R.id.v_online);
            tvOnline = itemView.findViewById(R.id.tv_online);
            tvUid = itemView.findViewById(R.id.tv_uid);
            tvDel = itemView.findViewById(R.id.tv_del);

            // tvName is looked up twice and gets the same view both times.
            tvName = itemView.findViewById(R.id.tv_name);
            ll_content = itemView.findViewById(R.id.ll_content);
            ll_name = itemView.findViewById(R.id.ll_name);
            tv_add = itemView.findViewById(R.id.tv_add);

            // Gives the content area a white background and the online marker a 0xff28c445
            // background, each with a dp_10 corner radius.
            ViewUtils.setCornerRadiusShape(ll_content, 0xffffffff, context.getResources().getDimension(R.dimen.dp_10));
            ViewUtils.setCornerRadiusShape(vOnline, 0xff28c445, context.getResources().getDimension(R.dimen.dp_10));
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Uses the holder's current position rather than a captured one.
                onItemClickListener.onClick(getPosition());
            }
        }
    }

    /**
     * onClick selects an account, onAdd comes from the trailing row, and onDel comes from a delete
     * button.
     */
    public interface OnClikListener {
        void onClick(int position);

        void onAdd(final int position);

        void onDel(int position);
    }

}
