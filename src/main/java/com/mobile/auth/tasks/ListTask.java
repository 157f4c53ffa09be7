package com.mobile.auth.tasks;

import com.mobile.auth.scheduler.TaskHandler;

public class ListTask extends com.mobile.auth.scheduler.BaseTask<com.mobile.auth.model.ListData> {
    private static final String className = ListTask.class.getName();

    public ListTask(com.mobile.auth.scheduler.TaskCallback<com.mobile.auth.model.ListData> callback, TaskHandler<com.mobile.auth.model.ListData> handler) {
        super(callback, handler, com.mobile.auth.options.ThreadMode.THREAD, com.mobile.auth.options.ReusePolicy.USE_PREV, com.mobile.auth.options.StoreMode.LIST, 5000L, com.mobile.auth.model.ListData.class);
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
