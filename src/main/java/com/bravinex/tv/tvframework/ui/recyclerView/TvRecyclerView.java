package com.bravinex.tv.tvframework.ui.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for TV screens. It owns one TvRecyclerViewConfig and the focus, scroll and state
 * managers built on it.
 */
public class TvRecyclerView extends RecyclerView {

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
    }

    public TvRecyclerViewConfig getConfig() {
        return config;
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
}
