package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The diet dialog's quantity wheel: WheelViewDiet over a list of items, reporting the index of
 * the item under the centre line, kept within a selectable range.
 */
public class WheelViewDiet2 extends WheelViewDiet {

    private List<Object> items = new ArrayList<>();
    private int minSelectableIndex = 0;
    private int maxSelectableIndex = Integer.MAX_VALUE;

    public WheelViewDiet2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Object> getItems() {
        return items;
    }

    /** Shows the items, each by its text. */
    public void setItems(List<Object> items) {
        this.items = items;
        ArrayList<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(String.valueOf(item));
        }
        setData(texts);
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
                    listener.onWheelItemSelected(WheelViewDiet2.this, index);
                }
            }

            @Override
            public void onItemChanged(int index, String text) {
                if (index >= minSelectableIndex && index <= maxSelectableIndex) {
                    listener.onWheelItemChanged(WheelViewDiet2.this, index);
                }
            }
        });
    }

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelViewDiet2 wheel, int position);

        void onWheelItemSelected(WheelViewDiet2 wheel, int position);
    }
}
