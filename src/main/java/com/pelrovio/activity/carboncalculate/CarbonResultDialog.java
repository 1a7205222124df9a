/*
 * Shows a result overlay inside a given RelativeLayout: the constructor attaches or reuses the
 * layout, makes it visible and lets a tap hide it. show sets the result text, and setShareClicked
 * attaches a listener to the share button and returns this for chaining.
 */
package com.pelrovio.activity.carboncalculate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovio.activity.R;

class CarbonResultDialog {

    View contentView;

    private TextView resultView;
    private LinearLayout shareButton;

    CarbonResultDialog(RelativeLayout rootView) {
        // Inflate the result layout only once, then reuse the existing child
        if(rootView.getChildAt(1) == null){
            // inflate returns rootView itself; the overlay is its new child 1
            contentView = ((ViewGroup) LayoutInflater.from(rootView.getContext()).inflate(R.layout.dialog_carbon_result,rootView)).getChildAt(1);
        }else{
            // Any child at index 1 is taken as the overlay, so rootView should have only one child
            // of its own before the first call.
            contentView = rootView.getChildAt(1);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setVisibility(View.GONE);
            }
        });

        // Made visible on every construction, since an earlier tap may have hidden it.
        contentView.setVisibility(View.VISIBLE);
        resultView = (TextView) contentView.findViewById(R.id.content);
        shareButton = (LinearLayout) contentView.findViewById(R.id.share_btn);
    }

    public void show(String result){
        resultView.setText(result);
    }

    CarbonResultDialog setShareClicked(View.OnClickListener onClickListener){
        shareButton.setOnClickListener(onClickListener);
        return this;
    }
}
