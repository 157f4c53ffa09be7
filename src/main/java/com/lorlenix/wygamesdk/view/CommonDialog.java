/*
 * Builds a confirm dialog from the wy_common_dialog layout, filled from content and from the
 * optional title and button labels. The chainable setters store those labels, and onCreate reads
 * them when the dialog is first shown. An empty title or negative label hides that view, while an
 * empty positive label keeps the layout's own text. Both buttons report to one onClick, which
 * tells confirm from cancel by view id and passes the result to OnCloseListener; without a
 * listener any click just dismisses.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * 通用确认对话框: 标题、内容、确定/取消按钮; 标题或取消按钮文字为空时不显示
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private final String content;
    private final OnCloseListener listener;
    private String title;
    private String positiveName;
    private String negativeName;

    public CommonDialog(Context context, boolean cancelable, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        setCancelable(cancelable);
        this.content = content;
        this.listener = listener;
    }

    /**
     * The setters only store values, so they must be called before the dialog is first shown;
     * onCreate reads them once and later calls change nothing on screen.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getResId("wy_common_dialog", "layout"));
        TextView titleTv = findViewById(ResUtils.getResId("wy_dialog_title_tv", "id"));
        TextView contentTv = findViewById(ResUtils.getResId("wy_dialog_content_tv", "id"));
        TextView positiveBtn = findViewById(ResUtils.getResId("wy_dialog_positive_btn", "id"));
        TextView negativeBtn = findViewById(ResUtils.getResId("wy_dialog_negative_btn", "id"));
        contentTv.setText(content);
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(positiveName)) {
            positiveBtn.setText(positiveName);
        }
        if (TextUtils.isEmpty(negativeName)) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setText(negativeName);
        }
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, here only the negative button, counts as a cancel with confirm
        // false.
        boolean confirm = v.getId() == ResUtils.getResId("wy_dialog_positive_btn", "id");
        if (listener != null) {
            // With a listener set, the dialog stays open; dismissing it is up to the listener.
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
