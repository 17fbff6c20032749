/*
 * Adds a PagerSnapHelper to a LinearLayoutManager and turns its scrolling into page events for an
 * OnViewPagerListener. Attaching to the RecyclerView installs the snap helper and a watcher that
 * reports pages whose views are detached, and the first layout with children reports init once.
 * While scrolling, pageScrolled works out the target page from the listener's selected position
 * and the scroll direction, and fires each event once per target. When scrolling stops, the page
 * it snapped to is reported.
 */
package com.renvalor.jyyl.player.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalor.jyyl.player.listener.OnViewPagerListener;

/**
 * One page per screen with snapping. Tells the listener when the first layout with pages is done,
 * which page a snap settles on (unless it is the page the listener already has selected), which
 * page leaves the screen, and during a scroll where it heads, when the selected page is half
 * hidden and when the next one is half shown.
 */
public class VideoEpisodeLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private boolean initialized;
    private int scrollingTo = RecyclerView.NO_POSITION;
    private boolean hidHalf;
    private boolean showedHalf;
    /**
     * Reports the adapter position of each page view detached from the window.
     */
    private final RecyclerView.OnChildAttachStateChangeListener pageRelease = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View child) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View child) {
            if (listener != null) {
                listener.onPageRelease(getPosition(child));
            }
        }
    };

    public VideoEpisodeLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        // Removing first keeps a repeated attach from registering the watcher twice.
        view.removeOnChildAttachStateChangeListener(pageRelease);
        view.addOnChildAttachStateChangeListener(pageRelease);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!initialized && getChildCount() > 0 && listener != null) {
            // The flag is set once, so onInitComplete fires only for the first layout that has
            // children, however many layouts follow.
            initialized = true;
            listener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
            return;
        }
        // Clearing the target lets the next scroll report onPageScrollTo again, even toward the
        // same page.
        scrollingTo = RecyclerView.NO_POSITION;
        View snap = snapHelper.findSnapView(this);
        // A snap back onto the page already selected reports nothing.
        if (snap != null && getPosition(snap) != listener.onSelectedPosition()) {
            listener.onPageSelected(getPosition(snap));
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        pageScrolled(scrolled);
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        pageScrolled(scrolled);
        return scrolled;
    }

    private void pageScrolled(int delta) {
        if (delta == 0 || listener == null) {
            return;
        }
        int selected = listener.onSelectedPosition();
        // A positive delta moves toward higher positions unless the layout is reversed. Example:
        // selected 3 with dy +40 gives target 4; with reverseLayout it gives 2.
        int target = selected + ((delta > 0) != getReverseLayout() ? 1 : -1);
        // A new target, as when a drag changes direction, resets both half-way flags, so each
        // event fires once per target.
        if (target != scrollingTo) {
            scrollingTo = target;
            hidHalf = false;
            showedHalf = false;
            listener.onPageScrollTo(target);
        }
        // A shown part under 0.5 means more than half of the selected page has left the screen.
        if (!hidHalf && shownPart(selected) < 0.5f) {
            hidHalf = true;
            listener.onPageHideHalf(selected);
        }
        if (!showedHalf && shownPart(target) > 0.5f) {
            showedHalf = true;
            listener.onPageShow(target);
        }
    }

    /** The share of the page at this position that is on screen (0 when it is not laid out). */
    private float shownPart(int position) {
        View page = findViewByPosition(position);
        if (page == null) {
            return 0;
        }
        OrientationHelper helper = getOrientation() == VERTICAL
                ? OrientationHelper.createVerticalHelper(this) : OrientationHelper.createHorizontalHelper(this);
        // Example: a 1000 px page with decorated start -300 and end 700, in a 1920 px list without
        // padding, shows min(700, 1920) - max(-300, 0) = 700 px, so 0.7.
        int size = helper.getDecoratedMeasurement(page);
        int shown = Math.min(helper.getDecoratedEnd(page), helper.getEndAfterPadding())
                - Math.max(helper.getDecoratedStart(page), helper.getStartAfterPadding());
        // A page wholly off screen gives a negative overlap, which is clamped to 0.
        return size > 0 ? Math.max(0, shown) / (float) size : 0;
    }
}
