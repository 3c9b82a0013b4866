// Stand-in for the PDF viewer activity (the PDF renderer is not rebuilt here), written for this app:
// it only shows which file it was asked to open.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 接收VIEW意图，显示要打开的PDF文件路径
 */
public class MuPDFActivity extends Activity {

    private TextView fileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileText = new TextView(this);
        fileText.setGravity(Gravity.CENTER);
        fileText.setTextColor(Color.BLACK);
        fileText.setBackgroundColor(Color.WHITE);
        fileText.setTextSize(15);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        fileText.setPadding(padding, padding, padding, padding);
        setContentView(fileText);

        Uri uri = getIntent().getData();
        if (uri != null && uri.getPath() != null) {
            fileText.setText(uri.getPath());
        } else {
            fileText.setText("无法打开文件");
        }
    }
}
