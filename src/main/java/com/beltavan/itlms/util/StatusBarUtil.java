/*
 * Switches the status bar between dark and light text and icons by changing the decor view's
 * system UI flags, on API 23 and later only. setStatusBarDarkIcon first makes the window draw the
 * bar background. The update methods call through and drop the returned flag.
 */
package com.beltavan.itlms.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏深色文字、图标（API 23 起的 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR）
 */
public class StatusBarUtil {

    /**
     * 设置状态栏文字为深色，系统不支持时返回 false
     */
    public static boolean setStatusBarDarkText(boolean dark, Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M); on earlier versions, or with a
        // null activity, nothing changes and false is returned.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // Reads the current flags and changes only one bit, so flags already set for fullscreen or
        // layout stay as they were.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * 设置状态栏图标为深色：让窗口绘制状态栏背景后再设置深色标志，系统不支持时返回 false
     */
    public static boolean setStatusBarDarkIcon(boolean dark, Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Window window = activity.getWindow();
        // The light status bar flag takes effect only when the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return setStatusBarDarkText(dark, activity);
    }

    /**
     * 侧拉菜单打开（true）、关闭（false）时切换状态栏文字颜色
     */
    public static void updateStatusBar(boolean dark, Activity activity) {
        // The result is discarded, so callers cannot tell whether the change was applied.
        setStatusBarDarkText(dark, activity);
    }

    /**
     * 侧拉菜单打开（true）、关闭（false）时切换状态栏图标颜色
     */
    public static void updateStatusIcons(boolean dark, Activity activity) {
        setStatusBarDarkIcon(dark, activity);
    }
}
