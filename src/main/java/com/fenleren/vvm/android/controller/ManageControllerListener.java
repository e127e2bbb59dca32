/*
 * Listener for management screens that also receives counts of selected read and unread messages.
 */
package com.fenleren.vvm.android.controller;

public interface ManageControllerListener extends
        BaseMessageListControllerListener {

    void handleStatusLayoutChange(int totalSelectedRead,
            int totalSelectedUnread);
}
