/*
 * Shows text with animated GIF expressions and adds press feedback and a copy-to-clipboard dialog.
 * insertGif passes the text to ExpressionUtil, which builds the spans and fills the drawables
 * list. Each constructor starts a thread that steps every drawable in that list every SPEED
 * milliseconds while the window has focus, then asks for a redraw. destroy ends that loop. When no
 * background was taken from the layout attributes, touch handling shades the view deep gray during
 * a long press and sets it transparent on release.
 */
package com.example.androidwidgetlibrary.face;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.Hashtable;
import java.util.Vector;

/** 非编辑表情 */
public class MyTextViewEx extends TextView implements Runnable {

    /**
     * Per instance, so destroy() stops only this view's animation thread.
     */
    public boolean mRunning = true;// 线程开关
    /**
     * Pause in milliseconds between animation steps, so each frame advances about six or seven
     * times a second.
     */
    private final int SPEED = 150;
    private Context context = null;
    /**
     * Holds the GIF frames for the current text; insertGif replaces them, and destroy sets the
     * list to null (a later insertGif starts a new one).
     */
    private Vector<GifDrawalbe> drawables;
    /**
     * Passed to ExpressionUtil with drawables on every insertGif call and never cleared here, so
     * it lasts for the view's whole life.
     */
    private Hashtable<Integer, GifDrawalbe> cache;
    private long clicktime = 0;
    /**
     * Only the two-argument constructor sets this. A null value turns on the gray press shading in
     * onTouchEvent and onLongClick.
     */
    private Drawable background;

    public MyTextViewEx(Context context) {
        super(context);
        this.context = context;
        drawables = new Vector<>();
        cache = new Hashtable<>();
        // The thread starts before the view is attached, but run() steps nothing until the window
        // has focus.
        new Thread(this).start();
    }

    public MyTextViewEx(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        drawables = new Vector<>();
        cache = new Hashtable<>();
        background = this.getBackground();
        new Thread(this).start();
        // The long-press copy dialog is set up only here, and only if the view is enabled at
        // inflation.
        if(isEnabled())  {
            setLongClickrue();
        }
    }

    /**
     * Clearing first stops the old text's GIFs from animating. Vector.clear locks the same monitor
     * that run() holds, so it waits until any step in progress has finished.
     */
    public void insertGif(String text) {
        //从GIFMAP表情数组中，找出对应的id，添加到drawables图片数组
        if (drawables == null) {
            drawables = new Vector<>();
        } else if (drawables.size() > 0) {
            drawables.clear();
        }
        SpannableString spannableString = ExpressionUtil
                .getExpressionString(context, text + " ", cache, drawables);
        this.setText(spannableString);
    }

    @Override
    public void run() {
        while (mRunning) {
            // Steps the list as it was read here, holding its lock so insertGif cannot clear it
            // midway; after destroy() the list is null and nothing is stepped.
            Vector<GifDrawalbe> list = drawables;
            if (super.hasWindowFocus() && list != null) {
                synchronized (list) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).run();
                    }
                }
                // postInvalidate is used because this loop runs off the UI thread.
                this.postInvalidate();
            }
            sleep();
        }
    }

    /**
     * An interrupt is only printed. The loop carries on until mRunning is false.
     */
    private void sleep() {
        try {
            Thread.sleep(SPEED);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop stops at its next check of mRunning. Until then it reads a null list and steps
     * nothing.
     */
    public void destroy() {
        mRunning = false;
        drawables.clear();
        drawables = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        } else {
            Log.e("==================", "==============");

            // A press is in progress while clicktime is nonzero. For example, a down event at 1000
            // ms followed by a move at 1450 ms gives 450 > 400, so the view turns gray.
            if (System.currentTimeMillis() - clicktime > 400
                    && clicktime != 0 && background==null) {
                this.setBackgroundColor(getResources().getColor(R.color.deep_gray));
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clicktime = System.currentTimeMillis();

                    break;
                case MotionEvent.ACTION_UP:
                    // Resetting clicktime to zero stops later events from shading until the next
                    // down event.
                    clicktime = 0;
                    if(background==null){
                        this.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    clicktime = 0;
                    if(background==null){
                        this.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    break;
            }
            // Every event still goes to super, so the normal click and long-click detection keeps
            // working.
            return super.onTouchEvent(event);
        }

    }


    private void setLongClickrue() {
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(background==null){
                    MyTextViewEx.this.setBackgroundColor(getResources().getColor(R.color.deep_gray));
                }
                showCopyDialog();
                return true;
            }
        });
    }


    /**
     * OK reads getText() when it is pressed, so it copies the whole text currently shown.
     */
    public void showCopyDialog() {
        M_Dialog dialog = new M_Dialog(getContext());
        dialog.setTitle("提示");
        dialog.setMessage("复制文本到剪贴板!");
        dialog.setOK("确定", new M_Dialog.M_DialogClick() {
            @SuppressLint("NewApi")
            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(getText().toString()); // 复制
            }
        });
        dialog.setCancel("取消", new M_Dialog.M_DialogClick() {
            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

}
