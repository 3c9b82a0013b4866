/*
 * Abstract activity base that inflates a shared shell: a title bar with a back button and title
 * text, and a content area. onCreate finds the shell views, optionally pads the layout for a
 * translucent status bar, and then calls the subclass's initView and then initData; subclasses add
 * their own layout into the content area. Helpers cover loading dialogs, toasts, a network check,
 * navigation that passes a Serializable extra under "intentTag", and parsing a response code out
 * of JSON. Failed Volley requests that use errorListener dismiss progressDialog and show a single
 * timeout dialog whose button calls onTimeoutRetry. Clicks go through onClick, which closes the
 * activity for the back button and then passes every click to onViewClick.
 */
package com.beltavan.itlms.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.beltavan.itlms.R;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.util.StatusBarUtil;
import com.beltavan.itlms.util.StatusBarTintHelper;
import com.beltavan.itlms.dialog.MessageDialog;
import com.beltavan.itlms.entitiy.CommonDataEntity;
import com.beltavan.itlms.network.NetWorkUtil;
import com.beltavan.itlms.view.CustomToast;
import com.beltavan.itlms.view.loading.LoadingView;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Assigned in onCreate from the static application instance.
	 */
	protected ApplicationVar app;
	
	private LinearLayout mainLayout, titleBack, contentLayout;
	
	private TextView titleText;
	
	public TextView sureText;

	protected RelativeLayout titleBar;
	
	protected View titleBarView;
	
	/**
	 * Paging counter and loaded flag kept for subclasses; this class never reads them.
	 */
	protected int pageIndex = 1;
	
	protected boolean hasLoaded = false;
	
	private MessageDialog errorDialog = null;
	
	/**
	 * Subclasses store the dialog returned by showLoadingDialog here so that errorListener can
	 * dismiss it when a request fails.
	 */
	protected Dialog progressDialog = null;  //圈圈
	
	/**
	 * Both status-bar flags are read inside onCreate, so a subclass must set them before
	 * super.onCreate runs, for example in its field initializers.
	 */
	protected boolean useStatusBar = true;
	
	protected boolean checkStatusBarColor = true;
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shell layout must be set before any of the findViewById calls below can find its
		// views.
		setContentView(R.layout.activity_base);
		app = getApp();
		
		titleBar = (RelativeLayout) findViewById(R.id.base_rl_title);
		mainLayout = (LinearLayout) findViewById(R.id.base_ll_main);
		contentLayout = (LinearLayout) findViewById(R.id.base_ll_content);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleBarView = findViewById(R.id.base_view_title_bar);
		titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
		sureText = (TextView) findViewById(R.id.tv_title_sure);
		
		titleBack.setOnClickListener(this);
		
		// If checkStatusBarColor is set, padding is applied only when the dark-text or the
		// dark-icon call reports success; otherwise padding is always applied.
		if(useStatusBar){
			try {
				if(checkStatusBarColor){
					boolean darkTextSet = StatusBarUtil.setStatusBarDarkText(true, this);
					boolean darkIconSet = StatusBarUtil.setStatusBarDarkIcon(true, this);
					if(darkTextSet || darkIconSet){
						setStatusBarPadding(mainLayout);
					}
				}else{
					setStatusBarPadding(mainLayout);
				}
				
			} catch (Exception e) {
				// Reflection or status-bar failures are only logged, so initView and initData
				// still run with the status bar left unchanged.
				e.printStackTrace();
			}
		}
		
		// 初始化界面与数据
		initView(); 
		// Runs after the shell views are bound, so a subclass can call addContentLayout or
		// setTitleText from initView.
		initData();
	}
	
	
	/***
	 * 设置顶部透明栏的高度
	 * @param v
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchFieldException
	 */
	private void setStatusBarPadding(LinearLayout v) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException{
		// The translucent status flag exists only from API 19, so on older versions nothing is
		// changed and no padding is added.
		if (Build.VERSION.SDK_INT >= 19){
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
				
			// A cached height of 0 means it has not been measured yet. The internal dimen resource
			// id is then read by reflection, converted to pixels and stored, so later activities
			// skip the reflection.
			int statusBarHeight = app.getIntPref(AppConstants.statusKey, 0);
			if (statusBarHeight == 0) {
				Class<?> c = Class.forName("com.android.internal.R$dimen");  
				Object obj = c.newInstance();  
				Field field = c.getField("status_bar_height");  
				int resId = Integer.parseInt(field.get(obj).toString());  
				statusBarHeight = getResources().getDimensionPixelSize(resId);  
				app.putPref(AppConstants.statusKey, statusBarHeight);
			}

			StatusBarTintHelper tintManager = new StatusBarTintHelper(this);
			tintManager.setTintEnabled(true);
			
			// The top padding equals the status-bar height, so the shell content starts below the
			// translucent bar instead of under it.
			v.setPadding(0, statusBarHeight, 0, 0);
			
			tintManager.setTintResource(R.color.common_main_gray);
				
		}
	}
	
	/***
	 * 设置透明栏高度
	 * @param v
	 */
	public void setStatuBar(View v){
		try {
			// Sizes the placeholder view v to the status-bar height and makes it visible. v must
			// have RelativeLayout.LayoutParams, otherwise the cast throws and the exception is
			// only logged.
			int statusBarHeight = app.getIntPref(AppConstants.statusKey, 0);
			if (statusBarHeight == 0) {
				Class<?> c = Class.forName("com.android.internal.R$dimen");  
				Object obj = c.newInstance();  
				Field field = c.getField("status_bar_height");  
				int resId = Integer.parseInt(field.get(obj).toString());  
				statusBarHeight = getResources().getDimensionPixelSize(resId);  
				app.putPref(AppConstants.statusKey, statusBarHeight);
			}
			
			boolean darkIconSet= StatusBarUtil.setStatusBarDarkIcon(true, this);
			boolean darkTextSet = StatusBarUtil.setStatusBarDarkText(true, this);
			
			// Dark icons being set is enough on any version; dark text counts only from API 19,
			// where the translucent flag exists.
			if (darkIconSet || (darkTextSet && Build.VERSION.SDK_INT >= 19)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.height = statusBarHeight;
				v.setLayoutParams(params);
				v.setBackgroundResource(R.color.common_main_gray); // 在此可以设置状态栏颜色
				v.setVisibility(View.VISIBLE);
				
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addContentLayout(int res){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root layout params from the XML, so addView
		// supplies MATCH_PARENT for both width and height.
		View view = inflater.inflate(res, null);
		if(contentLayout != null){
			contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	public void setContentLayout(View view){
		if(contentLayout != null){
			contentLayout.addView(view);
		}
	}
	
	public void hideTitleBar(){
		if(titleBar != null){
			titleBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A String is shown as the text, an Integer is treated as a string resource id, and any other
	 * type is ignored.
	 */
	public void setTitleText(Object title){
		if(titleText != null){
			if(title instanceof String){
				titleText.setText((String)title);
			}else if(title instanceof Integer){
				titleText.setText((Integer)title);
			}
		}
	}
	
	protected abstract void initView();
	
	protected abstract void initData();
	
	public ApplicationVar getApp(){
		return ApplicationVar.getInstance();
	}
	
	/***
	 * 检查网络是否可用
	 * @return
	 */
	public boolean checkNetwork(){
		boolean reliable = false;
		if (!NetWorkUtil.isNetworkConnected(this
				.getApplicationContext())) {
			// When the device is offline the user gets a short toast and the caller gets false.
			showMessage(this.getResources().getString(R.string.newwork_is_not_use));
			reliable = false;
		}else{
			reliable = true;
		}
		return reliable;
	}
	
	/***
	 * 加载loading
	 * @return
	 */
	public Dialog showLoadingDialog() {
		Dialog mDlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before setContentView so that the custom layout replaces the alert's
		// default content.
		mDlg.show();
		mDlg.setContentView(R.layout.public_loading_progress);
		mDlg.setCanceledOnTouchOutside(false);
		return mDlg;
	}
	
	/**显示带文字的loading**/
	public Dialog showLoadingDialog(String msg){
		AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		View contentView = LayoutInflater.from(this).inflate(R.layout.public_loading_progress, null);
		// The loading layout must contain a LoadingView with id loadView, otherwise the call on
		// loadView throws.
		LoadingView loadView = (LoadingView) contentView.findViewById(R.id.loadView);
		loadView.setLoadingText(msg);
		dialog.setContentView(contentView);
		return dialog;
	}
	
	public void showToast(String msg){
		CustomToast view = new CustomToast(this, msg);
		view.show(Toast.LENGTH_LONG);
	}
	
	public void showToastWithOffset(String msg){
		// The toast is offset by 250dp, converted to pixels for this screen.
		CustomToast view = new CustomToast(this, msg, DensityUtils.dpToPx(this, 250.0F));
		view.show(Toast.LENGTH_LONG);
	}
	
	public void showMessage(String msg){
		CustomToast view = new CustomToast(this, msg);
		view.show(Toast.LENGTH_SHORT);
	}
	
	/**
	 *  volley error listener
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// One listener object is shared by every request that passes it, so any failure
			// dismisses whatever progressDialog currently holds.
			Log.e("VolleyError", error.toString());
			if(progressDialog!=null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			showTimeoutDialog();
		}
	};
	
	private void dismissErrorDialog() {
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * Show Error Dialog 
	 */
	public void showTimeoutDialog() {		
		// Only one error dialog is kept: an existing one is dismissed and replaced, so repeated
		// failures do not stack dialogs.
		if (errorDialog != null){
			dismissErrorDialog();
		}
		try{
			errorDialog = new MessageDialog(this,
					getResources().getString(R.string.dialog_network_timeOut), false);
			errorDialog.setClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The default onTimeoutRetry does nothing, so the button only closes the
					// dialog unless a subclass overrides it.
					dialog.dismiss();
					onTimeoutRetry();
				}
			});
			errorDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击超时对话框后调用，子类可重写
	 */
	protected void onTimeoutRetry(){
		
	}
	
	/**
	 * activity navigation
	 */
	protected void navigateTo(Class<?> clz, Object intentData) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		// intentData must implement Serializable or the cast throws ClassCastException; null
		// passes. The target activity reads it back with getIntentData.
		intent.putExtra("intentTag", (Serializable) intentData);
		startActivity(intent);
	}

	/**
	 * activity navigation
	 */
	protected void navigateTo(Class<?> clz) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		startActivity(intent);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * get intent data 
	 */
	protected Object getIntentData() {
		Intent intent = getIntent();
		// Returns null when the activity was started without the "intentTag" extra.
		return intent.getSerializableExtra("intentTag");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling the super method, so any fragment back stack is not
		// popped first.
		finish();
	}
	
	/***
	 * 获取自定义的ErrorCode信息
	 * @param jsonResult
	 * @return
	 */
	public String parseResponseCode(String jsonResult){
		// Returns "" for an empty body, the entity's code on success, or the literal "解析错误" when
		// the JSON is malformed. Callers that compare the result with "00" treat both of the
		// latter cases as failure.
		String responseCode = "";
		try{
			Gson gson = new Gson() ;
			CommonDataEntity jsonObj = gson.fromJson(jsonResult, CommonDataEntity.class);
			// An empty body parses to null, which leaves the empty code.
			if (jsonObj != null) {
				responseCode = jsonObj.getResponseCode();
			}
		}catch(JsonSyntaxException e){
			e.printStackTrace();
			responseCode = "解析错误";
		}
		return responseCode;
	}
	
	@Override
	public void onClick(View v) {
		// After a back-button click finishes the activity, onViewClick still receives the same
		// click.
		if(R.id.ll_title_back == v.getId()){
			finish();
		}
		onViewClick(v);
	}
	
	/**
	 * 子类重写此方法后，通过判断视图id实现点击事件
	 * @param v
	 */
	protected void onViewClick(View v){
		
	}

}
