/*
 * Shows the teacher's job data and lets the user edit it: start dates for work and teaching, the
 * school name, five single-choice coded fields, and a job level. In initViews it reads teacher
 * data from the hosting activity, fills the dates and school name, and requests six dictionaries
 * in one call. Date pickers and single-choice pickers save through submitChange, and onSaveResult
 * writes the confirmed value back to both the record and the view. The job level is edited in
 * MultipleChoiceActivity and read back in onActivityResult under request code 8. Taps do nothing
 * until both teacherInfo and jobInfo are set.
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
import com.beltavan.itlms.activity.MultipleChoiceActivity;
import com.beltavan.itlms.base.BaseMineFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.MineJobInfoDictEntity;
import com.beltavan.itlms.entitiy.MyUserInfoEntity;
import com.beltavan.itlms.entitiy.PersonCode;
import com.beltavan.itlms.view.CustomMineInfoItem;

/**
 * Job info fragment inside the mine module.
 * Displays the school and edits start work/teach dates, post type, admin duty, etc.
 */
public class MineJobInfoFrgt extends BaseMineFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Teacher record from MineInfoActivity, updated in place after each save.
     */
    private MyUserInfoEntity.TeacherInfo teacherInfo;
    /**
     * Dictionary data, filled only after a "00" response; until then onClick ignores taps.
     */
    private MineJobInfoDictEntity.MineJobInfo jobInfo;
    private CustomMineInfoItem workDateItem;
    private CustomMineInfoItem teachDateItem;
    private CustomMineInfoItem schoolItem;
    private CustomMineInfoItem postTypeItem;
    private CustomMineInfoItem adminDutyItem;
    private CustomMineInfoItem positionItem;
    private CustomMineInfoItem titleItem;
    private CustomMineInfoItem jobCategoryItem;
    private CustomMineInfoItem jobLevelItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_fragment_job_info, null);
        // Needs rootView assigned first, since initViews finds every item inside it.
        initViews();
        return rootView;
    }

