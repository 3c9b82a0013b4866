/*
 * Places a colored strip, one status-bar height tall, at the top of the window's decor view so
 * that it shows behind a translucent status bar. The constructor adds the strip hidden.
 * setTintResource chooses its background, and setTintEnabled shows or hides it.
 */
package com.beltavan.itlms.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在透明状态栏后面垫一个状态栏高度的色块（加在窗口的 DecorView 上）
 */
public class StatusBarTintHelper {

    private View tintView;

    public StatusBarTintHelper(Activity activity) {
        // The decor view is cast to ViewGroup and given FrameLayout params, so the strip stacks
        // over the content with top gravity.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        // 默认隐藏，setTintEnabled(true) 后显示
        tintView.setVisibility(View.GONE);
        // Added after the existing content, so it draws over the content's top edge.
        decorView.addView(tintView);
    }

    /**
     * 显示或隐藏色块
     */
    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置色块的颜色或图片资源
     */
    public void setTintResource(int res) {
        tintView.setBackgroundResource(res);
    }

    // 读取系统的状态栏高度，取不到时为 0
    private static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and the strip is then zero pixels
        // tall.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
