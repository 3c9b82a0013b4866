/*
 * Feeds BaseListAdapter a list of count null items, so the list shows count identical rows whose
 * content comes entirely from the layoutId layout.
 */
package com.beltavan.itlms.adapter;

import android.content.Context;

import java.util.Collections;

/**
 * 选修课列表：按给定条数重复显示同一个行布局（示例数据，不请求网络）
 */
public class TakeListAdapter extends BaseListAdapter<Object> {

    public TakeListAdapter(int count, Context context, int layoutId) {
        // nCopies returns an immutable list and throws IllegalArgumentException for a negative
        // count; every item handed to bindView is null.
        super(context, Collections.nCopies(count, null), layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, Object item, int position) {
        // 行内容都来自布局本身，复用时无需重新设置
    }
}
