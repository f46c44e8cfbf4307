/*
 * Shows short messages through a single Toast whose view is a custom TextView, reused across
 * calls.
 */
package com.zero.app.oa.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.R;

public class MyToast {

    private static MyToast instance;

    private TextView textTv;

    private Toast mToast;

    private MyToast(Context context) {

        mToast = Toast
                .makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        // The root of toast_layout must be a TextView, or this cast fails.
        textTv = (TextView) LayoutInflater.from(context.getApplicationContext()).inflate(
                R.layout.toast_layout, null);

        mToast.setView(textTv);
    }

    /**
     * A null context does nothing. Each call replaces the text, gravity and duration of the shared
     * toast, with a y offset of 150.
     */
    public static void show(Context context, String text, int duration, int gravity) {
        if (context != null) {
            if (instance == null)
                synchronized (MyToast.class) {
                    if (instance == null)
                        instance = new MyToast(context);
                }
            instance.textTv.setText(text);
            instance.mToast.setGravity(gravity, 0, 150);
            instance.mToast.setDuration(duration);
            instance.mToast.show();
        }
    }

}
