/*
 * Shows and edits the teacher's teaching information held by the host MineInfoActivity. initViews
 * takes the teacher record, fills the plain-text items and requests nine dictionaries in one call.
 * onDictionaryLoaded then turns the stored codes into display names. Clicks open a multiple-choice
 * screen, a text-edit screen, a dictionary picker or a date picker. The answers come back through
 * onActivityResult, onPersonSelected, onDateSelected and onSaveResult, each of which writes into
 * the shared teacher record and refreshes the matching item. Nothing is editable until both the
 * record and the dictionary have loaded.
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
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.MineTeachDictEntity;
import com.beltavan.itlms.entitiy.MyUserInfoEntity;
import com.beltavan.itlms.entitiy.PersonCode;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.view.CustomMineInfoItem;

/**
 * @功能说明: 教学信息
 */
public class MineTeachInfoFrgt extends BaseMineFragment implements
        View.OnClickListener {
    /**
     * The host activity's own teacher object rather than a copy, so every edit assigned here is
     * also seen through the activity's userInfo.
     */
    private MyUserInfoEntity.TeacherInfo teacherInfo;
    /**
     * Dictionary lists from the server. This stays null until a response with code "00" arrives,
     * and onClick ignores clicks while it is null.
     */
    private MineTeachDictEntity.MineTeachInfo teachInfo;
    /**
     * Reusable intent for ModifyUserInfoActivity, created once in initViews; putExtrasAndStart
     * overwrites its extras on every launch.
     */
    private Intent intent;

    private View rootView;

    private CustomMineInfoItem subjectItem, periodItem, certTypeItem,
            techDutyItem, certCodeItem, certUnitItem, certDateItem,
            certPeriodItem, chineseLevelItem, teacherCollegeItem,
            studentFreeItem, teacherSpecialItem, receiveTrainItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, because every item is looked
        // up from it.
        rootView = inflater.inflate(R.layout.mine_fragment_teach_info, null);
        initViews();
        return rootView;
    }

    /**
     * 初始化控件，加载字典并绑定点击事件
     */
    private void initViews() {
        // Without user data the method returns before any item is looked up or any listener is
        // set, so the screen stays static and the dictionary is never requested.
        if (((MineInfoActivity) getActivity()).userInfo != null) {
            teacherInfo = ((MineInfoActivity) getActivity()).userInfo
                    .userTeacher;
            // The shared intent exists only when user data exists. putExtrasAndStart needs it but
            // is reached only from onClick, which returns early in that case.
            intent = new Intent(activity, ModifyUserInfoActivity.class);
        } else return;

        subjectItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_teach_subjct);
        periodItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_teacher_period);
        certTypeItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_type_teachCer);
        techDutyItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_pro_teach_post);
        certCodeItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_teach_cer_code);
        certUnitItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_teach_cer_from);
        certDateItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_teach_cer_date);
        certPeriodItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_teach_cerCanUse);
        chineseLevelItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_m_pthGrade);
        teacherCollegeItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_m_isDayFromTeach);
        studentFreeItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_isnot_need_pay);
        teacherSpecialItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_m_isSpecialTeachers);
        receiveTrainItem = (CustomMineInfoItem) rootView
                .findViewById(R.id.cmif_m_trainingSituation);

        // One comma-separated request fetches all nine dictionaries. Their codes are resolved
        // later in onDictionaryLoaded, so the coded items stay blank until then.
        fetchDictionary("TRAIN_SUBJECT,TRAIN_STAGE,JSZGZZL," +
                "ZYJSZW_YEUZXXJTJ,PTHSPDJZS,SFSFLZYBY,SFSYMFSFS," +
                "SFSTGJS,JSPXQK");

        // These values are shown as stored. techDuty appears raw first and is replaced by its
        // dictionary name once the dictionary arrives.
        techDutyItem.setContentText(teacherInfo.techDuty);
        certCodeItem.setContentText(teacherInfo.certNo);
        certUnitItem.setContentText(teacherInfo.certUnit);
        certDateItem.setContentText(teacherInfo.certDt);
        certPeriodItem.setContentText(teacherInfo.certPeriod);

        subjectItem.setOnClickListener(this);
        periodItem.setOnClickListener(this);
        certTypeItem.setOnClickListener(this);
        techDutyItem.setOnClickListener(this);
        certCodeItem.setOnClickListener(this);
        certUnitItem.setOnClickListener(this);
        certDateItem.setOnClickListener(this);
        certPeriodItem.setOnClickListener(this);
        chineseLevelItem.setOnClickListener(this);
        teacherCollegeItem.setOnClickListener(this);
        studentFreeItem.setOnClickListener(this);
        teacherSpecialItem.setOnClickListener(this);
        receiveTrainItem.setOnClickListener(this);
    }

    /**
     * Decodes and parses the dictionary response; on code "00" it keeps the lists and resolves
     * every coded field into names. Subject, stage and training are filled by multiple-choice
     * screens and go through setMultiDictNames, while the rest use setDictName. Any other code
     * leaves teachInfo null.
     */
    @Override
    protected void onDictionaryLoaded(String responseString) {
        MineTeachDictEntity mineTeachDictEntity = JsonUtils.fromJson(
                StringDecoder.decode(responseString), MineTeachDictEntity.class);
        if (mineTeachDictEntity.responseCode != null && "00"
                .equals(mineTeachDictEntity.responseCode)) {
            teachInfo = mineTeachDictEntity.responseData;
            setMultiDictNames(teachInfo.TRAIN_SUBJECT, teacherInfo
                    .teachSubject, subjectItem);
            setMultiDictNames(teachInfo.TRAIN_STAGE, teacherInfo.teachStage,
                    periodItem);
            setDictName(teachInfo.JSZGZZL, teacherInfo.certType, certTypeItem);
            setDictName(teachInfo.ZYJSZW_YEUZXXJTJ, teacherInfo.techDuty,
                    techDutyItem);
            setDictName(teachInfo.PTHSPDJZS, teacherInfo.chineseLevel,
                    chineseLevelItem);
            setDictName(teachInfo.SFSFLZYBY, teacherInfo.teacherCollege,
                    teacherCollegeItem);
            setDictName(teachInfo.SFSYMFSFS, teacherInfo.studentFree,
                    studentFreeItem);
            setDictName(teachInfo.SFSTGJS, teacherInfo.teacherSpecial,
                    teacherSpecialItem);
            setMultiDictNames(teachInfo.JSPXQK, teacherInfo.receiveTrain, receiveTrainItem);
        }
    }

    /**
     * Date picks are always submitted as teacher fields, with the param given to showDatePicker,
     * which onSaveResult matches as "certDt" or "certPeriod".
     */
    @Override
    protected void onDateSelected(String freshData, String param) {
        submitChange(true, param, freshData);
    }

    @Override
    protected void onPersonSelected(PersonCode item, String param,
                                    boolean isTeacher) {
        // The picked name is kept so that onSaveResult can display it, while only the code is
        // submitted.
        currentValue = item.dictName;
        submitChange(isTeacher, param, item.dictValue);
    }

    /**
     * Applies a saved value to the record and to its item. Picker fields store the code but
     * display currentValue, the name kept by onPersonSelected, while the two date fields store and
     * display the same string. For example, choosing a certificate type sends param
     * "userTeacher.certType", so the code goes into teacherInfo.certType and the item shows the
     * chosen name. Null or unknown params change nothing.
     */
    @Override
    protected void onSaveResult(String value, String param) {
        if (param == null) return;
        switch (param) {
            case "userTeacher.certType":
                teacherInfo.certType = value;
                certTypeItem.setContentText(currentValue);
                break;
            case "userTeacher.techDuty":
                teacherInfo.techDuty = value;
                techDutyItem.setContentText(currentValue);
                break;
            case "userTeacher.chineseLevel":
                teacherInfo.chineseLevel = value;
                chineseLevelItem.setContentText(currentValue);
                break;
            case "userTeacher.teacherCollege":
                teacherInfo.teacherCollege = value;
                teacherCollegeItem.setContentText(currentValue);
                break;
            case "userTeacher.studentFree":
                teacherInfo.studentFree = value;
                studentFreeItem.setContentText(currentValue);
                break;
            case "userTeacher.teacherSpecial":
                teacherInfo.teacherSpecial = value;
                teacherSpecialItem.setContentText(currentValue);
                break;
            case "certDt":
                teacherInfo.certDt = value;
                certDateItem.setContentText(value);
                break;
            case "certPeriod":
                teacherInfo.certPeriod = value;
                certPeriodItem.setContentText(value);
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Both checks matter: teacherInfo is null when the host had no user data, teachInfo is
        // null until the dictionary loads, and the handlers below read from both.
        if (teacherInfo == null || teachInfo == null) return;
        switch (v.getId()) {

            // Request codes 1, 2, 5, 6 and 13 used here must match the cases in onActivityResult;
            // the picker and date cases return through callbacks instead of request codes.
            case R.id.cmif_teach_subjct:
                startMultipleChoice(teacherInfo.teachSubject,
                        "userTeacher.teachSubject",
                        AppConstants.onlyMultipleChoiceKey, "任教学科", 1,
                        "TRAIN_SUBJECT", true);
                break;
            case R.id.cmif_teacher_period:
                startMultipleChoice(teacherInfo.teachStage,
                        "userTeacher.teachStage",
                        AppConstants.onlyMultipleChoiceKey, "任教学段", 2,
                        "TRAIN_STAGE", true);
                break;
            case R.id.cmif_type_teachCer:
                showPersonPicker(certTypeItem, teachInfo.JSZGZZL,
                        "userTeacher.certType", true, teacherInfo.certType);
                break;
            case R.id.cmif_pro_teach_post:
                showPersonPicker(techDutyItem, teachInfo.ZYJSZW_YEUZXXJTJ,
                        "userTeacher.techDuty", true, teacherInfo.techDuty);
                break;
            case R.id.cmif_teach_cer_code:
                putExtrasAndStart(teacherInfo.certNo, "userTeacher.certNo",
                        AppConstants.onlyTextKey, "教师资格证编号", 5, null, true);
                break;
            case R.id.cmif_teach_cer_from:
                putExtrasAndStart(teacherInfo.certUnit, "userTeacher.certUnit",
                        AppConstants.onlyTextKey, "教师资格证发证单位", 6, null, true);
                break;
            case R.id.cmif_teach_cer_date:
                showDatePicker(certDateItem, "certDt", teacherInfo.certDt);
                break;
            case R.id.cmif_teach_cerCanUse:
                showDatePicker(certPeriodItem, "certPeriod", teacherInfo.certPeriod);
                break;
            case R.id.cmif_m_pthGrade:
                showPersonPicker(chineseLevelItem, teachInfo.PTHSPDJZS,
                        "userTeacher.chineseLevel", true, teacherInfo.chineseLevel);
                break;
            case R.id.cmif_m_isDayFromTeach:
                showPersonPicker(teacherCollegeItem, teachInfo.SFSFLZYBY,
                        "userTeacher.teacherCollege", true, teacherInfo.teacherCollege);
                break;
            case R.id.cmif_isnot_need_pay:
                showPersonPicker(studentFreeItem,
                        teachInfo.SFSYMFSFS,
                        "userTeacher.studentFree", true, teacherInfo.studentFree);
                break;
            case R.id.cmif_m_isSpecialTeachers:
                showPersonPicker(teacherSpecialItem, teachInfo.SFSTGJS,
                        "userTeacher.teacherSpecial", true,
                        teacherInfo.teacherSpecial);
                break;
            case R.id.cmif_m_trainingSituation:
                startMultipleChoice(teacherInfo.receiveTrain,
                        "userTeacher.receiveTrain",
                        AppConstants.onlyMultipleChoiceKey, "近三年专任教师/接受培训情况", 13,
                        "JSPXQK", true);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the returned "result" string into the record for the given request code. Codes 1, 2
     * and 13 re-resolve the names through the dictionary, which is already loaded because those
     * screens open only from onClick after its null check. Codes 5 and 6 show the text as
     * returned, and codes 3, 4 and 7 to 12 only update the record. Cancelled results and missing
     * data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) return;
        String result = data.getStringExtra("result");
        switch (requestCode) {
            case 1:
                teacherInfo.teachSubject = result;
                setMultiDictNames(teachInfo.TRAIN_SUBJECT, teacherInfo.teachSubject, subjectItem);
                break;
            case 2:
                teacherInfo.teachStage = result;
                setMultiDictNames(teachInfo.TRAIN_STAGE, teacherInfo.teachStage, periodItem);
                break;
            case 3:
                teacherInfo.certType = result;
                break;
            case 4:
                teacherInfo.techDuty = result;
                break;
            case 5:
                teacherInfo.certNo = result;
                certCodeItem.setContentText(result);
                break;
            case 6:
                teacherInfo.certUnit = result;
                certUnitItem.setContentText(result);
                break;
            case 7:
                teacherInfo.certDt = result;
                break;
            case 8:
                teacherInfo.certPeriod = result;
                break;
            case 9:
                teacherInfo.chineseLevel = result;
                break;
            case 10:
                teacherInfo.teacherCollege = result;
                break;
            case 11:
                teacherInfo.studentFree = result;
                break;
            case 12:
                teacherInfo.teacherSpecial = result;
                break;
            case 13:
                teacherInfo.receiveTrain = result;
                setMultiDictNames(teachInfo.JSPXQK, teacherInfo.receiveTrain, receiveTrainItem);
                break;
            default:
                break;
        }
    }

    /**
     * Launches ModifyUserInfoActivity through the shared intent. All six extras are written on
     * each call, so values from an earlier launch are replaced, and dict is null for plain text
     * fields.
     */
    private void putExtrasAndStart(String intentTag, String param, String type,
                                   String title, int requestCode, String dict, boolean isTeacher) {
        intent.putExtra("intentTag", intentTag);
        intent.putExtra("param", param);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("dict", dict);
        intent.putExtra("isTeacher", isTeacher);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the same extras as putExtrasAndStart, but puts them in a fresh intent aimed at
     * MultipleChoiceActivity. The local variable hides the shared field, which stays untouched.
     */
    private void startMultipleChoice(String intentTag, String param, String type,
                                     String title, int requestCode, String dict, boolean isTeacher) {
        Intent intent = new Intent(activity, MultipleChoiceActivity.class);
        intent.putExtra("intentTag", intentTag);
        intent.putExtra("param", param);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("dict", dict);
        intent.putExtra("isTeacher", isTeacher);
        startActivityForResult(intent, requestCode);
    }

}
