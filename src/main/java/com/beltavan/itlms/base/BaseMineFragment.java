/*
 * Fragment base for editing profile fields. It shows a date picker and a list picker, submits a
 * single changed field by POST, fetches a dictionary by type, and maps dictionary values to
 * display names. Results reach subclasses through four no-op hooks: onDateSelected,
 * onPersonSelected, onSaveResult and onDictionaryLoaded. A submit response is Base64-decoded with
 * StringDecoder and parsed for its code, and only "00" counts as success. Both requests send form
 * parameters built in getParams and report failures to the inherited errorListener.
 */
package com.beltavan.itlms.base;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.util.DateUtil;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.PersonCode;
import com.beltavan.itlms.view.CustomMineInfoItem;
import com.beltavan.itlms.view.picker.LoadingDialog;
import com.beltavan.itlms.view.time.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMineFragment extends BaseFragment {

	public TimePopupWindow datePicker;// 时间选择弹出框
	
	public LoadingDialog personPicker;
	
	protected String currentValue;
	
	/**
	 * Index preselected in the list picker, taken from indexOfValue.
	 */
	private int selectedIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	/*** 
	 * 选择时间
	 * @param view
	 * @param inputName （服务器接受参数名称）
	 * @param date （当前选中时间）
	 */
	protected void showDatePicker(View view, final String inputName, String date){
		
		if (date==null || "".equals(date)) {
			// A missing date opens the picker at 1990-01-01.
			date = "1990-01-01";
		}
		
		datePicker = new TimePopupWindow(activity, TimePopupWindow.Type.YEAR_MONTH_DAY);
		datePicker.showAtLocation(view, Gravity.BOTTOM, 0, 0, DateUtil.parseDate(date, "yyyy-MM-dd"));

		datePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd");
				String dateStr = sdf.format(date);
				// A rejected date keeps the picker open. Only an accepted date dismisses it and
				// reaches onDateSelected as a yyyy-MM-dd string.
				if (DateUtil.compareNowTo(dateStr) <= 0) {
					// 所选时间不能晚于当前时间
					showToast("时间不能大于当前时间");
					return;
				}else{
					// 关闭选择框并回调所选时间
					datePicker.dismiss();
					onDateSelected(dateStr, inputName);
				}
				
			}
		});
	}
	
	protected void showPersonPicker(View view,final List<PersonCode> list,final String inputName,final boolean isTeacher, String selectedKey){
		// A key that is not found gives 0, so the first entry is preselected.
		selectedIndex = indexOfValue(list, selectedKey);
		
		personPicker = new LoadingDialog(activity, list);
		personPicker.show(view, Gravity.BOTTOM, 0, 0, selectedIndex);

		personPicker.setOnItemSelectedListener(new LoadingDialog.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				// The picker index is used on the same list passed in, and the hook runs before
				// the picker is dismissed.
				onPersonSelected(list.get(index), inputName, isTeacher);
				
				personPicker.dismiss();
			}
		});
	}
	
	/*** 
	 * 上传用户修改的数据
	 * @param isTeacher（是否是老师）
	 * @param inputName（服务器参数名称）
	 * @param mContentTextTemp（要上传的值）
	 */
	protected void submitChange(final boolean isTeacher,final String inputName,final String mContentTextTemp){
		// When offline nothing is sent; checkNetwork has already shown a toast.
		if (checkNetwork()) {
			// Stored in progressDialog so that the shared errorListener can dismiss it if the
			// request fails.
			progressDialog = showLoadingDialog("正在提交...");
			StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.editTeacherInfoUrl, 
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// An empty response only closes the loading dialog; no toast is shown.
					if (response != null && !"".equals(response)) {
						String jsonResult = StringDecoder.decode(response);
						Log.e("jsonResulthehe", jsonResult);
						String respCode = parseResponseCode(jsonResult);
						// Only an exact "00" succeeds. The empty code and the parse-error text
						// both show the failure toast and skip onSaveResult.
						if (respCode!=null && "00".equals(respCode)) {
							showMessage("修改成功");
							onSaveResult(mContentTextTemp, inputName);
						} else {
							showMessage("修改失败");
						}
					}
				}
			}, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					if (isTeacher) {
						// The same URL and stored user id are used for both roles; only the
						// parameter name differs. The id defaults to "", which getStringPref also
						// stores.
						params.put("userTeacher.userId", app.getStringPref(AppConstants.userIdKey, ""));						
					}else{
						params.put("user.id", app.getStringPref(AppConstants.userIdKey, ""));
					}
					params.put("user.paperworkNo", app.getStringPref(AppConstants.personNumberKey, ""));
					// inputName is the server's parameter name, so one request changes exactly one
					// field.
					params.put(inputName, mContentTextTemp);
					
					return params;
				}
			};
			// Allows 20 seconds and no retries, so a single timeout goes straight to the timeout
			// dialog.
			request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 0, 1.0f));
			app.addToRequestQueue(request);
		}
	}
	
	/***
	 * 获取字典
	 * @param type
	 */
	protected void fetchDictionary(final String type){
		if (checkNetwork()) {

			StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.dictTypeMapUrl, 
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (response != null && !"".equals(response)) {
						// The raw, undecoded response is handed to the hook, unlike submitChange,
						// which decodes it first.
						onDictionaryLoaded(response);
					}
				}
			}, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", type);
					
					return params;
				}
			};
			request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 0, 1.0f));
			app.addToRequestQueue(request);
		}
	}
	
	/***
	 * 根据key显示对应的value
	 * @param list
	 * @param key
	 * @param infoItem
	 */
	protected void setDictName(List<PersonCode> list, String key, CustomMineInfoItem infoItem){
		// There is no break, so the last matching entry wins. With no match, the item's text is
		// left unchanged.
		for (int i= 0; i < list.size(); i++) {
			if (list.get(i).dictValue.equals(key)) {
				infoItem.setContentText(list.get(i).dictName);
			}
		}
	}
	
	/***
	 * 获取字典指定位置
	 * @param list
	 * @param key
	 */
	protected int indexOfValue(List<PersonCode> list, String key){
		// Returns the first matching index, or 0 when there is no match or the list is null, so a
		// return of 0 does not prove a match.
		int index = 0;
		if (list != null) {
			for (int i= 0; i < list.size(); i++) {
				if (list.get(i).dictValue.equals(key)) {
					index = i;
					return index;
				}
			}
			return index;
		}else {
			
			return index;
		}
	}
	
	/**
	 * 显示多个名称
	 * @param list
	 * @param key
	 * @param infoItem
	 */
	protected void setMultiDictNames(List<PersonCode> list, String key, CustomMineInfoItem infoItem){
		String result = "";
		// For example, key "2,5" with list entries A(5) then B(2) builds "/A/B", which becomes
		// "A/B". Names follow list order, not key order.
		String[] values = key.split(",");

		for (PersonCode personCode: list) {
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(personCode.dictValue)) {
					result += "/"+personCode.dictName;
				}
			}
		}
		if (result.length()>0) {
			// Drops the leading slash added before the first name.
			result = result.substring(1);
		}
		
		infoItem.setContentText(result);
	}
	
	/**
	 * Hooks for subclasses to override; each does nothing here.
	 */
	protected void onDateSelected(String date,final String inputName){}
	
	protected void onPersonSelected(PersonCode selectedObj, final String inputName, final boolean isTeacher){}
	
	protected void onSaveResult(String value, final String inputName){}
	
	protected void onDictionaryLoaded(String response){}
	
}
