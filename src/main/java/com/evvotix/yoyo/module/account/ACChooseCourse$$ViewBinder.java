/*
 * Connects ACChooseCourse to its layout. bind stores the radio group on the target and attaches
 * listeners that forward clicks on the back and ok buttons to onBtnBack and onBtnGo. unbind clears
 * only the radio group field; the click listeners stay on their views and keep a reference to the
 * target.
 */
package com.evvotix.yoyo.module.account;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACChooseCourse$$ViewBinder<T extends ACChooseCourse> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target,
                     Object source) {
        View view;
        // Each required lookup throws if the id is absent from the inflated layout, so binding
        // fails early.
        view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
        target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
        view = finder.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
        view.setOnClickListener(new BackClickListener(target));
        view = finder.findRequiredView(source, R.id.btn_ok, "method 'onBtnGo'");
        view.setOnClickListener(new GoClickListener(target));
    }

    @Override
    public void unbind(T target) {
        target.radioGroup = null;
    }

    /**
     * Keeps the bound activity so each click can reach its handler.
     */
    class BackClickListener implements View.OnClickListener {
        ACChooseCourse target;

        public BackClickListener(ACChooseCourse target) {
            super();
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.onBtnBack();
        }
    }

    class GoClickListener implements View.OnClickListener {
        ACChooseCourse target;

        public GoClickListener(ACChooseCourse target) {
            super();
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.onBtnGo();
        }
    }
}
