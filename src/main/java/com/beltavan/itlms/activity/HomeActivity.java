/*
 * Runs the main screen. A bottom tab bar swaps among five fragments kept in a list, and a left
 * reside menu shows the user's hours, name and school. Header buttons open scanning, notices and
 * the menu. On creation it runs a three-step chain of Volley requests: it fetches the server time,
 * posts an encrypted token and captures the returned cookie, then fetches a data dictionary using
 * that cookie. A timer repeats the first two steps. The dictionary's termId reaches the first
 * fragment through TermCallback, and one Handler drives both the timer and a looping three-ring
 * ripple animation until onDestroy clears it.
 */
package com.beltavan.itlms.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.util.DesCipher;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.util.StatusBarUtil;
import com.beltavan.itlms.entitiy.CommonDataEntity;
import com.beltavan.itlms.entitiy.ProLoginPostEntity;
import com.beltavan.itlms.entitiy.ShopProDicEntity;
import com.beltavan.itlms.fragment.HomeClassQueryFrgt;
import com.beltavan.itlms.fragment.HomeMyClassFrgt;
import com.beltavan.itlms.fragment.HomeShopLeftFrgt;
import com.beltavan.itlms.fragment.HomeShopRightFrgt;
import com.beltavan.itlms.fragment.HomeYearPlanFrgt;
import com.beltavan.itlms.service.DownApkService;
import com.beltavan.itlms.view.ResideMenu.ResideMenu;
import com.beltavan.itlms.view.ResideMenu.ResideMenuInfo;
import com.beltavan.itlms.view.RoundImageView;
import com.beltavan.itlms.zxing.client.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面Activity
 */
public class HomeActivity extends BaseActivity {

    // 把termId传给我的课程界面的接口回调
    public interface TermCallback {
        /**
         * Called from the dictionary response on the UI thread, and only when the parsed termId is
         * non-null.
         */
        void onTermReceived(String term);
    }
    /**
     * Always the first fragment in fragments, cast in initFragments; initView sets it before any
     * request is sent, so a response never finds it unset.
     */
    private TermCallback termListener;

    public RadioGroup tabGroup; // 下方Tab
    public RadioGroup shopGroup; //商店切换Group
    public ResideMenu resideMenu; //侧拉菜单
    /**
     * Null until a dictionary response with code "00" has been parsed.
     */
    public ShopProDicEntity shopDic;

    private boolean isMenuOpen = false;
    /**
     * Remembers the last shop side chosen, so returning to the shop tab reopens that side.
     */
    private boolean isShopLeft = true; //商店页面默认选中左边

    /**
     * The fragment now showing; switchFragment compares the target against it and does nothing
     * when they match.
     */
    public Fragment currentFragment;
    /**
     * Fixed order: 0 HomeMyClassFrgt, 1 HomeShopLeftFrgt, 2 HomeShopRightFrgt, 3
     * HomeClassQueryFrgt, 4 HomeYearPlanFrgt; the tab listeners and the dictionary response index
     * into it by these positions.
     */
    private List<Fragment> fragments;

    /**
     * Holds whatever getIntentData returns; showUserInfo casts it to a map read by the keys "01"
     * and "03".
     */
    private Object userInfoMap;

    private RoundImageView headIcon;
    private RelativeLayout myInfoLayout; //我的信息布局
    private TextView titleView; //标题View
    private AnimationSet waveAnimation1, waveAnimation2, waveAnimation3;
    private ImageView waveView1, waveView2, waveView3; //波纹View
    private ResideMenuInfo menuInfo; //侧拉菜单信息布局
    private ImageButton noticeButton, scanButton; //公告和扫描二维码按钮
    private View titleBar2; //沉浸式状态条后面那条布局
    private String cookie; //进入提升工程期间获取的cookie，用此作为提升工程接口的验证

