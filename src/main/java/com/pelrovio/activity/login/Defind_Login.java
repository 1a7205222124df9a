/*
 * Asks the user to confirm the stored mobile number and province, shown together in one prompt;
 * confirming records the confirmation flag through UserPreferenceUtil and closes the screen, while
 * cancelling only closes it.
 */
package com.pelrovio.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.util.UserPreferenceUtil;

public class Defind_Login extends Activity {
	TextView  content;//提示语句
	Button cencel;//取消
	Button defind ;//我要录用
	UserPreferenceUtil userPreferenceUtil ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defind_login);
		userPreferenceUtil=UserPreferenceUtil.getInstance();
		//保密之后再考虑，此时保密后在点击进入就不能及时修改信息
		if(userPreferenceUtil.getDefind(this)==1)
			finish();
		init();
	}
	public void init(){
		content = (TextView) findViewById(R.id.textview);
		content.setText(getString(R.string.jingxitongshibie)+
				userPreferenceUtil.getMobile(this)+"\n"+getString(R.string.suozaishengfen)+
				userPreferenceUtil.getProvince(this)+"\n"+getString(R.string.womenhuiweinindexinxibaomi));
		
		cencel = (Button) findViewById(R.id.cencel_btn);
		defind = (Button) findViewById(R.id.button);
		cencel.setOnClickListener(listener);
		defind.setOnClickListener(listener);
	}
	View.OnClickListener listener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==defind){
				// setDefind stores the flag that onCreate checks on the next launch.
				userPreferenceUtil.setDefind(Defind_Login.this);
				finish();
			}else if(v==cencel){
				finish();
			}
		}
	};
}
