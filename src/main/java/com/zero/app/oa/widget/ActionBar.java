/*
 * Title bar view that inflates actionbar_layout into itself and exposes left, middle and right
 * image buttons plus a title text. Setters return this, so calls can be chained.
 */
package com.zero.app.oa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zero.app.oa.R;

public class ActionBar extends FrameLayout {

    private View leftBtn, rightBtn, middleBtn;

    private TextView titleTv;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached to this view, and it must hold the four ids looked up below, or
        // the fields stay null.
        LayoutInflater.from(context).inflate(R.layout.actionbar_layout, this,
                true);
        leftBtn = findViewById(R.id.left_button);
        rightBtn = findViewById(R.id.right_button);
        middleBtn = findViewById(R.id.middle_button);
        titleTv = (TextView) findViewById(R.id.text);
    }

    /**
     * Makes the button visible, sets its background drawable and click listener. Calling again
     * replaces both.
     */
    public ActionBar addLeftButton(int backgroundRes, OnClickListener listener) {
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(backgroundRes);
        leftBtn.setOnClickListener(listener);
        return this;
    }

    public ActionBar addMiddleButton(int backgroundRes, OnClickListener listener) {
        middleBtn.setVisibility(View.VISIBLE);
        middleBtn.setBackgroundResource(backgroundRes);
        middleBtn.setOnClickListener(listener);
        return this;
    }

    public ActionBar addRightButton(int backgroundRes, OnClickListener listener) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(backgroundRes);
        rightBtn.setOnClickListener(listener);
        return this;
    }

    public ActionBar setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    /**
     * The listener makes the title itself clickable. The one-argument setTitle leaves any earlier
     * listener in place.
     */
    public ActionBar setTitle(String title, OnClickListener onClickListener) {
        titleTv.setText(title);
        titleTv.setOnClickListener(onClickListener);
        return this;
    }
}
