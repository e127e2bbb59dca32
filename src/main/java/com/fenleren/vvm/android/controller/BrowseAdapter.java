/*
 * Browse list adapter. It turns each decoded message and its state into a BrowseMessageView. It
 * keeps its own typed BrowseController reference because the base class field is private and is
 * needed when constructing views.
 */
package com.fenleren.vvm.android.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.views.BrowseMessageView;
import com.fenleren.vvm.android.views.MessageState;

public class BrowseAdapter extends BaseMessageAdapter<BrowseController> {
   private BrowseController controller;

   public BrowseAdapter(BrowseController controller, Activity activity) {
      super(controller, activity);
      this.controller = controller;
   }

   protected void bindView(View view, Message message, MessageState state) {
      // Rows passed in for reuse are always BrowseMessageViews created by newView below, so the
      // cast holds.
      BrowseMessageView browseMessageView = (BrowseMessageView) view;
      browseMessageView.bindMessage(message, state);
   }

   protected View newView(Context context, Message message, MessageState state) {
      // Each new view gets the controller, then is bound right away so it shows content before any
      // later bindView call.
      BrowseMessageView browseMessageView = new BrowseMessageView(context, controller);
      browseMessageView.bindMessage(message, state);

      return browseMessageView;
   }
}
