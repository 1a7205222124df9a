/*
 * Collects a mobile number and a province and stores them with UserPreferenceUtil. If both values
 * are already stored, the screen closes at once. Otherwise the fields are prefilled from storage
 * and tapping the province field opens a DialogProvince picker. Confirming validates the input,
 * saves both values plus the confirmation flag, and returns result code 10002 to the caller.
 */
package com.pelrovio.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrovio.activity.R;
import com.pelrovio.pubview.DialogProvince;
import com.pelrovio.util.Basic_Util;
import com.pelrovio.util.UserPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class Login extends Activity {
	DialogProvince dialogProvince;
	EditText mobile ;
	EditText province;
	Button cencel_btn,defind_btn;//取消，确定
	UserPreferenceUtil userPreferenceUtil ;//用于获取数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userPreferenceUtil=UserPreferenceUtil.getInstance();
		//保密之后再考虑，此时保密后在点击进入就不能及时修改信息
		if(userPreferenceUtil.getMobile(this)!=null&&userPreferenceUtil.getProvince(this)!=null)
			finish();
		else{
			init();
		}
	}
	public void init(){
		cencel_btn = (Button) findViewById(R.id.cencel_btn);
		defind_btn = (Button) findViewById(R.id.defind_btn);
		mobile= (EditText) findViewById(R.id.mobile_edit);
		province=(EditText) findViewById(R.id.province_edit);
		mobile.setText(userPreferenceUtil.getMobile(this));
		province.setText(userPreferenceUtil.getProvince(this));
		cencel_btn.setOnClickListener(listener);
		defind_btn.setOnClickListener(listener);
		province.setOnClickListener(listener);
	}
	/**
	 * Handed to DialogProvince and read again by onitemClickListener, so the dialog's rows and the
	 * picked text come from the same list.
	 */
	List<String> listdatas = new ArrayList<String>();
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==cencel_btn){
				finish();
			}else if(v==defind_btn){
				// Checks run in order: empty number, number format via isMobileNO, then empty
				// province; the first failure shows a toast and nothing is saved.
				if(mobile.getText().toString()==null||mobile.getText().toString().equals(""))
				{
					Toast.makeText(Login.this, getString(R.string.shoujihaomaweikong), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Basic_Util.getInstance().isMobileNO(mobile.getText().toString())){
					Toast.makeText(Login.this, getString(R.string.shoujihaogeshi), Toast.LENGTH_SHORT).show();
					return;
				}
				if(province.getText().toString()==null||province.getText().toString().equals(""))
				{
					Toast.makeText(Login.this, getString(R.string.shengfenweikong), Toast.LENGTH_SHORT).show();
					return;
				}
				userPreferenceUtil.setMobile(Login.this, mobile.getText().toString());
				userPreferenceUtil.setProvince(Login.this, province.getText().toString());
				// Also sets the confirmation flag that Defind_Login checks to close itself.
				userPreferenceUtil.setDefind(Login.this);
				setResult(10002);
				Login.this.finish();
			}else if(v==province){
				dialogProvince=new DialogProvince(Login.this,onitemClickListener,listdatas);
				dialogProvince.show();
			}
		}
	};
	AdapterView.OnItemClickListener onitemClickListener =new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			dialogProvince.dismiss();
			// The clicked position indexes listdatas, so that list must hold the rows the dialog
			// shows.
			province.setText(listdatas.get(position));
		}
		
	};
}
