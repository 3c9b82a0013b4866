/*
 * Inflates a row layout once and stores itself as the root view's tag, so a recycled row view
 * returns the same holder with its cache of child views by id. obtain chooses between inflating
 * and reuse, and findView fills the cache on the first lookup of each id.
 */
package com.beltavan.itlms.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private View rootView;
    private ViewGroup parent;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(Context context, ViewGroup parent, int layoutResId, int position) {
        this.parent = parent;
        // Passing parent without attaching lets the inflated root get layout params suited to the
        // parent's type.
        this.rootView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        this.rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutResId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutResId, position);
        }
        // The tag is only set by this class, so every convertView passed here must have been
        // created by obtain.
        return (ViewHolder) convertView.getTag();
    }

    // Caches child views by id so findViewById runs once per view
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }
}
