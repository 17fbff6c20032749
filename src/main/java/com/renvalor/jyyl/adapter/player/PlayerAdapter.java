/*
 * Drives a vertical episode player list. Each RecyclerView row holds a TextureView for video, a
 * cover image, collect, share and episode controls, a seek slider and a lock panel, and reports
 * user actions and surface lifecycle to one OnClikListener. The mode is chosen at construction.
 * Home rows take their title, total count, favorite state and favorite count from each episode,
 * while other rows take them from adapter-wide fields set through the setters. Holder callbacks
 * read the adapter's mClickListener when they fire, so the listener may be set after rows exist.
 * The adapter-wide setters do not rebind rows; new values appear on the next bind or through the
 * holder's setFavorite and showCover.
 */
package com.renvalor.jyyl.adapter.player;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velnono.lib.base.bean.EpisodeListData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.CalculateUtils;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.TimeUtils;
import com.velnono.lib.base.utils.ViewUtils;
import com.litao.slider.NiftySlider;
import com.litao.slider.effect.AnimationEffect;
import com.renvalor.jyyl.R;

/**
 * Items are diffed when a list is submitted, and how items are matched depends on which
 * constructor was used.
 */
public class PlayerAdapter extends ListAdapter<EpisodeListData.DataBean.EpisodesBean, PlayerAdapter.ViewHolder> {

    /**
     * Favorite flag shared by all non-home rows; it picks the filled or empty collect icon at bind
     * time and in showCover.
     */
    private boolean isFavorite;
    private boolean isHome;
    private String name;
    /**
     * Total episode count for the title of non-home rows, so 80 shows "共80集".
     */
    private int episodesNum;
    /**
     * Favorite count for non-home rows, formatted through CalculateUtils.getPeopleNum at bind time
     * and in the holder's setFavorite.
     */
    private int favorite;

