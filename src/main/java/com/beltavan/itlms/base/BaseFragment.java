/*
 * Fragment base with the same helpers as the activity base: onCreate caches the application
 * instance, the host activity and an inflater from it. It offers a network check, loading dialogs,
 * toasts, JSON response-code parsing, and a shared Volley errorListener. On failure the listener
 * dismisses progressDialog and shows a single timeout dialog whose button calls onTimeoutRetry.
 * Helpers that use activity work only after onCreate.
 */
package com.beltavan.itlms.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.beltavan.itlms.R;
import com.beltavan.itlms.dialog.MessageDialog;
import com.beltavan.itlms.entitiy.CommonDataEntity;
import com.beltavan.itlms.network.NetWorkUtil;
import com.beltavan.itlms.view.CustomToast;

public class BaseFragment extends Fragment{
	
	/**
	 * Captured in onCreate; null before that, which is when checkNetwork, the toasts and the
	 * timeout dialog would fail.
	 */
	protected Activity activity;  //所属Activity
	
	protected LayoutInflater inflater;
	
	private MessageDialog timeoutDialog = null;//提示框
	
	/**
	 * Subclasses store their loading dialog here so that errorListener can dismiss it when a
	 * request fails.
	 */
	protected Dialog progressDialog = null;  //转圈圈加载
	
	protected int pageIndex = 1;  //页面index
	
	protected boolean hasLoaded = false; //是否加载
	
	protected ApplicationVar app;
	
	/**
	 *  volley error listener
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Logs the failure, closes a showing progress dialog, then shows the retry dialog.
			Log.e("VolleyError", error.toString());
			if(progressDialog!=null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			showTimeoutDialog();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ApplicationVar.getInstance();
		activity = getActivity();
		// The inflater is bound to the host activity captured on the line above.
		inflater = LayoutInflater.from(activity);
	}
	
	/***
	 * 检查网络是否可用
	 * @return
	 */
	public boolean checkNetwork(){
		boolean reliable = false;
		if(!NetWorkUtil.isNetworkConnected(activity)){
			showMessage(this.getResources().getString(R.string.newwork_is_not_use));
			reliable = false;
		}else{
			reliable = true;
		}
		return reliable;
	}
	
	private void dismissTimeoutDialog(){
		if(timeoutDialog != null){
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
	}
	
	public void showTimeoutDialog(){
		// An existing timeout dialog is dismissed and replaced, so only one is ever open.
		if(timeoutDialog != null){
			dismissTimeoutDialog();
		}
		try{
			timeoutDialog = new MessageDialog(activity, getResources().getString(R.string.dialog_network_timeOut), false);
			timeoutDialog.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onTimeoutRetry();
				}
			});
			timeoutDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called after the timeout dialog is dismissed; a no-op unless a subclass overrides it.
	 */
	protected void onTimeoutRetry(){
		
	}
	
	/***
	 * 加载loading
	 * @return
	 */
	public Dialog showLoadingDialog() {
		Dialog mDlg = new AlertDialog.Builder(getActivity()).create();
		mDlg.show();
		mDlg.setContentView(R.layout.public_loading_progress);
		mDlg.setCanceledOnTouchOutside(false);
		return mDlg;
	}
	
	/**显示带文字的loading**/
	public Dialog showLoadingDialog(String msg){
		AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.public_loading_progress, null);
		// Unlike the activity version, the message goes into the TextView with id
		// public_loading_tv inside the loading layout.
		TextView textview=(TextView) contentView.findViewById(R.id.public_loading_tv);
		textview.setText(msg);
		dialog.setContentView(contentView);
		return dialog;
	}
	
	public void showToast(String msg){
		CustomToast view = new CustomToast(activity, msg);
		view.show(Toast.LENGTH_LONG);
	}
	
	public void showMessage(String msg){
		CustomToast view = new CustomToast(activity, msg);
		view.show(Toast.LENGTH_SHORT);
	}
	
	
	/***
	 * 获取自定义的ErrorCode信息
	 * @param jsonResult 
	 * @return String 
	 */
	public String parseResponseCode(String jsonResult){
		// Returns "" for an empty body, the entity's code on success, or "解析错误" on malformed JSON.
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
}
