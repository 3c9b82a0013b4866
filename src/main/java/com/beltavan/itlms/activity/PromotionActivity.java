/*
 * Shows one course's detail page. initView binds the views, sizes the header image from the stored
 * screen width and posts a detail request. The JSON reply then fills the text fields, header
 * image, subject names and enroll button in showDetail. The courseId and termId read at start are
 * shared by the detail request and the enroll request, and courseType only reaches enroll once
 * showDetail has run. As the user scrolls, onScroll fades a title bar in over the header image
 * once that image has mostly left the screen.
 */
package com.beltavan.itlms.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.util.RegexUtils;
import com.beltavan.itlms.entitiy.CommonDataEntity;
import com.beltavan.itlms.entitiy.PromotionDetailEntity;
import com.beltavan.itlms.entitiy.ShopDicInfo;
import com.beltavan.itlms.entitiy.ShopProDicEntity;
import com.beltavan.itlms.view.MyScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程的详情页面
 */
public class PromotionActivity extends BaseActivity implements MyScrollView.ScrollListener{
    // 上部分不联动的顶部
    private View statusView;
    // 上部分不联动的背景图片
    private ImageView projectImage;
    private ImageView defaultImage;
    // 可监听滚动的ScrollView
    private MyScrollView scrollView;
    // 联动的顶部
    private RelativeLayout titleLayout;
    /**
     * Tapping this area closes the page; its id is one of the two that onViewClick switches on.
     */
    private LinearLayout backLayout;
    // 联动的顶部标题
    private TextView scrollTitleText;
    // 课程详情标题
    private TextView detailTitleView;
    //培训组织
    private TextView trainOrgView;
    //学时
    private TextView studyHourView;
    //参加人数
    private TextView joinCountView;
    // 课程专题
    private TextView courseThemeView;
    // 老师姓名
    private TextView teacherNameView;
    // 老师详情
    private TextView teacherDetailView;
    // 课程详情，介绍
    private TextView courseDetailView;
    // 匹配的专业类型
    private TextView subjectView;
    // 底部是否加入按钮
    private Button joinButton;
    //介绍为空
    private LinearLayout introduceEmptyLayout;
    //教师为空
    private LinearLayout teachEmptyLayout;
    //主题为空图标
    private LinearLayout courseThemeEmptyLayout;
    //高度
    private int imageHeight;
    //记录图片的坐标
    private int[] location = new int[2];
    //课程类型
    private String courseType;
    //课程详情id
    private String courseId;
    //课程期id
    private String termId;
    //专业字典数据
    public ShopProDicEntity shopProDic;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before calling super.onCreate so the value is already set for anything the base
        // onCreate does with it.
        useStatusBar = false;
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_promotion_project);
        hideTitleBar();
        // The term id arrives under the extra key "tempId", while the course id comes from
        // getIntentData. Both are sent unchanged with the detail and enroll requests, and either
        // may be null if the caller did not pass it.
        termId = this.getIntent().getStringExtra("tempId");
        courseId = (String)this.getIntentData();
        statusView=findViewById(R.id.pro_statu_view);
        projectImage = (ImageView) findViewById(R.id.img_promotion_project);
        defaultImage=(ImageView)findViewById(R.id.img_promotion_defaut);
        scrollView = (MyScrollView) findViewById(R.id.my_scroll_view);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title_pro);
        backLayout = (LinearLayout) findViewById(R.id.ll_pro_back);
        scrollTitleText = (TextView) findViewById(R.id.tv_pro_title);
        detailTitleView = (TextView) findViewById(R.id.tv_course_detail_title);
        studyHourView = (TextView) findViewById(R.id.tv_study_hour);
        joinCountView = (TextView) findViewById(R.id.tv_join_person_count);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        courseThemeView = (TextView) findViewById(R.id.tv_course_theme);
        teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
        teacherDetailView = (TextView) findViewById(R.id.tv_teacher_detail);
        courseDetailView = (TextView) findViewById(R.id.tv_course_detail);
        trainOrgView = (TextView) findViewById(R.id.tv_train_org);
        joinButton = (Button) findViewById(R.id.bt_is_join);
        introduceEmptyLayout=(LinearLayout) findViewById(R.id.ll_introduce_empty_layout);
        teachEmptyLayout=(LinearLayout) findViewById(R.id.ll_teach_empty_layout);
        courseThemeEmptyLayout=(LinearLayout) findViewById(R.id.ll_course_theme_empty_layout);
        // setupHeader must run after the views are bound, since it resizes projectImage and uses
        // statusView; loadDetail then starts the network call that fills in the rest.
        setupHeader();
        loadDetail();
    }

    private void setupHeader() {
        // shopProDic may be null after this parse; showDetail checks for that and then leaves the
        // subject line unset.
        shopProDic = JsonUtils.fromJson(app.getStringPref(AppConstants.proDataDicKey, ""), ShopProDicEntity.class);
        setStatuBar(statusView);
        statusView.setVisibility(View.INVISIBLE);
        // The header is 3/5 of the screen width that SplashActivity stores, e.g. 1080 px wide
        // gives 1080*3/5 = 648 px. onScroll uses the same imageHeight as its threshold, and if no
        // width was stored both are 0.
        imageHeight = app.getIntPref(AppConstants.screenWidthKey,0) * 3 / 5;
        RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)projectImage.getLayoutParams();
        rl.width=app.getIntPref(AppConstants.screenWidthKey,0);
        rl.height=imageHeight;
        projectImage.setLayoutParams(rl);
    }

    /**
     *  加载课程详情
     */
    private void loadDetail() {
        Log.d("详情地址",ApiUrls.courseDetailUrl + "?courseId=" + courseId + "&termId=" + termId);
        // The dialog is kept in progressDialog so the response listener can dismiss it; the error
        // case is handed to the inherited errorListener.
        progressDialog = showLoadingDialog();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.courseDetailUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the empty check, so a blank reply still clears
                // the spinner but leaves the page unfilled.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(response == null || "".equals(response)){
                    return;
                }
                showDetail(response);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // Both ids go as a POST form body, and the Cookie header repeats the value stored
                // under proCookieKey.
                map.put("courseId", courseId);
                map.put("termId",termId);
                return map;
            }
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", app.getStringPref(AppConstants.proCookieKey, ""));
                return headers;
            }
        };
        // Volley runs the request asynchronously and calls the listener later on the main thread,
        // which is where showDetail touches the views.
        app.addToRequestQueue(request);
    }

    /**
     *  显示详情的数据
     * @param response  json数据
     */
    private void showDetail(String response) {
        // Only a response code of "00" fills the page; any other code leaves the views as laid
        // out. The payload is parsed twice: first the outer envelope, then responseData, which is
        // itself a JSON string for PromotionDetailEntity.
        CommonDataEntity commonDataEntity=JsonUtils.fromJson(response, CommonDataEntity.class);
        String rc=commonDataEntity.getResponseCode();
        if(rc != null && ("00".equals(rc))){
            PromotionDetailEntity detailInfo=JsonUtils.fromJson((String)commonDataEntity.getResponseData(), PromotionDetailEntity.class);
            Log.e("detailInfo",detailInfo.toString());
            detailTitleView.setText(detailInfo.courseName);
            trainOrgView.setText(detailInfo.trainOrg);
            studyHourView.setText(detailInfo.hours + "个");
            joinCountView.setText(detailInfo.registerCount+"人");
            courseThemeView.setText(detailInfo.topic);
            teacherNameView.setText(detailInfo.author);
            // HTML tags are stripped from the teacher and course descriptions before they are
            // shown.
            teacherDetailView.setText(RegexUtils.stripHtml(detailInfo.authorDesc));
            courseDetailView.setText(RegexUtils.stripHtml(detailInfo.courseSummary));
            // The same placeholder drawable is shown while loading and on failure; the image
            // loader swaps in courseImage once it arrives.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(projectImage,R.drawable.home_defaut_pic,R.drawable.home_defaut_pic);
            app.getImageLoader().get(detailInfo.courseImage, listener);
            //设置图片缩放
            projectImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // courseType is kept for enroll, which sends it as a parameter; until this line runs
            // it is null.
            courseType=detailInfo.courseType;
            if(shopProDic!=null){
                // trainSubject is a JSON list of subject codes. Each dictionary entry that matches
                // a code appends ",name", so the names follow dictionary order rather than list
                // order, and a code repeated in the list repeats its name. For example, codes [B,
                // A] against a dictionary ordered A, B build ",nameA,nameB".
                List<String> strings=JsonUtils.fromJsonList(detailInfo.trainSubject, String.class);
                String subject="";
                // 把专业编码转换成名称，用逗号连接
                for(ShopDicInfo info:shopProDic.teachSubject){
                    for(String s:strings){
                        if(info.code.equals(s)){
                            subject=subject+","+info.value;
                        }
                    }
                }
                // This drops the leading comma from the first append. With no matches the text
                // stays empty and the view is cleared.
                if(subject.length()>0){
                    subject=subject.substring(1,subject.length());
                }
                subjectView.setText(subject);
            }
            //按钮是否加入
            if(detailInfo.isRegister!=null&&"Y".equals(detailInfo.isRegister)){
                joinButton.setText("已报读");
                joinButton.setBackgroundColor(0xdd8c8f97);
                joinButton.setEnabled(false);
            }
            // The teacher placeholder needs both author and authorDesc to be null, whereas the
            // summary and topic placeholders also appear for empty strings. Placeholders are only
            // ever made visible here and never hidden again.
            if(detailInfo.author==null&&detailInfo.authorDesc==null){
                teachEmptyLayout.setVisibility(View.VISIBLE);
            }
            if(detailInfo.courseSummary==null||"".equals(detailInfo.courseSummary)){
                introduceEmptyLayout.setVisibility(View.VISIBLE);
            }
            if(detailInfo.topic==null||"".equals(detailInfo.topic)){
                courseThemeEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        // The activity itself is passed as the listener for the scroll view and for both clickable
        // views.
        scrollView.setOnScrollListener(this);
        backLayout.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch(v.getId()){
            case R.id.ll_pro_back:// 左上角返回
                finish();
                break;
            case R.id.bt_is_join:// 底部是否加入
                enroll();
                break;
        }
    }

    /**
     *  报名
     */
    private void enroll() {
        // Sends the same course and term ids plus the courseType taken from the detail reply. On
        // "00" a success toast is shown, otherwise the server's responseMsg. Pressing before
        // showDetail has run sends a null courseType.
        Log.i("报名的接口",ApiUrls.registerCourseUrl + "?courseId=" + courseId + "&termId=" + termId + "&courseType=" + courseType);
        progressDialog = showLoadingDialog();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.registerCourseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Unlike loadDetail, there is no empty-response check here; the reply is parsed
                // directly.
                CommonDataEntity commonDataEntity=JsonUtils.fromJson(response, CommonDataEntity.class);
                String rc=commonDataEntity.getResponseCode();
                if (rc != null && ("00".equals(rc))) {
                    showToast( "报名成功");
                } else {
                    showToast( commonDataEntity.getResponseMsg());
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("courseId", courseId);
                map.put("termId",termId);
                map.put("courseType", courseType);
                return map;
            }
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", app.getStringPref(AppConstants.proCookieKey, ""));
                return headers;
            }
        };
        app.addToRequestQueue(request);
    }
    @Override
    public void onScroll(int scrollY) {
        //获取ImageView的坐标
        projectImage.getLocationOnScreen(location);
        //60是标题栏的高度，这样就是当图片滑出屏幕的时候，标题栏刚好完全显现
        if (location[1] <= -imageHeight + DensityUtils.dip2px(this, 60)) {
            scrollTitleText.setVisibility(View.VISIBLE);
            // alpha grows by 256 for every 100 px the image has moved past the point where its
            // bottom sits 60dp from the top. For example, 50 px gives 128, hex "80", colour
            // #80F3F3F3, and 5 px gives 12, hex "c", padded to #0cF3F3F3. From 100 px on, alpha is
            // 256 or more, the hex has three digits and the opaque defaults stay.
            int alpha =(int) ((-location[1] - imageHeight + DensityUtils.dip2px(this, 60))/100f * 256);
            String hex = Integer.toHexString(alpha);
            String bgHexColor = "#ffF3F3F3";
            String textHexColor = "#ff222530";
            if (hex.length() == 1) {
                bgHexColor = "#0" + hex + "F3F3F3";
                textHexColor = "#0" + hex + "222530";
            } else if (hex.length() == 2) {
                bgHexColor = "#" + hex + "F3F3F3";
                textHexColor = "#" + hex + "222530";
            }
            // Text and background get the same alpha, so they fade in together.
            titleLayout.setBackgroundColor(Color.parseColor(bgHexColor));
            scrollTitleText.setTextColor(Color.parseColor(textHexColor));
        } else {// 显示完全透明的头部，隐藏标题
            // Above the threshold the bar goes back to its drawable background and the title is
            // removed from the layout.
            titleLayout.setBackgroundResource(R.drawable.pro_detail_bg);
            scrollTitleText.setVisibility(View.GONE);
        }
    }
}
