/*
 * Shared controller for message lists. It keeps a per-message view state map and a listener list,
 * each guarded by its own lock. Server work such as sync, status change and delete runs through
 * launchServiceRequest on a background AsyncTask, and listeners are told when each request starts
 * and finishes. A contacts ContentObserver also notifies listeners. destroy must be called to
 * unregister that observer.
 */
package com.fenleren.vvm.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Contacts;
import android.util.Log;
import android.widget.ListAdapter;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.application.Brand;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.entities.Message;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.providers.MessagingModel;
import com.fenleren.vvm.android.services.MessageContentManager;
import com.fenleren.vvm.android.services.exceptions.MessageContentOperationException;
import com.fenleren.vvm.android.views.MessageState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseMessageListController<L extends BaseMessageListControllerListener> implements Controller {
   private static final String TAG = Tags.getTag(BaseMessageListController.class);

   /**
    * Guards messageStateMap. resetAllStates holds it while changeMessageState takes listenerLock,
    * so the order is state lock, then listener lock.
    */
   protected final Object messageStateLock = new Object();
   private final Map<String, MessageState> messageStateMap = new HashMap<String, MessageState>();

   protected final Object listenerLock = new Object();
   protected final List<L> listeners = new ArrayList<L>();

   private Context context;
   private MessageContentManager messageContentManager;
   private ContentObserver contactObserver;
   private Handler handler;

   public BaseMessageListController(Context context) {
      Preconditions.checkNotNull(context, "context");

      this.context = context;
      this.messageContentManager = VvmApplication.getMessageContentManager();

      // notify listeners whenever the contacts change
      handler = new Handler();
      // The Handler is made on the constructing thread, so onChange is delivered on that thread's
      // Looper and the constructor needs a thread that has one.
      contactObserver = new ContentObserver(handler) {
         @Override
         public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            synchronized (listenerLock) {
               for (L listener : listeners) {
                  listener.handleContactUpdate();
               }
            }
         }
      };

      // Passing true also reports changes to descendant URIs of the contacts URI.
      context.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true,
            contactObserver);

      checkBackgroundService();
   }

   private void checkBackgroundService() {
      Intent serviceIntent = new Intent();
      // The intent action is the name taken from Brand.BrandedBackgroundServiceClass. The service
      // is started on every controller construction.
      serviceIntent.setAction(Brand.BrandedBackgroundServiceClass.getName());
      context.startService(serviceIntent);
   }

   final Context getContext() {
      return context;
   }

   final Cursor createCursor(Activity activity) {
      // With managedQuery, the activity owns the cursor's lifecycle, so the adapter must not close
      // it. Every column of fullProjection is loaded with no selection or sort.
      Cursor cursor = activity.managedQuery(MessageProvider.getUri(getContext()),
            MessagingModel.fullProjection, null, null, null);
      return cursor;
   }

   /**
    * Lazily inserts a default state, so repeated calls for one id return the same stored instance
    * until changeMessageState replaces it.
    */
   public final MessageState getMessageState(String messageId) {
      synchronized (messageStateLock) {
         MessageState status = messageStateMap.get(messageId);
         if (status == null) {
            status = createDefaultMessageState();
            messageStateMap.put(messageId, status);
         }

         return status;
      }
   }

   protected final void changeMessageState(String messageId, MessageState newState) {
      synchronized (messageStateLock) {
         MessageState oldState = messageStateMap.get(messageId);
         if (oldState == null) {
            Log.w(TAG, "No previus status for message " + messageId);
         }

         // The new state is stored even when no previous entry existed; the warning is only a log.
         messageStateMap.put(messageId, newState);
      }
      // Listeners are notified on the caller's thread, after the state lock is released, unless
      // the caller already holds it as resetAllStates does.
      synchronized (listenerLock) {
         for (L listener : listeners) {
            listener.handleMessageStateUpdate(messageId, newState);
         }
      }
   }

   public void resetAllStates() {
      synchronized (messageStateLock) {
         // Each changeMessageState call only replaces the value of an existing key, so the key set
         // being iterated does not change structurally.
         for (String key : messageStateMap.keySet()) {
            changeMessageState(key, createDefaultMessageState());
         }
      }
   }

   public final void syncMessages() {
      // States are reset before the sync is queued, so listeners see default states while the sync
      // runs.
      resetAllStates();
      launchServiceRequest(new Runnable() {
         public void run() {
            try {
               messageContentManager.syncMessages();

               synchronized (listenerLock) {
                  for (L listener : listeners) {
                     // Runs on the AsyncTask background thread, not the UI thread, and only when
                     // the sync did not throw.
                     listener.handleMessagesSynced();
                  }
               }
            } catch (MessageContentOperationException e) {
               // Wrapped so it can escape Runnable.run; doInBackground unwraps it back to the
               // original exception.
               throw new RunnableException(e);
            }
         }
      });
   }

   public final void changeMessageStatus(final String id, final MessageProperties.MessageStatus newStatus) {
      launchServiceRequest(new Runnable() {
         public void run() {
            try {
               messageContentManager.changeMessageStatus(getContext(), id, newStatus);
            } catch (MessageContentOperationException e) {
               throw new RunnableException(e);
            }
         }
      });
   }

   public MessageContentManager getMessageContentManager() {
      return this.messageContentManager;
   }

   public String getMessageAudioPath(String id) {
      return this.messageContentManager.getMessageAudioUri(id);
   }

   public final void addListener(L listener) {
      synchronized (listenerLock) {
         // A listener may be registered only once; a duplicate add throws rather than being
         // ignored.
         if (listeners.contains(listener)) {
            throw new IllegalStateException("Listener " + listener + " is already bound");
         }

         listeners.add(listener);
      }
   }

   public final void removeListener(L listener) {
      synchronized (listenerLock) {
         // Removing a listener that was never added throws. This keeps add and remove strictly
         // paired.
         if (!listeners.contains(listener)) {
            throw new IllegalStateException("Listener " + listener + " is not bound");
         }

         listeners.remove(listener);
      }
   }

   public final Message loadMessage(String messageId) {
      return MessageContentManager.loadLocalMessage(getContext(), messageId);
   }

   protected final void launchServiceRequest(final Runnable request) {
      new AsyncTask<Void, Void, Void>() {
         private Throwable error = null;

         // onPreExecute and onPostExecute run on the UI thread, so the start and finish callbacks
         // arrive there.
         protected void onPreExecute() {
            synchronized (listenerLock) {
               for (L listener : listeners) {
                  listener.handleServerRequestStarted();
               }
            }
         }

         protected void onPostExecute(Void result) {
            synchronized (listenerLock) {
               // error is written in doInBackground and read here. AsyncTask orders these, so the
               // background result is visible.
               if (error == null) {
                  for (L listener : listeners) {
                     listener.handleServerRequestFinished();
                  }
               } else {
                  for (L listener : listeners) {
                     listener.handleServerRequestFinishedWithError(error);
                  }
               }
            }
         }

         protected Void doInBackground(Void... params) {
            try {
               // Lowers this pool thread's priority so the request yields to UI work.
               Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
               request.run();
            } catch (RunnableException e) {
               // A RunnableException reports its wrapped cause, so listeners get the checked
               // exception from the service. Any other Throwable is passed on as-is.
               error = e.getCause();
            } catch (Throwable t) {
               error = t;
            }

            return null;
         }

      }.execute();
   }

   /**
    * A linear scan of the adapter's cursor rows. Column 1 of each row is compared as the message
    * id. It returns the first matching index, or null when nothing matches or the adapter is
    * empty.
    */
   public final Integer findAdapterPositionForId(String messageId, ListAdapter adapter) {
      Integer position = null;

      for (int i = 0; i < adapter.getCount(); i++) {
         Cursor item = (Cursor) adapter.getItem(i);
         String id = item.getString(1);
         if (id.equals(messageId)) {
            position = i;
            break;
         }
      }

      return position;
   }

   /**
    * Returns a new set built under the lock, so callers can iterate it without holding the lock.
    */
   protected final Set<String> getIdsByState(MessageState state) {
      Set<String> messageSet = new HashSet<String>();

      synchronized (messageStateLock) {
         for (Map.Entry<String, MessageState> entry : messageStateMap.entrySet()) {
            if (state.equals(entry.getValue())) {
               messageSet.add(entry.getKey());
            }
         }
      }

      return messageSet;
   }

   public void destroy() {
      context.getContentResolver().unregisterContentObserver(contactObserver);
   }

   /**
    * Called lazily by getMessageState and on each entry by resetAllStates; each call should
    * produce the state a message starts with.
    */
   protected abstract MessageState createDefaultMessageState();

   protected final void deleteMessage(final String id) {
      launchServiceRequest(new Runnable() {
         public void run() {
            try {
               messageContentManager.deleteMessage(getContext(), id);
            } catch (MessageContentOperationException e) {
               throw new RunnableException(e);
            }
         }
      });
   }
}
