/*
 * Gathers the shared string keys and storage paths that the app reads by name, so every caller
 * spells each key the same way. The directory paths are resolved once, when the class is first
 * loaded, from the external storage directory.
 */
package com.beltavan.itlms.config;

import android.os.Environment;

public class AppConstants {
    public static String onlyRadioKey = "only_radio";
    public static String onlyMultipleChoiceKey = "only_multiple_choice";
    public static String onlyChooseTimeKey = "only_choose_time";
    public static String isRefreshedKey = "is_refreshed";
    public static String proDataDicKey = "pro_data_dic";
    public static String proCookieKey = "pro_cookie";
    public static String toEvalRefreshLayoutKey = "to_eval_to_refresh_layout";
    public static String stutasTagKey = "stutasTag";
    public static String statusKey = "status";
    public static String userNameKey = "landing_user_name";
    public static String passwordKey = "landing_password";
    /**
     * A separate key from passwordKey, so a plain password value and an encrypted one can be
     * stored side by side under different names.
     */
    public static String encryptedPasswordKey = "landing_password_jiami";
    public static String userIdKey = "landing_user_id";
    public static String avatarKey = "landing_avatar";
    public static String realNameKey = "landing_real_name";
    public static String schoolBelongKey = "landing_school_belong";
    public static String personNumberKey = "landing_person_number";
    public static String currentMajorHourKey = "landing_current_zhuanye_hour";
    public static String currentElectiveHourKey = "landing_current_xuanxiu_hour";
    public static String deptIdKey = "landing_user_deptId";
    public static String countiesKey = "landing_user_counties";
    public static String cityKey = "landing_user_city";
    public static String provinceKey = "landing_user_province";
    public static String deptTypeKey = "landing_user_deptType";
    public static String deptLevelKey = "landing_user_deptLevel";
    /**
     * Evaluated at class load, so it reflects the external storage location at that moment. The
     * directory itself is not created here.
     */
    public static String rootDirPath = Environment.getExternalStorageDirectory().getPath() + "/itlms";
    /**
     * Derived from rootDirPath when the class loads, giving for example <external
     * storage>/itlms/downfile. Reassigning rootDirPath later does not update this path or
     * photoDirPath.
     */
    public static String downloadDirPath = rootDirPath + "/downfile";
    public static String photoDirPath = rootDirPath + "/photo";
    public static String screenHeightKey = "screen_high";
    public static String screenWidthKey = "screen_width";
    public static String firstLaunchKey = "landing_first";
    public static String mineInfoActionKey = "mine_info_action";
    public static String onlyTextKey = "only_text";
}
