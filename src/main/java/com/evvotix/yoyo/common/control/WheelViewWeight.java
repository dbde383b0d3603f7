package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The body record screens' wheel (weight, body fat): WheelViewDiet over a list of texts,
 * reporting the index of the item under the centre line, kept within a selectable range.
 */
public class WheelViewWeight extends WheelViewDiet {

    private List<String> items = new ArrayList<>();
    private int minSelectableIndex = 0;
    private int maxSelectableIndex = Integer.MAX_VALUE;

    public WheelViewWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
        setData(new ArrayList<>(items));
    }

    /** Moves the item at index, kept within the selectable range, under the centre line. */
    public void selectIndex(int index) {
        setDefault(Math.max(minSelectableIndex, Math.min(maxSelectableIndex, index)));
    }

    public void setMinSelectableIndex(int index) {
        minSelectableIndex = index;
    }

    public void setMaxSelectableIndex(int index) {
        maxSelectableIndex = index;
    }

    public void setOnWheelItemSelectedListener(final OnWheelItemSelectedListener listener) {
        setOnSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, String text) {
                if (index >= minSelectableIndex && index <= maxSelectableIndex) {
                    listener.onWheelItemSelected(WheelViewWeight.this, index);
                }
            }

            @Override
            public void onItemChanged(int index, String text) {
                if (index >= minSelectableIndex && index <= maxSelectableIndex) {
                    listener.onWheelItemChanged(WheelViewWeight.this, index);
                }
            }
        });
    }

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelViewWeight wheelView, int position);

        void onWheelItemSelected(WheelViewWeight wheelView, int position);
    }
}
