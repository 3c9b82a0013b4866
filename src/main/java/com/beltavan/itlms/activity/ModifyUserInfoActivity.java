/*
 * Edits one profile field of the signed-in user. initView reads the field's type, current value,
 * request parameter name, title and teacher flag from the launching Intent, and setupInput fits
 * the EditText to the title. The title-bar confirm button runs the checks in onViewClick before
 * submitUserInfo posts the value. On a "00" response code the new text goes back to the caller
 * under the "result" extra with RESULT_OK and the screen closes. Only the type equal to
 * AppConstants.onlyTextKey is handled; for any other type the field stays empty and confirm does
 * nothing.
 */
package com.beltavan.itlms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.util.RegexUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改个人信息
 */
public class ModifyUserInfoActivity extends BaseActivity {

    private EditText inputEdit;
    /**
     * type selects the editing mode, and paramName is the server field key the value is posted
     * under. title both labels the screen and selects the input rules. inputText keeps the last
     * submitted text so the success callback can return it.
     */
    private String type, currentValue, paramName, title, inputText;
    private boolean isTeacher;
    private InputMethodManager inputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_modify_user_info);
        Intent mIntent = getIntent();
        type = mIntent.getStringExtra("type");
        currentValue = (String) getIntentData();
        paramName = mIntent.getStringExtra("param");
        isTeacher = mIntent.getBooleanExtra("isTeacher", false);
        title = mIntent.getStringExtra("title");
        setTitleText(title);
        sureText.setVisibility(View.VISIBLE);
        inputEdit = (EditText) findViewById(R.id.et_user_info);
        setupInput();
        //打开软键盘
        final Timer timer = new Timer();
        // The keyboard is requested 200 ms later on the Timer's own thread, and the one-shot timer
        // cancels itself after running so that thread ends. inputMethodManager is set only here,
        // which is why onDestroy checks it for null.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputEdit, 0);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Sets input rules by matching the title against fixed labels: the phone-number field gets a
     * numeric keypad, and the monthly-average-wage field accepts only digits and '.'. The
     * user-name field gets the ASCII filter below, and the e-mail field gets the e-mail keyboard.
     * The current value is prefilled and the cursor placed at its end, so currentValue must be
     * non-null for the onlyTextKey type.
     */
    private void setupInput() {
        if (AppConstants.onlyTextKey.equals(type)) {
            inputEdit.setText(currentValue);
            if (title != null && "手机号码".equals(title)) {
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (title != null && "月平均工资".equals(title)) {
                inputEdit.setKeyListener(new DigitsKeyListener() {

                    @Override
                    protected char[] getAcceptedChars() {
                        return "0123456789.".toCharArray();
                    }
                });
            } else if (title != null && "用户名".equals(title)) {
                // 输入纯英文
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                inputEdit.addTextChangedListener(new AsciiOnlyWatcher());
            } else if (title != null && "电子邮箱".equals(title)) {
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            inputEdit.setSelection(currentValue.length());
        }
    }

    /**
     * Deletes the last character whenever its code falls outside 33..122, so spaces, non-ASCII
     * text and '{' '|' '}' '~' are refused one keystroke at a time. For example, typing "ab中" ends
     * with '中' (above 122), which is removed and a message shown. Only the final character is
     * examined.
     */
    private class AsciiOnlyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // On an empty field substring(-1, 0) throws, and the empty catch absorbs it, so the
            // user can clear the field.
            try {
                String text = s.toString();
                char c = text
                        .substring(text.length() - 1, text.length()).toCharArray()[0];
                if (c < 33 || c > 122) {
                    s.delete(text.length() - 1, text.length());
                    showMessage("不能输入中文");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null when the activity is destroyed before the 200 ms timer has fired.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void initData() {
        sureText.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tv_title_sure:
                if (AppConstants.onlyTextKey.equals(type)) {
                    inputText = inputEdit.getText().toString();
                    // Checks run in order. Empty text comes first, then the title-specific format:
                    // phone and e-mail through RegexUtils, user name at least 6 characters. Only
                    // text that passes all of them is submitted.
                    if (inputText == null || "".equals(inputText)) {
                        showToastWithOffset("请输入内容");
                    } else {
                        if (title != null && "手机号码".equals(title) && !RegexUtils.isPhoneNumber(inputText)) {
                            showToastWithOffset("请输入正确的手机号");
                        } else if (title != null && "电子邮箱".equals(title) && !RegexUtils.isEmail(inputText)) {
                            showToastWithOffset("请输入正确的电子邮箱");
                        } else if (title != null && "用户名".equals(title) && inputText.length() < 6) {
                            showToast("用户名最少6位数");
                        } else {
                            submitUserInfo();
                        }
                    }
                }
                break;
        }
    }

    private void submitUserInfo() {
        // Nothing is sent unless checkNetwork returns true.
        if (checkNetwork()) {
            progressDialog = showLoadingDialog("正在提交...");
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.editTeacherInfoUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An empty response only dismisses the dialog; the activity stays open with no
                    // message.
                    if (response != null && !"".equals(response)) {
                        String decodeJson = StringDecoder.decode(response);
                        Log.e("jsonResulthehe", decodeJson);
                        String responseCode = parseResponseCode(decodeJson);
                        // Any code other than "00" shows the failure message and returns before
                        // setResult, so the caller receives no result.
                        if (responseCode != null && "00".equals(responseCode)) {
                            showMessage("修改成功");
                        } else {
                            showMessage("修改失败");
                            return;
                        }
                        Intent backIntent = new Intent();
                        backIntent.putExtra("result", inputText);
                        setResult(Activity.RESULT_OK, backIntent);
                        finish();
                    }

                }
            }, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    // The user id goes under "userTeacher.userId" for teachers and "user.id"
                    // otherwise, and each preference lookup falls back to "". The edited value is
                    // keyed by the paramName taken from the Intent.
                    if (isTeacher) {
                        map.put("userTeacher.userId", app.getStringPref(AppConstants.userIdKey, ""));
                    } else {
                        map.put("user.id", app.getStringPref(AppConstants.userIdKey, ""));
                    }
                    map.put("user.paperworkNo", app.getStringPref(AppConstants.personNumberKey, ""));
                    map.put(paramName, inputText);
                    return map;
                }
            };
            // 20 s timeout with zero retries, so the POST is never resent automatically.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            app.addToRequestQueue(request);
        }
    }
}
