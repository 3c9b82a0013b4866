/*
 * Lays out adapter items side by side and scrolls them horizontally by redoing layout. Every drag,
 * fling frame or data change requests a layout, and layoutItems then recycles all current
 * children, measures any unmeasured widths, clamps scrollOffset and adds only the items that
 * overlap the visible area. Touches pass through a GestureDetector that locks onto horizontal
 * drags, drives the Scroller for flings and turns taps into item clicks. Children are always
 * consecutive positions starting at firstPosition, and both recycling and tap lookup rely on this.
 */
package com.beltavan.itlms.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向排列、可左右滑动的列表，点击条目回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * After each layout it lies between 0 and maxOffset; 0 shows the first item at the left
     * padding.
     */
    private int scrollOffset = 0; //向左滚过的距离
    private int maxOffset = 0; //最大滚动距离
    private int firstPosition = 0; //第一个可见条目的位置
    /**
     * Widths are measured once and then reused, so an item that really measures 0 wide is measured
     * again on every layout.
     */
    private int[] itemWidths = new int[0]; //每个条目测量的宽度，0表示未测量
    /**
     * One queue per view type, indexed by getItemViewType and rebuilt in reset from
     * getViewTypeCount.
     */
    private List<LinkedList<View>> recycledViews = new ArrayList<>(); //按类型缓存的条目
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Set on the first horizontal drag of a gesture and cleared on the next ACTION_DOWN; while it
     * is true, taps are ignored and the children's events are intercepted.
     */
    private boolean isScrolling = false; //本次触摸是否在滑动
    private final Rect hitRect = new Rect();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // 数据变了重新测量，保留滚动位置
            itemWidths = new int[adapter.getCount()];
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // The adapter's data is treated as gone, so scroll position, widths, caches and
            // children are all cleared.
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering from the old adapter stops its data changes from reaching this view.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    // 换适配器或数据失效时回到最左边并清空缓存
    private void reset() {
        scroller.forceFinished(true);
        scrollOffset = 0;
        maxOffset = 0;
        firstPosition = 0;
        // With a null adapter, widths and caches end up empty and onLayout returns early.
        itemWidths = new int[adapter == null ? 0 : adapter.getCount()];
        recycledViews.clear();
        if (adapter != null) {
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycledViews.add(new LinkedList<View>());
            }
        }
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // This view keeps no selection, so no selected view is reported.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // 滚动到该条目
        if (adapter == null || position < 0 || position >= itemWidths.length) {
            return;
        }
        // Puts the item's left edge at the view's left by summing the widths of the items before
        // it, capped at maxOffset; with 100px items, position 3 gives 300, and a maxOffset of 200
        // makes that 200.
        int left = 0;
        for (int i = 0; i < position; i++) {
            left += itemWidths[i];
        }
        scroller.forceFinished(true);
        scrollOffset = Math.min(left, maxOffset);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度不固定时按第一个条目的高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            // When the height is not fixed, item 0 is measured with unbounded height, and its
            // height plus padding, capped by an AT_MOST limit, becomes the view's height; the
            // borrowed view then goes back to the cache.
            View child = obtainView(0);
            measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            recycleView(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Covers a count change that did not arrive through the observer, so itemWidths stays
        // indexable for every position.
        if (itemWidths.length != adapter.getCount()) {
            itemWidths = new int[adapter.getCount()];
        }
        if (scroller.computeScrollOffset()) {
            // During a fling, the scroller supplies the offset for this frame.
            scrollOffset = scroller.getCurrX();
        }
        layoutItems();
        // 惯性滑动未结束时下一帧继续布局
        if (!scroller.isFinished()) {
            // Posting requestLayout for the next animation frame keeps the fling moving; each
            // layout pass advances the Scroller once until it finishes.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    // 从第一个条目开始排列，只把可见的条目加为子View
    private void layoutItems() {
        // Recycling by firstPosition + i is valid because the previous pass added its children as
        // consecutive positions.
        for (int i = 0; i < getChildCount(); i++) {
            recycleView(firstPosition + i, getChildAt(i));
        }
        // Removing children in layout avoids requesting another layout pass from inside onLayout.
        removeAllViewsInLayout();

        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Items are measured against exactly the inner height; with the default MATCH_PARENT
        // height they fill it.
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(innerHeight, 0), MeasureSpec.EXACTLY);
        int visibleLeft = getPaddingLeft();
        int visibleRight = getWidth() - getPaddingRight();
        int count = adapter.getCount();

        // 先量出未测量条目的宽度，得到总宽度和最大滚动距离
        int totalWidth = 0;
        for (int position = 0; position < count; position++) {
            if (itemWidths[position] == 0) {
                View child = obtainView(position);
                measureItem(child, heightSpec);
                itemWidths[position] = child.getMeasuredWidth();
                recycleView(position, child);
            }
            totalWidth += itemWidths[position];
        }
        // Example: five 100px items in a 300px inner width give a total of 500 and a maxOffset of
        // 200; content narrower than the view gives 0.
        maxOffset = Math.max(0, totalWidth - (visibleRight - visibleLeft));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));

        firstPosition = -1;
        // Trace with scrollOffset 150 and no padding in a 300px view: x starts at -150. Item 0
        // spans -150 to -50 and is skipped. Items 1 to 4 start at -50, 50, 150 and 250 and are
        // added. The loop stops once x reaches 300.
        int x = visibleLeft - scrollOffset;
        for (int position = 0; position < count && x < visibleRight; position++) {
            int width = itemWidths[position];
            if (x + width > visibleLeft) {
                View child = obtainView(position);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // Passing true keeps addViewInLayout from requesting another layout.
                addViewInLayout(child, -1, params, true);
                measureItem(child, heightSpec);
                // 竖直方向居中
                int childTop = getPaddingTop() + (innerHeight - child.getMeasuredHeight()) / 2;
                // Centered vertically: an inner height of 100 and a child height of 60 put the
                // child 20px below the top padding.
                child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                if (firstPosition < 0) {
                    firstPosition = position;
                }
            }
            x += width;
        }
        // When no item is visible, as with an empty adapter, the sentinel -1 is left; resetting it
        // to 0 keeps firstPosition usable as a base index.
        if (firstPosition < 0) {
            firstPosition = 0;
        }
    }

    private void measureItem(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            child.setLayoutParams(params);
        }
        // Width is exact only for a positive pixel width; WRAP_CONTENT and MATCH_PARENT are both
        // measured unbounded, so the item takes its content width.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, getChildMeasureSpec(heightSpec, 0, params.height));
    }

    // 取出缓存的同类型条目交给适配器复用
    private View obtainView(int position) {
        // A type outside the cache range gets no recycled view, and the adapter creates a new one.
        int type = adapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0 && type < recycledViews.size()) {
            convertView = recycledViews.get(type).poll();
        }
        return adapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View view) {
        // Positions past the current count belong to removed data and are dropped instead of
        // cached.
        if (position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycledViews.size()) {
            recycledViews.get(type).offer(view);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items that come without layout params get wrap-content width and full height.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 所有触摸事件先交给手势识别，条目里的按钮拿到事件时也能识别点击和滑动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture starts with no direction lock.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            isScrolling = false;
        }
        // The detector sees the event before the children do, so a drag that starts on a clickable
        // child still scrolls the list.
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The event counts as consumed if either a child or the detector took it.
        return super.dispatchTouchEvent(ev) || handled;
    }

    // 开始滑动后拦截事件，条目收到取消
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once scrolling starts, the following events come here and the children receive
        // ACTION_CANCEL, so a pressed button inside an item does not fire.
        return isScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while enabled keeps the event stream coming after ACTION_DOWN, even when
        // no child takes it.
        return isEnabled();
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // 按下时停止惯性滑动
            scroller.forceFinished(true);
            // Returning true lets the detector report the later scroll, fling and tap callbacks.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Direction lock: if the first movement is more vertical than horizontal, nothing is
            // consumed and an enclosing vertical scroller can take the gesture.
            if (!isScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
                return false;
            }
            if (!isScrolling) {
                isScrolling = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Once the gesture is locked horizontally, ancestors are stopped from
                    // intercepting for the rest of it.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            // distanceX is the previous x minus the current x, so moving the finger 30px left adds
            // 30 to the offset, clamped to 0..maxOffset.
            scrollOffset = Math.max(0, Math.min(scrollOffset + (int) distanceX, maxOffset));
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!isScrolling) {
                return false;
            }
            // Velocity is negated because a leftward fling has a negative velocityX but must
            // increase the offset; the limits 0 and maxOffset keep the fling within the content.
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isScrolling) {
                return false;
            }
            // 找到手指下的条目
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // getHitRect uses this view's coordinates, the same as the event's x and y, so the
                // two compare directly.
                child.getHitRect(hitRect);
                if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                    // Child i shows position firstPosition + i.
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };
}
