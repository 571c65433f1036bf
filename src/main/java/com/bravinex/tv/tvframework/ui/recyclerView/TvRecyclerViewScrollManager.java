/*
 * Computes and applies scroll distances that keep a focused item clear of the list edges.
 * getChildRectangleOnScreenScrollAmount measures an item's decorated bounds against the padded
 * viewport, and for each scrollable axis computeScrollOffset turns edge overflow into a distance
 * that includes the given start and end offsets. setScrollValue then animates that distance.
 * handleSelectedItemCentered rewrites the offsets in the config so the item sits centred.
 * TvSmoothScroller scrolls to an adapter position, places the target a fixed offset from the start
 * edge, and can post a focus request when it stops.
 */
package com.bravinex.tv.tvframework.ui.recyclerView;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * TV RecyclerView 滚动管理器
 * 负责处理滚动逻辑
 */
public class TvRecyclerViewScrollManager {

    private static final String TAG = "TvRecyclerViewScrollManager";

    private final TvRecyclerView recyclerView;
    private final TvRecyclerViewConfig config;

    // 临时对象，避免重复创建
    private final Rect tempRect = new Rect();
    private final Point scrollPoint = new Point();

    public TvRecyclerViewScrollManager(TvRecyclerView recyclerView, TvRecyclerViewConfig config) {
        this.recyclerView = recyclerView;
        this.config = config;
    }

