/*
 * Connects a ContactHolder's three view fields to views in its item layout: bind looks each one up
 * by id in source and casts it to the field's type, and unbind clears the fields again.
 */
package com.evvotix.yoyo.module.msg.contact;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ContactAdapter$ContactHolder$$ViewBinder<T extends ContactAdapter.ContactHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field if the layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.item_bg, "field 'itembg'");
    target.itembg = finder.castView(view, R.id.item_bg, "field 'itembg'");
  }

  @Override public void unbind(T target) {
    target.ivAvatar = null;
    target.tvUserName = null;
    target.itembg = null;
  }
}
