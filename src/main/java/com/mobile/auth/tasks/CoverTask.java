package com.mobile.auth.tasks;

import com.mobile.auth.scheduler.TaskHandler;

public class CoverTask extends com.mobile.auth.scheduler.BaseTask<com.mobile.auth.model.CoverData> {
    private static final String className = CoverTask.class.getName();

    public CoverTask(com.mobile.auth.scheduler.TaskCallback<com.mobile.auth.model.CoverData> callback, TaskHandler<com.mobile.auth.model.CoverData> handler, long timeout, Class<com.mobile.auth.model.CoverData> resultClass) {
        super(callback, handler, com.mobile.auth.options.ThreadMode.THREAD, com.mobile.auth.options.ReusePolicy.USE_PREV, com.mobile.auth.options.StoreMode.COVER, timeout, resultClass);
    }

    @Override
    protected String getTag() {
        try {
            return className;
        } catch (Throwable th) {
            com.mobile.auth.gatewayauth.ExceptionHandler.handle(th);
            return null;
        }
    }
}
