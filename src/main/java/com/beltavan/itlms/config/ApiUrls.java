/*
 * Holds the endpoint addresses the app calls, each built by appending a path to one of two base
 * hosts: hostGlpt serves the teacher endpoints under /mobileapp/teacher and hostCp serves the
 * course endpoints under /mobile. Every URL is concatenated once, when the class is initialized,
 * so from then on each value is a fixed string.
 */
package com.beltavan.itlms.config;

/**
 * All members are static, so callers read them directly, as in ApiUrls.loginUrl, without creating
 * an instance.
 */
public class ApiUrls {
    /**
     * Base host for every teacher endpoint, including androidInfoUrl even though it is declared
     * last. The fields are static but not final, so reassigning this host later does not change
     * URLs that were already built from it.
     */
    public static String hostGlpt = "http://manage.training.example";
    /**
     * Base host for the course endpoints, from filterFieldValuesUrl through systemTimeUrl. As with
     * hostGlpt, changing it after class initialization leaves those URLs unchanged.
     */
    public static String hostCp = "http://courses.training.example";

    /**
     * 登录接口
     */
    public static String loginUrl = hostGlpt + "/mobileapp/teacher/loginIn.do";

    /**
     * 二维码登录接口
     */
    public static String qrLoginUrl = hostGlpt + "/mobileapp/teacher/qrLoginIn.do";

    /**
     * 获取远程培训列表接口
     */
    public static String remoteTrainsUrl = hostGlpt + "/mobileapp/teacher/remoteTrains.do";

    /**
     * 获取用户学时列表
     */
    public static String studyHoursByUserUrl = hostGlpt + "/mobileapp/teacher/listStudyHoursByUser.do";

    /**
     * 培训计划列表
     */
    public static String trainPlanUrl = hostGlpt + "/mobileapp/teacher/listTrainPlan.do";

    /**
     * 获取类型下数据字典接口
     */
    public static String dictTypeListUrl = hostGlpt + "/mobileapp/teacher/dictTypeList.do";

    /**
     * 获取多个类型下数据字典接口
     */
    public static String dictTypeMapUrl = hostGlpt + "/mobileapp/teacher/dictTypeMap.do";

    /**
     * 通知列表
     */
    public static String noticeListUrl = hostGlpt + "/mobileapp/teacher/noticeList.do";

    /**
     * 下载学时信息
     */
    public static String studyHoursDownloadUrl = hostGlpt + "/mobileapp/teacher/studyHoursDownload.do";

    /**
     * 修改当前用户账户密码
     */
    public static String editPasswordUrl = hostGlpt + "/mobileapp/teacher/editPassword.do";

    /**
     * 修改当前用户教师信息
     */
    public static String editTeacherInfoUrl = hostGlpt + "/mobileapp/teacher/editTeacherInfo.do";

    /**
     * 获取当前用户教师信息
     */
    public static String teacherInfoUrl = hostGlpt + "/mobileapp/teacher/teacherInfo.do";


    /**
     * 获取筛选字段接口地址
     */
    public static String filterFieldValuesUrl = hostCp + "/mobile/getFilterFiledValues.do";

    /**
     * 获取筛选课程接口地址
     */
    public static String filterCoursesUrl = hostCp + "/mobile/getFilterCourses.do";

    /**
     * 获取课程详情
     */
    public static String courseDetailUrl = hostCp + "/mobile/getCourseDetail.do";

    /**
     * 选课
     */
    public static String registerCourseUrl = hostCp + "/mobile/registerCourse.do";

    /**
     * 我的课程
     */
    public static String userCourseUrl = hostCp + "/mobile/getUserCourse.do";

    /**
     * 移动端登录
     */
    public static String mloginUrl = hostCp + "/mobile/mlogin.do";

    /**
     * 获取服务器时间
     */
    public static String systemTimeUrl = hostCp + "/mobile/getSystemTime.do";

    /**
     * 获取android版信息
     */
    public static String androidInfoUrl=hostGlpt + "/mobileapp/teacher/androidInfo.do";
}
