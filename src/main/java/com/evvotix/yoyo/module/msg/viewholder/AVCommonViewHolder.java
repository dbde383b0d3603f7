/*
 * Generic RecyclerView holder that inflates its item layout without attaching it to the parent and
 * passes setData on to the subclass's bindData.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class AVCommonViewHolder<T> extends RecyclerView.ViewHolder {
  public AVCommonViewHolder(Context context, ViewGroup root, int layoutRes) {
    super(LayoutInflater.from(context).inflate(layoutRes, root, false));
  }

  public Context getContext() {
    return itemView.getContext();
  }

  public void setData(T data) {
    bindData(data);
  }

  public abstract void bindData(T data);
}
