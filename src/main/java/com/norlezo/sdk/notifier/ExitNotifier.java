/*
 * SDKMgr.exit registers this with Dispatcher before showing the exit dialog.
 */
package com.norlezo.sdk.notifier;

public interface ExitNotifier {
    /**
     * 用户选择退出.
     */
    void onExit();
}
