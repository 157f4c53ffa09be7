/*
 * Base RxJava observer for network calls. The message constructor may show a loading dialog, which
 * is stopped on the first item, on error or on completion. A ResponseBody item is read into cached
 * text, so subclasses should call getBody or getData only after onNext.
 */
package com.lorlenix.wygamesdk.result;

import android.app.Activity;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.JsonUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ResponseUtil;
import com.lorlenix.wygamesdk.view.WyActivityManager;
import com.lorlenix.wygamesdk.view.loading.LoadingUtil;

import okhttp3.ResponseBody;

/**
 * 网络请求回调
 */
public abstract class WyObserver<T> implements Observer<T> {
    /**
     * Stays empty until onNext gets a ResponseBody. Other item types leave it empty.
     */
    private String data = "";

    public WyObserver() {
    }

    public WyObserver(String msg) {
        // When channelNum is "3", no dialog is shown at all. An empty message falls back to a
        // string resource.
        if (!FusionUtil.getInstance().channelNum.equals("3")) {
            if (TextUtils.isEmpty(msg)) {
                msg = ResUtils.getString(ResUtils.getResId("wy_loading_dialog_loading", "string"));
            }

            Activity curActivity = null;
            // Uses the tracked top activity first, then WyGameHandler.currentActivity. If neither
            // exists, no dialog appears.
            if (WyActivityManager.getInstance().getTopActivity() != null) {
                curActivity = WyActivityManager.getInstance().getTopActivity();
            }else if(WyGameHandler.currentActivity != null){
                curActivity = WyGameHandler.currentActivity;
            }

            if (curActivity != null) {
                LoadingUtil.getInstance().show(curActivity, "", msg);
            }

        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        LoadingUtil.getInstance().stop();
        if (t instanceof ResponseBody) {
            data = ResponseUtil.readBody((ResponseBody) t);
        }
    }

    /**
     * Parses the raw cached text, not the decoded form that getData returns.
     */
    public <B> B getBody(Class<B> clazz) {
        return JsonUtil.fromJson(data, clazz);
    }

    public String getData() {
        // Empty data is returned as it is, without decoding.
        if (!TextUtils.isEmpty(data)) {
            return JsonUtil.decodeData(data);
        }
        return data;
    }

    @Override
    public void onError(Throwable e) {
        LoadingUtil.getInstance().stop();
    }

    @Override
    public void onComplete() {
        LoadingUtil.getInstance().stop();
    }
}
