/*
 * Runs the login screen. initView fills the username and password fields from stored preferences.
 * Two listener classes tint each field's underline and show or hide its clear icon as the text and
 * focus change. The login button posts the trimmed credentials to ApiUrls.loginUrl through the
 * app's Volley queue. A reply is decoded, parsed into LoginEntity and, on code "00", the user and
 * department details are written to preferences before HomeActivity opens. initData attaches
 * listeners to the views that initView looks up, so initView must run first.
 */
package com.beltavan.itlms.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.LoginEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity {

    private Button loginButton;//登录的button
    private EditText usernameEdit;//用户名输入框
    private EditText passwordEdit;//密码输入框

    private View usernameLine;//用户名下方分隔线
    private View passwordLine;//密码下方分隔线
    private ImageView clearUsernameIcon;// 清除用户名图标
    private ImageView clearPasswordIcon;// 清除密码图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already false when the base class setup
        // runs.
        useStatusBar = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        hideTitleBar();
        loginButton = (Button) findViewById(R.id.button_login);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        usernameEdit = (EditText) findViewById(R.id.et_login_username);

        usernameLine = findViewById(R.id.view_line_username);
        passwordLine = findViewById(R.id.view_line_password);
        clearUsernameIcon = (ImageView) findViewById(R.id.image_clear_username);
        clearPasswordIcon = (ImageView) findViewById(R.id.image_clear_password);

        // Falls back to the stored person number when no user name is saved, so the field can
        // still be prefilled from an earlier login's paperworkNo.
        String username = app.getStringPref(AppConstants.userNameKey,"");
        if (username == null || "".equals(username)) {
            username = app.getStringPref(AppConstants.personNumberKey, "");
        }
        // These setText calls run before initData attaches InputWatcher, so they do not update the
        // underline colour; the checks below tint the lines by hand.
        usernameEdit.setText(username);
        passwordEdit.setText(app.getStringPref(AppConstants.passwordKey,""));
        // The tint follows the stored user name, not the field text, so a username filled only
        // from the person number leaves this line untinted.
        if (!"".equals(app.getStringPref(AppConstants.userNameKey,""))) {
            usernameLine.setBackgroundResource(R.color.login_alpha_orange);
        }
        if(!"".equals(app.getStringPref(AppConstants.passwordKey,"")))
        {
            passwordLine.setBackgroundResource(R.color.login_alpha_orange);
        }
    }

    @Override
    protected void initData() {
        loginButton.setOnClickListener(this);
        usernameEdit.addTextChangedListener(new InputWatcher(usernameEdit));
        passwordEdit.addTextChangedListener(new InputWatcher(passwordEdit));
        clearUsernameIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);

        usernameEdit.setOnFocusChangeListener(new FocusWatcher(usernameEdit));
        passwordEdit.setOnFocusChangeListener(new FocusWatcher(passwordEdit));
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Dispatches clicks from the button and the two clear icons; all three are routed here by
        // initData.
        switch (v.getId()) {
            case R.id.image_clear_username:
                usernameEdit.setText("");
                break;
            case R.id.image_clear_password:
                passwordEdit.setText("");
                break;
            case R.id.button_login:
                login();
                break;
        }
    }

    /**
     * 登录验证
     */
    private void login() {
        // Nothing is sent when checkNetwork returns false.
        if (!checkNetwork()) {
            return;
        }
        final String username = usernameEdit.getText().toString().trim();
        // Both values are trimmed before the emptiness check, so a password of only spaces is
        // refused with the message below.
        final String password = passwordEdit.getText().toString().trim();
        if (username == null || "".equals(username) || password == null || "".equals(password)) {
            showMessage("用户名密码不能为空");
            return;
        }
        // Kept in the progressDialog field so the response handler can dismiss it once the reply
        // arrives.
        progressDialog = showLoadingDialog("正在登录");
        StringRequest loginRequest = new StringRequest(Request.Method.POST, ApiUrls.loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                handleLoginResponse(s);
            }
            public void handleLoginResponse(String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The raw reply is passed through StringDecoder before it is parsed as JSON.
                s = StringDecoder.decode(s);
                LoginEntity loginEntity = JsonUtils.fromJson(s, LoginEntity.class);
                // 判断登陆成功或失败
                String code = loginEntity.responseCode;
                // 登录成功
                if (code != null && "00".equals(code)) {
                    // 保存用户登录的用户名和密码方便自动登录使用
                    app.putPref(AppConstants.passwordKey, loginEntity.responseData.passwordPlain);
                    // Both the plain password, which initView puts back into the password field
                    // next time, and the password field returned by the server are saved.
                    app.putPref(AppConstants.encryptedPasswordKey, loginEntity.responseData.password);
                    app.putPref(AppConstants.userIdKey, loginEntity.responseData.id);
                    app.putPref(AppConstants.userNameKey, loginEntity.responseData.userName);
                    app.putPref(AppConstants.realNameKey, loginEntity.responseData.realName);
                    app.putPref(AppConstants.avatarKey, loginEntity.responseData.avatar);
                    app.putPref(AppConstants.schoolBelongKey, loginEntity.responseData.deptName);
                    app.putPref(AppConstants.personNumberKey, loginEntity.responseData.paperworkNo);
                    app.putPref(AppConstants.deptIdKey, loginEntity.responseData.deptId);
                    app.putPref(AppConstants.countiesKey, loginEntity.responseData.counties);
                    app.putPref(AppConstants.cityKey, loginEntity.responseData.city);
                    app.putPref(AppConstants.provinceKey, loginEntity.responseData.province);
                    app.putPref(AppConstants.deptTypeKey, loginEntity.responseData.deptType);
                    app.putPref(AppConstants.deptLevelKey, loginEntity.responseData.deptLevel);
                    // Clears the first-launch flag once a login has succeeded.
                    app.putPref(AppConstants.firstLaunchKey,false);
                    // HomeActivity receives hoursMap. This activity then finishes, so going back
                    // from the home screen does not return to the login form.
                    navigateTo(HomeActivity.class, loginEntity.responseData.hoursMap);
                    showToast("登录成功");
                    finish();
                } else {
                    // 登录失败
                    showToast(loginEntity.responseMsg);
                }
            }
        }, errorListener)
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as the POST form body under the loginUser.userName and
                // loginUser.password keys.
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("loginUser.userName", username);
                maps.put("loginUser.password", password);
                return maps;
            }
        };
        // Sets a 20,000 ms timeout with 0 retries, so the request is tried once and the 1.0
        // backoff multiplier never applies.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1.0f));
        app.addToRequestQueue(loginRequest);
    }

    /**
     * Keeps one field's underline colour and clear icon in step with whether the field holds any
     * text.
     */
    private class InputWatcher implements TextWatcher
    {
        private EditText input;
        public InputWatcher(EditText input)
        {
            this.input = input;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text gives a gray line and hides the icon. Any other text gives an orange line
            // and shows it. A watcher whose input is not usernameEdit is treated as the password
            // watcher.
            if(editable.toString().length() == 0)
            {
                if(input == usernameEdit)
                {
                    usernameLine.setBackgroundResource(R.color.common_divider_gray);
                    clearUsernameIcon.setVisibility(View.GONE);
                }
                else
                {
                    passwordLine.setBackgroundResource(R.color.common_divider_gray);
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                if(input == usernameEdit)
                {
                    usernameLine.setBackgroundResource(R.color.login_alpha_orange);
                    clearUsernameIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    passwordLine.setBackgroundResource(R.color.login_alpha_orange);
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows a field's clear icon only while the field has focus and holds text, hiding it whenever
     * focus leaves.
     */
    private class FocusWatcher implements View.OnFocusChangeListener
    {
        private EditText input;
        /**
         * Overwritten on every focus change and read only within that same call.
         */
        private String lastText = "";
        public FocusWatcher(EditText input)
        {
            this.input = input;
        }

        @Override
        public void onFocusChange(View view, boolean b)
        {
            lastText = input.getText().toString();
            if(input == usernameEdit)
            {
                // b is true when the field gains focus. For example, leaving a field that holds
                // "abc" hides the icon, while focusing it shows the icon again.
                if(!b || lastText.length() <= 0)
                {
                    clearUsernameIcon.setVisibility(View.GONE);
                }
                else
                {
                    clearUsernameIcon.setVisibility(View.VISIBLE);
                }
            }
            else if(input == passwordEdit)
            {
                // Same rule for the password field. An input matching neither field changes
                // nothing.
                if(!b || lastText.length() <= 0)
                {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
                else
                {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