    public void setmClickListener(OnClikListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEpisodesNum(int episodesNum) {
        this.episodesNum = episodesNum;
    }

    /**
     * The boolean overload only drives the collect icon, and the int overload below only sets the
     * count; neither triggers a rebind.
     */
    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
    private OnClikListener mClickListener;
    private Activity context;

    /**
     * Non-home mode: rows match across list updates by getId(), and content changes are detected
     * with the bean's equals.
     */
    public PlayerAdapter(Activity context) {
        super(new DiffUtil.ItemCallback<EpisodeListData.DataBean.EpisodesBean>() {
            @Override
            public boolean areItemsTheSame(EpisodeListData.DataBean.EpisodesBean oldItem, EpisodeListData.DataBean.EpisodesBean newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(EpisodeListData.DataBean.EpisodesBean oldItem, EpisodeListData.DataBean.EpisodesBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
    }
    /**
     * Matches rows by getEpisodeId() instead. With isHome true, the layout and all texts come from
     * each episode; with false, rows render as in non-home mode but still match by episode id.
     */
    public PlayerAdapter(Activity context, boolean isHome) {
        super(new DiffUtil.ItemCallback<EpisodeListData.DataBean.EpisodesBean>() {
            @Override
            public boolean areItemsTheSame(EpisodeListData.DataBean.EpisodesBean oldItem, EpisodeListData.DataBean.EpisodesBean newItem) {
                return oldItem.getEpisodeId() == newItem.getEpisodeId();
            }

            @Override
            public boolean areContentsTheSame(EpisodeListData.DataBean.EpisodesBean oldItem, EpisodeListData.DataBean.EpisodesBean newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.isHome = isHome;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (isHome) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_player, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_player, parent, false);

        }
        return new ViewHolder(view, mClickListener, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null item at this position skips binding, so the row keeps what it showed before.
        if (getItem(position) == null) {
            return;
        }
        EpisodeListData.DataBean.EpisodesBean episodesBean = getItem(position);
        // The label is built from getIndex(), so index 3 shows "第3集".
        holder.tvEpisode.setText("第" + episodesBean.getIndex() + "集");
        // Home rows read title, total and favorite count from the episode itself; other rows use
        // the adapter-wide name, episodesNum and favorite.
        if (isHome) {
            holder.tvName.setText(episodesBean.getTitle());
            holder.tvTitle.setText("共" + episodesBean.getMaxIndex() + "集");
            holder.tvCollect.setText("" + CalculateUtils.getPeopleNum(episodesBean.getFavoriteNum()));
        } else {
            holder.tvName.setText(name);
            holder.tvTitle.setText("共" + episodesNum + "集");
            holder.tvCollect.setText("" + CalculateUtils.getPeopleNum(favorite));
        }

        // Refreshes the lock overlay for this item before the cover loads; for an unlocked episode
        // it only hides the overlay.
        holder.showAdv();
        if (!TextUtils.isEmpty(episodesBean.getCoverPath())) {
            // When loading fails, the error image replaces the cover.
            Glide.with(context)
                    .load(episodesBean.getCoverPath())
                    .centerCrop()
                    .error(R.mipmap.icon_play_error)
                    .into(holder.ivCover);
        } else {
            // A recycled row drops the cover of the episode it showed before.
            Glide.with(context).clear(holder.ivCover);
        }

        // Home rows take the icon from the episode's own favorite flag, other rows from the shared
        // isFavorite.
        if (isHome) {
            holder.ivCollect.setImageResource(!episodesBean.isFavorite() ? R.mipmap.icon_player_collect : R.mipmap.icon_player_collect_on);
        } else {
            holder.ivCollect.setImageResource(!isFavorite ? R.mipmap.icon_player_collect : R.mipmap.icon_player_collect_on);
        }

    }


    /**
     * onClick drops taps when the row has no position, but the surface, slider and unlock
     * callbacks pass getAdapterPosition() without that check, so receivers may get
     * RecyclerView.NO_POSITION.
     */
    public interface OnClikListener {
        /**
         * Receives a new Surface that wraps the TextureView's texture once it becomes available;
         * the holder also keeps it for getSurface().
         */
        void onSurfaceCreate(int positon, Surface surface);

        void onSurfaceDestroyed(int positon);

        /**
         * Raised by a tap on the video; it carries no position, so the receiver decides which row
         * is current.
         */
        void onPlayChange();

        /**
         * Receives 2.0f when a long press starts fast playback and 1.0f when that finger lifts or
         * the gesture is cancelled.
         */
        void onSpeed(float speed);

        void onShowEpisodes(int position);

        void onCollect(int position);

        void onShare(int position);

        void onNext(int position);

        void onShowAdv(int position);

        /**
         * isVip true asks for membership, false for a points unlock.
         */
        void onShowVipOrPoints(int position, boolean isVip);

        /**
         * progress is the slider value at release, which the labels treat as milliseconds.
         */
        void onSeek(int position, long progress);

    }

    /**
     * Finds every child view once, styles the next button and the advert panel, and wires the
     * surface, gesture, click and slider listeners; per-item state is read later through the
     * holder's adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextureView textureview;
        private ImageView ivCover;
        private LinearLayout llContent;
        private LinearLayout llDetail;
        private TextView tvName;
        private TextView tvEpisode;
        private LinearLayout llOpt;
        private LinearLayout llCollect;
        private ImageView ivCollect;
        private TextView tvCollect;
        private LinearLayout llShare;
        private LinearLayout llTime;
        private TextView tvCurTime;
        private NiftySlider niftySlider;
        private TextView tvTime;
        private RelativeLayout llEpisodes;
        private LinearLayout llEpisodesContent;
        private TextView tvTitle;
        private ImageView ivRight;
        private TextView tvNext;
        private ImageView ivUp;
        private LinearLayout llForward;
        private LinearLayout llLook;
        private LinearLayout llAdvert;
        private LinearLayout llVip;
        private ImageView ivPoints;
        private TextView tvPoints;
        private ImageView ivPlay;
        private OnClikListener onItemClickListener;

        /**
         * The slider's valueTo is read as the total duration when dragging starts, and its value
         * is sent to onSeek on release.
         */
        public NiftySlider getNiftySlider() {
            return niftySlider;
        }

        /**
         * This label is also filled from the slider's valueTo each time dragging starts.
         */
        public TextView getTvTime() {
            return tvTime;
        }


        public ViewHolder(View view, OnClikListener onItemClickListener, int viewType) {
            super(view);
            this.onItemClickListener = onItemClickListener;
            textureview = view.findViewById(R.id.textureview);
            textureview = view.findViewById(R.id.textureview);
            ivCover = view.findViewById(R.id.iv_cover);
            llContent = view.findViewById(R.id.ll_content);
            llDetail = view.findViewById(R.id.ll_detail);
            tvName = view.findViewById(R.id.tv_name);
            tvEpisode = view.findViewById(R.id.tv_episode);
            llOpt = view.findViewById(R.id.ll_opt);
            llCollect = view.findViewById(R.id.ll_collect);
            ivCollect = view.findViewById(R.id.iv_collect);
            tvCollect = view.findViewById(R.id.tv_collect);
            llShare = view.findViewById(R.id.ll_share);
            llTime = view.findViewById(R.id.ll_time);
            tvCurTime = view.findViewById(R.id.tv_cur_time);
            tvTime = view.findViewById(R.id.tv_time);
            niftySlider = view.findViewById(R.id.nifty_slider);
            llEpisodes = view.findViewById(R.id.ll_episodes);
            llEpisodesContent = view.findViewById(R.id.ll_episodes_content);
            tvTitle = view.findViewById(R.id.tv_title);
            ivRight = view.findViewById(R.id.iv_right);
            tvNext = view.findViewById(R.id.tv_next);
            ivUp = view.findViewById(R.id.iv_up);
            llForward = view.findViewById(R.id.ll_forward);
            llLook = view.findViewById(R.id.ll_look);
            llAdvert = view.findViewById(R.id.ll_advert);
            llVip = view.findViewById(R.id.ll_vip);
            ivPoints = view.findViewById(R.id.iv_points);
            tvPoints = view.findViewById(R.id.tv_points);
            ivPlay = view.findViewById(R.id.iv_play);

            // Rounded backgrounds; the radii come from dimension resources converted to pixels, so
            // they scale with screen density.
            ViewUtils.setCornerRadiusShape(tvNext, 0x26eeeeee, context.getResources().getDimensionPixelOffset(R.dimen.dp_35));
            ViewUtils.setCornerRadiusShape(llAdvert, 0xffd85931, context.getResources().getDimensionPixelOffset(R.dimen.dp_28));

            // Listeners are attached once per holder rather than per bind, so each handler looks
            // up the current item and listener when it fires.
            initListener();
            initSlider();

        }

        /**
         * Sets the slider's idle look and, through AnimationEffect, the look it animates to while
         * touched.
         */
        private void initSlider() {
            // Both track colors are white with the alpha set out of 255: 51 for the active part,
            // 17 for the inactive part.
            int trackColor = ColorUtils.setAlphaComponent(0xffffffff, 51);
            int trackInactiveColor = ColorUtils.setAlphaComponent(0xffffffff, 17);

            // 设置小球过渡的动画效果
            AnimationEffect mAnimEffect = new AnimationEffect(niftySlider);
            mAnimEffect.setSrcTrackHeight(2); //轨道高度
            //设置小球大小
            mAnimEffect.setSrcThumbHeight(10);
            mAnimEffect.setSrcThumbWidth(10);
            // 设置小球半径
            mAnimEffect.setSrcThumbRadius(10);
            mAnimEffect.setSrcThumbColor(0xff999999);
            //设置轨道颜色
            mAnimEffect.setSrcTrackColor(trackColor);
            mAnimEffect.setSrcInactiveTrackColor(trackInactiveColor);

            // The target look is a narrower white thumb and a track brightened to alpha 221,
            // reached with a fast-out interpolator.
            mAnimEffect.setTargetThumbHeight(12);
            mAnimEffect.setTargetThumbHeight(20);
            mAnimEffect.setTargetThumbWidth(8);
            mAnimEffect.setTargetThumbRadius(5);
            mAnimEffect.setTargetThumbColor(0xffffffff);
            mAnimEffect.setTargetTrackColor(ColorUtils.setAlphaComponent(0xffffffff, 221));
            mAnimEffect.setTargetInactiveTrackColor(ColorUtils.setAlphaComponent(0xffffffff, 51));

            mAnimEffect.setInterpolator(new FastOutLinearInInterpolator());

            // The idle tints and thumb size match the effect's source values, so the slider looks
            // the same before and after the effect runs.
            niftySlider.setTrackTintList(ColorStateList.valueOf(trackColor));
            niftySlider.setTrackInactiveTintList(ColorStateList.valueOf(trackInactiveColor));
            // 设置小球颜色(底色，阴影色)
            niftySlider.setThumbTintList(ColorStateList.valueOf(0xff999999));
            niftySlider.setThumbShadowColor(0xffffffff);
            //设置小球大小，和小球阴影大小
            niftySlider.setThumbWidthAndHeight(10, 10, 10);
            niftySlider.setEffect(mAnimEffect); // 设置动画过渡效果
            niftySlider.setOnValueChangeListener(new NiftySlider.OnValueChangeListener() {
                @Override
                public void onValueChange(NiftySlider slider, float value, boolean fromUser) {
                    // Updates the current-time label on every change, whether from the user or
                    // from code, treating the value as milliseconds.
                    tvCurTime.setText(TimeUtils.millisecondToMinute((long) value));
                }
            });
            niftySlider.setOnSliderTouchListener(new NiftySlider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(NiftySlider slider) {
                    // While dragging, the time row replaces the title and controls; in home mode
                    // the episode bar is hidden as well.
                    llTime.setVisibility(View.VISIBLE);
                    tvTime.setText(TimeUtils.millisecondToMinute((long) slider.getValueTo()));
                    llContent.setVisibility(View.GONE);
                    if (isHome) {
                        llEpisodes.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStopTrackingTouch(NiftySlider slider) {
                    // The time row is hidden only when a listener exists; without one it stays
                    // visible after release while the content comes back.
                    if (mClickListener != null) {
                        mClickListener.onSeek(getAdapterPosition(), (long) slider.getValue());
                        llTime.setVisibility(View.GONE);
                    }
                    llContent.setVisibility(View.VISIBLE);
                    if (isHome) {
                        llEpisodes.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

        private void initListener() {

            textureview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // A Surface is created on each availability event and kept for getSurface();
                    // the listener gets it together with the row's current position.
                    mSurface = new Surface(surfaceTexture);
                    if (mClickListener != null) {
                        mClickListener.onSurfaceCreate(getAdapterPosition(), mSurface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // The kept Surface is cleared before the listener is notified, so getSurface()
                    // returns null from here on; the row then shows its cover again and hides the
                    // play icon.
                    mSurface = null;
                    if (mClickListener != null) {
                        mClickListener.onSurfaceDestroyed(getAdapterPosition());
                    }
                    showCover(true);
                    showPlay(false);
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
            // Taps on the video go through onClick and become onPlayChange.
            textureview.setOnClickListener(this);
            textureview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Fast playback starts only while ivPlay is GONE. Returning true even when
                    // nothing happens consumes the long press, so no click follows it.
                    if (mClickListener != null && ivPlay.getVisibility() == View.GONE) {
                        mClickListener.onSpeed(2.0f);
                        // isSpeed records that fast playback must be undone on release; the
                        // overlay controls hide and the forward hint shows.
                        isSpeed = true;
                        llContent.setVisibility(View.GONE);
                        llEpisodesContent.setVisibility(View.GONE);
                        llForward.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            textureview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Restores normal speed on finger up or cancel after a long press. Returning
                    // false lets the view's own click and long-click handling still see every
                    // event.
                    if (isSpeed && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
                        if (mClickListener != null) {
                            mClickListener.onSpeed(1.0f);
                            isSpeed = false;
                            llContent.setVisibility(View.VISIBLE);
                            llEpisodesContent.setVisibility(View.VISIBLE);
                            llForward.setVisibility(View.GONE);
                        }
                    }
                    return false;
                }
            });

            // All of these views share onClick, which routes by view id.
            llCollect.setOnClickListener(this);
            llShare.setOnClickListener(this);
            llEpisodesContent.setOnClickListener(this);
            llAdvert.setOnClickListener(this);
            llVip.setOnClickListener(this);
            tvNext.setOnClickListener(this);
        }

        /**
         * Set by the long-press handler and cleared on release; it belongs to the holder, so each
         * row tracks its own gesture.
         */
        private boolean isSpeed;
        /**
         * Surface for this row's TextureView; it is null before the texture becomes available and
         * after it is destroyed.
         */
        private Surface mSurface;

        public void showAdv() {
            // Nothing changes while the holder has no adapter position (a negative value).
            int position = getAbsoluteAdapterPosition();
            if (position < 0) {
                return;
            }
            EpisodeListData.DataBean.EpisodesBean episodesBean = getItem(position);
            // Locked episodes show the unlock overlay. The advert button is shown for play mode 1,
            // hidden for mode 2, and left as it was for any other mode.
            if (episodesBean.isLock()) {
                // 1 广告 2 vip、等值剧点
                if (episodesBean.getPlayMode() == 1) { //广告的跳转
                    llAdvert.setVisibility(View.VISIBLE);
                } else if (episodesBean.getPlayMode() == 2) { //vip、等值剧点
                    llAdvert.setVisibility(View.GONE);
                }
                // The stored user JSON is parsed with Gson each time a locked row is bound, so the
                // points comparison uses the value stored at that moment.
                String userInfo = GlobalConfig.getInstance().getUserInfo(context);
                Gson gson = new Gson();
                LoginPhoneData user = gson.fromJson(userInfo, LoginPhoneData.class);
                // If the user has at least the episode's points, the panel offers a points unlock
                // and notifies the listener, when one is set, straight away during binding.
                // Otherwise it offers membership.
                if (user.getData().getUserInfo().getPoints() >= episodesBean.getPoints()) {
                    tvPoints.setText("使用剧点解锁");
                    ivPoints.setImageResource(R.mipmap.icon_poins);
                    if (mClickListener != null) {
                        mClickListener.onShowVipOrPoints(getAdapterPosition(), false); //剧点解锁
                    }
                } else {
                    tvPoints.setText("免广告解锁全站短剧");
                    ivPoints.setImageResource(R.mipmap.icon_vip);
                }
                // Both branches show the vip panel and the overlay.
                llVip.setVisibility(View.VISIBLE);
                llLook.setVisibility(View.VISIBLE);
                showPlay(false);
            } else {
                // Unlocked rows hide only the overlay; llAdvert and llVip are not touched here.
                llLook.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Taps go through only when isFastClick() returns true. All routing below uses the
            // adapter's current listener; a row that has no position (being removed) ignores taps.
            if (SingleClickUtil.isFastClick()) {
                if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The item is fetched once for the lock checks: collect and share taps are
                    // ignored on locked episodes.
                    EpisodeListData.DataBean.EpisodesBean episodesBean = getItem(getAdapterPosition());
                    if (view.getId() == R.id.textureview) {
                        mClickListener.onPlayChange();
                    } else if (view.getId() == R.id.ll_collect) {
                        if (!episodesBean.isLock()) {
                            mClickListener.onCollect(getAdapterPosition());

                        }
                    } else if (view.getId() == R.id.ll_share) {
                        if (!episodesBean.isLock()) {
                            mClickListener.onShare(getAdapterPosition());

                        }
                    } else if (view.getId() == R.id.ll_episodes_content) {
                        mClickListener.onShowEpisodes(getAdapterPosition());
                    } else if (view.getId() == R.id.ll_advert) {
                        //打开广告
                        mClickListener.onShowAdv(getAdapterPosition());
                    } else if (view.getId() == R.id.ll_vip) {
                        // The choice follows the label showAdv last set: the points label means a
                        // points unlock, and any other text means membership.
                        if ("使用剧点解锁".equals(tvPoints.getText().toString())) {
                            //剧点解锁
                            mClickListener.onShowVipOrPoints(getAdapterPosition(), false);
                        } else {
                            //会员
                            mClickListener.onShowVipOrPoints(getAdapterPosition(), true);
                        }
                    } else if (view.getId() == R.id.tv_next) {
                        //下一集
                        mClickListener.onNext(getAdapterPosition());
                    }

                }
            }
        }

        /**
         * Non-home rows also re-apply the shared favorite state to both icon and count whenever
         * cover visibility changes, including after the surface is destroyed.
         */
        public void showCover(boolean isShow) {
            ivCover.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (!isHome) {
                setFavorite(isFavorite);
            }
        }

        public void showPlay(boolean isShow) {
            // This also runs from the surface-destroyed callback and from showAdv, so the position
            // is checked against the current item count first. Locked episodes never change the
            // play icon here.
            int position = getAbsoluteAdapterPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            EpisodeListData.DataBean.EpisodesBean episodesBean = getItem(position);
            if (!episodesBean.isLock()) {
                ivPlay.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }

        public Surface getSurface() {
            return mSurface;
        }

        /**
         * Sets the icon from the argument, then refreshes the count: home rows read the episode's
         * favorite number, and other rows read the adapter-wide count. For the count to change,
         * the episode or the adapter's setFavorite(int) must be updated first.
         */
        public void setFavorite(boolean isfavorite) {
            ivCollect.setImageResource(isfavorite ? R.mipmap.icon_player_collect_on : R.mipmap.icon_player_collect);
            if (isHome) {
                int position = getAbsoluteAdapterPosition();
                // The icon is already set even when the row has no position; only the count update
                // is skipped.
                if (position < 0) {
                    return;
                }
                EpisodeListData.DataBean.EpisodesBean episodesBean = getItem(position);
                tvCollect.setText("" + CalculateUtils.getPeopleNum(episodesBean.getFavoriteNum()));
            } else {
                tvCollect.setText("" + CalculateUtils.getPeopleNum(favorite));

            }
        }
    }
}
