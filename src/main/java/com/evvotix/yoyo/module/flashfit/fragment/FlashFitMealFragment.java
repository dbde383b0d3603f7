/*
 * Displays one meal: a row of food item cards built from a JSON array, three score options (less,
 * perfect, more) and an info line, all styled by a FlashFitMealState. newInstance packs the score,
 * the slim_meal string, the state and the item JSON into the arguments. onCreate reads the first
 * three, onCreateView binds the views and applies the state, and onViewCreated lays out the cards.
 * Tapping an option stores the new score, shows a brief popup, re-renders through updateState and
 * posts a FlashEvent. Tapping a card image posts an event carrying a detail fragment.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.events.FlashEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一餐视图
 */
public class FlashFitMealFragment extends BaseFRCompat {
    private static final String TAG = "FlashFitMealFragment";

    /**
     * Default only; onCreate replaces it with the "isactive" argument.
     */
    FlashFitMealState mealState = FlashFitMealState.OLD;

    @Bind(R.id.ll_slim_content)
    LinearLayout llSlimContent;

    @Bind(R.id.tv_less)
    TextView tvLess;
    @Bind(R.id.tv_perfect)
    TextView tvPerfect;
    @Bind(R.id.tv_more)
    TextView tvMore;

    @Bind(R.id.tv_info)
    TextView tvInfo;


    private String mealScore;
    /**
     * Passed unchanged as the first value of every FlashEvent this fragment posts.
     */
    public String slimMeal;

    private View rootView;


    /**
     * mealInfo should be a JSON array string of item objects. A null mealInfo adds no cards.
     */
    public static FlashFitMealFragment newInstance(String mealscore, String slim_meal, FlashFitMealState mealStateEnum, String mealInfo) {
        FlashFitMealFragment mealFragment = new FlashFitMealFragment();

        Bundle bundle = new Bundle();
        bundle.putString("slim_meal", slim_meal);
        bundle.putString("meal_score", mealscore);
        bundle.putSerializable("isactive", mealStateEnum);
        bundle.putString("mealinfo", mealInfo);
        mealFragment.setArguments(bundle);
        return mealFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads assume the fragment came from newInstance; without arguments getArguments()
        // is null.
        mealState = (FlashFitMealState) getArguments().getSerializable("isactive");
        mealScore = getArguments().getString("meal_score");
        slimMeal = getArguments().getString("slim_meal");
    }


