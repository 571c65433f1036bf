/*
 * Adapts a RecyclerView to D-pad focus. From outside, the list offers only itself as a focus
 * target, and once focused it forwards focus to an item through the focus manager. Each item that
 * takes focus is marked activated and selected, then scrolled by amounts the scroll manager
 * derives from the configured offsets. Saved state wraps the RecyclerView's own state.
 */
package com.bravinex.tv.tvframework.ui.recyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView for TV screens. It owns one TvRecyclerViewConfig and the focus, scroll and state
 * managers built on it. Focus that enters the list lands on the list itself, which hands it on to
 * the remembered or first visible focusable item (requestDefaultFocus).
 */
public class TvRecyclerView extends RecyclerView {

    /**
     * Java assigns these in order after the RecyclerView constructor returns. So config exists
     * before the managers that share it, and focusManager before the state manager that takes it;
     * keep that order when adding fields.
     */
    private final TvRecyclerViewConfig config = new TvRecyclerViewConfig();
    private final TvRecyclerViewFocusManager focusManager = new TvRecyclerViewFocusManager(this, config);
    private final TvRecyclerViewScrollManager scrollManager = new TvRecyclerViewScrollManager(this, config);
    private final TvRecyclerViewStateManager stateManager = new TvRecyclerViewStateManager(this, config, focusManager);

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The list is offered focus before its items, which addFocusables and onFocusChanged below
        // rely on to route focus that enters from outside.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public TvRecyclerViewConfig getConfig() {
        return config;
    }

    public TvRecyclerViewFocusManager getFocusManager() {
        return focusManager;
    }

    public TvRecyclerViewScrollManager getScrollManager() {
        return scrollManager;
    }

    public int getFirstVisiblePosition() {
        return focusManager.getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return focusManager.getLastVisiblePosition();
    }

    public int getItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // From outside, only the list is offered, so a D-pad move into it lands on the list
        // itself. While the list already holds focus, or cannot take it, the usual search over the
        // items applies, so the D-pad moves between items.
        if (hasFocus() || !isFocusable()) {
            super.addFocusables(views, direction, focusableMode);
        } else {
            views.add(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // With no children nothing is requested, and the list keeps focus itself.
        if (gainFocus && getChildCount() > 0) {
            focusManager.requestDefaultFocus();
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // child is the direct item view, so a wrapped item reports its own position even when an
        // inner view holds focus.
        int position = getChildLayoutPosition(child);
        focusManager.setItemActivated(position);
        focusManager.setSelectedPosition(position);
        // This runs before the scroll request below, which reads the offsets from config.
        scrollManager.handleSelectedItemCentered(child);
        super.requestChildFocus(child, focused);
        requestChildRectangleOnScreen(child, new Rect(0, 0, child.getWidth(), child.getHeight()), false);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        int[] scroll = scrollManager.getChildRectangleOnScreenScrollAmount(child, rect,
                config.getSelectedItemOffsetStart(), config.getSelectedItemOffsetEnd());
        // A zero pair means the child already sits where the offsets require, so nothing scrolls
        // and false is returned.
        if (scroll[0] == 0 && scroll[1] == 0) {
            return false;
        }
        scrollManager.setScrollValue(scroll[0], scroll[1]);
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return stateManager.saveState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        stateManager.restoreState(state);
        // The wrapper's inner state goes to the RecyclerView, which expects its own saved state;
        // any other Parcelable is passed on as it is.
        super.onRestoreInstanceState(state instanceof TvRecyclerViewStateManager.SavedState
                ? ((TvRecyclerViewStateManager.SavedState) state).getSuperState() : state);
    }
}
