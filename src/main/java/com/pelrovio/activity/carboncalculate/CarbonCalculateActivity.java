/*
 * Collects travel amounts from five CarbonItemView rows, a phone number and a selected unit, then
 * submits the carbon total to the server. onCreate wires the rows and loads the unit lists for
 * type_id "0" and "1" through getUnit, which reads a SharedPreferences cache or else fetches on a
 * background thread and caches a good reply; parseUnit refills list_Unit. Picking a branch opens a
 * selector built from list_Unit and stores the chosen id in province_id. Submitting fetches a
 * token, posts an encrypted payload, then saves the returned share message and shows
 * CarbonResultDialog; sharing is refused until shareMessage is set.
 */
package com.pelrovio.activity.carboncalculate;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.domain.Category_item_bean;
import com.pelrovio.pubview.SingleSelectorDialog;
import com.pelrovio.util.AESCrypt;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.Util;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.Http_util;
import com.pelrovio.util.view.ProgressBar_util;
import com.pelrovio.util.weibo.ShareTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarbonCalculateActivity extends FragmentActivity implements View.OnClickListener {

    ImageView backView;
    CarbonItemView plainView;
    CarbonItemView trainView;
    CarbonItemView busView;
    CarbonItemView motorcarView;
    CarbonItemView carView;
    TextView provincialBranchesView;
    TextView professionBranchesView;
    RadioButton yesButton;
    RadioButton noButton;
    Button submitView;
    ImageView shareButton;
    EditText phoneEditView;

    /**
     * Selects which unit list getUnit loads and which cache key it uses: onClick sets "0" for the
     * provincial selector and "1" for the profession selector before opening it.
     */
    String type_id = "0";
    /**
     * Id sent with the submission; it is set from the selector's chosen item, or to "0" when the
     * no button is chosen, and stays empty until either happens.
     */
    String province_id = "";
    /**
     * Text passed to ShareTool; it is loaded from preferences at start and replaced after each
     * successful submission, and sharing is refused while it is empty.
     */
    String shareMessage;
    /**
     * parseUnit writes this list on the main thread and showSingleSelectDialog copies it; positions
     * in the selector map directly onto indexes of that copy.
     */
    List<Category_item_bean> list_Unit = new ArrayList<>();

    AQuery aQuery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carbon_calculte);
        aQuery = new AQuery(this);
        initWidget();
        initData();

        // Restores the message from an earlier successful submission, so sharing works after a
        // restart.
        shareMessage = UserPreferenceUtil.getInstance().getShareMessage(this);
    }

    private void initWidget() {
        backView = (ImageView) findViewById(R.id.home_btn);
        plainView = (CarbonItemView) findViewById(R.id.plain_layout);
        trainView = (CarbonItemView) findViewById(R.id.train_layout);
        busView = (CarbonItemView) findViewById(R.id.bus_layout);
        motorcarView = (CarbonItemView) findViewById(R.id.motorcar_layout);
        carView = (CarbonItemView) findViewById(R.id.car_layout);
        provincialBranchesView = (TextView) findViewById(R.id.provincial_branches);
        professionBranchesView = (TextView) findViewById(R.id.profession_branches);
        yesButton = (RadioButton) findViewById(R.id.radio_yes);
        noButton = (RadioButton) findViewById(R.id.radio_no);
        submitView = (Button) findViewById(R.id.submit);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        phoneEditView = (EditText) findViewById(R.id.phone_number);

        plainView.setType(CarbonItemView.TYPE.PLANE);
        trainView.setType(CarbonItemView.TYPE.TRAIN);
        busView.setType(CarbonItemView.TYPE.BUS);
        motorcarView.setType(CarbonItemView.TYPE.MOTORCAR);
        carView.setType(CarbonItemView.TYPE.CAR);

        provincialBranchesView.setOnClickListener(this);
        professionBranchesView.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Fetches both unit lists once so that later selector opens can be served from the cache;
     * type_id ends at "1".
     */
    private void initData(){
        getUnit();
        type_id = "1";
        getUnit();
    }

    @Override
    public void onBackPressed() {
        // While the result overlay is visible, back hides it instead of closing the activity.
        View carbonResultView = findViewById(R.id.carbon_result_root);
        if(carbonResultView != null && carbonResultView.getVisibility() == View.VISIBLE){
            carbonResultView.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v.getId() == R.id.share_btn) { // the top bar's or the result overlay's
            if(TextUtils.isEmpty(shareMessage)){
                Toast.makeText(this,"你尚未计算你的碳排放，请先提交计算结果",Toast.LENGTH_SHORT).show();
            }else{
                ShareTool.getInstant().share(this,shareMessage);
            }
        } else if (v == provincialBranchesView) {
            // Setting type_id before showSingleSelectDialog makes its getUnit call load the
            // provincial list; the green label marks which list is active.
            type_id = "0";
            showSingleSelectDialog(provincialBranchesView);
            provincialBranchesView.setTextColor(ContextCompat.getColor(this,R.color.green));
            professionBranchesView.setTextColor(ContextCompat.getColor(this,R.color.deep_gray));
        } else if (v == professionBranchesView) {
            type_id = "1";
            showSingleSelectDialog(professionBranchesView);
            provincialBranchesView.setTextColor(ContextCompat.getColor(this,R.color.deep_gray));
            professionBranchesView.setTextColor(ContextCompat.getColor(this,R.color.green));
        } else if (v == yesButton) {
            yesButton.setChecked(true);
            noButton.setChecked(false);
        } else if (v == noButton) {
            yesButton.setChecked(false);
            noButton.setChecked(true);
            // Choosing no resets the submitted id to "0", overriding any earlier selection;
            // choosing yes leaves province_id unchanged.
            province_id = "0";
        } else if (v == submitView) {
            String phone = phoneEditView.getText().toString().trim();
            if(TextUtils.isEmpty(phone)){
                Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            }else if(!Util.Validate.isPhoneNum(phone)){
                Toast.makeText(this,"手机号不正确",Toast.LENGTH_SHORT).show();
            }else{
                // Sums each row's displayed result; for example 1000 on the plane row (0.101) and
                // 250 on the car row (0.036) give 101.0 + 9.0 = 110.0, sent as "110.0".
                float total = plainView.getCalculatedCarbon() + trainView.getCalculatedCarbon() + carView.getCalculatedCarbon()
                        +   motorcarView.getCalculatedCarbon() + busView.getCalculatedCarbon();
                // A zero total means no row holds a usable input, so nothing is sent.
                if(total == 0){
                    Toast.makeText(this,"你还未计算你的碳排放量",Toast.LENGTH_SHORT).show();
                }else{
                    submit(phone,String.valueOf(total));
                }
            }
        }
    }

    /**
     * Runs two requests in sequence: the first fetches a token, and only inside its callback is
     * the second request built and sent, because the token is part of the encrypted payload. The
     * progress dialog opened here is closed only in the second callback.
     */
    public void submit(final String mobile, final String carbonTotal) {
        ProgressBar_util.startProgressDialog(this, "提交中...");
        aQuery.ajax(Http_Url.GET_TOKEN, JSONObject.class, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                JSONObject job = new JSONObject();
                Map<String, String> map = new HashMap<>();
                try {
                    // The token, phone, province_id, total and a fixed source of "2" are
                    // serialized to JSON and AES-encrypted into the single encode_info form field.
                    job.put("token", object.getJSONObject("data").getString("token"));
                    job.put("mobile",mobile);
                    job.put("province_id",province_id);
                    job.put("total",carbonTotal);
                    job.put("source","2");
                    map.put("encode_info", AESCrypt.getInstance().encrypt(job.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a token nothing is sent.
                    ProgressBar_util.stopProgressDialog();
                    Toast.makeText(getBaseContext(),"请求网络失败",Toast.LENGTH_SHORT).show();
                    return;
                }

                aQuery.ajax(Http_Url.calculation_carbon, map, JSONObject.class, new AjaxCallback<JSONObject>(){
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        Log.d("calculation_carbon",String.valueOf(object));
                        ProgressBar_util.stopProgressDialog();
                        if(object == null){
                            Toast.makeText(getBaseContext(),"请求网络失败",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // A non-zero code shows the server's message; code 0 carries
                            // data.share_message.
                            if(object.getInt("code") != 0){
                                Toast.makeText(getBaseContext(),object.getString("message"),Toast.LENGTH_SHORT).show();
                            }else{
                                JSONObject obj = object.getJSONObject("data");
                                // Storing the message both in the field and in preferences lets
                                // the share button use it now and after a restart.
                                shareMessage = obj.getString("share_message");
                                UserPreferenceUtil.getInstance().setShareMessage(getBaseContext(),shareMessage);
                                String str = object.getString("message");

                                // The overlay is placed inside content_root and shows the
                                // response's top-level message.
                                CarbonResultDialog carbonResultDialog = new CarbonResultDialog((RelativeLayout) findViewById(R.id.content_root));
                                carbonResultDialog.setShareClicked(CarbonCalculateActivity.this).show(str);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                super.callback(url, object, status);
            }
        });
    }

    /**
     * Builds the name list from list_Unit after refreshing it for the current type_id. When the
     * cache has data, getUnit parses synchronously, so the names match type_id; otherwise
     * getUnit empties list_Unit and fetches it in the background, and the dialog opens empty. The
     * dialog keeps its own copy of the units, so a list that arrives while it is open does not
     * change what a position picks.
     */
    public void showSingleSelectDialog(final TextView view) {
        getUnit();
        final List<Category_item_bean> units = new ArrayList<>(list_Unit);
        ArrayList<String> list = new ArrayList<>();
        for(Category_item_bean bean : units){
            list.add(bean.getName());
        }
        SingleSelectorDialog dialog = new SingleSelectorDialog(this);
        dialog.setItems(list);
        dialog.setItemClickListener(new SingleSelectorDialog.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                view.setText(item);

                // The position indexes units, which is why the name list is built in the same
                // order; both selectors write the chosen id into province_id.
                province_id = units.get(position).getId();
            }
        }).show();
    }

    // Loads the unit list for the current type_id, from the local cache if present, otherwise from the server
    private void getUnit() {
        // Each type_id has its own key, so the two lists are cached separately.
        final SharedPreferences user_Preferences = getSharedPreferences("user_Preferences_unit", MODE_PRIVATE);
        String locally_data = user_Preferences.getString("categore_type_" + type_id, "");
        // initData changes type_id before the first thread runs, so each thread keeps its own.
        final String type_id = this.type_id;
        if (TextUtils.isEmpty(locally_data)) {
            // A selector opened before this type_id's list arrives shows no units, not the other type's.
            list_Unit.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String result = Http_util.getInstance().execute(Http_Url.GETUNIT + "?type_id=" + type_id, null, 1);
                    // Parsed on the main thread, which alone touches list_Unit; only a reply with
                    // code 0 is cached, so later calls for this type_id read it from preferences
                    // and a failed reply is fetched again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && parseUnit(result)) {
                                user_Preferences.edit().putString("categore_type_" + type_id, result).apply();
                            }
                        }
                    });
                }
            }).start();
        } else {
            parseUnit(locally_data);
        }

    }

    /**
     * Clearing comes first, so a non-zero code or malformed JSON leaves list_Unit empty or
     * partly filled; returns true only when every unit of a code 0 reply was read.
     */
    private boolean parseUnit(String result) {
        list_Unit.clear();
        try {
            JSONObject json = new JSONObject(result);
            int statues = json.getInt("code");
            if (statues == 0) {
                JSONArray jsonArray = json.getJSONArray("data");
                // Counts from 1 and reads index i - 1, so elements 0 through length - 1 are taken
                // in order.
                for (int i = 1; i <= jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i - 1);
                    Category_item_bean bean = new Category_item_bean();
                    bean.setId(obj.getString("id"));
                    bean.setName(obj.getString("name"));
                    list_Unit.add(bean);
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


}
