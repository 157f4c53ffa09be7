// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, internal task scheduler; not served).
// Only what com/mobile/auth/tasks/CoverTask.java and ListTask.java extend or name.
package com.mobile.auth.scheduler;

import com.mobile.auth.options.ReusePolicy;
import com.mobile.auth.options.StoreMode;
import com.mobile.auth.options.ThreadMode;

/**
 * 调度任务基类: 保存回调、处理器、执行方式和超时
 */
public abstract class BaseTask<T> {
    protected final TaskCallback<T> callback;
    protected final TaskHandler<T> handler;
    protected final ThreadMode threadMode;
    protected final ReusePolicy reusePolicy;
    protected final StoreMode storeMode;
    protected final long timeout;
    protected final Class<T> resultClass;

    public BaseTask(TaskCallback<T> callback, TaskHandler<T> handler, ThreadMode threadMode, ReusePolicy reusePolicy,
                    StoreMode storeMode, long timeout, Class<T> resultClass) {
        this.callback = callback;
        this.handler = handler;
        this.threadMode = threadMode;
        this.reusePolicy = reusePolicy;
        this.storeMode = storeMode;
        this.timeout = timeout;
        this.resultClass = resultClass;
    }

    protected abstract String getTag();
}
