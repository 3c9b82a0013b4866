/*
 * Shows the result of a scan. If RegexUtils recognises it as a URL, it is loaded in a
 * JavaScript-enabled WebView; otherwise the WebView is hidden and the raw text is shown in its
 * place.
 */
package com.beltavan.itlms.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.util.RegexUtils;

/**
 * 只有webview的界面
 */
public class OnlyWebViewActivity extends BaseActivity {

    private String scanResult;
    private WebView webView;
    private TextView resultView;

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_only_webview);
        setTitleText("扫码结果");
        webView = (WebView) findViewById(R.id.web_view_only);
        resultView = (TextView) findViewById(R.id.text_view_scan_result);
        scanResult = (String) getIntentData();
        if (RegexUtils.isUrl(scanResult)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(webClient);
            webView.loadUrl(scanResult);
        } else {
            Log.e("isStringURL", "扫描结果不是网址");
            webView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.setText(scanResult);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Keeps navigation inside the WebView by loading each requested URL itself and returning true.
     * Being a field initializer, it is set when the instance is constructed, before initView reads
     * it.
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
}
