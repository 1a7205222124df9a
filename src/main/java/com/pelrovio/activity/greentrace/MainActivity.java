/*
 * Serves as the green footprint menu. Each tap either shows a long image or starts the company or
 * business sub-screen, and every visit is reported to the server through pubish with a numeric
 * flag. Opening the menu reports flag ONE; the plan, supply chain, company and business entries
 * report TWO, THREE, FORE and FIVE. Reports go out through the shared AQuery instance, so it must
 * exist before the first pubish call.
 */
package com.pelrovio.activity.greentrace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.LongImageActivity;
import com.pelrovio.activity.R;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.weibo.ShareTool;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
    ImageView     back;
    ImageView     share;
    final int ONE =1;
    final int TWO =2;
    final int THREE =3;
    final int FORE =4;
    final int FIVE =5;
    AQuery mAQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.greentrace);
        // Created before pubish(ONE) below, which uses it.
        mAQuery = new AQuery(this);
        pubish(ONE);
        init_widget();
    }

    private void init_widget() {
        back = (ImageView) findViewById(R.id.public_home);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
		share= (ImageView)findViewById(R.id.public_share);
		// Declared final so the anonymous listener can capture it.
		final int type = 2;
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareTool.getInstant().share(MainActivity.this, type);
			}
		});
    }

    public void clicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, LongImageActivity.class);
        // Ids outside these four cases do nothing and send no report.
        switch (view.getId()) {
            case R.id.green_footprint_plan:
                LongImageActivity.open(this, R.drawable.green_footprint_plan_content);
                pubish(TWO);
                break;
            case R.id.green_footprint_company:
                startActivity(new Intent(this, GreenTraceCompanyActivity.class));
                pubish(FORE);
                break;
            case R.id.green_footprint_supply_chain:
                LongImageActivity.open(this, R.drawable.green_footprint_supply_chain_content);
                pubish(THREE);
                break;
            case R.id.green_footprint_business:
                startActivity(new Intent(this, GreenTraceBusinessActivity.class));
                pubish(FIVE);
                break;
        }
    }
    /* 上报点击统计 */
    public void pubish(final int flag){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("flag",flag);
        mAQuery.ajax(Http_Url.green_footprint, params, String.class, new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                System.out.println("object:"+object);
                com.tencent.mm.sdk.platformtools.Log.d("object", object);

            }
        });
    }
}
