package com.evvotix.yoyo.module.mine;

import android.os.Bundle;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.FragmentUtil;

/**
 * The wallet: shows FRMyPurse (the balance), from which binding an account (FRAddZFB) and
 * withdrawing (FRCashMoeny) open in the same container.
 */
public class ACMyPurse extends BaseACCompat {

    /** Whether an account is bound, from the balance reply: 0 no, 1 yes; -1 until it has come. */
    public int bindState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_purse);
        if (savedInstanceState == null) {
            FragmentUtil.replaceFragment(this, R.id.ll_my_purse, new FRMyPurse(), false);
        }
    }
}
