/*
 * Changes the user's password. One TextWatcher class, tagged with the field ID, tracks the length
 * of the old, new and confirm fields and enables the submit button only when all three are
 * non-empty. Submitting checks that the new password has at least 6 characters and matches the
 * confirmation, then posts the old and new passwords with the stored encrypted password and user
 * ID. On code "00" the returned encrypted password and the new plain password are saved to
 * preferences and the screen closes.
 */
package com.beltavan.itlms.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.beltavan.itlms.entitiy.CommonDataEntity;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity {

    /**
     * 旧密码编辑框
     */
    private EditText oldPasswordInput;
    /**
     * 新密码编辑框
     */
    private EditText newPasswordInput;
    /**
     * 确认新密码编辑框
     */
    private EditText confirmPasswordInput;
    /**
     * 提交修改按钮
     */
    private Button submitButton;
    /**
     * 清除旧密码图标
     */
    private ImageView clearImage;
    /**
     * 旧密码长度
     */
    private int oldLength;
    /**
     * 新密码长度
     */
    private int newLength;
    /**
     * 确认密码长度
     */
    private int confirmLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_modify_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_sure_password);
        submitButton = (Button) findViewById(R.id.button_sure_modify);
        clearImage = (ImageView) findViewById(R.id.image_clear_password);
        setTitleText("修改密码");
    }

    @Override
    protected void initData() {
        oldPasswordInput.addTextChangedListener(new PasswordWatcher(R.id.et_old_password));
        newPasswordInput.addTextChangedListener(new PasswordWatcher(R.id.et_new_password));
        confirmPasswordInput.addTextChangedListener(new PasswordWatcher(R.id.et_sure_password));
        clearImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.image_clear_password:
                // Emptying the old password fires the watcher, which hides this clear icon and
                // disables the submit button.
                oldPasswordInput.setText("");
                break;
            case R.id.button_sure_modify:
                submitPassword();
                break;
        }
    }

    /**
     * fieldId tells the watcher which length field to update, so one class serves all three
     * inputs.
     */
    private class PasswordWatcher implements TextWatcher {
        private int fieldId;
        public PasswordWatcher(int id) {
            fieldId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (fieldId == R.id.et_old_password) {
                oldLength = s.length();
                //隐藏，显示清空
                if (oldLength > 0) {
                    // The clear icon is shown only while the old password field has text.
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            } else if (fieldId == R.id.et_new_password) {
                newLength = s.length();
            } else if (fieldId == R.id.et_sure_password) {
                confirmLength = s.length();
            }
            //提交按钮的不同状态
            if (oldLength > 0 && newLength > 0 && confirmLength > 0) {
                submitButton.setBackgroundResource(R.drawable.rectang_orange_1dp);
                submitButton.setTextColor(getResources().getColor(R.color.deep_orange));
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.modify_password_button_bg);
                submitButton.setTextColor(getResources().getColor(R.color.gray_font));
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * 校验并提交密码修改
     */
    private void submitPassword() {
        // Declared final so the anonymous request's getParams can read them when the request is
        // sent.
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        final String confirmPassword = confirmPasswordInput.getText().toString();
        //长度够了，判断是否相等
        if (newPassword.length() < 6) {
            showMessage("密码最少6位数");
        } else if (!newPassword.equals(confirmPassword)) {
            showMessage("两次输入密码不一致");
        } else {
            /**
             * 判断网络是否可用
             */
            if (checkNetwork()) {
                progressDialog = showLoadingDialog("正在提交...");
                StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.editPasswordUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response != null && !"".equals(response)) {
                            //解析出返回的数据
                            String decodeJson = StringDecoder.decode(response);
                            CommonDataEntity entity = JsonUtils.fromJson(decodeJson, CommonDataEntity.class);
                            String code = entity.getResponseCode();
                            if (code != null && "00".equals(code)) {
                                // responseData is stored as the new encrypted password, which the
                                // next change sends as userPassword.
                                app.putPref(AppConstants.encryptedPasswordKey, entity.getResponseData());
                                // confirmPassword equals newPassword here, as the check before the
                                // request guarantees.
                                app.putPref(AppConstants.passwordKey, confirmPassword);
                                showMessage("修改成功");
                                finish();
                            } else {
                                // A non-empty reply with another code shows failure and keeps the
                                // screen open; an empty reply only closes the dialog.
                                showMessage("修改失败");
                            }
                        }
                    }
                }, errorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("oldPassword", oldPassword);
                        params.put("newPassword", newPassword);
                        // The stored encrypted password is sent with the old plain one, or an
                        // empty string when nothing is stored.
                        params.put("userPassword", app.getStringPref(AppConstants.encryptedPasswordKey, ""));
                        params.put("userId", app.getStringPref(AppConstants.userIdKey, ""));
                        return params;
                    }
                };
                // 20 second timeout and no retries, so the change is posted only once per click.
                request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
                app.addToRequestQueue(request);
            }
        }
    }
}
