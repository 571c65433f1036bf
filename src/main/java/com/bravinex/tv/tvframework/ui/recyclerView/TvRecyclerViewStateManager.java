/*
 * Copies a TvRecyclerView's focused position and layout settings into a Parcelable and back again.
 * saveState reads the selected position from the focus manager and the spacing, offset and flag
 * values from the config into a SavedState, which then writes them to a Parcel. restoreState
 * pushes a SavedState's values back through the same two objects. SavedState's Parcel constructor
 * must read its values in exactly the order writeToParcel writes them.
 */
package com.bravinex.tv.tvframework.ui.recyclerView;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Class that manages the save and restore state for TvRecyclerView
 */
public class TvRecyclerViewStateManager {
    private final TvRecyclerView recyclerView;
    /**
     * Config and focus manager are shared with the view; this class reads and writes through them
     * and keeps no copy of the values itself.
     */
    private final TvRecyclerViewConfig config;
    private final TvRecyclerViewFocusManager focusManager;

    public TvRecyclerViewStateManager(TvRecyclerView recyclerView, TvRecyclerViewConfig config, TvRecyclerViewFocusManager focusManager) {
        this.recyclerView = recyclerView;
        this.config = config;
        this.focusManager = focusManager;
    }

    /**
     * Save current state of TvRecyclerView
     * @param superState Parcelable needed for super class
     * @return Parcelable with saved state
     */
    public Parcelable saveState(Parcelable superState) {
        // Wrapping superState lets the parent view's state travel in the same parcel, written
        // ahead of these fields.
        SavedState savedState = new SavedState(superState);
        savedState.selectedPosition = focusManager.getSelectedPosition();
        savedState.verticalSpacingWithMargins = config.getVerticalSpacingWithMargins();
        savedState.horizontalSpacingWithMargins = config.getHorizontalSpacingWithMargins();
        savedState.oldVerticalSpacingWithMargins = config.getOldVerticalSpacingWithMargins();
        savedState.oldHorizontalSpacingWithMargins = config.getOldHorizontalSpacingWithMargins();
        savedState.selectedItemOffsetStart = config.getSelectedItemOffsetStart();
        savedState.selectedItemOffsetEnd = config.getSelectedItemOffsetEnd();
        savedState.selectedItemCentered = config.isSelectedItemCentered();
        savedState.isMenu = config.isMenu();
        savedState.hasMoreData = config.hasMoreData();
        savedState.isMemoryFocus = config.isMemoryFocus();
        return savedState;
    }

    /**
     * Restore the saved state of TvRecyclerView
     * @param state Parcelable holding current saved state
     */
    public void restoreState(Parcelable state) {
        // Null or any other Parcelable type returns early, leaving the current selection and
        // config as they are.
        if (state == null || !(state instanceof SavedState)) {
            return;
        }
        SavedState ss = (SavedState) state;
        focusManager.setSelectedPosition(ss.selectedPosition);
        config.setVerticalSpacingWithMargins(ss.verticalSpacingWithMargins);
        config.setHorizontalSpacingWithMargins(ss.horizontalSpacingWithMargins);
        config.setOldVerticalSpacingWithMargins(ss.oldVerticalSpacingWithMargins);
        config.setOldHorizontalSpacingWithMargins(ss.oldHorizontalSpacingWithMargins);
        config.setSelectedItemOffsetStart(ss.selectedItemOffsetStart);
        config.setSelectedItemOffsetEnd(ss.selectedItemOffsetEnd);
        config.setSelectedItemCentered(ss.selectedItemCentered);
        config.setMenu(ss.isMenu);
        config.setHasMoreData(ss.hasMoreData);
        config.setMemoryFocus(ss.isMemoryFocus);
    }

    /**
     * State definition for TvRecyclerView class
     */
    public static class SavedState extends View.BaseSavedState {
        private int selectedPosition;
        private int verticalSpacingWithMargins;
        private int horizontalSpacingWithMargins;
        private int oldVerticalSpacingWithMargins;
        private int oldHorizontalSpacingWithMargins;
        private int selectedItemOffsetStart;
        private int selectedItemOffsetEnd;
        private boolean selectedItemCentered;
        private boolean isMenu;
        private boolean hasMoreData;
        private boolean isMemoryFocus;

        /**
         * Used when saving; every field stays 0 or false until saveState assigns it.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        //called when recreating the object
        public SavedState(Parcel in) {
            // The parent's state must be consumed first, mirroring super.writeToParcel, so that
            // the reads below start at the first int written by this class.
            super(in);
            this.selectedPosition = in.readInt();
            this.verticalSpacingWithMargins = in.readInt();
            this.horizontalSpacingWithMargins = in.readInt();
            this.oldVerticalSpacingWithMargins = in.readInt();
            this.oldHorizontalSpacingWithMargins = in.readInt();
            this.selectedItemOffsetStart = in.readInt();
            this.selectedItemOffsetEnd = in.readInt();
            // The array must have exactly four slots, because readBooleanArray throws if its
            // length differs from the written one. Index 0 is selectedItemCentered, 1 isMenu, 2
            // hasMoreData and 3 isMemoryFocus, matching the array built in writeToParcel.
            boolean[] booleans = new boolean[4];
            in.readBooleanArray(booleans);
            this.selectedItemCentered = booleans[0];
            this.isMenu = booleans[1];
            this.hasMoreData = booleans[2];
            this.isMemoryFocus = booleans[3];
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Seven ints are written in the same order the Parcel constructor reads them. A new
            // field has to go at the same position in both places, or every value after it is read
            // into the wrong field.
            out.writeInt(this.selectedPosition);
            out.writeInt(this.verticalSpacingWithMargins);
            out.writeInt(this.horizontalSpacingWithMargins);
            out.writeInt(this.oldVerticalSpacingWithMargins);
            out.writeInt(this.oldHorizontalSpacingWithMargins);
            out.writeInt(this.selectedItemOffsetStart);
            out.writeInt(this.selectedItemOffsetEnd);
            // The four flags are sent as one array instead of four separate values; their
            // positions here fix the indexes read back in the constructor.
            boolean[] booleans = { this.selectedItemCentered, this.isMenu, this.hasMoreData, this.isMemoryFocus };
            out.writeBooleanArray(booleans);
        }

        /**
         * Android finds this static field by the name CREATOR to rebuild a SavedState from a
         * Parcel. newArray only allocates an array whose slots are all null.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
