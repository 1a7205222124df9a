/*
 * Shows the company section of the green footprint feature. Its click handler closes the screen,
 * starts sharing, or hands one of three drawable ids to LongImageActivity to show as a long image.
 */
package com.pelrovio.activity.greentrace;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelrovio.activity.LongImageActivity;
import com.pelrovio.activity.R;
import com.pelrovio.util.weibo.ShareTool;

public class GreenTraceCompanyActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_footprint_company);
    }

    /**
     * Routes by view id; an id not in the switch is ignored.
     */
    public void clicked(View view) {
        switch (view.getId()) {
            case R.id.public_home:
                finish();
                break;
            case R.id.public_share:
                // Shares with type 2, matching the business screen and the green footprint menu.
                ShareTool.getInstant().share(this, 2);
                break;
            case R.id.tuidong:
                LongImageActivity.open(this, R.drawable.green_footprint_company_tuidong_content);
                break;
            case R.id.zhubu:
                LongImageActivity.open(this, R.drawable.green_footprint_company_zhubu_content);
                break;
            case R.id.wanshan:
                LongImageActivity.open(this, R.drawable.green_footprint_company_wanshan_content);
                break;
        }
    }
}
