/*
 * A row that turns a typed amount into a carbon figure by multiplying it by a per-transport
 * coefficient. setType must run after the row's children are inflated: it looks them up, attaches
 * a watcher that recomputes the result on every edit, and sets the icon, label and coefficient for
 * the chosen TYPE. getCalculatedCarbon reads the result text back, and the activity sums it across
 * rows.
 */
package com.pelrovio.activity.carboncalculate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrovio.activity.R;

import java.text.DecimalFormat;

public class CarbonItemView extends LinearLayout {

    public enum TYPE {PLANE, BUS, MOTORCAR, TRAIN, CAR}

    ImageView iconView;
    TextView nameView;
    TextView coefficientView;
    EditText editView;
    TextView resultView;

    public CarbonItemView(Context context) {
        this(context, null);
    }

    public CarbonItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarbonItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called only after the children exist, since findViewById returns null otherwise; the
     * switch below sets the coefficient that the watcher reads on every edit.
     */
    @SuppressLint("SetTextI18n")
    public void setType(TYPE type) {
        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        coefficientView = (TextView) findViewById(R.id.coefficient);
        editView = (EditText) findViewById(R.id.edit_view);
        resultView = (TextView) findViewById(R.id.result);

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    float data = Float.valueOf(s.toString());
                    // The coefficient is read back from its TextView, so the displayed text is the
                    // value used; for example 250 on the car row gives 250 × 0.036 = 9.000.
                    float coefficient = Float.valueOf(coefficientView.getText().toString());
                    DecimalFormat df = new DecimalFormat("0.000");
                    resultView.setText(df.format(data * coefficient));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    resultView.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        switch (type) {
            case PLANE:
                iconView.setImageResource(R.drawable.carbon_plane);
                nameView.setText("飞机");
                coefficientView.setText("0.101");
                // Only PLANE, MOTORCAR and CAR set a white background; BUS and TRAIN keep the one
                // from their layout.
                this.setBackgroundResource(R.color.white);
                break;
            case MOTORCAR:
                iconView.setImageResource(R.drawable.carbon_motorcar);
                nameView.setText("地铁");
                coefficientView.setText("0.083");
                this.setBackgroundResource(R.color.white);
                break;
            case CAR:
                iconView.setImageResource(R.drawable.carbon_car);
                nameView.setText("汽车");
                coefficientView.setText("0.036");
                this.setBackgroundResource(R.color.white);
                break;
            case BUS:
                iconView.setImageResource(R.drawable.carbon_bus);
                nameView.setText("公交");
                coefficientView.setText("0.101");
                break;
            case TRAIN:
                iconView.setImageResource(R.drawable.carbon_tree);
                nameView.setText("火车");
                coefficientView.setText("0.089");
                break;
        }
    }

    /**
     * Returns 0 when the result is empty, as before any edit; otherwise it parses the formatted
     * text, so precision is limited to three decimals.
     */
    public float getCalculatedCarbon(){
        String carbonCount = resultView.getText().toString();
        return TextUtils.isEmpty(carbonCount) ? 0F : Float.valueOf(carbonCount);
    }
}
