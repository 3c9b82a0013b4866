/*
 * Shows the user's basic profile and lets the user edit most fields. setupData must be called
 * after onCreateView: it fills the plain text items and the hometown, then requests five
 * dictionaries. onDictionaryLoaded stores dictInfo and turns the stored codes into display names.
 * Clicks do nothing until both userInfo and dictInfo are set. Text fields open
 * ModifyUserInfoActivity and native place opens ModifyNativePlaceActivity, and both report back
 * through onActivityResult by request code. Sex, nationality, nation, politics and birthday use
 * the base class pickers, submitChange and onSaveResult.
 */
package com.beltavan.itlms.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltavan.itlms.R;
import com.beltavan.itlms.activity.ModifyNativePlaceActivity;
import com.beltavan.itlms.activity.ModifyUserInfoActivity;
import com.beltavan.itlms.base.BaseMineFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.MineBasicDictEntity;
import com.beltavan.itlms.entitiy.MyUserInfoEntity;
import com.beltavan.itlms.entitiy.PersonCode;
import com.beltavan.itlms.view.CustomMineInfoItem;

public class MineBasicInfoFrgt extends BaseMineFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Null until setupData runs; onClick checks it, but onActivityResult and onDictionaryLoaded
     * read it directly.
     */
    private MyUserInfoEntity.MyUserPartInfo userInfo;
    /**
     * Dictionary lists for the picker fields; set only by a "00" dictionary response.
     */
    private MineBasicDictEntity.BasicMineInfo dictInfo;

    /**
     * personCodeItem and personTypeItem get no click listener in initViews, so they are
     * display-only.
     */
    private CustomMineInfoItem personCodeItem, personTypeItem, userNameItem, realNameItem, sexItem,
            birthdayItem, nationalityItem, nationItem, nativePlaceItem, politicsItem;
    private CustomMineInfoItem teacherCodeItem, mobilePhoneItem, emailItem;
    /**
     * One intent reused for every text edit; startEditActivity overwrites all six extras each
     * time, so no value carries over from an earlier edit.
     */
    private Intent editIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_fragment_mine_basic, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        editIntent = new Intent(activity, ModifyUserInfoActivity.class);
        personCodeItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_person_code);
        personTypeItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_person_type);
        userNameItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_user_name);
        realNameItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_real_name);
        sexItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_person_sex);
        birthdayItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_birthday);
        nationalityItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_country_info);
        nationItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_national);
        nativePlaceItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_native_place);
        politicsItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_politics_status);
        teacherCodeItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_code_teach);
        mobilePhoneItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_mobile_phone);
        emailItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_email);
        userNameItem.setOnClickListener(this);
        realNameItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        nationalityItem.setOnClickListener(this);
        nationItem.setOnClickListener(this);
        nativePlaceItem.setOnClickListener(this);
        politicsItem.setOnClickListener(this);
        teacherCodeItem.setOnClickListener(this);
        mobilePhoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
    }

    /**
     * Uses the item views, so it must not run before initViews.
     */
    public void setupData(MyUserInfoEntity.MyUserPartInfo info) {
        userInfo = info;
        personCodeItem.setContentText(userInfo.user.paperworkNo);
        userNameItem.setContentText(userInfo.user.userName);
        realNameItem.setContentText(userInfo.user.realName);
        birthdayItem.setContentText(userInfo.user.bornDate);
        teacherCodeItem.setContentText(userInfo.userTeacher.teacherNo);
        mobilePhoneItem.setContentText(userInfo.user.mobilePhone);
        emailItem.setContentText(userInfo.user.email);
        showHometown();
        // Comma-separated dictionary types; they match the five lists read in onDictionaryLoaded.
        fetchDictionary("PAPERWORK_TYPE,SEX_TYPE,GJDQ,MZ,ZZMM");
        Log.e("setupData", "Fragment更新数据");
    }

    /**
     * Province X and city Y give "X省Y市", province only gives "X省", city only gives "Y市"; when both
     * are empty the item keeps whatever text it already had.
     */
    private void showHometown() {
        String province = userInfo.user.hometownProvince;
        String city = userInfo.user.hometownCity;
        if (province != null && !"".equals(province)) {
            nativePlaceItem.setContentText(province + "省");
            if (city != null && !"".equals(city)) {
                nativePlaceItem.setContentText(province + "省" + city + "市");
            }
        } else {
            if (city != null && !"".equals(city)) {
                nativePlaceItem.setContentText(city + "市");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps until both the profile and the dictionaries have loaded, since every branch
        // reads one of them.
        if (userInfo == null || dictInfo == null) return;
        switch (v.getId()) {
            case R.id.cmif_user_name:
                // Request codes 1, 2, 9, 10 and 11 must match the cases in onActivityResult, which
                // decide which field the returned text updates.
                startEditActivity(userInfo.user.userName, "user.userName", AppConstants.onlyTextKey, "用户名", 1, null, false);
                break;
            case R.id.cmif_real_name:
                startEditActivity(userInfo.user.realName, "user.realName", AppConstants.onlyTextKey, "姓名", 2, null, false);
                break;
            case R.id.cmif_person_sex:
                showPersonPicker(sexItem, dictInfo.SEX_TYPE, "user.sex", false, userInfo.user.sex);
                break;
            case R.id.cmif_birthday:
                showDatePicker(birthdayItem, "user.bornDate", userInfo.user.bornDate);
                break;
            case R.id.cmif_country_info:
                showPersonPicker(nationalityItem, dictInfo.GJDQ, "user.nationality", false, userInfo.user.nationality);
                break;
            case R.id.cmif_national:
                showPersonPicker(nationItem, dictInfo.MZ, "user.nation", false, userInfo.user.nation);
                break;
            case R.id.cmif_native_place:
                Intent nativeIntent = new Intent(activity, ModifyNativePlaceActivity.class);
                // The extra key "provice" is also the key onActivityResult reads back, so both
                // places must use the same spelling.
                nativeIntent.putExtra("provice", userInfo.user.hometownProvince);
                nativeIntent.putExtra("city", userInfo.user.hometownCity);
                startActivityForResult(nativeIntent, 7);
                break;
            case R.id.cmif_politics_status:
                showPersonPicker(politicsItem, dictInfo.ZZMM, "user.politicsRole", false, userInfo.user.politicsRole);
                break;
            case R.id.cmif_code_teach:
                // The teacher number is the only text edit sent with isTeacher true, since it
                // belongs to userTeacher and not user.
                startEditActivity(userInfo.userTeacher.teacherNo, "userTeacher.teacherNo", AppConstants.onlyTextKey, "继教证号", 9, null, true);
                break;
            case R.id.cmif_mobile_phone:
                startEditActivity(userInfo.user.mobilePhone, "user.mobilePhone", AppConstants.onlyTextKey, "手机号码", 10, null, false);
                break;
            case R.id.cmif_email:
                startEditActivity(userInfo.user.email, "user.email", AppConstants.onlyTextKey, "电子邮箱", 11, null, false);
                break;
        }
    }

    @Override
    protected void onDateSelected(String value, String param) {
        // A picked date is always submitted as a non-teacher field.
        submitChange(false, param, value);
    }

    @Override
    protected void onPersonSelected(PersonCode item, String param, boolean isTeacher) {
        // The display name is held in currentValue for onSaveResult, while the dictionary code is
        // what gets submitted.
        currentValue = item.dictName;
        submitChange(isTeacher, param, item.dictValue);
    }

    @Override
    protected void onSaveResult(String value, String param) {
        // Birthday shows and stores the same submitted string; picker fields show currentValue but
        // store the submitted value.
        if ("user.bornDate".equals(param)) {
            birthdayItem.setContentText(value);
            userInfo.user.bornDate = value;
        } else if ("user.sex".equals(param)) {
            sexItem.setContentText(currentValue);
            userInfo.user.sex = value;
        } else if ("user.nationality".equals(param)) {
            nationalityItem.setContentText(currentValue);
            userInfo.user.nationality = value;
        } else if ("user.nation".equals(param)) {
            nationItem.setContentText(currentValue);
            userInfo.user.nation = value;
        } else if ("user.politicsRole".equals(param)) {
            politicsItem.setContentText(currentValue);
            userInfo.user.politicsRole = value;
        }
    }

    private void startEditActivity(String content, String key, String type, String title, int requestCode, String dict, boolean isTeach) {
        editIntent.putExtra("intentTag", content);
        editIntent.putExtra("param", key);
        editIntent.putExtra("type", type);
        editIntent.putExtra("title", title);
        editIntent.putExtra("dict", dict);
        editIntent.putExtra("isTeacher", isTeach);
        startActivityForResult(editIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Cancelled or other results change nothing.
            case Activity.RESULT_OK:
                // A missing result intent is ignored even when the result is OK.
                if (data != null) {
                    String result = data.getStringExtra("result");
                    switch (requestCode) {
                        case 1:
                            userInfo.user.userName = result;
                            userNameItem.setContentText(result);
                            // The new user name is also written to preferences.
                            app.putPref(AppConstants.userNameKey, result);
                            break;
                        case 2:
                            userInfo.user.realName = result;
                            realNameItem.setContentText(result);
                            app.putPref(AppConstants.realNameKey, result);
                            // Changing the real name also stores it and sets the refreshed flag to
                            // true.
                            app.putPref(AppConstants.isRefreshedKey, true);
                            break;
                        case 7:
                            String province = data.getStringExtra("provice");
                            String city = data.getStringExtra("city");
                            userInfo.user.hometownProvince = province;
                            userInfo.user.hometownCity = city;
                            // Redraws from the returned values; if both are empty, the item keeps
                            // its old text, as described at showHometown.
                            showHometown();
                            break;
                        case 9:
                            userInfo.userTeacher.teacherNo = result;
                            teacherCodeItem.setContentText(result);
                            break;
                        case 10:
                            userInfo.user.mobilePhone = result;
                            mobilePhoneItem.setContentText(result);
                            break;
                        case 11:
                            userInfo.user.email = result;
                            emailItem.setContentText(result);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onDictionaryLoaded(String response) {
        String decodedInfo = StringDecoder.decode(response);
        Log.e("数据字典", decodedInfo);
        MineBasicDictEntity infoEntity = JsonUtils.fromJson(decodedInfo, MineBasicDictEntity.class);
        // Only code "00" sets dictInfo; any other code leaves it as it was, so the picker fields
        // stay disabled if it was never set.
        if (infoEntity.responseCode != null && "00".equals(infoEntity.responseCode)) {
            dictInfo = infoEntity.responseData;
            // Each call maps one stored code to its dictionary name on the matching item;
            // paperwork type is shown but has no click handler.
            setDictName(dictInfo.PAPERWORK_TYPE, userInfo.user.paperworkType, personTypeItem);
            setDictName(dictInfo.SEX_TYPE, userInfo.user.sex, sexItem);
            setDictName(dictInfo.GJDQ, userInfo.user.nationality, nationalityItem);
            setDictName(dictInfo.MZ, userInfo.user.nation, nationItem);
            setDictName(dictInfo.ZZMM, userInfo.user.politicsRole, politicsItem);
        }
    }
}
