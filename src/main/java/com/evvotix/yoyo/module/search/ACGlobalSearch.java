/*
 * Hosts a single FRGlobalSearch in the container of the base layout.
 */
package com.evvotix.yoyo.module.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACGlobalSearch extends BaseACCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FRGlobalSearch search = (FRGlobalSearch) fragmentManager.findFragmentByTag(FRGlobalSearch.TAG);
        // After recreation the fragment manager restores the fragment under its tag, so the lookup
        // finds it; only the first creation commits a new one, which avoids stacking duplicates.
        if (search == null) {
            search = new FRGlobalSearch();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, search, FRGlobalSearch.TAG);
            transaction.commit();
        }
    }


}
