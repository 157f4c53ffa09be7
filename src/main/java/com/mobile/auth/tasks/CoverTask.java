/*
 * Configures a BaseTask producing CoverData with fixed options ThreadMode.THREAD,
 * ReusePolicy.USE_PREV and StoreMode.COVER, leaving callback, handler, timeout and result class to
 * the caller.
 */
package com.mobile.auth.tasks;

import com.mobile.auth.gatewayauth.ExceptionHandler;
import com.mobile.auth.model.CoverData;
import com.mobile.auth.options.ReusePolicy;
import com.mobile.auth.options.StoreMode;
import com.mobile.auth.options.ThreadMode;
import com.mobile.auth.scheduler.BaseTask;
import com.mobile.auth.scheduler.TaskCallback;
import com.mobile.auth.scheduler.TaskHandler;

public class CoverTask extends BaseTask<CoverData> {
    private static final String className = CoverTask.class.getName();

    public CoverTask(TaskCallback<CoverData> callback, TaskHandler<CoverData> handler, long timeout, Class<CoverData> resultClass) {
        super(callback, handler, ThreadMode.THREAD, ReusePolicy.USE_PREV, StoreMode.COVER, timeout, resultClass);
    }

    @Override
    protected String getTag() {
        // Returns the fully qualified class name as the tag; any Throwable goes to
        // ExceptionHandler and null is returned.
        try {
            return className;
        } catch (Throwable th) {
            ExceptionHandler.handle(th);
            return null;
        }
    }
}
