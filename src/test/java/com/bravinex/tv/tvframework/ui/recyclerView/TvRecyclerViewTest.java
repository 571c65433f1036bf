package com.bravinex.tv.tvframework.ui.recyclerView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvRecyclerViewTest {

    /** Items of 100 px along the list, focusable, in a list of 1000 x 1000 px shown in an Activity. */
    static TvRecyclerView show(RecyclerView.LayoutManager layoutManager, int count) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TvRecyclerView list = new TvRecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setFocusable(true);
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(1000, 1000));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listReportsItemCountAndVisiblePositions() {
        TvRecyclerView list = show(new LinearLayoutManager(null), 100);

        assertEquals(100, list.getItemCount());
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(9, list.getLastVisiblePosition());
    }
}