    String mealInfo = null;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_flashfit_meal_layout, null);
        ButterKnife.bind(this, rootView);
        // Must come after bind, because updateState writes to the bound views.
        updateState(mealState);
        return rootView;
    }


    /**
     * OLD and RESET show a coloured verdict for mealScore and lock the options. FUTURE hides the
     * text and shows the future icon. NOW enables the options and highlights the chosen one. Any
     * other state value falls through every branch and changes nothing.
     */
    public void updateState(FlashFitMealState state) {
        if (state == FlashFitMealState.OLD || state == FlashFitMealState.RESET) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setClickable(true);
            // Any score other than the three known values falls to the grey last branch.
            if (mealScore.equals("less")) {
                tvInfo.setText("吃的太少了");
                tvInfo.setTextColor(Color.parseColor("#ff9e48"));
            } else if (mealScore.equals("perfect")) {
                tvInfo.setText("完美跟随");
                tvInfo.setTextColor(Color.parseColor("#a7e828"));

            } else if (mealScore.equals("more")) {
                tvInfo.setText("吃的太多了");
                tvInfo.setTextColor(Color.parseColor("#db4252"));

            } else {
                tvInfo.setText("没有跟随");
                tvInfo.setTextColor(Color.parseColor("#c0c0c0"));
            }
            // Disabled options receive no clicks, so onMealCick is not reached from this state.
            tvLess.setEnabled(false);
            tvMore.setEnabled(false);
            tvPerfect.setEnabled(false);
        } else if (state == FlashFitMealState.FUTURE) {
            tvInfo.setVisibility(View.GONE);
            Drawable futureDrawable = loadDrawable(R.drawable.meal_feture);
            tvLess.setCompoundDrawables(null, futureDrawable, null, null);
            tvMore.setCompoundDrawables(null, futureDrawable, null, null);
            tvPerfect.setCompoundDrawables(null, futureDrawable, null, null);

            tvLess.setEnabled(false);
            tvMore.setEnabled(false);
            tvPerfect.setEnabled(false);
        } else if (state == FlashFitMealState.NOW) {
            tvLess.setEnabled(true);
            tvMore.setEnabled(true);
            tvPerfect.setEnabled(true);
            //all normal
            Drawable normalDrawable = loadDrawable(R.drawable.active_meal_gray);
            tvLess.setCompoundDrawables(null, normalDrawable, null, null);
            tvMore.setCompoundDrawables(null, normalDrawable, null, null);
            tvPerfect.setCompoundDrawables(null, normalDrawable, null, null);

            //change active
            if (mealScore.equals("less")) {
                Drawable lessDrawable = loadDrawable(R.drawable.active_meal_less);
                tvLess.setCompoundDrawables(null, lessDrawable, null, null);
            } else if (mealScore.equals("perfect")) {
                Drawable perfectDrawable = loadDrawable(R.drawable.active_meal_perfect);
                tvPerfect.setCompoundDrawables(null, perfectDrawable, null, null);
            } else if (mealScore.equals("more")) {
                Drawable moreDrawable = loadDrawable(R.drawable.active_meal_more);
                tvMore.setCompoundDrawables(null, moreDrawable, null, null);
            }
        }
    }

    public Drawable loadDrawable(int drawableId) {
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to its
        // minimum size. Without them the icons would have no size.
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        return drawable;
    }


    @OnClick({R.id.tv_less, R.id.tv_perfect, R.id.tv_more})
    public void onMealCick(View v) {
        // Any id other than the first two is treated as tv_more, which matches the three ids this
        // handler is bound to.
        int id = v.getId();
        String score;
        if (id == R.id.tv_less) {
            score = "less";
            mealScore = "less";
            showPopup("下次多吃点吧!", false);
        } else if (id == R.id.tv_perfect) {
            score = "perfect";
            mealScore = "perfect";
            showPopup("好棒哦,继续坚持!", true);
        } else {
            score = "more";
            mealScore = "more";
            showPopup("下次少吃点吧!", false);
        }

        // Re-renders with the new mealScore; in NOW this moves the highlight to the tapped option.
        updateState(mealState);

        // Listeners receive slimMeal together with the score string just chosen.
        EventBus.getDefault().post(new FlashEvent(slimMeal, score));

    }

    PopupWindow popupWindow;

    private Runnable dismissPopupRunnable;

    public void showPopup(String message, boolean showStars) {
        View novicePopView = getActivity().getLayoutInflater().inflate(R.layout.f_slim_hero_follow_pop, null);
        TextView tvFollow = (TextView) novicePopView.findViewById(R.id.message);
        tvFollow.setText(message);


        // The integer division happens before the float conversion. A 1080 px wide screen gives
        // min 360, so w is 360 and h is (int)(360 × 0.79646015) = 286.
        float min = AppConfig2.getScreenWidth() / 3;
        float scale = 0.79646015f;
        int w = (int) min;

        int h = (int) (min * scale);

        // The size is fixed when the popup is first built. Later calls reuse the window and only
        // swap in the newly inflated content.
        if (popupWindow == null) {

            popupWindow = new PopupWindow(novicePopView, w, h);

            popupWindow.setAnimationStyle(R.style.dialogSlimHeroFollowAnima);
        } else {
            // A popup still showing from an earlier tap is closed first, so the new one can be
            // shown in its place.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow.setContentView(novicePopView);
        }

        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // Cancelling the previous timer stops an earlier tap's dismissal from closing this newer
        // popup early.
        if (dismissPopupRunnable != null) {
            rootView.removeCallbacks(dismissPopupRunnable);
        }
        dismissPopupRunnable = new Runnable() {
            @Override
            public void run() {
                // The null check covers the case where onDestroyView has already dismissed and
                // cleared the popup before the timer fires.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };
        // The popup closes 1000 ms after the most recent tap.
        rootView.postDelayed(dismissPopupRunnable, 1000);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cards go into llSlimContent, which is already bound by this point.
        mealInfo = getArguments().getString("mealinfo", null);
        if (mealInfo != null) {
            try {
                JSONArray items = new JSONArray(mealInfo);
                if (items != null && items.length() > 0) {
                    int lens = items.length();
                    int childWidth = dipToPx(getActivity(), 114f);
                    int childHeight = dipToPx(getActivity(), 158f);
                    // The leftover width is split into lens + 1 equal gaps. With a 1080 px screen,
                    // two items and a childWidth of 342 px, space is (1080 - 684) / 3 = 132. The
                    // margins are then 132 | item | 66 + 66 | item | 132, which sums to 1080.
                    int space = (AppConfig2.getScreenWidth() - childWidth * lens) / (lens + 1);
                    for (int i = 0; i < items.length(); i++) {
                        final View childView = getActivity().getLayoutInflater().inflate(R.layout.layout_flashfit_meal_items_view, null);
                        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(childWidth
                                , childHeight);

                        // A single card gets space on both sides, so it sits centred: (1080 - 342)
                        // / 2 = 369 on each side.
                        if (lens == 1) {
                            childParams.setMargins(space, 0, space, 0);
                            llSlimContent.addView(childView, childParams);
                        } else if (lens == 2) {
                            if (i == 0) {
                                childParams.setMargins(space, 0, space / 2, 0);
                                llSlimContent.addView(childView, childParams);
                            } else {
                                childParams.setMargins(space / 2, 0, space, 0);
                                llSlimContent.addView(childView, childParams);
                            }
                        } else {
                            // The first and last items keep the two-item margins, and middle items
                            // get half a gap on each side.
                            if (i == 0) {
                                childParams.setMargins(space, 0, space / 2, 0);
                                llSlimContent.addView(childView, childParams);
                            } else if (i == lens - 1) {
                                childParams.setMargins(space / 2, 0, space, 0);
                                llSlimContent.addView(childView, childParams);
                            } else {
                                childParams.setMargins(space / 2, 0, space / 2, 0);
                                llSlimContent.addView(childView, childParams);
                            }
                        }
                        // Binding happens after addView, on the child's own views found by id, not
                        // on the fragment's bound fields.
                        bindMealItem(items.getJSONObject(i), childView);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void bindMealItem(JSONObject mealChild, View childView) {
        TextView tvMealCount = (TextView) childView.findViewById(R.id.tv_meal_count);
        TextView tvMealName = (TextView) childView.findViewById(R.id.tv_meal_name);
        ImageView ivMeal = (ImageView) childView.findViewById(R.id.iv_meal);

        final String thumb = JsonHelper.optString(mealChild, "thumb");
        String name = JsonHelper.optString(mealChild, "name");
        String measure = JsonHelper.optString(mealChild, "measure");

        Glide.with(getActivity()).load(thumb).crossFade(R.anim.avatar_show, 600).into(ivMeal);
        // The whole item JSON is stored as the image's tag, so the click handler can pass it to
        // FRSlimMealDetail as its "data" string.
        ivMeal.setTag(mealChild.toString());
        tvMealName.setText(name);
        tvMealCount.setText(measure);
        ivMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // thumb is final because this listener captures it. The detail fragment is built
                // only when the image is tapped.
                EventBus.getDefault().post(new MainFragmentTransactionEvent(2, thumb, false, FRSlimMealDetail.newInstance(v.getTag().toString())));
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Dismissing and clearing the popup here keeps it from outliving the view, and lets
        // showPopup build a fresh window for the next view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
