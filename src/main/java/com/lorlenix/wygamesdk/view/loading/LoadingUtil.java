/*
 * Holds at most one ProgressDialog. show always stops the previous dialog first, then builds a
 * non-cancellable one for a live activity, and stop dismisses the dialog and forgets it.
 */
package com.lorlenix.wygamesdk.view.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

/**
 * 网络请求加载框, 同一时间只显示一个
 */
public class LoadingUtil {

    private static volatile LoadingUtil sInstance;
    private ProgressDialog dialog;

    private LoadingUtil() {
    }

    public static LoadingUtil getInstance() {
        if (sInstance == null) {
            synchronized (LoadingUtil.class) {
                if (sInstance == null) {
                    sInstance = new LoadingUtil();
                }
            }
        }
        return sInstance;
    }

    public synchronized void show(Activity activity, String title, String msg) {
        stop();
        // The old dialog is stopped even when the new activity can't be used, so a null, finishing
        // or destroyed activity leaves nothing showing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public synchronized void stop() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the window of the activity is already gone
            }
            // The field is cleared even if dismiss threw, so a later stop finds nothing to do.
            dialog = null;
        }
    }
}
