/*
 * Shows the teacher's highest diploma, highest degree, the institutions that granted them, and the
 * field of study, and lets the user edit each one. The two coded fields are shown by dictionary
 * name and changed through a picker. The three free-text fields are edited in
 * ModifyUserInfoActivity, and its result comes back through onActivityResult. Teacher data is read
 * only when showUserInfo runs, and that call also requests the dictionaries. Clicks do nothing
 * until both the teacher data and the dictionaries are present.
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
import com.beltavan.itlms.base.BaseMineFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.MineEduDictEntity;
import com.beltavan.itlms.entitiy.MyUserInfoEntity;
import com.beltavan.itlms.entitiy.PersonCode;
import com.beltavan.itlms.view.CustomMineInfoItem;

/**
 * Edu info fragment inside the mine module.
 * Displays and edits diploma, degree, their institutions, and study major info.
 */
public class MineEduInfoFrgt extends BaseMineFragment implements View.OnClickListener {

    private View rootView;
    /**
     * One intent built in initViews and reused for every text edit; each open overwrites all six
     * extras, so none carry over from an earlier edit.
     */
    private Intent editIntent;
    /**
     * Teacher record shared with the hosting MineInfoActivity; edits are written straight into it.
     */
    private MyUserInfoEntity.TeacherInfo teacherInfo;
    /**
     * Stays null until a dictionary response with code "00" arrives.
     */
    private MineEduDictEntity.EduMineInfo eduInfo;
    private CustomMineInfoItem mostEduItem;
    private CustomMineInfoItem mostEduFromItem;
    private CustomMineInfoItem mostDegreeItem;
    private CustomMineInfoItem mostDegreeFromItem;
    private CustomMineInfoItem studyMajorItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_fragment_edu_info, null);
        // Needs rootView already assigned, because initViews looks up every item inside it.
        initViews();
        return rootView;
    }


/**
 * Finds the five items and makes this fragment their click listener; it reads no data, so the
 * items stay empty until showUserInfo runs.
 */
private void initViews() {
        editIntent = new Intent(activity, ModifyUserInfoActivity.class);

        mostEduItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_most_edu);
        mostEduFromItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_most_edu_from);
        mostDegreeItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_most_degree);
        mostDegreeFromItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_most_degree_from);
        studyMajorItem = (CustomMineInfoItem) rootView.findViewById(R.id.cmif_study_major);

        mostEduItem.setOnClickListener(this);
        mostEduFromItem.setOnClickListener(this);
        mostDegreeItem.setOnClickListener(this);
        mostDegreeFromItem.setOnClickListener(this);
        studyMajorItem.setOnClickListener(this);
    }

    /**
     * Reads teacher data from the hosting MineInfoActivity's userInfo, not from the argument, so
     * the activity's userInfo must be set before this is called.
     */
    public void showUserInfo(MyUserInfoEntity.MyUserPartInfo _userInfo) {
        teacherInfo = ((MineInfoActivity) getActivity()).userInfo.userTeacher;
        mostEduFromItem.setContentText(teacherInfo.highCollege);
        mostDegreeFromItem.setContentText(teacherInfo.highDegreeCollege);
        studyMajorItem.setContentText(teacherInfo.highSubject);

        // The dictionaries are requested only after teacherInfo is assigned, because
        // onDictionaryLoaded reads teacherInfo to choose the names to show.
        fetchDictionary("HDXL,XW");
    }

    @Override
    protected void onDictionaryLoaded(String body) {
        // The body is decoded before it is parsed as JSON.
        body = StringDecoder.decode(body);

        MineEduDictEntity dic = JsonUtils.fromJson(body, MineEduDictEntity.class);
        // Any other response code leaves eduInfo null, and onClick then ignores every tap.
        if (dic.responseCode != null && "00".equals(dic.responseCode)) {
            eduInfo = dic.responseData;

            // Maps the stored diploma code to its name in the dictionary list and shows it on the
            // item.
            setDictName(eduInfo.HDXL, teacherInfo.highDiploma, mostEduItem);
            setDictName(eduInfo.XW, teacherInfo.highDegree, mostDegreeItem);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap before the data and dictionaries are ready is dropped instead of opening an empty
        // picker.
        if (teacherInfo == null || eduInfo == null) return;

        // Holds only the title shown by the text editor; picker cases pass their parameter key
        // directly.
        String paramName = "";
        switch (v.getId()) {
            case R.id.cmif_most_edu:
                showPersonPicker(mostEduItem, eduInfo.HDXL, "userTeacher.highDiploma", true, teacherInfo.highDiploma);
                break;
            case R.id.cmif_most_edu_from:
                paramName = "获得最高学历的机构";
                // Request code 2 must match the case in onActivityResult that writes highCollege;
                // codes 4 and 5 below pair the same way.
                openEditActivity(teacherInfo.highCollege, "userTeacher.highCollege", AppConstants.onlyTextKey, paramName, 2, null, true);
                break;
            case R.id.cmif_most_degree:
                showPersonPicker(mostDegreeItem, eduInfo.XW, "userTeacher.highDegree", true, teacherInfo.highDegree);
                break;
            case R.id.cmif_most_degree_from:
                paramName = "获得最高学位的机构";
                openEditActivity(teacherInfo.highDegreeCollege, "userTeacher.highDegreeCollege", AppConstants.onlyTextKey, paramName, 4, null, true);
                break;
            case R.id.cmif_study_major:
                paramName = "所学专业";
                openEditActivity(teacherInfo.highSubject, "userTeacher.highSubject", AppConstants.onlyTextKey, paramName, 5, null, true);
                break;
        }
    }

    @Override
    protected void onPersonSelected(PersonCode item, String param, boolean isTeacher) {
        // currentValue is set before submitChange because onSaveResult shows currentValue as the
        // readable name, while the code value is what is submitted and stored.
        currentValue = item.dictName;
        submitChange(isTeacher, param, item.dictValue);
    }

    @Override
    protected void onSaveResult(String value, String param) {
        // Stores the dictionary code in teacherInfo but displays the name kept in currentValue.
        // For example, a picked entry with name N and value V saves V and shows N.
        if ("userTeacher.highDiploma".equals(param)) {
            teacherInfo.highDiploma = value;
            mostEduItem.setContentText(currentValue);
        } else if ("userTeacher.highDegree".equals(param)) {
            teacherInfo.highDegree = value;
            mostDegreeItem.setContentText(currentValue);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a missing data intent changes nothing. If the "result" extra is
        // absent, getStringExtra returns null and that null is stored and shown.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            switch (requestCode) {
                case 2:
                    teacherInfo.highCollege = result;
                    mostEduFromItem.setContentText(result);
                    break;
                case 4:
                    teacherInfo.highDegreeCollege = result;
                    mostDegreeFromItem.setContentText(result);
                    break;
                case 5:
                    teacherInfo.highSubject = result;
                    studyMajorItem.setContentText(result);
                    break;
            }
        }
    }

    /**
     * Sends the current value, parameter key, editor type, title, dictionary code and teacher flag
     * as extras, and waits for a result under the given request code.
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
}
