/*
 * Shows a non-cancellable logging-in box built in code: a white horizontal row with a spinner and
 * the wy_logging_in string, on a transparent window background.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * describe:登录中悬浮框
 */
public class LoggingInDialog extends Dialog {

    public LoggingInDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which this order keeps; once
        // content has been set, the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels, not dp, so the box looks smaller on denser screens.
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(getContext());
        layout.addView(progressBar);

        TextView textView = new TextView(getContext());
        textView.setPadding(30, 0, 0, 0);
        textView.setText(ResUtils.getString(ResUtils.getResId("wy_logging_in", "string")));
        layout.addView(textView);

        setContentView(layout);
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's white fill visible, without
            // the default dialog frame behind it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
