/*
 * Hosts FRSlimDetail for the comment whose id arrives as "comment_id". If the id is missing or
 * empty, the activity finishes before any layout is set. It also passes along a boolean flag read
 * under showTimeKey.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACSlimDetail extends BaseACCompat {
    /**
     * This is the extra name the boolean is read under; if the extra is absent, false is passed to
     * the fragment.
     */
    public static String showTimeKey = "isShowTime";
    /** The show-time flag's extra, as the slim tab names it. */
    public static final String EXTRA_FLAG = "isShowTime";
    /** FRSlimDetail's argument: the flag, which also says the item was opened from a moment. */
    public static final String KEY_FROM_MOMENT = "from_moment";
    private String commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commentId = getIntent().getStringExtra("comment_id");
        // TextUtils.isEmpty covers both null and "", and the return stops setContentView and the
        // fragment work after finish().
        if (TextUtils.isEmpty(commentId)) {
            finish();
            return;
        }

        setContentView(R.layout.ac_base_layout);
        setTitle("详情");
        onTitleBarReady();
        // On recreation the fragment manager restores the existing FRSlimDetail, so adding another
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        FRSlimDetail fragment = FRSlimDetail.newInstance(commentId,
                getIntent().getBooleanExtra(showTimeKey,false));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment, FRSlimDetail.class.getSimpleName());
        ft.commit();
    }
}
