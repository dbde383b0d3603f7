/*
 * Asks whether an indoor run is done alone or with a partner. onCreate binds the views through
 * ButterKnife and at once slides both options in: the partner option from the left and the solo
 * option from the right. The nested listeners reveal each view as its animation starts. Clicks on
 * either option or on the cancel view reach cancle, which starts the solo run or the partner
 * search and then closes this screen.
 */
package com.evvotix.yoyo.module.run.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.wq.runlibrary.run.runin.RunInActivity;

public class ACRunInStart extends BaseAC {

    private static final String TAG = "ACRunInStart";
    @Bind(R.id.tv_run_myself)
    TextView mTextRunMySelf;
    @Bind(R.id.tv_run_withother)
    TextView mTextRunWithOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_run_in_ready);
        // Binding must come before the measuring below, because it fills mTextRunMySelf and
        // mTextRunWithOther.
        ButterKnife.bind(this);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measured with unspecified specs because layout has not run yet in onCreate; the solo
        // view's width then sets how far left the partner view starts.
        mTextRunMySelf.measure(widthSpec, heightSpec);
        int h = mTextRunMySelf.getMeasuredHeight();
        int w = mTextRunMySelf.getMeasuredWidth();

        // For example, a 200-pixel wide solo view puts the partner view 260 pixels left of its
        // place, and it bounces back over 1000 ms after 300 ms.
        Animation a1 = new TranslateAnimation(-w - 60, 0, 0, 0);
        a1.setDuration(1000);
        a1.setStartOffset(300);
        a1.setFillAfter(true);
        a1.setInterpolator(new BounceInterpolator());
        // The listeners read the bound fields at construction, so they must be created after
        // ButterKnife.bind.
        a1.setAnimationListener(new WithOtherAnimationListener(this));
        mTextRunWithOther.startAnimation(a1);

        Animation a2 = new TranslateAnimation(AppConfig2.getScreenWidth(), 0, 0, 0);
        a2.setDuration(1000);
        a2.setStartOffset(300);
        a2.setFillAfter(true);
        a2.setInterpolator(new BounceInterpolator());
        a2.setAnimationListener(new MySelfAnimationListener(this));
        mTextRunMySelf.startAnimation(a2);

    }

    @OnClick({R.id.tv_run_withother, R.id.tv_run_myself, R.id.tv_cancle})
    public void cancle(TextView view) {
        if (view.getId() == R.id.tv_run_myself) {
            // The solo run is started with the string extra flag set to "0".
            startActivity(new Intent(this, RunInActivity.class).putExtra("flag", "0"));
        } else if (view.getId() == R.id.tv_run_withother) {
            // Finding a partner needs a network. When offline, a toast is shown and the method
            // returns before finish, keeping this screen open.
            if (!CommonUtils.isNetworkConnected(this)) {
                AppUtil.showToast(getResources().getString(R.string.net_offline));
                return;
            }
            // On this path flag is the int extra 1, unlike the string extra on the solo path.
            startActivityForResult(new Intent(this, ACFindFriend.class).putExtra("flag", 1), 0);
        }
        // The cancel view matches neither id, so it only closes the screen.
        finish();
    }

    /** Shows the "alone" option as its entry animation starts. */
    static class MySelfAnimationListener extends ACRunChoose.ShowOnAnimationStart {
        MySelfAnimationListener(ACRunInStart activity) {
            super(activity.mTextRunMySelf);
        }
    }

    /** Shows the "with a partner" option as its entry animation starts. */
    static class WithOtherAnimationListener extends ACRunChoose.ShowOnAnimationStart {
        WithOtherAnimationListener(ACRunInStart activity) {
            super(activity.mTextRunWithOther);
        }
    }
}
