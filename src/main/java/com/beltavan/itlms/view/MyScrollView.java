/*
 * A ScrollView that reports its vertical offset to a ScrollListener during touches and keeps
 * reporting after the finger lifts until scrolling stops. onTouchEvent reports directly and, on
 * ACTION_UP, starts polling through scrollHandler, which posts itself again while the offset keeps
 * changing.
 */
package com.beltavan.itlms.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/*
 * 手指抬起后继续回调滚动位置，直到滚动停止
 */
public class MyScrollView extends ScrollView {

	public interface ScrollListener {
		void onScroll(int scrollY);
	}

	private ScrollListener scrollListener;
	private Handler scrollHandler = new Handler() {
		// A changed offset is recorded and polled again after 5 ms; an unchanged offset posts
		// nothing, so polling ends. The listener is called on every poll, e.g. 100 at lift, then
		// 160, 200, 200 gives three calls, and polling stops after the second 200.
		public void handleMessage(Message msg) {
			int scrollY = MyScrollView.this.getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler
						.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			if (scrollListener != null) {
				scrollListener.onScroll(scrollY);
			}
		}

	};
	private int lastScrollY;

	public MyScrollView(Context mContext) {
		this(mContext, null);
	}

	public MyScrollView(Context mContext, AttributeSet mAttributeSet) {
		this(mContext, mAttributeSet, 0);
	}

	public MyScrollView(Context mContext, AttributeSet mAttributeSet,
			int defStyle) {
		super(mContext, mAttributeSet, defStyle);
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Each touch event records and reports the current offset; ACTION_UP schedules the first poll
	 * after 50 ms. The event always goes on to the superclass, so scrolling itself is unchanged.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			int scrollY = MyScrollView.this.getScrollY();
			lastScrollY = scrollY;
			scrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 50);
			break;
		}
		return super.onTouchEvent(ev);
	}

}
