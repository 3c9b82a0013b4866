/*
 * Shows the signed-in user's profile as five swipeable tabs and lets the user replace the avatar.
 * During view setup a POST request loads the profile, StringDecoder decodes the reply, and the
 * data goes to the first two tab fragments before the avatar image is fetched. The radio buttons
 * and the ViewPager keep each other in step through onCheckedChanged and onPageSelected. An avatar
 * change goes camera or gallery, then crop, then saves the cropped bitmap to a timestamped file,
 * uploads it as Base64 and, on success, sets a refresh flag and reloads the profile. The back key
 * first closes any date or person picker open in the current tab's fragment.
 */
package com.beltavan.itlms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.base.BaseMineFragment;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.util.ImageEncoder;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.dialog.ActionSheetDialog;
import com.beltavan.itlms.entitiy.MyUserInfoEntity;
import com.beltavan.itlms.fragment.MineBasicInfoFrgt;
import com.beltavan.itlms.fragment.MineEduInfoFrgt;
import com.beltavan.itlms.fragment.MineJobInfoFrgt;
import com.beltavan.itlms.fragment.MineLaborInfoFrgt;
import com.beltavan.itlms.fragment.MineTeachInfoFrgt;
import com.beltavan.itlms.view.RoundImageView;
import com.beltavan.itlms.view.picker.LoadingDialog;
import com.beltavan.itlms.view.time.TimePopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the page-change listener of the pager and the checked-change listener of the tab radio
 * group, so both directions of tab switching pass through this class.
 */
