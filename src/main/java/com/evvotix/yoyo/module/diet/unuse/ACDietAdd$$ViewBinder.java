/*
 * Copies views from the inflated layout into the matching fields of an ACDietAdd and clears them
 * again. bind runs once the layout exists, and unbind drops the references afterwards.
 */
package com.evvotix.yoyo.module.diet.unuse;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACDietAdd$$ViewBinder<T extends ACDietAdd> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each required lookup fails with the quoted field description when the id is absent.
        // castView then converts the found view to the field's declared type.
        View view;
        view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.fm_content, "field 'fm_content'");
        target.fm_content = finder.castView(view, R.id.fm_content, "field 'fm_content'");
    }

    @Override
    public void unbind(T target) {
        target.mWebView = null;
        target.toolbar = null;
        target.fm_content = null;
    }
}
