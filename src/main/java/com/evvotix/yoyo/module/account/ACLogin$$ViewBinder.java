/*
 * Binds the login screen's views to ACLogin's fields and connects its click handlers. bind looks
 * up each view by id in source through the finder, casts it into the matching field, and, for
 * clickable views, attaches a listener that calls the named method on the target. unbind clears
 * the fields that bind filled. The description string passed with each lookup names the field and
 * method that needed that view.
 */
package com.evvotix.yoyo.module.account;

import android.view.View;

import com.evvotix.yoyo.R;

public class ACLogin$$ViewBinder<T extends com.evvotix.yoyo.module.account.ACLogin> implements butterknife.ButterKnife.ViewBinder<T> {
	/**
	 * Every lookup is a required one, so a layout without one of these ids fails here instead of
	 * leaving a null field. All listeners close over target, so they call the same ACLogin
	 * instance that was bound.
	 */
	@Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The local view is reused: one looked-up view is stored in the field and then given the
		// click listener, so the field and the listener refer to the same widget.
		view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onSend'");
		target.mBtnLogin = finder.castView(view, R.id.btn_login, "field 'mBtnLogin'");
		// The debouncing listener drops a click that arrives while an earlier click is still being
		// handled, so a quick double tap does not call onSend twice.
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.onSend();
				}
			});
		// Views that have no click method are looked up and cast in one expression, with no
		// listener attached.
		target.mMobile = finder.castView(finder.findRequiredView(source, R.id.et_mobile, "field 'mMobile'"), R.id.et_mobile, "field 'mMobile'");
		target.mPsw = finder.castView(finder.findRequiredView(source, R.id.et_psw, "field 'mPsw'"), R.id.et_psw, "field 'mPsw'");
		target.mCheckBox = finder.castView(finder.findRequiredView(source, R.id.text_agreement, "field 'mCheckBox'"), R.id.text_agreement, "field 'mCheckBox'");
		target.mSplashPrent = finder.castView(finder.findRequiredView(source, R.id.splash_paretn, "field 'mSplashPrent'"), R.id.splash_paretn, "field 'mSplashPrent'");
		view = finder.findRequiredView(source, R.id.btn_login_wx, "field 'mBtnWx' and method 'openLoginWx'");
		target.mBtnWx = finder.castView(view, R.id.btn_login_wx, "field 'mBtnWx'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.openLoginWx();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_login_qq, "field 'mBtnQq' and method 'openLoginQq'");
		target.mBtnQq = finder.castView(view, R.id.btn_login_qq, "field 'mBtnQq'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.openLoginQq();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_login_weibo, "field 'mBtnWeibo' and method 'openLoginWeibo'");
		target.mBtnWeibo = finder.castView(view, R.id.btn_login_weibo, "field 'mBtnWeibo'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.openLoginWeibo();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_login_mobile, "field 'mBtnMobile' and method 'openLoginMobile'");
		target.mBtnMobile = finder.castView(view, R.id.btn_login_mobile, "field 'mBtnMobile'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.openLoginMobile();
				}
			});
		target.mAgreementView = finder.castView(finder.findRequiredView(source, R.id.ll_agreement, "field 'mAgreementView'"), R.id.ll_agreement, "field 'mAgreementView'");
		// These views have only a click method and no field, so unbind has nothing to clear for
		// them.
		view = finder.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.onBtnBack();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_findpsw, "method 'onFindPsw'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.onFindPsw();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_reg, "method 'onReg'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.onReg();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_agreement, "method 'onBtnAgreement'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.onBtnAgreement();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_login_resume, "method 'resume'");
		view.setOnClickListener(
			new butterknife.internal.DebouncingOnClickListener() {
				@Override public void doClick(
					android.view.View p0
				) {
					target.resume();
				}
			});
	}

	/**
	 * Only the fields are set to null here. The listeners stay attached to the views, which still
	 * hold references to target.
	 */
	@Override public void unbind(T target) {
		target.mBtnLogin = null;
		target.mMobile = null;
		target.mPsw = null;
		target.mCheckBox = null;
		target.mSplashPrent = null;
		target.mBtnWx = null;
		target.mBtnQq = null;
		target.mBtnWeibo = null;
		target.mBtnMobile = null;
		target.mAgreementView = null;
	}
}
