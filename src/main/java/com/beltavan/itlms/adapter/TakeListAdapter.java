package com.beltavan.itlms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 选修课列表：按给定条数重复显示同一个行布局（示例数据，不请求网络）
 */
public class TakeListAdapter extends BaseAdapter {

    private int count;
    private Context context;
    private int layoutId;

    public TakeListAdapter(int count, Context context, int layoutId) {
        this.count = count;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 行内容都来自布局本身，复用时无需重新设置
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutId, position);
        return holder.getRootView();
    }
}
