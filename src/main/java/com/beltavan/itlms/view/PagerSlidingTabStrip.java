/*
 * Shows one text tab per ViewPager page inside a horizontal scroll view and keeps the tabs in step
 * with the pager. setViewPager builds the tabs from the adapter titles and registers PageListener.
 * That listener records the scroll position and offset for the underline drawn in onDraw. It also
 * records the selected page for tab colors and scrolling, then forwards each event to the optional
 * delegate. Tapping a tab only calls setCurrentItem, and the resulting onPageSelected does the
 * restyling.
 */
package com.beltavan.itlms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：每页一个标签，点击切换页面，当前页标签变色并有下划线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#FF8A00");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * There is a single delegate: setting a new one replaces the old one, and null stops
     * forwarding.
     */
    private ViewPager.OnPageChangeListener delegatePageListener; //外部设置的页面监听
    private final PageListener pageListener = new PageListener();

    /**
     * Together with currentPositionOffset, places the underline between currentPosition and the
     * next tab.
     */
    private int currentPosition = 0; //滑动中左侧的页面
    private float currentPositionOffset = 0f; //滑动的比例
    private int selectedPosition = 0; //选中的页面

    private Paint indicatorPaint;
    private int indicatorHeight;
    private int tabPadding;
    private float tabTextSize = 15; //sp

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the viewport width, which lets the weighted tabs share
        // that width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, so the underline gets drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = dpToPx(2);
        tabPadding = dpToPx(12);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /**
     * 绑定ViewPager并按适配器的页面标题生成标签
     */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            // Tabs come from the adapter, so a pager without one is rejected at once.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (this.pager != null) {
            // Detaching from the previous pager stops its page events from driving these tabs.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 页面事件先由标签栏处理，再转给这里设置的监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    // 重新生成全部标签
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab, so tab indexes stay equal to page indexes.
            addTab(i, title == null ? "" : title);
        }
        // Starts in sync with the pager's current page, with no scroll offset.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        scrollToChild(selectedPosition);
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler captures its own page index.
                pager.setCurrentItem(position);
            }
        });
        // 标签不够一屏时平分宽度
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, 1.0f));
    }

    // 选中的标签用主题橙色，其余为灰色
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setSelected(selected);
        }
    }

    // 滚动标签栏，让当前标签尽量居中
    private void scrollToChild(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Centers the tab: a tab at left 400 with width 100 in a 360px wide strip gives 450 - 180
        // = 270; negative targets are clamped to 0.
        int target = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
        smoothScrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Tab positions are known only after layout, so the scroll is redone when the size
            // changes.
            scrollToChild(selectedPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Skips drawing in the layout editor, when there are no tabs, or when the position lies
        // past the last tab.
        if (isInEditMode() || count == 0 || currentPosition >= count) {
            return;
        }
        // 下划线在当前标签下方，滑动时向下一个标签过渡
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // A linear blend toward the next tab: with the current tab at 0 to 100, the next at
            // 100 to 250 and an offset of 0.4, left is 40 and right is 160.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // Inset by tabPadding on both sides so the underline spans the text area, drawn
        // indicatorHeight tall along the bottom edge.
        canvas.drawRect(left + tabPadding, height - indicatorHeight, right - tabPadding, height, indicatorPaint);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 注册到ViewPager上的监听，更新标签后转发给外部监听
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called continuously while swiping; only the underline moves here, and tab colors
            // change in onPageSelected.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            scrollToChild(position);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State changes need no local handling and are only forwarded.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
