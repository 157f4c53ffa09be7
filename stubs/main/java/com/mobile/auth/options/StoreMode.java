// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, internal task scheduler; not served).
// Only what com/mobile/auth/tasks/CoverTask.java and ListTask.java extend or name.
package com.mobile.auth.options;

public enum StoreMode {
    COVER,
    LIST
}
