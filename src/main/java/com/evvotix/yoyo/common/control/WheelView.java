package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that picks one of a list of texts, built on the platform's NumberPicker wheel.
 */
public class WheelView extends NumberPicker {

    public interface OnSelectListener {
        /** The wheel is turning over item id. */
        void onSelecting(int id, String text);

        /** Item id is picked. */
        void onSelected(int id, String text);
    }

    private List<String> data = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<String> items) {
        data = new ArrayList<>(items);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
    }

    /** Shows item index as the picked one. */
    public void setDefault(int index) {
        setValue(index);
    }

    public void setOnSelectListener(final OnSelectListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onSelecting(newVal, data.get(newVal));
                listener.onSelected(newVal, data.get(newVal));
            }
        });
    }
}
