/*
 * Finds, restores and marks the selected item of a TvRecyclerView. Helpers turn the currently
 * laid-out children into first and last adapter positions. requestDefaultFocus picks a position
 * and hands it to a TvSmoothScroller, which scrolls there and asks for focus when it stops. In
 * menu mode, setItemActivated and setItemCloseActivated move the view's activated state.
 * selectedPosition is the state these paths share: -1 means none has been chosen.
 */
package com.bravinex.tv.tvframework.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * TV RecyclerView 焦点管理器
 * 负责处理焦点相关的逻辑
 */
public class TvRecyclerViewFocusManager {

    private final TvRecyclerView recyclerView;
    private final TvRecyclerViewConfig config;
    /**
     * Any negative value counts as "nothing selected". requestDefaultFocus fills it in, and
     * setItemActivated advances it in menu mode.
     */
    private int selectedPosition = -1;
    /**
     * This value is only stored and returned here; no logic in this class reads it.
     */
    private boolean hasFocusWithPrevious = false;

    public TvRecyclerViewFocusManager(TvRecyclerView recyclerView, TvRecyclerViewConfig config) {
        this.recyclerView = recyclerView;
        this.config = config;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean hasFocusWithPrevious() {
        return hasFocusWithPrevious;
    }

    public void setHasFocusWithPrevious(boolean hasFocusWithPrevious) {
        this.hasFocusWithPrevious = hasFocusWithPrevious;
    }

    /**
     * 获取第一个可见且可聚焦的位置
     */
    public int getFirstVisibleAndFocusablePosition() {
        // Scans the visible range in ascending order and returns the first position whose view is
        // focusable itself or has a focusable descendant, or -1. On an empty list both bounds are
        // 0, findViewByPosition(0) finds no view, and the result is -1.
        int position = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();
        for (int i = position; i <= lastPosition; i++) {
            View view = recyclerView.getLayoutManager().findViewByPosition(i);
            if (view != null && (view.isFocusable() || hasFocusableChild(view))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 递归检查是否有可获取焦点的子view
     */
    private boolean hasFocusableChild(View child) {
        // Searches depth-first and stops at the first focusable descendant. A view that is not a
        // ViewGroup has no children, so it yields false.
        if (child instanceof ViewGroup) {
            ViewGroup group = ((ViewGroup) child);
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if (view.isFocusable() || (view instanceof ViewGroup && hasFocusableChild(view))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取第一个可见的位置
     */
    public int getFirstVisiblePosition() {
        // An empty list returns 0 rather than -1, so callers that loop from first to last still
        // run one harmless pass.
        if (recyclerView.getChildCount() == 0) return 0;

        // LinearLayoutManager, and its subclasses, answer directly. Any other layout manager falls
        // back to the adapter position of the first attached child, which is the first laid-out
        // view rather than a visibility test.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            return layoutManager.findFirstVisibleItemPosition();
        } else {
            return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        }
    }

    /**
     * 获取最后一个可见的位置
     */
    public int getLastVisiblePosition() {
        int childCount = recyclerView.getChildCount();
        if (childCount == 0) return 0;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            return layoutManager.findLastVisibleItemPosition();
        } else {
            // Mirrors the first-position fallback by using the last attached child's adapter
            // position.
            return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
        }
    }

    /**
     * 获取最后一个可见且可聚焦的位置
     */
    public int getLastVisibleAndFocusablePosition() {
        // Scans backwards from the last visible position. Unlike the forward search, only the item
        // view itself is tested, so an item whose only focusable part is a child is skipped.
        int fPosition = getFirstVisiblePosition();
        int lPosition = getLastVisiblePosition();
        for (int i = lPosition; i >= fPosition; i--) {
            View view = recyclerView.getLayoutManager().findViewByPosition(i);
            if (view != null && view.isFocusable()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 请求默认焦点
     */
    public void requestDefaultFocus() {
        // In memory or menu mode, a stored selectedPosition is reused even if it lies off-screen;
        // otherwise the first focusable visible position is computed and saved. For example, with
        // selectedPosition -1 and position 3 as the first focusable item, 3 is stored and becomes
        // the target.
        if (config.isMenu() || config.isMemoryFocus()) {
            if (selectedPosition < 0) {
                selectedPosition = getFirstVisibleAndFocusablePosition();
            }
            if (selectedPosition < 0) {
                return;
            }
            // The arguments request focus when the scroll stops and use a non-smooth scroll, so
            // the scroll takes half the time and focus follows after 50 ms. The item ends up
            // selectedItemOffsetStart pixels from the start edge.
            TvRecyclerViewScrollManager.TvSmoothScroller smoothScroller = new TvRecyclerViewScrollManager.TvSmoothScroller(
                    recyclerView.getContext(),
                    recyclerView,
                    true,
                    false,
                    config.getSelectedItemOffsetStart()
            );
            // The target must be set before startSmoothScroll, which reads it when the scroll
            // starts.
            smoothScroller.setTargetPosition(selectedPosition);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        } else {
            // Without memory or menu mode, the first focusable visible position is used and is not
            // written to selectedPosition.
            int position = getFirstVisibleAndFocusablePosition();
            if (position < 0) {
                return;
            }
            TvRecyclerViewScrollManager.TvSmoothScroller smoothScroller = new TvRecyclerViewScrollManager.TvSmoothScroller(
                    recyclerView.getContext(),
                    recyclerView,
                    true,
                    false,
                    config.getSelectedItemOffsetStart()
            );
            smoothScroller.setTargetPosition(position);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    /**
     * 设置item激活状态
     */
    public void setItemActivated(int position) {
        // Only menu mode tracks activation. With 2 selected and position 5 given, item 2's view is
        // deactivated, selectedPosition becomes 5, and item 5's view is activated.
        // findViewHolderForLayoutPosition returns null for items that are not laid out, so their
        // state is left unchanged.
        if (config.isMenu()) {
            if (position != selectedPosition) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                if (viewHolder != null && viewHolder.itemView.isActivated()) {
                    viewHolder.itemView.setActivated(false);
                }
                selectedPosition = position;
            }

            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
            if (viewHolder != null && !viewHolder.itemView.isActivated()) {
                viewHolder.itemView.setActivated(true);
            }
        }
    }

    /**
     * 设置关闭激活状态
     */
    public void setItemCloseActivated() {
        // Clears the activated state of the selected item but keeps selectedPosition, so a later
        // setItemActivated call with the same position activates it again.
        if (config.isMenu()) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(selectedPosition);
            if (viewHolder != null && viewHolder.itemView.isActivated()) {
                viewHolder.itemView.setActivated(false);
            }
        }
    }
}
