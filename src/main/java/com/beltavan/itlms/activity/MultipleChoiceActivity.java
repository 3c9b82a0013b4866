/*
 * Lets the user pick several entries from a server dictionary and saves them as one
 * comma-separated field. initView starts loadDictionary for the Intent's dict type. When that
 * reply arrives, applyCheckedState ticks the entries whose dictValue appears in the current value
 * and only then creates the adapter. Taps toggle isChecked on the shared personCodes list, and the
 * confirm button joins the ticked values and posts them. On a "00" code the joined string is
 * returned under "result" and the screen closes.
 */
package com.beltavan.itlms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.BaseListAdapter;
import com.beltavan.itlms.adapter.ViewHolder;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.MultipleDicEntity;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选功能
 */
public class MultipleChoiceActivity extends BaseActivity {

    /**
     * Null until the dictionary request succeeds. The adapter is built over this same list, so
     * flipping an entry's flag and calling notifyDataSetChanged is enough to redraw it.
     */
    private List<MultipleDicEntity.PersonCode> personCodes;
    private ListView listView;
    private ChoiceAdapter adapter;

    /**
     * selectedValues holds the choices joined at the last confirm so the response callback can
     * return them.
     */
    private String title, currentValue, paramName, dictType, selectedValues = "", type;

    @Override
    protected void initView() {
        addContentLayout(R.layout.multipe_choice_activity);
        Intent mIntent = getIntent();
        type = mIntent.getStringExtra("type");
        currentValue = (String) getIntentData();
        paramName = mIntent.getStringExtra("param");
        title = mIntent.getStringExtra("title");
        dictType = mIntent.getStringExtra("dict");
        listView = (ListView) findViewById(R.id.list_multipe_choice);
        setTitleText(title);
        sureText.setVisibility(View.VISIBLE);
        loadDictionary(dictType);

    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes personCodes directly because no header row is added to this
                // ListView.
                personCodes.get(position).isChecked = !personCodes.get(position).isChecked;
                adapter.notifyDataSetChanged();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChoices();
            }
        });
    }

    /**
     * Confirming before the dictionary has loaded does nothing. Values are joined with a leading
     * comma that is then cut: ticked "3" and "7" give ",3,7" and then "3,7". With nothing ticked,
     * an empty string is posted.
     */
    private void submitChoices() {
        if (personCodes == null) {
            return;
        }
        selectedValues = "";
        for (MultipleDicEntity.PersonCode code : personCodes) {
            if (code.isChecked) {
                selectedValues += "," + code.dictValue;
            }
        }
        if (selectedValues.length() > 0) {
            selectedValues = selectedValues.substring(1);
        }
        if (checkNetwork()) {
            progressDialog = showLoadingDialog("正在提交");
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.editTeacherInfoUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An empty response only closes the dialog and leaves the screen open.
                    if (response != null && !"".equals(response)) {
                        String decodeJson = StringDecoder.decode(response);
                        Log.e("jsonResulthehe", decodeJson);
                        String responseCode = parseResponseCode(decodeJson);
                        // Any code other than "00" returns before setResult, so the caller gets no
                        // result.
                        if (responseCode != null && "00".equals(responseCode)) {
                            showMessage("修改成功");
                        } else {
                            showMessage("修改失败");
                            return;
                        }
                        Intent backIntent = new Intent();
                        backIntent.putExtra("result", selectedValues);
                        setResult(Activity.RESULT_OK, backIntent);
                        finish();
                    }

                }
            }, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    // Unlike the single-field editor, the id is always sent as
                    // "userTeacher.userId", whatever the user's role.
                    map.put("userTeacher.userId", app.getStringPref(AppConstants.userIdKey, ""));
                    map.put("user.paperworkNo", app.getStringPref(AppConstants.personNumberKey, ""));
                    map.put(paramName, selectedValues);
                    return map;
                }
            };
            // 20 s timeout, no automatic retries.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            app.addToRequestQueue(request);
        }
    }

    /**
     * Fetches the dictionary of the given type with no network check or loading dialog, unlike
     * submitChoices. Only a "00" code fills the list; otherwise no adapter is set and confirm
     * stays a no-op.
     */
    private void loadDictionary(final String dictType) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.dictTypeListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !"".equals(response)) {
                    String decodeJson = StringDecoder.decode(response);
                    Log.e("result", decodeJson);
                    MultipleDicEntity entity = JsonUtils.fromJson(decodeJson,
                            MultipleDicEntity.class);
                    if (entity.responseCode != null
                            && "00".equals(entity.responseCode)) {
                        personCodes = entity.responseData;
                        applyCheckedState();
                    }
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", dictType);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        app.addToRequestQueue(request);
    }

    /**
     * Splits the current value on commas and ticks every entry with an exact match: "2,5" ticks
     * the dictValues "2" and "5" but not "25". A value repeated in the current string just ticks
     * the same entry again. The adapter is created here so the first drawing already shows the
     * ticks.
     */
    private void applyCheckedState() {
        final String[] alreadyChoose = currentValue.split(",");
        for (MultipleDicEntity.PersonCode code : personCodes) {
            for (int i = 0; i < alreadyChoose.length; i++) {
                if (alreadyChoose[i].equals(code.dictValue)) {
                    code.isChecked = true;
                }
            }
        }
        adapter = new ChoiceAdapter(MultipleChoiceActivity.this, personCodes, R.layout.home_year_plan_choose_item);
        listView.setAdapter(adapter);
    }

    /**
     * Shows each entry's dictName and shows the check image only for ticked entries, collapsing it
     * with GONE otherwise.
     */
    class ChoiceAdapter extends BaseListAdapter<MultipleDicEntity.PersonCode> {

        public ChoiceAdapter(Context context, List<MultipleDicEntity.PersonCode> list,
                             int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void bindView(ViewHolder viewHolder, MultipleDicEntity.PersonCode data, int position) {

            TextView yearText = (TextView) viewHolder
                    .findView(R.id.tv_year_item);
            ImageView yearImage = (ImageView) viewHolder
                    .findView(R.id.image_choose_year);
            yearText.setText(data.dictName);
            if (data.isChecked) {
                yearImage.setVisibility(View.VISIBLE);
            } else {
                yearImage.setVisibility(View.GONE);
            }
        }
    }
}
