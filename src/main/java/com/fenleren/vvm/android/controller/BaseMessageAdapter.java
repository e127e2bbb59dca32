/*
 * Adapts a message cursor to list rows. Each row is decoded into a Message, its current
 * MessageState is fetched from the shared controller, and both are handed to the subclass's
 * bindView or newView, so subclasses never touch the cursor directly.
 */
package com.fenleren.vvm.android.controller;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.providers.MessagingModel;
import com.fenleren.vvm.android.views.MessageState;

public abstract class BaseMessageAdapter<C extends BaseMessageListController<?>> extends CursorAdapter {
   private C controller;

   public BaseMessageAdapter(C controller, Activity activity) {
      // The controller supplies both the context and an activity-managed cursor, so it is
      // dereferenced here before the field below is set.
      super(controller.getContext(), controller.createCursor(activity));
      this.controller = controller;
   }

   public final void bindView(View view, Context context, Cursor cursor) {
      Message message = MessagingModel.detabulate(cursor);
      // getMessageState creates and stores a default state for ids it has not seen, so state is
      // never null here.
      MessageState state = controller.getMessageState(message.getId());
      bindView(view, message, state);
   }

   protected abstract void bindView(View view, Message message, MessageState state);

   /**
    * Decodes the row the same way as bindView, so a freshly created view already shows the message
    * and its state.
    */
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      Message message = MessagingModel.detabulate(cursor);
      MessageState state = controller.getMessageState(message.getId());
      return newView(context, message, state);
   }

   protected abstract View newView(Context context, Message message, MessageState state);
}
