/*
 * Keeps the list's items in its own list, inflates the one row layout for each new row and hands
 * each row with its item to convert, which subclasses supply. Every change method edits the list
 * and then calls notifyDataSetChanged, so all shown rows are bound again.
 */
package com.evvotix.yoyo.common.universaladapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evvotix.yoyo.common.universaladapter.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over one row layout: convert fills each row from its item.
 */
public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {

    protected final Context mContext;
    private final int layoutId;
    private final List<T> items = new ArrayList<>();

    public CommonRecycleViewAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolderHelper helper, T item);

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes layout params from the list without attaching the row,
        // which RecyclerView does itself.
        return new ViewHolderHelper(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        convert(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first equal item only; an item not in the list changes nothing, yet rows are
        // still rebound.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
