/*
 * Keeps one process-wide list of activities, newest last, shared by add, lookup and exit under the
 * instance lock. addActivity prunes finished or destroyed entries and moves a re-added activity to
 * the end. getTopActivity walks back from the end to the newest live entry, and appExit finishes
 * every entry and empties the list.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理: 记录游戏传入的 Activity, 取栈顶可用的 Activity, 退出时全部关闭
 */
public class WyActivityManager {

    private static volatile WyActivityManager sInstance;
    private final List<Activity> activities = new ArrayList<>();

    private WyActivityManager() {
    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily, and only
     * once even when threads race.
     */
    public static WyActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (WyActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new WyActivityManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // 已关闭的 Activity 不再保留
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing() || activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
        // Removing first keeps each activity in the list at most once, so adding one that is
        // already there just moves it to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    /**
     * 最后加入且未关闭的 Activity, 没有时返回 null
     */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 退出应用: 关闭记录的全部 Activity
     */
    public synchronized void appExit(Context context) {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
