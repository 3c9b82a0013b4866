/*
 * Edits the user's native province and city. The activity opens with both fields filled from the
 * "provice" and "city" intent extras and shows the keyboard on the province field. The title bar
 * confirm button copies the fields into members and posts them, with the stored user ID and
 * paperwork number, to the profile edit URL. A reply with code "00" returns the new values to the
 * caller with RESULT_OK and closes the screen.
 */
package com.beltavan.itlms.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyNativePlaceActivity extends BaseActivity {

    private String province;
    private String city;
    private EditText provinceInput;
    private EditText cityInput;

    @Override
    protected void initView() {
        setTitleText("修改籍贯");
        // The extra key is spelled "provice"; the caller must use the same key, and the result
        // intent reuses it.
        province = getIntent().getStringExtra("provice");
        city = getIntent().getStringExtra("city");
        addContentLayout(R.layout.activity_modify_native_place);
        provinceInput = (EditText) findViewById(R.id.et_user_one);
        cityInput = (EditText) findViewById(R.id.et_user_two);
        cityInput.setText(city);
        provinceInput.setText(province);
        // The title bar confirm button is shown only on screens that use it; its clicks reach
        // onViewClick.
        sureText.setVisibility(View.VISIBLE);
        // The one-shot timer fires after 200 ms on its own thread, once the layout is up, shows
        // the keyboard for the province field and then cancels itself.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(provinceInput, 0);
                timer.cancel();
            }
        }, 200);
        // Expects the province extra to be present, since its length places the cursor at the end
        // of the text.
        provinceInput.setSelection(province.length());
    }

    @Override
    protected void initData() {
        sureText.setOnClickListener(this);
    }

    /**
     * 提交籍贯修改
     */
    private void submitNativePlace() {
        /**
         * 判断网络是否可用
         */
        if (checkNetwork()) {
            // The loading dialog stays up until a reply arrives; network errors go to the
            // inherited errorListener.
            progressDialog = showLoadingDialog("正在提交");
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.editTeacherInfoUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // An empty reply only closes the dialog and leaves the screen open without a
                    // message.
                    if (response != null && !"".equals(response)) {
                        String decodeJson = StringDecoder.decode(response);
                        String responseCode = parseResponseCode(decodeJson);
                        // Any code other than "00" shows the failure message and returns, keeping
                        // the screen open so the user can edit and confirm again.
                        if (responseCode != null && "00".equals(responseCode)) {
                            showMessage("修改成功");
                        } else {
                            showMessage("修改失败");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("provice", province);
                        intent.putExtra("city", city);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user.id", app.getStringPref(AppConstants.userIdKey, ""));
                    params.put("user.paperworkNo", app.getStringPref(AppConstants.personNumberKey, ""));
                    // The province and city sent are the values copied from the fields at the
                    // moment of the confirm click.
                    params.put("user.hometownProvince", province);
                    params.put("user.hometownCity", city);
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
            app.addToRequestQueue(request);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tv_title_sure:
                // The fields are copied into members before the request is built, because
                // getParams and the result intent read the members, not the fields.
                city = cityInput.getText().toString();
                province = provinceInput.getText().toString();
                submitNativePlace();
                break;
        }
    }
}
