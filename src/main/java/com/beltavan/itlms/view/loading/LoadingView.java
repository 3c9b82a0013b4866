package com.beltavan.itlms.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;

/**
 * 加载框内容（public_loading_progress 布局），文字在子控件 public_loading_tv 中
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置加载提示文字
     */
    public void setLoadingText(String text) {
        // 子控件在构造之后才由布局加入，所以这里再查找
        TextView textView = (TextView) findViewById(R.id.public_loading_tv);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
