/*
 * Provides a generic list adapter that sizes itself from a backing list and leaves per-row binding
 * to subclasses. getView gets a ViewHolder for the row, either newly inflated from layoutResId or
 * recovered from a recycled view, then calls bindView with the item and position before returning
 * the holder's root view.
 */
package com.beltavan.itlms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected final int layoutResId;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutResId, position);
        bindView(holder, getItem(position), position);
        return holder.getRootView();
    }

    public abstract void bindView(ViewHolder holder, T t, int position);
}