    /**
     * 获取滚动偏移量
     */
    public int[] getChildRectangleOnScreenScrollAmount(View child, Rect rect, int selectedItemOffsetStart, int selectedItemOffsetEnd) {
        // Returns {dx, dy}. Both stay 0 when there is no layout manager, and an axis the layout
        // manager cannot scroll stays 0.
        int dx = 0;
        int dy = 0;

        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getDecoratedBoundsWithMargins(child, tempRect);

            // 计算水平滚动
            if (recyclerView.getLayoutManager().canScrollHorizontally()) {
                // right is how far the item passes the padded right edge, and positive means it
                // overflows. With width 1000, padding 20 and an item right of 1010, right is 1010
                // + 20 - 1000 = 30. left is negative when the item is cut off at the start.
                int right = tempRect.right + recyclerView.getPaddingRight() - recyclerView.getWidth();
                int left = tempRect.left - recyclerView.getPaddingLeft();
                dx = computeScrollOffset(left, right, selectedItemOffsetStart, selectedItemOffsetEnd);
            }

            // 计算垂直滚动
            if (recyclerView.getLayoutManager().canScrollVertically()) {
                int bottom = tempRect.bottom + recyclerView.getPaddingBottom() - recyclerView.getHeight();
                int top = tempRect.top - recyclerView.getPaddingTop();
                dy = computeScrollOffset(top, bottom, selectedItemOffsetStart, selectedItemOffsetEnd);
            }
        }
        return new int[]{dx, dy};
    }

    /**
     * 计算单个方向的滚动偏移
     */
    private int computeScrollOffset(int start, int end, int offsetStart, int offsetEnd) {
        // End overflow is tested first, so it wins over start overflow. With end 30 and offsetEnd
        // 100, the result is 130, unless the last item is already the last visible one, in which
        // case it is 30, aligning the item flush with the edge.
        if (end > 0) {
            // 向右/向下滚动
            if (recyclerView.getLastVisiblePosition() != recyclerView.getItemCount() - 1) {
                return end + offsetEnd;
            }
            return end;
        }

        // With start -40 and offsetStart 100, the result is -140, unless position 0 is already the
        // first visible item, in which case it is -40.
        if (start < 0) {
            // 向左/向上滚动
            if (recyclerView.getFirstVisiblePosition() != 0) {
                return start - offsetStart;
            }
            return start;
        }

        // The item is fully inside but closer to the start than offsetStart. With start 30 and
        // offsetStart 100, the list scrolls back by -70 if it can move backward on either axis.
        if (start > 0 && start < offsetStart) {
            // 起始位置偏移
            if (recyclerView.canScrollHorizontally(-1) || recyclerView.canScrollVertically(-1)) {
                return start - offsetStart;
            }
        }

        // end is at most 0 here, so its absolute value is the gap to the end edge. A gap of 40
        // with offsetEnd 100 scrolls forward by 60. When the list cannot move forward, nothing
        // scrolls.
        if (Math.abs(end) > 0 && Math.abs(end) < offsetEnd) {
            // 结束位置偏移
            if (recyclerView.canScrollHorizontally(1) || recyclerView.canScrollVertically(1)) {
                return offsetEnd - Math.abs(end);
            }
            return 0;
        }

        return 0;
    }

    public void setScrollValue(int dx, int dy) {
        // smoothScrollBy animates the move rather than jumping.
        recyclerView.smoothScrollBy(dx, dy);
    }

    /**
     * 获取可用高度
     */
    public int getFreeHeight() {
        return recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
    }

    /**
     * 获取可用宽度
     */
    public int getFreeWidth() {
        return recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
    }

    /**
     * 处理选中item居中
     */
    public void handleSelectedItemCentered(View focusedView) {
        // Only in centring mode, both config offsets become half the free space minus the item
        // size. A free width of 1000 with a 300-pixel item gives 350. An item larger than the
        // viewport gives a negative offset. The new values persist for later scrolls.
        if (config.isSelectedItemCentered()) {
            recyclerView.getDecoratedBoundsWithMargins(focusedView, tempRect);
            final int offset = recyclerView.getLayoutManager().canScrollHorizontally() ?
                    (getFreeWidth() - tempRect.width()) / 2 :
                    (getFreeHeight() - tempRect.height()) / 2;
            config.setSelectedItemOffsetStart(offset);
            config.setSelectedItemOffsetEnd(offset);
        }
    }

    /**
     * 平滑滚动器
     */
    public static class TvSmoothScroller extends LinearSmoothScroller {
        /**
         * This is the distance from the viewport start at which the target's start edge is placed.
         */
        private int offset;
        private boolean isSmooth;
        private final Context context;
        private final TvRecyclerView recyclerView;
        private final TvRecyclerViewScrollManager scrollManager;
        private final Rect tempRect = new Rect();
        private boolean requestFocus;

        /**
         * The scroll manager is taken from the list here, so the list must already have one when a
         * scroller is built.
         */
        public TvSmoothScroller(Context context, TvRecyclerView recyclerView, boolean requestFocus, boolean isSmooth, int offset) {
            super(context);
            this.context = context;
            this.recyclerView = recyclerView;
            this.scrollManager = recyclerView.getScrollManager();
            this.requestFocus = requestFocus;
            this.isSmooth = isSmooth;
            this.offset = offset;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            if (isSmooth) {
                return super.calculateTimeForScrolling(dx);
            } else {
                // A non-smooth scroll halves the duration the parent class computes; for example,
                // 300 ms becomes 150.
                return super.calculateTimeForScrolling(dx) / 2;
            }
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            // In centring mode the offset is recomputed from the target view itself once it is
            // laid out, so centring uses the target's size rather than the size of the previously
            // focused item.
            if (recyclerView.getConfig().isSelectedItemCentered()) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getDecoratedBoundsWithMargins(targetView, tempRect);
                    this.offset = recyclerView.getLayoutManager().canScrollHorizontally() ?
                            (scrollManager.getFreeWidth() - tempRect.width()) / 2 :
                            (scrollManager.getFreeHeight() - tempRect.height()) / 2;
                }
            }
            super.onTargetFound(targetView, state, action);
        }

        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // viewEnd, boxEnd and snapPreference are ignored, and the view start is always aligned
            // to boxStart plus offset. With boxStart 0, viewStart 500 and offset 350, the result
            // is -150, which moves the view start from 500 to 350.
            return boxStart - viewStart + this.offset;
        }

        @Override
        protected void onStop() {
            if (requestFocus) {
                // The target position is read now, while the scroller still holds it, and captured
                // for the delayed task.
                int targetPosition = getTargetPosition();
                long delayMills = isSmooth ? TvRecyclerViewConfig.SMOOTH_SCROLL_DELAY_MS :
                                             TvRecyclerViewConfig.INSTANT_SCROLL_DELAY_MS;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view is looked up again after the delay because it may have been
                        // recycled. If it is missing or not yet laid out, only the list itself
                        // takes focus.
                        View view = recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager().findViewByPosition(targetPosition) : null;
                        if (view != null && ViewCompat.isLaidOut(view)) {
                            if (!recyclerView.hasFocus()) {
                                recyclerView.requestFocus();
                            }
                            view.requestFocus();
                        } else {
                            if (!recyclerView.hasFocus()) {
                                recyclerView.requestFocus();
                            }
                        }
                    }
                }, delayMills);
            }

            // The parent class's cleanup still runs whether or not a focus request was posted.
            super.onStop();
        }
    }
}
