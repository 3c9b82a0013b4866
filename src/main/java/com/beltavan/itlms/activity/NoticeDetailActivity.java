/*
 * Renders one notice, received through the Intent, as HTML in a WebView. The title and publish
 * time become escaped header blocks, and the notice body follows unchanged except that every image
 * is capped to the screen width. Relative links resolve against ApiUrls.hostGlpt, and tapped links
 * load in the same WebView.
 */
package com.beltavan.itlms.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.entitiy.NoticeItemEntity;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.config.ApiUrls;

/**
 * 通知公告详情页面
 */
public class NoticeDetailActivity extends BaseActivity {

    private WebView webView;
    private TextView timeView;
    private TextView titleView;
    private NoticeItemEntity.NoticeItemInfo noticeInfo;

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_notice_detail);
        setTitleText("详情");
        noticeInfo = (NoticeItemEntity.NoticeItemInfo) getIntentData();
        timeView = (TextView) findViewById(R.id.tv_notice_detail_time);
        titleView = (TextView) findViewById(R.id.tv_notice_detail_title);
        webView = (WebView) findViewById(R.id.web_notice_detail);
        int realWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Screen width converted to dp minus 20: if px2dip gives 360, every "<img" tag gets
        // max-width:340px.
        int notifyWidth = DensityUtils.px2dip(NoticeDetailActivity.this, realWidth) - 20;
        String data = "";
        // Without content the page stays blank, because title and time are only added together
        // with the body. String.valueOf turns a null title or time into the text "null" before
        // escaping.
        if (noticeInfo.noticeContent != null) {
            String content = noticeInfo.noticeContent.replace("<img", "<img style='max-width:"
                    + notifyWidth + "px;'");
            data = "<div style='font-size:20px;font-weight:bold;padding-left:0px;word-break:break-all;padding-top:10px'>"
                    + TextUtils.htmlEncode(String.valueOf(noticeInfo.noticeTitle)) + "</div>"
                    + "<div style='font-size:14px;padding-left:0px;color:#7a7e83;padding-top:10px;padding-bottom:20px'>发布时间:"
                    + TextUtils.htmlEncode(String.valueOf(noticeInfo.startTime)) + "</div>" + content;
        }
        // 设置可以支持缩放
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadDataWithBaseURL(ApiUrls.hostGlpt, data
                , "text/html", "utf-8", null);
    }

    @Override
    protected void initData() {
    }


}
