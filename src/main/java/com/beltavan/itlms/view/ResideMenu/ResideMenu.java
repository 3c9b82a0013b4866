package com.beltavan.itlms.view.ResideMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 侧拉菜单：插在DecorView里，菜单在下层，Activity的内容在上层；
 * 打开时内容缩小并移到一边，露出菜单
 */
public class ResideMenu extends FrameLayout {

    // 打开方向
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    // 菜单打开后内容左边缘移到屏幕宽度的这个比例处
    private static final float OPEN_OFFSET = 0.62f;
    private static final int ANIMATION_DURATION = 250;

    /**
     * 菜单打开、关闭的回调
     */
    public interface MenuStateListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    private Activity activity;
    private View viewActivity; //Activity原来的内容
    private FrameLayout menuLayout; //放菜单的布局
    private MenuStateListener menuListener;
    private float scaleValue = 0.5f;
    private boolean leftDisabled = false;
    private boolean rightDisabled = false;
    private boolean isOpened = false;
    private int openDirection = DIRECTION_LEFT;
    private AnimatorSet runningAnimation;
    private boolean touchOnContent = false; //本次触摸是否落在缩小的内容上

    public ResideMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        menuLayout = new FrameLayout(activity);
        menuLayout.setVisibility(View.INVISIBLE);
        addView(menuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 把菜单挂到Activity上：取出DecorView里的内容放到本布局上层，再把本布局放回DecorView
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        // 内容缩小后不能透出下面的菜单，没有背景时用窗口背景
        if (viewActivity.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            Drawable background = a.getDrawable(0);
            a.recycle();
            viewActivity.setBackgroundDrawable(background);
        }
        addView(viewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(MenuStateListener menuListener) {
        this.menuListener = menuListener;
    }

    // 打开时内容缩放的比例
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    // 禁用某个方向（0左边，1右边）
    public void setDirectionDisable(int direction) {
        if (direction == DIRECTION_LEFT) {
            leftDisabled = true;
        } else if (direction == DIRECTION_RIGHT) {
            rightDisabled = true;
        }
    }

    // 设置菜单的内容
    public void addMenuInfo(ResideMenuInfo menuInfo) {
        menuLayout.removeAllViews();
        menuLayout.addView(menuInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return isOpened;
    }

    /**
     * 打开菜单，direction为0时菜单在左边，内容移到右边；禁用的方向不打开
     */
    public void openMenu(int direction) {
        if (viewActivity == null || isOpened) {
            return;
        }
        if ((direction == DIRECTION_LEFT && leftDisabled) || (direction == DIRECTION_RIGHT && rightDisabled)
                || (direction != DIRECTION_LEFT && direction != DIRECTION_RIGHT)) {
            return;
        }
        openDirection = direction;
        isOpened = true;
        LayoutParams params = (LayoutParams) menuLayout.getLayoutParams();
        params.gravity = direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT;
        menuLayout.setLayoutParams(params);
        menuLayout.setVisibility(View.VISIBLE);
        viewActivity.setPivotX(direction == DIRECTION_LEFT ? 0 : getWidth());
        viewActivity.setPivotY(getHeight() / 2f);
        animateContent(scaleValue, direction == DIRECTION_LEFT ? getWidth() * OPEN_OFFSET : -getWidth() * OPEN_OFFSET);
        // 状态立即改变，回调也立即通知，动画只负责显示
        if (menuListener != null) {
            menuListener.onMenuOpened();
        }
    }

    /**
     * 关闭菜单，内容恢复原来的大小和位置
     */
    public void closeMenu() {
        if (viewActivity == null || !isOpened) {
            return;
        }
        isOpened = false;
        animateContent(1.0f, 0);
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }

    // 内容缩放并平移的动画，关闭动画结束后隐藏菜单
    private void animateContent(float scale, float translationX) {
        if (runningAnimation != null) {
            runningAnimation.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(viewActivity, "scaleX", scale),
                ObjectAnimator.ofFloat(viewActivity, "scaleY", scale),
                ObjectAnimator.ofFloat(viewActivity, "translationX", translationX));
        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isOpened) {
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        runningAnimation = set;
        set.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 菜单只占内容移开后露出的宽度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        menuLayout.getLayoutParams().width = (int) (width * OPEN_OFFSET);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 菜单打开时：点在缩小的内容上关闭菜单，其他位置交给菜单；关闭时照常分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOnContent = isOpened && isOnContent(ev.getX(), ev.getY());
        }
        if (touchOnContent) {
            if (action == MotionEvent.ACTION_UP) {
                touchOnContent = false;
                if (isOnContent(ev.getX(), ev.getY())) {
                    closeMenu();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                touchOnContent = false;
            }
            return true;
        }
        if (!isOpened) {
            return super.dispatchTouchEvent(ev);
        }
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(-menuLayout.getLeft(), -menuLayout.getTop());
        boolean handled = menuLayout.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    // 按打开后的最终位置判断触摸点是否落在内容上（不受动画进度影响）
    private boolean isOnContent(float x, float y) {
        float width = getWidth() * scaleValue;
        float height = getHeight() * scaleValue;
        float top = (getHeight() - height) / 2f;
        float left = openDirection == DIRECTION_LEFT ? getWidth() * OPEN_OFFSET
                : getWidth() - getWidth() * OPEN_OFFSET - width;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }
}