private void initViews() {
        // Without user data the method stops before finding views or setting listeners, so no item
        // responds to taps and the dictionaries are never requested.
        if (((MineInfoActivity) getActivity()).userInfo == null) return;

        teacherInfo = ((MineInfoActivity) getActivity()).userInfo.userTeacher;

        workDateItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_start_job_time);
        teachDateItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_start_teach_time);
        schoolItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_school);
        postTypeItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_job_statu);
        adminDutyItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_job_xingzheng);
        positionItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_work_job);
        titleItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_work_zhicheng);
        jobCategoryItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_work_type);
        jobLevelItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_work_rank);

        // A single request covers all six dictionaries; onDictionaryLoaded reads each list by its
        // field name on the response data.
        fetchDictionary("POST_TYPE,XZZW,TEACHER_POSITION,TEACHER_TITLE,GWLB,GWDJ");

        // Dates are stored as display text, so they are shown directly with no dictionary lookup.
        workDateItem.setContentText(teacherInfo.workDt);
        teachDateItem.setContentText(teacherInfo.engageDt);

        workDateItem.setOnClickListener(this);
        teachDateItem.setOnClickListener(this);
        schoolItem.setOnClickListener(this);
        postTypeItem.setOnClickListener(this);
        adminDutyItem.setOnClickListener(this);
        positionItem.setOnClickListener(this);
        titleItem.setOnClickListener(this);
        jobCategoryItem.setOnClickListener(this);
        jobLevelItem.setOnClickListener(this);

        // The school name comes from a stored preference, not from teacherInfo, and defaults to an
        // empty string; the school item gets a click listener, but onClick has no case for it.
        String schoolName = app.getStringPref(AppConstants.schoolBelongKey, "");
        schoolItem.setContentText(schoolName);
    }

    @Override
    protected void onDictionaryLoaded(String body) {
        // The body is decoded before JSON parsing.
        body = StringDecoder.decode(body);

        MineJobInfoDictEntity dic = JsonUtils.fromJson(body, MineJobInfoDictEntity.class);
        if (dic.responseCode != null && "00".equals(dic.responseCode)) {
            jobInfo = dic.responseData;

            // Each single-choice field is shown by looking up its stored code in the matching
            // dictionary list.
            setDictName(jobInfo.POST_TYPE, teacherInfo.postType, postTypeItem);
            setDictName(jobInfo.XZZW, teacherInfo.adminDuty, adminDutyItem);
            setDictName(jobInfo.TEACHER_POSITION, teacherInfo.position, positionItem);
            setDictName(jobInfo.TEACHER_TITLE, teacherInfo.title, titleItem);
            setDictName(jobInfo.GWLB, teacherInfo.jobCategory, jobCategoryItem);
            // Job level is shown with setMultiDictNames because it is edited in
            // MultipleChoiceActivity.
            setMultiDictNames(jobInfo.GWDJ, teacherInfo.jobLevel, jobLevelItem);
        }
    }

    @Override
    public void onClick(View v) {
        // The dictionary lists must be loaded before any picker opens; date items are also blocked
        // until then.
        if (teacherInfo == null || jobInfo == null) return;

        String paramName;
        switch (v.getId()) {
            case R.id.cmif_start_job_time:
                // Date keys have no "userTeacher." prefix, unlike the coded fields, and
                // onSaveResult matches these exact strings.
                paramName = "workDt";
                showDatePicker(workDateItem, paramName, teacherInfo.workDt);
                break;
            case R.id.cmif_start_teach_time:
                paramName = "engageDt";
                showDatePicker(teachDateItem, paramName, teacherInfo.engageDt);
                break;
            case R.id.cmif_job_statu:
                paramName = "userTeacher.postType";
                showPersonPicker(postTypeItem, jobInfo.POST_TYPE, paramName, true, teacherInfo.postType);
                break;
            case R.id.cmif_job_xingzheng:
                paramName = "userTeacher.adminDuty";
                showPersonPicker(adminDutyItem, jobInfo.XZZW, paramName, true, teacherInfo.adminDuty);
                break;
            case R.id.cmif_work_job:
                paramName = "userTeacher.position";
                showPersonPicker(positionItem, jobInfo.TEACHER_POSITION, paramName, true, teacherInfo.position);
                break;
            case R.id.cmif_work_zhicheng:
                paramName = "userTeacher.title";
                showPersonPicker(titleItem, jobInfo.TEACHER_TITLE, paramName, true, teacherInfo.title);
                break;
            case R.id.cmif_work_type:
                paramName = "userTeacher.jobCategory";
                showPersonPicker(jobCategoryItem, jobInfo.GWLB, paramName, true, teacherInfo.jobCategory);
                break;
            case R.id.cmif_work_rank:
                paramName = "userTeacher.jobLevel";
                // Request code 8 is the only case onActivityResult handles; "GWDJ" tells the
                // chooser which dictionary to list.
                openEditActivity(teacherInfo.jobLevel, paramName, AppConstants.onlyRadioKey, "岗位级别", 8, "GWDJ", true);
                break;
        }
    }

    @Override
    protected void onDateSelected(String value, String param) {
        // Date changes are always submitted as teacher fields; the chosen string is also what
        // onSaveResult shows.
        submitChange(true, param, value);
    }

    @Override
    protected void onPersonSelected(PersonCode item, String param, boolean isTeacher) {
        // The name is kept in currentValue before submitting so onSaveResult can show it, while
        // only the code is sent.
        currentValue = item.dictName;
        submitChange(isTeacher, param, item.dictValue);
    }

    @Override
    protected void onSaveResult(String value, String param) {
        // Dates save and show the same string. Coded fields store the code but show currentValue,
        // the name from the most recent selection.
        if ("workDt".equals(param)) {
            teacherInfo.workDt = value;
            workDateItem.setContentText(value);
        } else if ("engageDt".equals(param)) {
            teacherInfo.engageDt = value;
            teachDateItem.setContentText(value);
        } else if ("userTeacher.postType".equals(param)) {
            teacherInfo.postType = value;
            postTypeItem.setContentText(currentValue);
        } else if ("userTeacher.adminDuty".equals(param)) {
            teacherInfo.adminDuty = value;
            adminDutyItem.setContentText(currentValue);
        } else if ("userTeacher.position".equals(param)) {
            teacherInfo.position = value;
            positionItem.setContentText(currentValue);
        } else if ("userTeacher.title".equals(param)) {
            teacherInfo.title = value;
            titleItem.setContentText(currentValue);
        } else if ("userTeacher.jobCategory".equals(param)) {
            teacherInfo.jobCategory = value;
            jobCategoryItem.setContentText(currentValue);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or a missing intent leave the job level unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            switch (requestCode) {
                case 8:
                    teacherInfo.jobLevel = result;
                    // jobInfo is non-null here, because the chooser can only be opened after the
                    // onClick check passed.
                    setMultiDictNames(jobInfo.GWDJ, teacherInfo.jobLevel, jobLevelItem);
                    break;
            }
        }
    }

    /**
     * A new intent is built on every call, so no extras carry over from an earlier open.
     */
    private void openEditActivity(String intentTag, String param, String type, String title, int requestCode, String dict, boolean isTeacher) {
        Intent multipleChoiceIntent = new Intent(activity, MultipleChoiceActivity.class);
        multipleChoiceIntent.putExtra("intentTag", intentTag);
        multipleChoiceIntent.putExtra("param", param);
        multipleChoiceIntent.putExtra("type", type);
        multipleChoiceIntent.putExtra("title", title);
        multipleChoiceIntent.putExtra("dict", dict);
        multipleChoiceIntent.putExtra("isTeacher", isTeacher);
        startActivityForResult(multipleChoiceIntent, requestCode);
    }
}
