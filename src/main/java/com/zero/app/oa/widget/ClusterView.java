package com.zero.app.oa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zero.app.oa.bean.Company;

/**
 * The cluster icon template: the visit count on the company's level badge. It is drawn into a
 * marker icon after each setNum and setLevel.
 */
public class ClusterView extends TextView {

	public ClusterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNum(int num) {
		setText(String.valueOf(num));
	}

	public void setLevel(int level) {
		setBackgroundResource(Company.getLevel(level));
	}
}
