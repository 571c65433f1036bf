/*
 * Holds the mutable settings that both managers read; each takes an instance in its constructor,
 * so when they share one instance, a change made by one is seen by the other. For example,
 * handleSelectedItemCentered overwrites the item offsets that later scrolls read. Fields start
 * from the DEFAULT_ constants, and every setter stores its argument as given, with no range or
 * sign checks.
 */
package com.bravinex.tv.tvframework.ui.recyclerView;

/**
 * TV RecyclerView 配置类，集中管理所有配置参数
 */
public class TvRecyclerViewConfig {

    // 默认常量
    public static final int DEFAULT_LOAD_MORE_BEFOREHAND_COUNT = 4;
    public static final int DEFAULT_VERTICAL_SPACING = 0;
    public static final int DEFAULT_HORIZONTAL_SPACING = 0;
    /**
     * The item offsets are pixel distances: computeScrollOffset adds them to, or subtracts them
     * from, edge overflows measured in pixels.
     */
    public static final int DEFAULT_SELECTED_ITEM_OFFSET_START = 0;
    public static final int DEFAULT_SELECTED_ITEM_OFFSET_END = 0;
    /**
     * TvSmoothScroller.onStop waits this many milliseconds before requesting focus on the target
     * after a scroll built with isSmooth true.
     */
    public static final int SMOOTH_SCROLL_DELAY_MS = 200;
    /**
     * The matching wait for scrollers built with isSmooth false, which is the case for both
     * scrollers that requestDefaultFocus creates.
     */
    public static final int INSTANT_SCROLL_DELAY_MS = 50;

    // 布局相关
    private int verticalSpacingWithMargins = DEFAULT_VERTICAL_SPACING;
    private int horizontalSpacingWithMargins = DEFAULT_HORIZONTAL_SPACING;
    /**
     * These old* copies are stored beside the current spacings, but setting a current spacing
     * never updates its old copy, so callers must keep each pair in step themselves.
     */
    private int oldVerticalSpacingWithMargins = DEFAULT_VERTICAL_SPACING;
    private int oldHorizontalSpacingWithMargins = DEFAULT_HORIZONTAL_SPACING;
    /**
     * This is the gap kept between the focused item and the start edge. requestDefaultFocus passes
     * it as the TvSmoothScroller offset, and centring mode replaces it with half the leftover
     * space.
     */
    private int selectedItemOffsetStart = DEFAULT_SELECTED_ITEM_OFFSET_START;
    private int selectedItemOffsetEnd = DEFAULT_SELECTED_ITEM_OFFSET_END;
    /**
     * When true, handleSelectedItemCentered rewrites both item offsets, and
     * TvSmoothScroller.onTargetFound recomputes its own offset from the target's size.
     */
    private boolean selectedItemCentered = false;

    // 焦点相关
    private boolean isMemoryFocus = true;
    /**
     * In requestDefaultFocus, either isMenu or isMemoryFocus being true makes the list return to
     * the stored selectedPosition. isMenu alone also enables the activated-state handling in
     * setItemActivated and setItemCloseActivated.
     */
    private boolean isMenu = false;

    // 加载更多相关
    private boolean hasMoreData = true;
    private boolean isLoadingMore = false;
    /**
     * This is a count of items, defaulting to 4. The setter accepts zero or negative values
     * unchanged.
     */
    private int loadMoreBeforehandCount = DEFAULT_LOAD_MORE_BEFOREHAND_COUNT;

    // 性能优化相关
    private boolean optimizeLayout = false;
    private boolean throttleItemListener = true;
    /**
     * This is a delay in milliseconds, defaulting to 700. Like every other setter,
     * setThrottleDelayMs stores any int, including negative values.
     */
    private int throttleDelayMs = 700;

    // Getters and Setters
    public int getVerticalSpacingWithMargins() {
        return verticalSpacingWithMargins;
    }

    public void setVerticalSpacingWithMargins(int verticalSpacingWithMargins) {
        this.verticalSpacingWithMargins = verticalSpacingWithMargins;
    }

    public int getHorizontalSpacingWithMargins() {
        return horizontalSpacingWithMargins;
    }

    public void setHorizontalSpacingWithMargins(int horizontalSpacingWithMargins) {
        this.horizontalSpacingWithMargins = horizontalSpacingWithMargins;
    }

    public int getOldVerticalSpacingWithMargins() {
        return oldVerticalSpacingWithMargins;
    }

    public void setOldVerticalSpacingWithMargins(int oldVerticalSpacingWithMargins) {
        this.oldVerticalSpacingWithMargins = oldVerticalSpacingWithMargins;
    }

    public int getOldHorizontalSpacingWithMargins() {
        return oldHorizontalSpacingWithMargins;
    }

    public void setOldHorizontalSpacingWithMargins(int oldHorizontalSpacingWithMargins) {
        this.oldHorizontalSpacingWithMargins = oldHorizontalSpacingWithMargins;
    }

    public int getSelectedItemOffsetStart() {
        return selectedItemOffsetStart;
    }

    public void setSelectedItemOffsetStart(int selectedItemOffsetStart) {
        this.selectedItemOffsetStart = selectedItemOffsetStart;
    }

    public int getSelectedItemOffsetEnd() {
        return selectedItemOffsetEnd;
    }

    public void setSelectedItemOffsetEnd(int selectedItemOffsetEnd) {
        this.selectedItemOffsetEnd = selectedItemOffsetEnd;
    }

    public boolean isSelectedItemCentered() {
        return selectedItemCentered;
    }

    public void setSelectedItemCentered(boolean selectedItemCentered) {
        this.selectedItemCentered = selectedItemCentered;
    }

    public boolean isMemoryFocus() {
        return isMemoryFocus;
    }

    public void setMemoryFocus(boolean memoryFocus) {
        isMemoryFocus = memoryFocus;
    }

    public boolean isMenu() {
        return isMenu;
    }

    public void setMenu(boolean menu) {
        isMenu = menu;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * This flag only stores the state; nothing here resets it, so whoever sets it to true must set
     * it back to false.
     */
    public void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
    }

    public int getLoadMoreBeforehandCount() {
        return loadMoreBeforehandCount;
    }

    public void setLoadMoreBeforehandCount(int loadMoreBeforehandCount) {
        this.loadMoreBeforehandCount = loadMoreBeforehandCount;
    }

    public boolean isOptimizeLayout() {
        return optimizeLayout;
    }

    public void setOptimizeLayout(boolean optimizeLayout) {
        this.optimizeLayout = optimizeLayout;
    }

    public boolean isThrottleItemListener() {
        return throttleItemListener;
    }

    public void setThrottleItemListener(boolean throttleItemListener) {
        this.throttleItemListener = throttleItemListener;
    }

    public int getThrottleDelayMs() {
        return throttleDelayMs;
    }

    public void setThrottleDelayMs(int throttleDelayMs) {
        this.throttleDelayMs = throttleDelayMs;
    }
}
