/*
 * Shows viewing-history entries in a RecyclerView, one row per entry with title, episode and
 * progress text, last-viewed time, a follow toggle and a rounded cover image. Lists arrive through
 * ListAdapter.submitList, and the DiffUtil callback decides which rows to keep, move or rebind by
 * comparing playlet ids and then whole items. Taps on a row or on its follow icon go back to
 * OnClikListener with the row position. Each ViewHolder copies the listener once in its
 * constructor, so the listener must be set before rows are created.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velnono.lib.base.bean.ViewingHistoryData;
import com.velnono.lib.base.utils.TimeUtils;
import com.renvalor.jyyl.R;

public class ViewingHistoryAdapter extends ListAdapter<ViewingHistoryData.DataBean.ListBean, ViewingHistoryAdapter.ViewHolder> {

    /**
     * Used to inflate rows, as the Glide request owner, and to read the corner radius dimension
     * when binding covers.
     */
    private Activity context;

    private void initView() {
    }

    /**
     * Read in onCreateViewHolder and passed to each new holder; if it is null, taps are ignored.
     */
    private OnClikListener mClickListener;

    public void setmClickListener(OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public ViewingHistoryAdapter(Activity context) {
        super(new DiffUtil.ItemCallback<ViewingHistoryData.DataBean.ListBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull ViewingHistoryData.DataBean.ListBean oldItem, @NonNull ViewingHistoryData.DataBean.ListBean newItem) {
                // Rows are matched by playlet id, so an entry whose other fields change is rebound
                // in place rather than removed and inserted again.
                return oldItem.getPlayletId() == newItem.getPlayletId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull ViewingHistoryData.DataBean.ListBean oldItem, @NonNull ViewingHistoryData.DataBean.ListBean newItem) {
                // Decides through the bean's own equals whether a matched row needs rebinding.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
    }

    @NonNull
    @Override
    public ViewingHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewing_history, parent, false);
        return new ViewingHistoryAdapter.ViewHolder(view, mClickListener, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewingHistoryAdapter.ViewHolder holder, int position) {
        // getItem returns whatever element the current list holds, so a null entry leaves the
        // recycled row showing its previous content.
        if (getItem(position) == null) {
            return;
        }
        ViewingHistoryData.DataBean.ListBean dataBean = getItem(position);
        holder.tvName.setText(dataBean.getTitle());
        // Builds text such as "已观看 第3集 " (watched episode 3) followed by the played time, which
        // TimeUtils converts from milliseconds.
        holder.tvNum.setText("已观看 第" + dataBean.getIndex() + "集 " + TimeUtils.millisecondToMinute(dataBean.getPlayTime()));
        holder.tvTime.setText(dataBean.getLookTime());
        // Both the icon and the label are set in each branch, so a recycled row never keeps the
        // other state. "已追" marks a followed series and "追剧" offers to follow it.
        if (dataBean.isFavorite()) {
            holder.ivCollect.setImageResource(R.mipmap.icon_collect_on);
            holder.tvCollect.setText("已追");
        } else {
            holder.ivCollect.setImageResource(R.mipmap.icon_collect);
            holder.tvCollect.setText("追剧");
        }
        // Centre-crop runs before the corners are rounded, so the rounding applies to the cropped
        // image. dp_4 is read in pixels.
        RequestOptions options = new RequestOptions();
        options.transform(
                new CenterCrop(),
                new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_4))
        );
        Glide.with(context)
                .load(dataBean.getCoverPath())
                .apply(options)
                .into(holder.ivCover);
    }

    public interface OnClikListener {
        void onClick(int position);

        void onCollect(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewingHistoryAdapter.OnClikListener onItemClickListener;
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvNum;
        private TextView tvTime;
        private ImageView ivCollect;
        private TextView tvCollect;

        public ViewHolder(View itemView, ViewingHistoryAdapter.OnClikListener onItemClickListener, int viewType) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivCollect = itemView.findViewById(R.id.iv_collect);
            tvCollect = itemView.findViewById(R.id.tv_collect);

            ivCollect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The follow icon uses this holder as its own click listener. Its clicks report
                // onCollect, and any other click on the row reports onClick.
                if (v.getId() == R.id.iv_collect) {
                    onItemClickListener.onCollect(getPosition());
                } else {
                    onItemClickListener.onClick(getPosition());
                }

            }
        }

    }
}
