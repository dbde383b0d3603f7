/*
 * Shows a bottom-sheet style popup with two wheels, one for the whole weight and one for a
 * fractional part, plus cancel and confirm buttons. The constructor fills the wheels, converts the
 * caller's current weight into a starting wheel position according to the unit, and keeps
 * selectedWeight and selectedFraction in step with each wheel's final selection. The caller's
 * click listener receives both button clicks and reads the two public fields to get the choice.
 * Touches that end above the picker area dismiss the popup.
 */
package com.evvotix.yoyo.common.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvotix.yoyo.R;

import java.util.ArrayList;

public class WeightPickerPopup extends PopupWindow {
    /**
     * Holds a wheel position, not a weight: set from the unit rule at start, then replaced by the
     * wheel's selected id.
     */
    public int selectedWeight = 0;

    private View contentView;

    WheelView mainWheel;
    WheelView fractionWheel;

    /**
     * Starts at currentFraction unchanged and follows the fraction wheel.
     */
    public int selectedFraction = 0;
    LinearLayout kgLayout;
    private TextView cancelButton, confirmButton;

    public WeightPickerPopup(Activity context, ArrayList<String> mainValues,
                             ArrayList<String> fractionValues, View.OnClickListener listener, int currentWeight,
                             int currentFraction, int weightUnit) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pick_weight_dialog, null);

        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancle);
        // Both buttons share one listener, so it has to tell them apart by the clicked view.
        cancelButton.setOnClickListener(listener);

        confirmButton = (TextView) contentView.findViewById(R.id.tv_ok);
        confirmButton.setOnClickListener(listener);

        kgLayout = (LinearLayout) contentView.findViewById(R.id.tv_kg);
        mainWheel = (WheelView) contentView.findViewById(R.id.wheelView);

        mainWheel.setData(mainValues);

        // Unit 0 hides the kilogram row and offsets by 5; any other unit shows it and offsets by
        // 20, with 0 mapped to position 40. Example: unit 1 and currentWeight 65 start at 65 - 20
        // = 45.
        if (weightUnit == 0) {
            kgLayout.setVisibility(View.GONE);
            selectedWeight = currentWeight - 5;
        } else {
            kgLayout.setVisibility(View.VISIBLE);
            if (currentWeight == 0) {
                selectedWeight = 40;
            } else {
                selectedWeight = currentWeight - 20;
            }
        }
        mainWheel.setDefault(selectedWeight);
        mainWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(int id, String text) {
                // Only the final selection is stored; onSelecting is ignored, so the value changes
                // once scrolling settles.
                selectedWeight = id;
            }

            @Override
            public void onSelecting(int id, String text) {
            }
        });

        fractionWheel = (WheelView) contentView.findViewById(R.id.wheelView2);
        fractionWheel.setData(fractionValues);
        selectedFraction = currentFraction;
        fractionWheel.setDefault(selectedFraction);
        fractionWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(int id, String text) {
                selectedFraction = id;
            }

            @Override
            public void onSelecting(int id, String text) {
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events and outside touches while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // PopupWindow needs a background drawable to handle outside touches and the back key for
        // dismissal.
        setBackgroundDrawable(dw);

        // Dismiss when the touch is released above the picker area
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the selection area is the dividing line; a release above it counts as
                // a tap on the dimmed region.
                int height = contentView.findViewById(R.id.rl_run_in_select_distance).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch is consumed, so touches inside the picker area that miss the wheels
                // and buttons do nothing.
                return true;
            }
        });
    }
}
