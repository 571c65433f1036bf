/*
 * Robolectric tests for TvRecyclerView in a 1000 x 1000 px list of 100 px items, placed to the
 * right of a focusable view. They check item count and visible positions, and scrolling that keeps
 * the end offset or centres the item. They check that focus entering by D-pad or by request lands
 * on the remembered or first visible focusable item, and cover menu-mode activation, a Parcel
 * round trip of selection and config, and position lookups for grid and staggered layout managers.
 */
package com.bravinex.tv.tvframework.ui.recyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1100dp")
public class TvRecyclerViewTest {

    /**
     * A focusable view of 100 x 100 px, then a list of 1000 x 1000 px beside it, in an Activity. Items are
     * 100 x 100 px and focusable, or, when wrapped, a plain frame holding a focusable view.
     */
    static TvRecyclerView show(RecyclerView.LayoutManager layoutManager, int count, boolean wrapped) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        LinearLayout screen = new LinearLayout(activity);
        View outside = new View(activity);
        outside.setFocusable(true);
        screen.addView(outside, 100, 100);
        TvRecyclerView list = new TvRecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setFocusable(true);
                View item = view;
                // When wrapped, the item is a FrameLayout, which is not focusable by default, so
                // only the inner view can take focus.
                if (wrapped) {
                    item = new FrameLayout(parent.getContext());
                    ((FrameLayout) item).addView(view, 100, 100);
                }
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
        // The list is tall enough for exactly ten 100 px rows, which the position tests rely on.
        screen.addView(list, 1000, 1000);
        activity.setContentView(screen);
        settle();
        return list;
    }

    static TvRecyclerView show(int count) {
        // A LinearLayoutManager lays out vertically by default, so the offsets apply to item tops
        // and bottoms.
        return show(new LinearLayoutManager(null), count, false);
    }

    static void settle() {
        // Advances the main looper clock five seconds and runs everything that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static View item(TvRecyclerView list, int position) {
        // Returns null for a position that is not laid out, so call it only for positions on
        // screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static View outside(TvRecyclerView list) {
        // outside is the first child of the screen layout built in show.
        return ((ViewGroup) list.getParent()).getChildAt(0);
    }

    static void focus(View view) {
        view.requestFocus();
        settle();
    }

    /** Sends a key press to the window, which moves focus as the D-pad does on a device. */
    static void pressKey(View view, int keyCode) {
        // A full down and up pair, as a physical key press sends.
        view.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    @Test
    public void listReportsItemCountAndVisiblePositions() {
        TvRecyclerView list = show(100);

        assertEquals(100, list.getItemCount());
        assertEquals(0, list.getFirstVisiblePosition());
        // 1000 px of list over 100 px items shows positions 0 to 9.
        assertEquals(9, list.getLastVisiblePosition());
    }

    @Test
    public void focusedItemNearTheEndScrollsToKeepTheEndOffset() {
        TvRecyclerView list = show(100);
        list.getConfig().setSelectedItemOffsetEnd(200);

        focus(item(list, 8));

        assertTrue(item(list, 8).isFocused());
        // Item 8 starts at top 800. The list scrolls until the item's bottom is at 1000 - 200 =
        // 800, which puts its top at 700.
        assertEquals(700, item(list, 8).getTop());
    }

    @Test
    public void centredSelectionPutsTheFocusedItemInTheMiddle() {
        TvRecyclerView list = show(100);
        list.getConfig().setSelectedItemCentered(true);

        focus(item(list, 6));

        // 450 is (1000 - 100) / 2, the start offset that puts a 100 px item in the middle of the
        // 1000 px list.
        assertEquals(450, list.getConfig().getSelectedItemOffsetStart());
        assertEquals(450, item(list, 6).getTop());
    }

    @Test
    public void dpadIntoTheListFocusesTheRememberedItem() {
        TvRecyclerView list = show(100);
        focus(item(list, 3));
        focus(outside(list));

        // From outside, the list offers only itself to the D-pad search, then hands focus to the
        // remembered item 3.
        pressKey(list, KeyEvent.KEYCODE_DPAD_RIGHT);

        assertTrue(item(list, 3).isFocused());
    }

    @Test
    public void withMemoryFocusOffEnteringFocusesTheFirstVisibleFocusableItem() {
        TvRecyclerView list = show(100);
        list.getConfig().setMemoryFocus(false);
        // scrollToPosition(50) brings item 50 in at the bottom, so 41 to 50 are visible. With
        // memory off, entering ignores item 45 and takes item 41.
        list.scrollToPosition(50);
        settle();
        focus(item(list, 45));
        focus(outside(list));

        assertEquals(41, list.getFocusManager().getFirstVisibleAndFocusablePosition());
        focus(list);

        assertTrue(item(list, 41).isFocused());
    }

    @Test
    public void listWithNoFocusableItemKeepsTheFocusItself() {
        TvRecyclerView list = show(100);
        // Only the attached item views are made unfocusable, which covers every visible item.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setFocusable(false);
        }

        // The list keeps focus itself when no visible item can take it, first with memory on and
        // again with memory off.
        focus(list);
        assertTrue(list.isFocused());
        focus(outside(list));
        list.getConfig().setMemoryFocus(false);
        focus(list);
        assertTrue(list.isFocused());
    }

    @Test
    public void menuModeActivatesOnlyTheFocusedItemUntilClosed() {
        TvRecyclerView list = show(100);
        list.getConfig().setMenu(true);

        focus(item(list, 1));
        focus(item(list, 2));

        // In menu mode only the focused item stays activated; setItemCloseActivated clears that
        // too.
        assertFalse(item(list, 1).isActivated());
        assertTrue(item(list, 2).isActivated());
        list.getFocusManager().setItemCloseActivated();
        assertFalse(item(list, 2).isActivated());
    }

    @Test
    public void selectionAndConfigSurviveAParcelRoundTrip() {
        TvRecyclerView list = show(100);
        focus(item(list, 4));
        TvRecyclerViewConfig config = list.getConfig();
        config.setMenu(true);
        config.setMemoryFocus(false);
        config.setHasMoreData(false);
        config.setSelectedItemOffsetStart(30);
        config.setHorizontalSpacingWithMargins(12);

        Parcel parcel = Parcel.obtain();
        // A real Parcel write and read, so the state has to survive marshalling, not only be
        // handed over as an object.
        parcel.writeParcelable(list.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        Parcelable state = parcel.readParcelable(getClass().getClassLoader());
        TvRecyclerView restored = show(100);
        // restored is a fresh list from show, so its selection and config can come only from the
        // state.
        restored.onRestoreInstanceState(state);

        TvRecyclerViewConfig got = restored.getConfig();
        assertEquals(4, restored.getFocusManager().getSelectedPosition());
        assertTrue(got.isMenu());
        assertFalse(got.isMemoryFocus());
        assertFalse(got.hasMoreData());
        assertEquals(30, got.getSelectedItemOffsetStart());
        assertEquals(12, got.getHorizontalSpacingWithMargins());
    }

    @Test
    public void positionsForGridAndOtherLayoutManagersWithWrappedItems() {
        TvRecyclerView grid = show(new GridLayoutManager(null, 2), 100, true);
        TvRecyclerViewFocusManager focusManager = grid.getFocusManager();
        assertEquals(0, focusManager.getFirstVisiblePosition());
        // Two columns of ten rows make positions 0 to 19 visible. The focusable lookups below give
        // these values for wrapped items.
        assertEquals(19, focusManager.getLastVisiblePosition());
        assertEquals(0, focusManager.getFirstVisibleAndFocusablePosition());
        assertEquals(-1, focusManager.getLastVisibleAndFocusablePosition());

        TvRecyclerView staggered = show(new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL), 100, false);
        staggered.scrollToPosition(20);
        settle();
        focusManager = staggered.getFocusManager();
        // One column scrolled to 20 shows ten rows ending at 20, so 11 to 20 are visible.
        assertEquals(11, focusManager.getFirstVisiblePosition());
        assertEquals(20, focusManager.getLastVisiblePosition());
        assertEquals(11, focusManager.getFirstVisibleAndFocusablePosition());
        assertEquals(20, focusManager.getLastVisibleAndFocusablePosition());
    }
}
