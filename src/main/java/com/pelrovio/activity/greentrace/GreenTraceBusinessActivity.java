/*
 * Shows the business section of the green footprint feature. Its click handler closes the screen,
 * starts sharing, or opens one of three long content images in LongImageActivity.
 */
package com.pelrovio.activity.greentrace;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelrovio.activity.LongImageActivity;
import com.pelrovio.activity.R;
import com.pelrovio.util.weibo.ShareTool;

public class GreenTraceBusinessActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_footprint_business);
    }

    /**
     * Dispatches on the clicked view's id; any other id falls through and does nothing.
     */
    public void clicked(View view) {
        switch (view.getId()) {
            case R.id.public_home:
                finish();
                break;
            case R.id.public_share:
                // Type 2 is the same share type that the other green footprint screens pass to
                // ShareTool.
                ShareTool.getInstant().share(this, 2);
                break;
            case R.id.fun:
                LongImageActivity.open(this, R.drawable.green_footprint_business_fun_content);
                break;
            case R.id.life:
                LongImageActivity.open(this, R.drawable.green_footprint_business_life_content);
                break;
            case R.id.business:
                LongImageActivity.open(this, R.drawable.green_footprint_business_business_content);
                break;
        }
    }
}
