/*
 * Shows the teacher's labor data and lets the user edit it: career preparation, contract sign
 * status, average monthly salary, and insurance. Two coded fields use the single-choice picker and
 * save through submitChange and onSaveResult. Salary is edited as text in ModifyUserInfoActivity
 * under request code 3, and insurance as a multiple choice in MultipleChoiceActivity under request
 * code 4. Both come back through onActivityResult. Dictionaries are requested in initViews, and
 * taps do nothing until teacherInfo and laborInfo are both set.
 */
package com.beltavan.itlms.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltavan.itlms.R;
import com.beltavan.itlms.activity.MineInfoActivity;
import com.beltavan.itlms.activity.ModifyUserInfoActivity;
import com.beltavan.itlms.activity.MultipleChoiceActivity;
import com.beltavan.itlms.base.BaseMineFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.MineLaborDictEntity;
import com.beltavan.itlms.entitiy.MyUserInfoEntity;
import com.beltavan.itlms.entitiy.PersonCode;
import com.beltavan.itlms.view.CustomMineInfoItem;

/**
 * Labor info fragment inside the mine module.
 * Displays and edits salary, insurance, career preparation, and sign status.
 */
public class MineLaborInfoFrgt extends BaseMineFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Shared with MineInfoActivity and changed in place after each edit.
     */
    private MyUserInfoEntity.TeacherInfo teacherInfo;
    /**
     * Set only after a "00" dictionary response; its lists feed the pickers and the insurance
     * display.
     */
    private MineLaborDictEntity.MineLaborInfo laborInfo;
    private CustomMineInfoItem careerPrepItem;
    private CustomMineInfoItem signStatusItem;
    private CustomMineInfoItem averageSalaryItem;
    private CustomMineInfoItem insuranceItem;
    /**
     * Built once in initViews and reused for salary edits, with every extra rewritten on each
     * open.
     */
    private Intent editIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_fragment_labor_info, null);
        initViews();
        return rootView;
    }


private void initViews() {
        // Without user data nothing is looked up or wired, so the items stay empty and cannot be
        // tapped.
        if (((MineInfoActivity) getActivity()).userInfo == null) return;

        editIntent = new Intent(activity, ModifyUserInfoActivity.class);
        teacherInfo = ((MineInfoActivity) getActivity()).userInfo.userTeacher;

        careerPrepItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_career_preparation);
        signStatusItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_sign_statu);
        averageSalaryItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_average_salary);
        insuranceItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_wxyj);

        // Salary is plain text and is shown before the dictionaries arrive; the other fields wait
        // for onDictionaryLoaded.
        averageSalaryItem.setContentText(teacherInfo.salary);

        fetchDictionary("SFZB,QDHTQK,WXYJ");

        careerPrepItem.setOnClickListener(this);
        signStatusItem.setOnClickListener(this);
        averageSalaryItem.setOnClickListener(this);
        insuranceItem.setOnClickListener(this);
    }

    @Override
    protected void onDictionaryLoaded(String body) {
        // The response body is decoded before being parsed.
        body = StringDecoder.decode(body);
        MineLaborDictEntity dic = JsonUtils.fromJson(body, MineLaborDictEntity.class);
        if (dic.responseCode != null && "00".equals(dic.responseCode)) {
            laborInfo = dic.responseData;

            // Each coded value is shown as its dictionary name; insurance can hold several codes,
            // so it uses setMultiDictNames.
            setDictName(laborInfo.SFZB, teacherInfo.orgWork, careerPrepItem);
            setDictName(laborInfo.QDHTQK, teacherInfo.contractType, signStatusItem);
            setMultiDictNames(laborInfo.WXYJ, teacherInfo.insurance, insuranceItem);
        }
    }

    @Override
    protected void onPersonSelected(PersonCode item, String param, boolean isTeacher) {
        // Keeps the chosen name for onSaveResult to display, and submits only the code.
        currentValue = item.dictName;
        submitChange(isTeacher, param, item.dictValue);
    }

    @Override
    protected void onSaveResult(String value, String param) {
        // Only the two picker fields are saved here; salary and insurance are updated in
        // onActivityResult.
        if ("userTeacher.orgWork".equals(param)) {
            teacherInfo.orgWork = value;
            careerPrepItem.setContentText(currentValue);
        } else if ("userTeacher.contractType".equals(param)) {
            teacherInfo.contractType = value;
            signStatusItem.setContentText(currentValue);
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap before both the record and the dictionaries exist is ignored.
        if (teacherInfo == null || laborInfo == null) return;

        // Holds the parameter key for picker cases but the screen title for editor cases, which
        // pass their key as a literal.
        String param = "";
        switch (v.getId()) {
            case R.id.cmif_career_preparation:
                param = "userTeacher.orgWork";
                showPersonPicker(careerPrepItem, laborInfo.SFZB, param, true, teacherInfo.orgWork);
                break;
            case R.id.cmif_sign_statu:
                param = "userTeacher.contractType";
                showPersonPicker(signStatusItem, laborInfo.QDHTQK, param, true, teacherInfo.contractType);
                break;
            case R.id.cmif_average_salary:
                param = "月平均工资";
                // Request code 3 opens the text editor and must match the salary case in
                // onActivityResult.
                openEditActivity(teacherInfo.salary, "userTeacher.salary", AppConstants.onlyTextKey, param, 3, null, true);
                break;
            case R.id.cmif_wxyj:
                param = "五险一金";
                // Request code 4 opens the multiple-choice screen with the "WXYJ" dictionary; the
                // result is the stored insurance value.
                openMultipleChoice(teacherInfo.insurance, "userTeacher.insurance", AppConstants.onlyMultipleChoiceKey, param, 4, "WXYJ", true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or a missing intent change nothing; an absent "result" extra yields
        // null, which is then stored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            switch (requestCode) {
                case 3:
                    teacherInfo.salary = result;
                    averageSalaryItem.setContentText(result);
                    break;
                case 4:
                    teacherInfo.insurance = result;
                    // The raw result is stored and then rendered as names; laborInfo is set here
                    // because the click check required it.
                    setMultiDictNames(laborInfo.WXYJ, teacherInfo.insurance, insuranceItem);
                    break;
            }
        }
    }

    /**
     * Reuses editIntent, so initViews must have completed before this runs.
     */
    private void openEditActivity(String intentTag, String param, String type, String title, int requestCode, String Dict, boolean isTeacher) {
        editIntent.putExtra("intentTag", intentTag);
        editIntent.putExtra("param", param);
        editIntent.putExtra("type", type);
        editIntent.putExtra("title", title);
        editIntent.putExtra("dict", Dict);
        editIntent.putExtra("isTeacher", isTeacher);
        startActivityForResult(editIntent, requestCode);
    }

    /**
     * Builds a fresh intent each time, with the same extras as the text editor but aimed at
     * MultipleChoiceActivity.
     */
    private void openMultipleChoice(String intentTag, String param, String type, String title, int requestCode, String Dict, boolean isTeacher) {
        Intent multipleChoiceIntent = new Intent(activity, MultipleChoiceActivity.class);
        multipleChoiceIntent.putExtra("intentTag", intentTag);
        multipleChoiceIntent.putExtra("param", param);
        multipleChoiceIntent.putExtra("type", type);
        multipleChoiceIntent.putExtra("title", title);
        multipleChoiceIntent.putExtra("dict", Dict);
        multipleChoiceIntent.putExtra("isTeacher", isTeacher);
        startActivityForResult(multipleChoiceIntent, requestCode);
    }
}
