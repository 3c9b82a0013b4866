/*
 * A ListView that measures its height to fit all rows, so it can sit inside a scrolling parent.
 */
package com.beltavan.itlms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 *嵌套在ScrollView中时按最大高度测量，展开显示全部条目
 */
public class MyListView extends ListView {

	public MyListView(Context mContext, AttributeSet mAttributeSet) {
		super(mContext, mAttributeSet);
	}

	public MyListView(Context mContext) {
		super(mContext);
	}

	public MyListView(Context mContext, AttributeSet mAttributeSet, int mStyle) {
		super(mContext, mAttributeSet, mStyle);
	}

	@Override
	public void onMeasure(int mWidth, int mHeight) {
		// Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, since its top two
		// bits store the mode; AT_MOST lets ListView add up the height of every row. The width
		// spec is passed on unchanged.
		int mMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(mWidth, mMeasureSpec);
	}

}
