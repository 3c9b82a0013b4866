/*
 * Confirms a desktop login from a scanned QR code. The scanned text carries a qrId and a mark, and
 * the mark is decoded into a host. Only when the URL built from that host equals
 * ApiUrls.qrLoginUrl are the stored user name, password and qrId posted. The page closes after any
 * server reply or when the user cancels.
 */
package com.beltavan.itlms.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.CommonDataEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码后的登录界面--手机端
 */
public class ScanSureActivity extends BaseActivity {

    private Button loginButton;
    private TextView cancelText;

    /**
     * Raw scanned text, expected to hold "qrId=" followed later by "&mark=".
     */
    private String qrContent;

    /**
     * Built from the decoded mark and compared with ApiUrls.qrLoginUrl before any request is made.
     */
    private String loginUrl;
    private String browserId;

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_scan_sure);
        setTitleText("确认登录");
        qrContent=(String)getIntentData();

        loginButton=(Button)findViewById(R.id.button_login_for_pc);
        cancelText=(TextView)findViewById(R.id.text_cancle_login_for_pc);
    }

    @Override
    protected void initData() {
        loginButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()){
            case R.id.button_login_for_pc:
                confirmPcLogin();
                break;
            case R.id.text_cancle_login_for_pc:
                finish();
                break;
        }
    }

    private void confirmPcLogin() {
        // Missing text returns silently, without the invalid-code toast.
        if (qrContent == null || "".equals(qrContent)) {
            return;
        }
        int start=qrContent.indexOf("qrId=");
        int end=qrContent.indexOf("&mark=");
        // Rejects text that lacks qrId= or where &mark= does not come after it. For
        // "qrId=ab&mark=x", start is 0 and end is 7, so browserId becomes "ab".
        if (start < 0 || end < start + 5) {
            showToast("二维码无效");
            return;
        }
        browserId =qrContent.substring(start+5,end);

        // mark参数是编码后的服务器地址
        loginUrl = "http://" + StringDecoder.decode(qrContent.substring(qrContent.indexOf("mark=")+5)) + "/mobileapp/teacher/qrLoginIn.do";
        // 用户名和密码只发往本平台的服务器
        if (!ApiUrls.qrLoginUrl.equals(loginUrl)) {
            showToast("二维码无效");
            return;
        }

        // This is reached only after the URL check. The reply is decoded with StringDecoder before
        // JSON parsing, and finish runs whatever the response code is.
        StringRequest request = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String responseString = StringDecoder.decode(response);
                CommonDataEntity data = JsonUtils.fromJson(responseString, CommonDataEntity.class);
                String code = data.getResponseCode();
                if (code != null && ("00".equals(code))) {
                    showMessage("登录成功");
                } else {
                    showToast(data.getResponseMsg());
                }
                Log.e("s", responseString);
                finish();
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",error.toString());
                showTimeoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("loginUser.userName", app.getStringPref(AppConstants.userNameKey, ""));
                params.put("loginUser.password", app.getStringPref(AppConstants.passwordKey, ""));
                params.put("browserId", browserId);
                return params;
            }
        };
        // A 20000 ms timeout with no retries, so a slow server leads straight to the timeout
        // dialog instead of a repeated credential post.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,//最大重试次数
                1.0f)
        );

        app.addToRequestQueue(request);
    }
}
