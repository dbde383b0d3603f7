/*
 * Holds the fragment's own list by reference, so the row count and items follow whatever the
 * fragment puts in it. Each bind first hands the holder the child click listener, then lets the
 * holder fill itself. Only if an item click listener has been set does it also attach a click
 * handler to the row.
 */
package com.evvotix.yoyo.common.base.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.base.BaseFRCompat;

import java.util.ArrayList;

/**
 * The list adapter of BaseFRList: rows over the fragment's data list, made by
 * onCreateItemViewHolder and bound through BaseViewHolder.bind; item and child clicks go to the
 * listeners set here.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public Context context;
    /** The screen width in pixels, which the rows size their images by. */
    public int sGlobalSetting;
    protected ArrayList<T> dataList;
    protected BaseFRCompat fragment;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;

    public BaseRecycleAdapter(ArrayList<T> dataList, BaseFRCompat fragment) {
        this.dataList = dataList;
        this.fragment = fragment;
        // Taken once, from the fragment's activity at construction; it is null if the fragment is
        // not attached yet.
        this.context = fragment.getActivity();
        this.sGlobalSetting = GlobalApplication.getInstance2().getScreenWidth();
    }

    protected abstract BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        final T item = dataList.get(position);
        // Set before bind so that a subclass's bind can already wire its child views to this
        // listener.
        holder.itemChildClickListener = itemChildClickListener;
        holder.bind(item, position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row that moved since binding
                    // reports where it is now. NO_POSITION, for a removed row or one whose layout
                    // is pending, drops the click. The item passed on is the one captured at bind.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemClickListener.onItemClick(BaseRecycleAdapter.this, current, item);
                }
            });
        }
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, but getItem does not guard against it.
        return dataList == null ? 0 : dataList.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemChildClickListener(OnItemChildClickListener listener) {
        this.itemChildClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRecycleAdapter adapter, int position, T data);
    }

    public interface OnItemChildClickListener<T> {
        void onClick(BaseRecycleAdapter adapter, View view, int position, T data);
    }
}
