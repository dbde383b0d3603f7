/*
 * Shows a bottom dialog where the user picks a measure and an amount for one food JSON object,
 * then reports the choice to an OnMeasureSelectedListener. The dialog and its views are built on
 * the first show and reused after that. Each show runs fillMeasures, which adds a grams entry
 * derived from the food's per-100-gram cal, lists each measure that has a cal value as a tappable
 * label, and clicks the selected one. That click sets selectedMeasure and calls updateWheel, which
 * fills the wheel for that unit. Wheel moves update the amount and calorie views, and OK reads
 * them back into the JSON passed to onConfirm.
 */
package com.evvotix.yoyo.module.diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.WheelViewDiet2;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietDialog {
    private static final String GRAM_UNIT = "克";
    private Activity activity;
    private JSONObject food;

    LayoutInflater inflater;
    private CustomDialog dialog;
    private WheelViewDiet2 wheelView;
    private TextView cancelButton, okButton, titleView, numberView, unitView,
            secondNumberView, secondUnitView, detailView;
    private Avatar avatar;
    private OnMeasureSelectedListener listener;
    /**
     * The measure whose cal, the calories of one unit, drives the wheel and the calorie view. The
     * wheel listener reads it, and fillMeasures sets it before the wheel is filled.
     */
    private JSONObject selectedMeasure;
    /**
     * Amount the wheel starts on for the current measure, in grams or in units.
     */
    private double quantity;

    private int defaultColor = Color.parseColor("#898989"), selectedColor = Color
            .parseColor("#f05656");
    private AutoLinearLayout unitLayout;

    public DietDialog(Activity activity, JSONObject food) {
        this.quantity = 1;
        this.activity = activity;
        this.food = food;
    }

    @SuppressWarnings("deprecation")
    public void show(OnMeasureSelectedListener listener) {
        // Nothing happens for a null food; otherwise the listener is replaced on every call.
        if (food != null) {
            this.listener = listener;
            // The view tree is built only once; later calls reuse it and only refill the measures.
            if (dialog == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppConfig2.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View inflate = inflater.inflate(R.layout.control_dialog_diet2, null);
                wheelView = (WheelViewDiet2) inflate.findViewById(R.id.wheelView);
                cancelButton = (TextView) inflate.findViewById(R.id.cancel_action);
                okButton = (TextView) inflate.findViewById(R.id.ok_action);
                titleView = (TextView) inflate.findViewById(R.id.title);
                numberView = (TextView) inflate.findViewById(R.id.number_main);
                unitView = (TextView) inflate.findViewById(R.id.unit_main);
                secondNumberView = (TextView) inflate.findViewById(R.id.number_second);
                secondUnitView = (TextView) inflate.findViewById(R.id.unit_second);
                detailView = (TextView) inflate.findViewById(R.id.diet_view_detail);
                avatar = (Avatar) inflate.findViewById(R.id.avatar);
                unitLayout = (AutoLinearLayout) inflate.findViewById(R.id.unit_parent);


                wheelView.setOnWheelItemSelectedListener(new WheelViewDiet2.OnWheelItemSelectedListener() {
                    @Override
                    public void onWheelItemChanged(WheelViewDiet2 wheel, int position) {
                        String item = (String) wheel.getItems().get(position);
                        // Gram items are whole numbers, so Integer.parseInt works for them. The
                        // two lines after the switch run for every unit and parse with Double, so
                        // a measure with cal 80 at item 1.5 shows 120, truncated.
                        switch (selectedMeasure.optString("name")) {
                            case GRAM_UNIT:
                                numberView.setText(item);
                                secondNumberView.setText((int) (selectedMeasure.optDouble("cal") * Integer.parseInt(item)) + "");
                                break;
                            default:
                                break;
                        }
                        numberView.setText(item);
                        secondNumberView.setText((int) (selectedMeasure.optDouble("cal") * Double.parseDouble(item)) + "");
                    }

                    @Override
                    public void onWheelItemSelected(WheelViewDiet2 wheel, int position) {
                        String item = (String) wheel.getItems().get(position);

                        switch (selectedMeasure.optString("name")) {
                            case GRAM_UNIT:
                                numberView.setText(item);
                                secondNumberView.setText((int) (selectedMeasure.optDouble("cal") * Integer.parseInt(item)) + "");
                                break;
                            default:
                                break;
                        }
                        numberView.setText(item);
                        secondNumberView.setText((int) (selectedMeasure.optDouble("cal") * Double.parseDouble(item)) + "");

                    }
                });

                dialog = new CustomDialog.CustomDialogBuilder(activity)
                        .setTitleHidden(true).setDividerVisible(false).setCustomViewWithParams(inflate, params).createWithStyle(R.style.global_dialog_trans);
                dialog.setCanceledOnTouchOutside(true);
                // The window sits at the bottom, and params gives the content the full screen
                // width.
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.diet_dialog_style);


                cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        // The listener hears about the cancel before the dialog closes.
                        if (DietDialog.this.listener != null) {
                            DietDialog.this.listener.onCancel();
                        }
                        dialog.cancel();
                    }
                });
                okButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // cnt is the text shown in numberView, and food_cal is the cal of one unit
                        // as text; ACSearchDiet.addFood multiplies the two into the stored total.
                        // With no listener the dialog just closes.
                        if (DietDialog.this.listener != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("id", food.optString("id"));
                                json.put("name", food.optString("name"));
                                json.put("cnt", numberView.getText().toString());
                                json.put("food_measure", selectedMeasure.optString("name"));
                                json.put("food_cal", selectedMeasure.optString("cal"));
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                            DietDialog.this.listener.onConfirm(json);
                        }
                        dialog.dismiss();
                    }
                });
                // Opens the detail screen for the food's id without closing the dialog.
                detailView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        DietDialog.this.activity.startActivity(new Intent(DietDialog.this.activity,
                                ACFoodDetail.class).putExtra("id", DietDialog.this.food.optString("id")));
                    }
                });
            }

            try {
                // A JSON error while filling measures is logged, and the dialog is still shown.
                fillMeasures();
            } catch (JSONException e) {
                Logger.logException(e);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void fillMeasures() throws JSONException {
        if (this.food != null) {
            this.titleView.setText(this.food.optString("name"));
            this.avatar.setAvatar(this.food.optString("pic"));
            JSONArray jsonArray = food.optJSONArray("measure");
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }

            // The grams entry is built here: cal per gram is the food's cal divided by 100, so cal
            // 52 gives 0.52. It is stored as a string, which is never empty, so grams always get a
            // label.
            final JSONObject gram = new JSONObject();
            gram.put("name", GRAM_UNIT);
            gram.put("cal", (this.food.optDouble("cal") / 100D) + "");

            HashMap<String, android.widget.TextView> map = new HashMap<>();
            int jsonSize = jsonArray.length();
            // Defaults to grams unless food_measure names a listed measure that has a "cal" value.
            // The first match wins, and an entry that is not an object stops the search.
            selectedMeasure = gram;
            for (int i = 0; i < jsonSize; i++) {
                try {
                    if (jsonArray.getJSONObject(i).optString("name").equals(food.optString("food_measure"))
                            && !TextUtils.isEmpty(jsonArray.getJSONObject(i).optString("cal"))) {
                        selectedMeasure = jsonArray.getJSONObject(i);
                        break;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    break;
                }
            }

            // Index 0 stands for the grams entry and index n for array entry n-1; entries that are
            // not objects or lack cal get no label.
            int i = jsonArray.length() + 1;
            unitLayout.removeAllViews();
            for (int index = 0; index < i; index++) {
                JSONObject json = index == 0 ? gram : jsonArray.optJSONObject(index - 1);
                if (json != null && !TextUtils.isEmpty(json.optString("cal"))) {
                    final TextView tv = new TextView(activity);
                    // Comparing by identity works because selectedMeasure holds the same object
                    // that optJSONObject returns for that entry.
                    tv.setTextColor(json == selectedMeasure ? selectedColor : defaultColor);
                    tv.setText(json.optString("name"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            CommonUtils.designWidthToPx(24));
                    AutoLinearLayout.LayoutParams params = new AutoLinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    int padding = CommonUtils.dpToPx(5);
                    tv.setPadding(padding, padding, padding, padding);
                    // setMinWidth takes pixels, so the minimum width does not scale with density.
                    tv.setMinWidth(100);
                    tv.setGravity(Gravity.CENTER);

                    unitLayout.addView(tv, params);
                    // Labels are keyed by name, so when two measures share a name only the later
                    // label is kept in the map.
                    map.put(json.optString("name"), tv);
                    final JSONObject jsonItem = json;
                    tv.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(android.view.View v) {
                            selectedMeasure = jsonItem;
                            updateWheel();
                            resetColors();
                            tv.setTextColor(selectedColor);
                        }
                    });
                }
            }
            // Clicking the selected label takes the same path as a user tap: it sets
            // selectedMeasure, fills the wheel and colors that label. A label is found because the
            // chosen measure always passed the cal check above.
            map.get(selectedMeasure.optString("name")).performClick();
        }
    }

    /**
     * Every child is a label added by fillMeasures, which clears the layout first, so each cast
     * holds.
     */
    private void resetColors() {
        int childCount = unitLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            TextView tv = (TextView) unitLayout.getChildAt(i);
            tv.setTextColor(defaultColor);
        }
    }

    private void updateWheel() {
        if (selectedMeasure != null) {
            ArrayList<Object> items = new ArrayList<Object>();
            switch (selectedMeasure.optString("name")) {
                case GRAM_UNIT:
                    // Gram items "0" to "999" make the index equal to the gram amount, so
                    // selectIndex(quantity) lands on it.
                    for (int i = 0; i <= 999; i++) {
                        items.add(i + "");
                    }
                    // A saved cnt is reused only if the food was last measured in grams; otherwise
                    // the wheel starts at 100 grams.
                    this.quantity = food.has("cnt") ? food.optDouble("cnt") : 100D;
                    if (!food.optString("food_measure").equals(GRAM_UNIT)) {
                        this.quantity = 100.0;
                    }
                    this.numberView.setText((int) this.quantity + "");
                    this.secondNumberView.setText((int) (selectedMeasure.optDouble("cal") * this.quantity) + "");
                    this.wheelView.setIsKe(true);
                    this.wheelView.setItems(items);
                    this.wheelView.selectIndex((int) quantity);
                    // Index 1 is the lowest allowed choice, so zero cannot be picked.
                    this.wheelView.setMinSelectableIndex(1);
                    this.wheelView.setMaxSelectableIndex(items.size() - 1);
                    break;
                default:
                    // Items run from 0 to 99 in steps of 0.5, 199 in all, so an amount maps to
                    // index amount/0.5; 2.5 selects index 5.
                    for (int i = 0; i <= 198; i++) {
                        items.add((i * 0.5) + "");
                    }
                    // A saved cnt is kept only if the food was last measured in a unit other than
                    // grams; otherwise one unit is preset.
                    this.quantity = food.has("cnt") ? food.optDouble("cnt") : 1;
                    if (food.optString("food_measure").equals(GRAM_UNIT)) {
                        this.quantity = 1.0;
                    }
                    this.numberView.setText(this.quantity + "");
                    this.secondNumberView.setText((int) (selectedMeasure.optDouble("cal") * this.quantity) + "");

                    this.wheelView.setIsKe(false);
                    this.wheelView.setItems(items);
                    this.wheelView.selectIndex((int) (quantity / 0.5));
                    this.wheelView.setMinSelectableIndex(1);
                    this.wheelView.setMaxSelectableIndex(items.size() - 1);
                    break;
            }
            this.unitView.setText(selectedMeasure.optString("name"));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike dismiss, this drops the listener and the dialog, so the next show rebuilds the views.
     */
    public void release() {
        listener = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * onConfirm gets the chosen food, amount and measure. onCancel fires only from the cancel
     * button, not when a touch outside closes the dialog.
     */
    public interface OnMeasureSelectedListener {
        void onConfirm(JSONObject json);

        void onCancel();
    }
}