public class MineInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * 返回按钮
     */
    private LinearLayout backButton;
    /**
     * 个人信息标题栏
     */
    private RelativeLayout mineTitleBar;
    /**
     * 教育信息，个人信息，岗位信息，教育教学信息，劳务信息 单选按钮
     */
    private RadioGroup radioGroup;
    /**
     * 个人信息
     */
    public MyUserInfoEntity.MyUserPartInfo userInfo;
    /**
     * 头像显示控件
     */
    private RoundImageView headImage;
    /**
     * 修改头像按钮
     */
    private LinearLayout modifyHeadLayout;
    /**
     * 切换界面
     */
    private ViewPager viewPager;
    /**
     * 选项卡装载Fragment集合
     */
    private List<Fragment> fragments;
    /**
     * 照片目录
     */
    private File imageDir;
    /**
     * 照片文件路径
     */
    private File tempImageFile;
    /**
     * 照片名称
     */
    private String tempImageName;
    /**
     * 水平滚动，滚动条
     */
    private HorizontalScrollView tabScrollView;
    /**
     * 当前页面的时间选择弹窗
     */
    private TimePopupWindow timePicker;
    /**
     * 当前页面的选择弹窗
     */
    private LoadingDialog personPicker;
    /**
     * 请求码
     */
    private final int REQUEST_CROP = 101;
    /**
     * The three request codes differ so onActivityResult can tell camera, gallery and crop results
     * apart.
     */
    private final int REQUEST_CAMERA = 100;
    private final int REQUEST_PICK = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class runs
        // its creation steps.
        useStatusBar = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        hideTitleBar();
        addContentLayout(R.layout.mine_info_activity);
        // Must run before the adapter is set below, because MineFragmentAdapter reads the
        // fragments list for every page and for its count.
        initFragments();
        //设置沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        viewPager = (ViewPager) findViewById(R.id.view_pager_mine_info);
        mineTitleBar = (RelativeLayout) findViewById(R.id.mine_info_title);
        backButton = (LinearLayout) findViewById(R.id.ll_mine_title_back);
        radioGroup = (RadioGroup) findViewById(R.id.mine_radio_group);
        headImage = (RoundImageView) findViewById(R.id.image_mine_info_head);
        modifyHeadLayout = (LinearLayout) findViewById(R.id.ll_modify_head_image);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.mine_h_scrollview);
        // The adapter hands out the five instances held in fragments, so the casts by index in
        // showUserInfo and onCheckedChanged reach the same objects the pager shows.
        viewPager.setAdapter(new MineFragmentAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);
        //请求数据
        requestUserInfo();
        //设置标题栏上边距
        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19, where FLAG_TRANSLUCENT_STATUS is not available, the title bar's top
            // margin is set to zero.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mineTitleBar.getLayoutParams();
            layoutParams.topMargin = 0;
            mineTitleBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * 请求个人信息
     */
    private void requestUserInfo() {
        /**
         * 判断网络是否可用
         */
        if (checkNetwork()) {
            //显示载入层
            progressDialog = showLoadingDialog();

            //获取个人信息
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.teacherInfoUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loading dialog is closed before the reply is checked, so it also goes
                    // away when the reply is empty.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An empty or null reply is ignored, leaving userInfo and the tabs as they
                    // were.
                    if (response != null && !"".equals(response)) {
                        showUserInfo(response);
                    }
                }
            }, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The stored user ID is sent, or an empty string when none is stored.
                    params.put("userId", app.getStringPref(AppConstants.userIdKey, ""));
                    return params;
                }
            };
            // 20 second timeout with zero retries, so the POST is sent only once; failures go to
            // the inherited errorListener.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
            app.addToRequestQueue(request);
        }
    }

    /**
     * 显示个人信息，到Fragment
     *
     * @param jsonString
     */
    private void showUserInfo(String jsonString) {
        // The reply arrives encoded and is decoded before JSON parsing; a reply whose code is not
        // "00" changes nothing.
        String decodeJson = StringDecoder.decode(jsonString);
        MyUserInfoEntity infoEntity = JsonUtils.fromJson(decodeJson, MyUserInfoEntity.class);
        String code = infoEntity.responseCode;
        if (code != null && "00".equals(code)) {
            userInfo = infoEntity.responseData;
            // Once a successful avatar upload has set isRefreshedKey, later reloads skip refilling
            // the first two tabs and only refresh userInfo and the avatar.
            if (!app.getBooleanPref(AppConstants.isRefreshedKey, false)) {
                ((MineBasicInfoFrgt) fragments.get(0)).setupData(userInfo);
                ((MineEduInfoFrgt) fragments.get(1)).showUserInfo(userInfo);
            }
            //显示头像，下载图片
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(headImage, R.drawable.down_defaut_pic, R.drawable.down_defaut_pic);
            // The current time in milliseconds is appended as a query value, so each load uses a
            // new URL and the image loader cannot serve the previous avatar from its cache after
            // an upload.
            app.getImageLoader().get(ApiUrls.hostGlpt + infoEntity.responseData.user.avatar + "?a=" + System.currentTimeMillis(), imageListener);
            // The avatar path is saved in preferences for use outside this screen.
            app.putPref(AppConstants.avatarKey, infoEntity.responseData.user.avatar);
        }
    }

    /**
     * 初始化各个Fragment
     */
    private void initFragments() {
        // Insertion order fixes the tab positions 0 to 4 that onPageSelected and onCheckedChanged
        // rely on; index 0 must stay MineBasicInfoFrgt and index 1 MineEduInfoFrgt for the casts,
        // and every entry must extend BaseMineFragment for onKeyDown.
        fragments = new ArrayList<Fragment>();
        fragments.add(new MineBasicInfoFrgt());
        fragments.add(new MineEduInfoFrgt());
        fragments.add(new MineJobInfoFrgt());
        fragments.add(new MineTeachInfoFrgt());
        fragments.add(new MineLaborInfoFrgt());
    }

    @Override
    protected void initData() {
        // The activity itself is registered as click listener for the back button and both avatar
        // views; onViewClick tells them apart by view ID.
        backButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        modifyHeadLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to page N checks radio button N+1; onCheckedChanged then sets the page that is
        // already current, so the two listeners stay in step without looping.
        switch (position) {
            case 0:
                radioGroup.check(R.id.radio_button_mine_1);
                break;
            case 1:
                radioGroup.check(R.id.radio_button_mine_2);
                break;
            case 2:
                radioGroup.check(R.id.radio_button_mine_3);
                break;
            case 3:
                radioGroup.check(R.id.radio_button_mine_4);
                break;
            case 4:
                radioGroup.check(R.id.radio_button_mine_5);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tabs 0 and 1 are refilled from userInfo each time they are chosen, but only after the
        // profile reply has set userInfo; before that they just switch page.
        switch (checkedId) {
            case R.id.radio_button_mine_1:
                viewPager.setCurrentItem(0);
                if (userInfo != null) {
                    MineBasicInfoFrgt frgt = (MineBasicInfoFrgt) fragments.get(0);
                    frgt.setupData(userInfo);
                    // Scrolling the tab strip fully left brings the first button into view; this
                    // happens only when userInfo is loaded, because the call sits inside the null
                    // check.
                    tabScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
                break;
            case R.id.radio_button_mine_2:
                viewPager.setCurrentItem(1);
                if (userInfo != null) {
                    MineEduInfoFrgt frgt = (MineEduInfoFrgt) fragments.get(1);
                    frgt.showUserInfo(userInfo);
                }
                break;
            case R.id.radio_button_mine_3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.radio_button_mine_4:
                viewPager.setCurrentItem(3);
                break;
            case R.id.radio_button_mine_5:
                viewPager.setCurrentItem(4);
                // Scrolling fully right brings the last tab button into view.
                tabScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                break;
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Runs on every click, including back: the photo directory is created if missing and a new
        // file name of the form <milliseconds>.jpg is chosen.
        imageDir = new File(AppConstants.photoDirPath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        tempImageName = System.currentTimeMillis() + ".jpg";
        // tempImageFile is shared by the camera intent, the crop result and the upload's fileName,
        // so a later click replaces the target of any capture still pending.
        tempImageFile = new File(imageDir, tempImageName);
        switch (v.getId()) {
            case R.id.ll_mine_title_back:
                finish();
                break;
            case R.id.ll_modify_head_image:
                // The "modify" row and the avatar image open the same two-item sheet with one
                // listener.
                new ActionSheetDialog(MineInfoActivity.this).addSheetItem("拍照", null, actionSheetListener)
                        .addSheetItem("从相册选取", null, actionSheetListener).build().show();
                break;
            case R.id.image_mine_info_head:
                new ActionSheetDialog(MineInfoActivity.this).addSheetItem("拍照", null, actionSheetListener)
                        .addSheetItem("从相册选取", null, actionSheetListener).build().show();
                break;
        }
    }

    private ActionSheetDialog.OnSheetItemClickListener actionSheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onSheetItemClick(int which) {
            // Case 1 starts the camera and case 2 the image picker; any other value does nothing.
            switch (which) {
                case 1:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its photo to tempImageFile, so onActivityResult reads that
                    // file rather than the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
                    startActivityForResult(intent, REQUEST_CAMERA);
                    break;
                case 2:
                    Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    picIntent.setType("image/*");
                    startActivityForResult(picIntent, REQUEST_PICK);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a picker open in the current tab's fragment and returns true to
        // consume the key, so the activity stays; with no picker open the base class handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int position = viewPager.getCurrentItem();
            // The cast needs every fragment to extend BaseMineFragment; both pickers are read
            // again on each back press, since the current page may have changed.
            timePicker = ((BaseMineFragment) fragments.get(position)).datePicker;
            personPicker = ((BaseMineFragment) fragments.get(position)).personPicker;
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
                return true;
            } else if (personPicker != null && personPicker.isShowing()) {
                personPicker.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 图片剪切
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        // Asks for a 1:1 crop scaled to 100 by 100 pixels; return-data true makes the crop screen
        // put the bitmap itself in the result's "data" extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //X方向上的比例
        intent.putExtra("aspectX", 1);
        //Y方向上的比例
        intent.putExtra("aspectY", 1);
        //裁剪区的宽
        intent.putExtra("outputX", 100);
        //裁剪区的高
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is cropped from the saved file; a picker result needs the returned
        // intent because the chosen image's URI is in its data.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Uri imageUri = Uri.fromFile(tempImageFile);
            if (imageUri != null) {
                cropImage(imageUri);
            }
        } else if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            Uri selectedUri = data.getData();
            if (selectedUri != null) {
                cropImage(selectedUri);
            }
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            try {
                // Missing image data is turned into an IOException so it takes the same toast path
                // as a failed file write.
                Bitmap headPic = data.getParcelableExtra("data");
                if (headPic == null) {
                    throw new IOException("裁剪结果中没有图片");
                }
                // The existing file, such as the full-size camera photo, is replaced by the 100 by
                // 100 crop.
                if (tempImageFile.exists()) {
                    tempImageFile.delete();
                    tempImageFile.createNewFile();
                }
                // Try-with-resources closes the stream even if compressing or flushing throws;
                // quality 100 gives the least JPEG loss.
                try (FileOutputStream fos = new FileOutputStream(tempImageFile)) {
                    headPic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                //显示头像
                headImage.setImageBitmap(headPic);
                // The avatar is shown locally before the upload, and the Base64 text of the bitmap
                // is what gets sent.
                String imageBase64Code = ImageEncoder.encodeToBase64(headPic);
                uploadAvatar(imageBase64Code);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("头像保存失败");
            }
        }
        // The base class receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     *
     * @param imageBase64Code
     */
    private void uploadAvatar(final String imageBase64Code) {
        // No loading dialog is shown for the upload; on code "00" the refresh flag is set and
        // requestUserInfo reloads the profile, which fetches the new avatar under a fresh URL.
        StringRequest imageRequest = new StringRequest(Request.Method.POST, ApiUrls.editTeacherInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !"".equals(response)) {
                    String jsonString = StringDecoder.decode(response);
                    String code = parseResponseCode(jsonString);
                    if (code != null && "00".equals(code)) {
                        showMessage("修改成功");
                        app.putPref(AppConstants.isRefreshedKey, true);
                        requestUserInfo();
                    }
                } else {
                    // Only an empty reply or a network error shows the failure message; a
                    // non-empty reply with another code shows nothing.
                    showMessage("修改失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage("修改失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("file", imageBase64Code);
                // fileName is the same timestamped name as the locally saved JPEG.
                params.put("fileName", tempImageName);
                params.put("user.id", app.getStringPref(AppConstants.userIdKey, ""));
                params.put("user.paperworkNo", app.getStringPref(AppConstants.personNumberKey, ""));
                return params;
            }
        };
        // One attempt with a 20 second timeout, matching the profile request.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        app.addToRequestQueue(imageRequest);
    }

    /**
     * 切换页面适配器
     */
    private class MineFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Serves the fixed instances from fragments instead of building new ones, so there are
         * always five pages.
         */
        public MineFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
