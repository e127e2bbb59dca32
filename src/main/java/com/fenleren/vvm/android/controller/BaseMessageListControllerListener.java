/*
 * Callbacks from BaseMessageListController. The request start and finish callbacks arrive on the
 * UI thread, while handleMessagesSynced arrives on a background thread.
 */
package com.fenleren.vvm.android.controller;

import com.fenleren.vvm.android.views.MessageState;

public interface BaseMessageListControllerListener {
   void handleServerRequestStarted();

   void handleServerRequestFinished();

   void handleServerRequestFinishedWithError(Throwable error);

   void handleMessagesSynced();

   void handleMessageStateUpdate(String messageId, MessageState newState);

   void handleContactUpdate();
}
