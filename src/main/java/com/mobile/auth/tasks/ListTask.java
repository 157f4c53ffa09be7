/*
 * Configures a BaseTask producing ListData with ThreadMode.THREAD, ReusePolicy.USE_PREV,
 * StoreMode.LIST, a fixed timeout of 5000L and ListData.class, so callers pass only a callback and
 * a handler.
 */
package com.mobile.auth.tasks;

import com.mobile.auth.gatewayauth.ExceptionHandler;
import com.mobile.auth.model.ListData;
import com.mobile.auth.options.ReusePolicy;
import com.mobile.auth.options.StoreMode;
import com.mobile.auth.options.ThreadMode;
import com.mobile.auth.scheduler.BaseTask;
import com.mobile.auth.scheduler.TaskCallback;
import com.mobile.auth.scheduler.TaskHandler;

public class ListTask extends BaseTask<ListData> {
    private static final String className = ListTask.class.getName();

    public ListTask(TaskCallback<ListData> callback, TaskHandler<ListData> handler) {
        super(callback, handler, ThreadMode.THREAD, ReusePolicy.USE_PREV, StoreMode.LIST, 5000L, ListData.class);
    }

    @Override
    protected String getTag() {
        // Same tag rule as the cover task: the class name, or null after ExceptionHandler handles
        // a Throwable.
        try {
            return className;
        } catch (Throwable th) {
            ExceptionHandler.handle(th);
            return null;
        }
    }
}
