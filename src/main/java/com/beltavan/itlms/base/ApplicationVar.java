/*
 * Holds process-wide shared state: a Volley request queue created on first use, an image loader
 * built on that queue, and the default SharedPreferences. onCreate publishes the instance and
 * loads the preferences, so getInstance and the preference getters work only after the platform
 * has run it. Each getter first writes the supplied default when the key is absent, then reads the
 * key back. Integers are stored as strings, so reading an int means parsing the stored string.
 */
package com.beltavan.itlms.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.beltavan.itlms.util.BitmapCache;

public class ApplicationVar extends Application{
	
	public static final String TAG = ApplicationVar.class.getSimpleName();

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private SharedPreferences preferences;

	public static ApplicationVar instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The static reference is what getInstance returns; it stays null until this line runs.
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this); 
	}
	
	public RequestQueue getRequestQueue() {//请求队列
		// Created on first use and reused afterwards, so every caller shares one queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public ImageLoader getImageLoader() {//图片加载器
		// The image loader reads the requestQueue field directly, so this call makes sure the
		// queue exists before it is passed in.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, new BitmapCache());
		}
		return this.imageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req) {//为队列添加请求
		// Every request gets the same tag, so they can all be cancelled together by tag through
		// the queue.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
	
	public String getStringPref(String key, String v){//获取String类型偏好设置
		// An absent key is stored with the default first. putPref ignores a null default, so
		// nothing is stored in that case and getString returns null.
		if (!preferences.contains(key)) {
			putPref(key, v);
		}
		return preferences.getString(key, v);
	}
	
	public boolean getBooleanPref(String key, Boolean v){//获取Boolean类型偏好设置
		if (!preferences.contains(key)) {
			putPref(key, v);
		}
		return preferences.getBoolean(key, v);
	}
	
	public int getIntPref(String key, Integer v) {//获取int类型的偏好设置
		if (!preferences.contains(key)) {
			putPref(key, v);
		}
		// putPref stores an Integer through putString, so the value is read back as text and
		// parsed. For example, 24 is stored as "24" and parsed back to 24.
		return Integer.parseInt(preferences.getString(key, v.toString()));
	}
	
	public void putPref(String key, Object o) {//存储偏好设置
		// Does nothing for a null or empty key or a null value. A value that is not a String,
		// Boolean or Integer matches no branch, so commit writes no change.
		if (key!=null && !key.isEmpty() && o!=null && preferences!=null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (o instanceof String) {
				editor.putString(key, o.toString());
			}
			else if (o instanceof Boolean) {
				editor.putBoolean(key, (Boolean)o);
			}
			else if (o instanceof Integer) {
				// Stored as text, which is why getIntPref reads the value with getString and
				// parses it.
				editor.putString(key, o.toString());
			}
			// commit writes synchronously and returns only after the write is done.
			editor.commit();
		}
	}

	public static ApplicationVar getInstance() {
		return instance;
	}
}
