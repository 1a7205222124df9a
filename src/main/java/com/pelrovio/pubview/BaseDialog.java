/*
 * A Dialog in dialogTheme that fills its window, pads the content by a tenth of the screen width
 * on every side, and closes on a touch outside. setContentView(View) centers the view it is given.
 * A static helper builds a green drawable with rounded top corners for use inside this package.
 */
package com.pelrovio.pubview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelrovio.activity.R;
import com.pelrovio.util.DimensionUtil;

public class BaseDialog extends Dialog {

  public BaseDialog(Context context) {
    this(context, R.style.dialogTheme);
  }

  /**
   * Private, so every instance built from outside uses dialogTheme.
   */
  private BaseDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no window, none of the sizing, padding or outside-touch cancel is applied.
    if (getWindow() != null) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      getWindow().setAttributes(lp);

      // Integer division, e.g. a screen 1080 px wide gives 108 px on each side.
      final int padding = DimensionUtil.getScreenWidth(getContext()) / 10;
      getWindow().getDecorView().setPadding(padding, padding, padding, padding);
      setCanceledOnTouchOutside(true);
    }
  }

  @Override
  public void setContentView(@NonNull View view) {
    // The view is wrapped full width and wrap height in a centered LinearLayout, so a short view
    // sits mid-window. Only this View overload is wrapped.
    LinearLayout linearLayout = new LinearLayout(view.getContext());
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    super.setContentView(linearLayout);
  }

  static Drawable createTopRoundPrimary(Context context) {
    int radius = DimensionUtil.dp2px(4, context);
    // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so the first
    // four values round only the two top corners, by 4 dp.
    float[] floats = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadii(floats);
    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.green));
    return gradientDrawable;
  }
}