    private RadioButton professionalRadio, schoolQueryRadio, yearPlanRadio, courseShopRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag is already in place for anything the base
        // class does during creation.
        useStatusBar = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_main);
        userInfoMap = getIntentData();
        hideTitleBar();
        initResideMenu();
        initFragments();
        initWaveViews();
        tabGroup = (RadioGroup) findViewById(R.id.radio_group_home);
        myInfoLayout = (RelativeLayout) findViewById(R.id.rl_my_info);
        titleView = (TextView) findViewById(R.id.tv_title_home);
        noticeButton = (ImageButton) findViewById(R.id.imgbt_notice);
        tabGroup.check(R.id.rb_professional_course);
        scanButton = (ImageButton) findViewById(R.id.imgbt_scan_code);
        headIcon = (RoundImageView) findViewById(R.id.home_mine_head_icon);
        shopGroup = (RadioGroup) findViewById(R.id.rg_home_shop);
        shopGroup.check(R.id.rb_home_shop_left);
        titleBar2 = findViewById(R.id.home_view_title_bar);
        setStatuBar(titleBar2);
        initRadioIcons();
        // The first fragment is attached with replace and recorded as currentFragment, so later
        // switches hide it rather than stacking another fragment over it.
        replaceFragment(fragments.get(0));
        currentFragment = fragments.get(0);
        showUserInfo(); //设置界面显示的用户信息
        // false lets the chain run through to the dictionary request, which closes the loading
        // dialog.
        requestServerTime(false);
        // The first refresh fires after 1700 * 1000 = 1,700,000 ms, about 28 minutes 20 seconds;
        // refreshRunnable then reschedules itself at the same interval.
        handler.postDelayed(refreshRunnable, 1700 * 1000);
        this.startService(new Intent(this, DownApkService.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before reloading so each setting triggers one refresh; showUserInfo
        // re-reads avatar, name and school from preferences, while the hour figures still come
        // from the same intent map.
        if (app.getBooleanPref(AppConstants.isRefreshedKey, false)) {
            app.putPref(AppConstants.isRefreshedKey, false);
            showUserInfo();
        }
        // This flag is not cleared here but only inside the dictionary response after code "00",
        // so if the request gets no such response the next restart requests again.
        if(app.getBooleanPref(AppConstants.toEvalRefreshLayoutKey,false))
        {
            requestShopDic();
        }
    }

    /**
     * Posted first from initView, then by itself after each run, until onDestroy removes it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // true makes registerProject dismiss the dialog and stop, so a timed refresh renews
            // the token and cookie without refetching the dictionary.
            requestServerTime(true);
            Log.e("mHandler", "定时请求");
            handler.postDelayed(this, 1700 * 1000);
        }
    };

    // 设置界面显示的用户信息
    private void showUserInfo() {
        try {
            // Unchecked cast; a non-map value throws ClassCastException, which the catch below
            // swallows, leaving the hour texts as they were.
            Map<String, Object> map = (Map<String, Object>) userInfoMap;
            if (map != null && map.size() > 0) {
                if (map.containsKey("01")) {
                    String mHour = String.valueOf(map.get("01"));
                    // Keeps the text before the first dot, e.g. "12.0" becomes "12"; a value with
                    // no dot gives indexOf -1, substring throws, and the catch skips the rest of
                    // this block, including the "03" key.
                    menuInfo.majorHourText.setText(mHour.substring(0, mHour.indexOf(".")));
                    app.putPref(AppConstants.currentMajorHourKey, mHour.substring(0, mHour.indexOf(".")));
                }
                if (map.containsKey("03")) {
                    String eHour = String.valueOf(map.get("03"));
                    menuInfo.electiveHourText.setText(eHour.substring(0, eHour.indexOf(".")));
                    app.putPref(AppConstants.currentElectiveHourKey, eHour.substring(0, eHour.indexOf(".")));
                }
            } else {
                // A null or empty map shows and stores zero for both hour counts.
                menuInfo.majorHourText.setText("0");
                menuInfo.electiveHourText.setText("0");
                app.putPref(AppConstants.currentMajorHourKey, "0");
                app.putPref(AppConstants.currentElectiveHourKey, "0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //设置头像、用户名等信息
        app.getImageLoader().get(ApiUrls.hostGlpt + app.getStringPref(AppConstants.avatarKey, "") + "?a=" + System.currentTimeMillis(), ImageLoader.getImageListener(headIcon, R.drawable.down_defaut_pic, R.drawable.down_defaut_pic));
        // Each avatar load, here and on the line above, appends the current time as a query
        // parameter, so every URL is distinct and the image loader fetches the image anew instead
        // of reusing a cached one; this call fills the menu's icon.
        app.getImageLoader().get(ApiUrls.hostGlpt + app.getStringPref(AppConstants.avatarKey, "") + "?a=" + System.currentTimeMillis(), ImageLoader.getImageListener(menuInfo.headIcon, R.drawable.down_defaut_pic, R.drawable.down_defaut_pic));
        menuInfo.nameText.setText(app.getStringPref(AppConstants.realNameKey, ""));
        menuInfo.schoolText.setText(app.getStringPref(AppConstants.schoolBelongKey, ""));
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // The year in the label comes from the device clock, not from the server time fetched in
        // requestServerTime.
        menuInfo.yearHourLabel.setText(currentYear + "年度继教学时");
    }

    // 提升工程数据字典接口 第三步
    private void requestShopDic() {
        // Sends only when checkNetwork passes.
        if (checkNetwork()) {
            // 请求数据字典接口
            StringRequest userDicReq = new StringRequest(Request.Method.POST, ApiUrls.filterFieldValuesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismisses the dialog opened in requestServerTime before the body is
                            // checked, so it closes whatever the response holds.
                            progressDialog.dismiss();
                            Log.e("获取数据字典", response);
                            if (response != null && !"".equals(response)) {
                                CommonDataEntity entity = JsonUtils.fromJson(response, CommonDataEntity.class);
                                String respCode = entity.getResponseCode();
                                // Only code "00" counts as success; any other code leaves
                                // preferences, shopDic and the callback untouched.
                                if (respCode != null && "00".equals(respCode)) {
                                    // The raw dictionary string is stored as it is, then parsed a
                                    // second time into shopDic; responseData is cast straight to
                                    // String.
                                    app.putPref(AppConstants.proDataDicKey, entity.getResponseData());
                                    shopDic = JsonUtils.fromJson((String) entity.getResponseData(), ShopProDicEntity.class);
                                    //在提取数据字典数据成功后把termId传给HomeMyClassFrgt
                                    if (shopDic.termId != null) {
                                        termListener.onTermReceived(shopDic.termId);
                                    }
                                    Log.e("HomeActivity", "提升工程数据字典请求成功");
                                    //需要刷新时清除标记并通知商店左侧界面
                                    if(app.getBooleanPref(AppConstants.toEvalRefreshLayoutKey,false))
                                    {
                                        // Clearing the flag first stops a later restart from
                                        // requesting again; the cast below holds only while
                                        // position 1 of fragments is HomeShopLeftFrgt.
                                        app.putPref(AppConstants.toEvalRefreshLayoutKey,false);
                                        Log.e("hehe","hehe");
                                        ((HomeShopLeftFrgt)fragments.get(1)).showShopState();
                                    }
                                }
                            }
                        }
                    }, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> header = new HashMap<String, String>();
                    // cookie is the field captured in registerProject's parseNetworkResponse; on
                    // the first run the chain order sets it before this request is built, and
                    // onRestart reuses the last value.
                    header.put("Cookie", cookie);
                    return header;
                }
            };
            app.addToRequestQueue(userDicReq);
        }
    }

    // 请求服务器当前时间 第一步
    private void requestServerTime(final boolean isRequestBack) {
        // Kept in the shared progressDialog field; registerProject dismisses it when isRequestBack
        // is true, requestShopDic when it is false.
        progressDialog = showLoadingDialog();
        StringRequest serverTimeReq = new StringRequest(Request.Method.POST, ApiUrls.systemTimeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("获取服务器的当前时间", response);
                        if (response != null && !"".equals(response)) {
                            CommonDataEntity entity = JsonUtils.fromJson(response, CommonDataEntity.class);
                            // responseData is expected to be a string of digits, parsed later with
                            // Long.parseLong in registerProject.
                            String respData = (String) entity.getResponseData();
                            // Step two starts only after the server time arrives, so the token
                            // carries the server's clock rather than the device's.
                            registerProject(respData, isRequestBack);
                        }
                    }
                }, errorListener);
        app.addToRequestQueue(serverTimeReq);
    }

    //注册项目  第二步
    private void registerProject(final String respData, final boolean isRequestBack) {
        StringRequest projectReq = new StringRequest(Request.Method.POST, ApiUrls.mloginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.e("提升工程注册成功", response);
                    CommonDataEntity entity = JsonUtils.fromJson(response, CommonDataEntity.class);
                    Log.e("msg", entity.getResponseMsg());
                    // The first load continues to step three, which closes the dialog; a timed
                    // refresh stops here and closes it itself.
                    if(!isRequestBack) {
                        requestShopDic();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                ProLoginPostEntity postEntity = new ProLoginPostEntity();
                // A non-numeric time string makes Long.parseLong throw NumberFormatException here.
                postEntity.currentTime = Long.parseLong(respData);
                postEntity.userId = app.getStringPref(AppConstants.userIdKey, "");
                String postData = JsonUtils.toJson(postEntity);
                // The JSON is DES-encrypted and sent as the single form field "token"; if
                // encryption fails, encrypt returns an empty string and that is what gets sent.
                String encodeData = encrypt(postData);
                params.put("token", encodeData);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> result;
                try {
                    Map<String, String> headers = response.headers;
                    // Overriding parseNetworkResponse is what gives access to the response
                    // headers; the Set-Cookie value goes into the field for step three and into
                    // preferences under proCookieKey.
                    cookie = headers.get("Set-Cookie");
                    app.putPref(AppConstants.proCookieKey, cookie);
                    // The body is decoded as UTF-8 explicitly instead of using the charset from
                    // the response headers.
                    String data = new String(response.data, "UTF-8");
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                }
                return result;
            }
        };
        app.addToRequestQueue(projectReq);
    }

    // 返回加密后的反馈字符串 参数为需要加密的字符串
    private String encrypt(String text) {
        String encodeText;
        try {
            // The key is built from the bytes of a fixed literal, and the same key object serves
            // both encryption and the decryption below.
            Key key = DesCipher.getKey("YOUR_CIPHER_KEY".getBytes());
            Log.e("加密前数据", text);
            encodeText = DesCipher.encrypt(text, key);
            // The decrypted text is only logged; the method returns the encrypted form.
            Log.e("解密后数据", DesCipher.decrypt(encodeText, key));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string instead of propagating the exception.
            encodeText = "";
        }
        return encodeText;
    }

    // 根据配置单选按钮的图标的宽高
    private void initRadioIcons() {
        professionalRadio = (RadioButton) findViewById(R.id.rb_professional_course);
        schoolQueryRadio = (RadioButton) findViewById(R.id.rb_school_query);
        yearPlanRadio = (RadioButton) findViewById(R.id.rb_year_plan);
        courseShopRadio = (RadioButton) findViewById(R.id.rb_course_shop);
        // Index 1 of getCompoundDrawables is the top drawable; each button needs one in the
        // layout, or setBounds throws NullPointerException.
        Drawable professionalIcon = professionalRadio.getCompoundDrawables()[1];
        // Sizes are converted from dp so icons keep the same physical size across densities, e.g.
        // 22 x 20 dp here; setCompoundDrawables keeps these bounds, unlike the variant that uses
        // intrinsic sizes.
        professionalIcon.setBounds(0, 0, DensityUtils.dpToPx(this, 22.0f), DensityUtils.dpToPx(this, 20.0f));
        professionalRadio.setCompoundDrawables(null, professionalIcon, null, null);
        Drawable queryIcon = schoolQueryRadio.getCompoundDrawables()[1];
        queryIcon.setBounds(0, 0, DensityUtils.dpToPx(this, 21.0f), DensityUtils.dpToPx(this, 19.0f));
        schoolQueryRadio.setCompoundDrawables(null, queryIcon, null, null);
        Drawable planIcon = yearPlanRadio.getCompoundDrawables()[1];
        planIcon.setBounds(0, 0, DensityUtils.dpToPx(this, 22.0f), DensityUtils.dpToPx(this, 19.0f));
        yearPlanRadio.setCompoundDrawables(null, planIcon, null, null);
        Drawable shopIcon = courseShopRadio.getCompoundDrawables()[1];
        shopIcon.setBounds(0, 0, DensityUtils.dpToPx(this, 21.0f), DensityUtils.dpToPx(this, 19.0f));
        courseShopRadio.setCompoundDrawables(null, shopIcon, null, null);
    }

    @Override
    protected void initData() {
        // Header buttons and the menu's logout row all route to onViewClick through this activity
        // as the listener.
        myInfoLayout.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        menuInfo.exitLoginLayout.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_professional_course:
                        titleView.setText("我的课程");
                        switchFragment(currentFragment, fragments.get(0));
                        shopGroup.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_course_shop:
                        shopGroup.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                        // Reopens whichever shop side was last chosen, since shopGroup keeps its
                        // checked state while hidden.
                        if(isShopLeft)
                        {
                            switchFragment(currentFragment, fragments.get(1));
                            isShopLeft = true;
                        }
                        else
                        {
                            switchFragment(currentFragment, fragments.get(2));
                            isShopLeft = false;
                        }
                        break;
                    case R.id.rb_school_query:
                        shopGroup.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("学时查询");
                        switchFragment(currentFragment, fragments.get(3));
                        break;
                    case R.id.rb_year_plan:
                        shopGroup.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("年度计划");
                        switchFragment(currentFragment, fragments.get(4));
                        break;
                    default:
                        break;
                }
            }
        });
        shopGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("m_radioHome","触发了商店界面");
                switch (checkedId)
                {
                    case R.id.rb_home_shop_left:
                        // Both shop sides go through switchFragment, so the side not shown stays
                        // added but hidden and keeps its state.
                        switchFragment(currentFragment, fragments.get(1));
                        isShopLeft = true;
                        break;
                    case R.id.rb_home_shop_right:
                        switchFragment(currentFragment, fragments.get(2));
                        isShopLeft = false;
                        break;
                }
            }
        });
    }

    // 初始化Fragment
    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new HomeMyClassFrgt());
        fragments.add(new HomeShopLeftFrgt());
        fragments.add(new HomeShopRightFrgt());
        fragments.add(new HomeClassQueryFrgt());
        fragments.add(new HomeYearPlanFrgt());
        // Throws ClassCastException unless HomeMyClassFrgt implements TermCallback; the listener
        // is bound here, before requestShopDic can respond.
        termListener = (TermCallback) fragments.get(0);
    }

    // 切换Fragment 参数1为当前的， 参数二为即将替换成的
    public void switchFragment(Fragment from, Fragment to) {
        // A target equal to the one showing does nothing, so tapping the current tab again has no
        // effect.
        if (currentFragment != to) {
            // Updated before commit; callers pass currentFragment as from, so the fragment that
            // was showing is the one hidden.
            currentFragment = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) // 先判断是否被add过
            {
                transaction.hide(from).add(R.id.main_fragment, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    // 替换Fragment
    private void replaceFragment(Fragment target) {
        // Used only for the first fragment: replace clears whatever main_fragment holds, while
        // later changes use hide and show so fragments stay alive.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, target)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    // 初始化侧拉菜单
    private void initResideMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(HomeActivity.this);
        resideMenu.setMenuListener(new ResideMenu.MenuStateListener() {
            @Override
            public void onMenuClosed() {
                isMenuOpen = false;
                // StatusBarUtil gets false on close and true on open, switching status bar and
                // icon style with the menu.
                StatusBarUtil.updateStatusBar(false, HomeActivity.this);
                StatusBarUtil.updateStatusIcons(false, HomeActivity.this);
            }

            @Override
            public void onMenuOpened() {
                isMenuOpen = true;
                StatusBarUtil.updateStatusBar(true, HomeActivity.this);
                StatusBarUtil.updateStatusIcons(true, HomeActivity.this);
            }
        });
        // Content shrinks to 80% while the menu is open; the right direction is disabled so only
        // the left menu can open.
        resideMenu.setScaleValue(0.8f);
        resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        menuInfo = new ResideMenuInfo(this);
        resideMenu.addMenuInfo(menuInfo);
        // Menu rows share onViewClick with the header buttons.
        menuInfo.mineInfoLayout.setOnClickListener(this);
        menuInfo.modifyPwdLayout.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.rl_my_info: //点击我的信息弹出侧栏
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                break;
            case R.id.imgbt_scan_code: //点击扫描按钮
                startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                break;
            case R.id.imgbt_notice: //点击公告通知按钮
                navigateTo(NoticeActivity.class);
                break;
            case R.id.rl_mine_info: //我的信息
                navigateTo(MineInfoActivity.class);
                break;
            case R.id.ll_modify_password: //修改密码
                navigateTo(ModifyPwdActivity.class);
                break;
            case R.id.ll_exit_login: // 退出登录
                // finish takes this activity off the stack, and firstLaunchKey is set to true
                // before the login screen opens.
                finish();
                app.putPref(AppConstants.firstLaunchKey, true);
                navigateTo(LoginActivity.class);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the menu when the activity stops, so it returns in its normal layout and status
        // bar style.
        if (resideMenu.isMenuShowing()) {
            resideMenu.closeMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back closes an open menu and is consumed; otherwise the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && resideMenu.isMenuShowing()) {
            resideMenu.closeMenu();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            if (scanResult.contains("errorQR.do?qrId=")) //未知问题二维码
            {
                navigateTo(ScanSureActivity.class, scanResult);
            } else {
                navigateTo(OnlyWebViewActivity.class, scanResult);
            }
        }
    }

    //初始化三个波纹View及其动画
    private void initWaveViews() {
        waveView1 = (ImageView) findViewById(R.id.wave1);
        waveView2 = (ImageView) findViewById(R.id.wave2);
        waveView3 = (ImageView) findViewById(R.id.wave3);
        waveAnimation1 = createWaveAnimation(); // 三个动画的代码（设置动画透明度和放大）完全相同
        waveAnimation2 = createWaveAnimation();
        waveAnimation3 = createWaveAnimation();
        startWaveAnimation(); //开始波纹动画
        waveAnimation3.setAnimationListener(new Animation.AnimationListener() {  //利用第三个波纹动画完成时回调来是递归循环
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            // The third ring ends last: it starts at 1200 ms and runs 1800 ms, ending at 3000 ms;
            // with the 3000 ms delay below, one full cycle takes 6000 ms.
            @Override
            public void onAnimationEnd(Animation animation) {
                waveView1.setVisibility(View.GONE); //让波纹View隐身
                waveView2.setVisibility(View.GONE);
                waveView3.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(0, 3000); // 发送Delay消息  开始状态值为0
            }
        });
    }

    // 创建波纹动画
    private AnimationSet createWaveAnimation() {
        // true makes the scale and alpha animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // The ring grows from 1.0 to 1.3 times around its own centre (pivot 0.5, 0.5) while fading
        // from alpha 1.0 to 0.1, both over 1800 ms.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1800);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setDuration(1800);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        return animationSet;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message and runnable, stopping both the refresh timer and the
        // ripple loop so neither touches a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        this.stopService(new Intent(this, DownApkService.class));
        super.onDestroy();
    }

    // 动画状态控制的异步消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 restarts the whole cycle, while 2 and 3 start the second and third rings;
            // startWaveAnimation and the third ring's end listener send these.
            switch (msg.what) {
                case 0: //开始循环动画
                    startWaveAnimation();
                    break;
                case 2: //动画2开始
                    waveView2.startAnimation(waveAnimation2);
                    break;
                case 3: //动画3开始
                    waveView3.startAnimation(waveAnimation3);
                    break;
            }
        }
    };

    //开始动画并且设置Delay时间
    private void startWaveAnimation() {
        waveView1.setVisibility(View.VISIBLE);  // 显示View
        waveView2.setVisibility(View.VISIBLE);
        waveView3.setVisibility(View.VISIBLE);
        // Rings start 600 ms apart, ring 1 now, ring 2 at 600 ms and ring 3 at 1200 ms, giving the
        // outward ripple.
        waveView1.startAnimation(waveAnimation1); //开启第一个动画
        handler.sendEmptyMessageDelayed(2, 600); //设置Delay消息
        handler.sendEmptyMessageDelayed(3, 1200);
    }
}
