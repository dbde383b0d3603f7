/*
 * Screen that hosts the notification list: it inflates its layout, binds the toolbar, hides the
 * support action bar in favour of that toolbar and wires the back icon to finish the screen. On a
 * fresh start it adds an FRMsgNotification to the container view.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACMsgNotification extends BaseACCompat {

    @Bind(R.id.toolbar)
    Toolbar mToolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_msg_notification);
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        addTitleText(mToolBar,"提醒");

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar.setNavigationIcon(R.mipmap.ic_back);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second list on top of the first.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is tagged with its simple class name, so it can later be found by that tag.
        transaction.add(R.id.container, FRMsgNotification.checkLoadMore(), FRMsgNotification
                .class.getSimpleName());
        transaction.commit();

    }


}
