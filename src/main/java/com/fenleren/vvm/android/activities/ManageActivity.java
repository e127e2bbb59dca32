package com.fenleren.vvm.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.controller.BaseMessageListController;
import com.fenleren.vvm.android.controller.BrowseController;
import com.fenleren.vvm.android.controller.ManageAdapter;
import com.fenleren.vvm.android.controller.ManageController;
import com.fenleren.vvm.android.controller.ManageControllerListener;
import com.fenleren.vvm.android.entities.MessageProperties;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;
import com.fenleren.vvm.android.views.MessageView;

/**
 * Multi-select message list whose action panel toggles read status or deletes the selected
 * messages.
 */
public final class ManageActivity extends BaseMessageListActivity
  implements ManageControllerListener, View.OnClickListener {

  private static final int DELETE_CONFIRMATION_DIALOG = 1;
  private static final int DELETE_CONFIRMATION_DIALOG_FOR_MESSAGES = 2;

  private Button statusButton;
  private Button deleteButton;

  private boolean statusButtonMarksAsRead = false;
  private int totalSelectedMessages = 0;
  private BrowseController mBrowseController;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Selection changes arrive through handleStatusLayoutChange, which updates the buttons and the
    // selected count.
    getManageController().addListener(this);
    showActionPanel();
    // Used here only for the ask-before-delete setting, and destroyed in onDestroy.
    mBrowseController = new BrowseController (this);
  }

  @Override
  protected BaseMessageListController<?> createController() {
    return new ManageController(this);
  }

  @Override
  protected ListAdapter createMessageListAdapter() {
    return new ManageAdapter(getManageController(), this);
  }

  private ManageController getManageController() {
    return (ManageController) getController();
  }

  @Override
  protected void handleMessageViewClick(MessageView view) {
    super.handleMessageViewClick(view);
    getManageController().toggleMessage(view.getMessage().getId());
  }
  
  @Override
  protected View createActionPanel() {
    View actionPanel = LayoutInflater.from(this).inflate(R.layout.manage_action_panel, null);
    
    statusButton = (Button) actionPanel.findViewById(R.id.toggle_read);
    statusButton.setOnClickListener(this);
    
    deleteButton = (Button) actionPanel.findViewById(R.id.delete_button);
    deleteButton.setOnClickListener(this);
    
    return actionPanel;
  }

  public void onClick(View source) {
    if (source == statusButton) {
      // The direction comes from the last handleStatusLayoutChange call. The screen closes right
      // after applying it.
      getManageController().toggleSelectedStatus(statusButtonMarksAsRead
        ? MessageProperties.MessageStatus.READ
        : MessageProperties.MessageStatus.UNREAD);
      finish();
    } else if (source == deleteButton) {
      if (mBrowseController.askBeforeDelete()) {
        // The singular or plural confirmation is chosen by the count from the last selection
        // change.
        if (totalSelectedMessages == 1) {
          showDialog(DELETE_CONFIRMATION_DIALOG);
        } else {
          showDialog(DELETE_CONFIRMATION_DIALOG_FOR_MESSAGES);
        }
      }else{
        //No confirmation wanted, delete right away.
        getManageController().deleteSelected();
        // The tracker may be null, in which case no event is sent. The label is the Pdn
        // preference, or empty.
        if(WizardHelper.getGoogleAnalyticsTracker(this) != null) {
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
          WizardHelper.getGoogleAnalyticsTracker(this).trackEvent("Deletion Related Event", 
          getString(R.string.user_deleted_msgs_via_multiselect), prefs.getString(PreferenceNames.Pdn, ""), 0);
        }
        finish();
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    final Dialog dialog;

    switch (id) {
      case DELETE_CONFIRMATION_DIALOG: {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete_dialog_title));
        builder.setMessage(getString(R.string.delete_dialog_message));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.email_attachment_dialog_no), null);
        builder.setPositiveButton(getString(R.string.email_attachment_dialog_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Unlike the unconfirmed path, the activity stays open after a confirmed delete.
            getManageController().deleteSelected();
            if(WizardHelper.getGoogleAnalyticsTracker(ManageActivity.this) != null) {
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ManageActivity.this);
              WizardHelper.getGoogleAnalyticsTracker(ManageActivity.this).trackEvent("Deletion Related Event", 
              getString(R.string.user_deleted_msgs_via_multiselect), prefs.getString(PreferenceNames.Pdn, ""), 0);
            }
          }
        });
        dialog = builder.create();
        break;
      }
      case DELETE_CONFIRMATION_DIALOG_FOR_MESSAGES: {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete_dialog_title));
        builder.setMessage(getString(R.string.delete_dialog_messages));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.email_attachment_dialog_no), null);
        builder.setPositiveButton(getString(R.string.email_attachment_dialog_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            getManageController().deleteSelected();
            if(WizardHelper.getGoogleAnalyticsTracker(ManageActivity.this) != null) {
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ManageActivity.this);
              WizardHelper.getGoogleAnalyticsTracker(ManageActivity.this).trackEvent("Deletion Related Event", 
              getString(R.string.user_deleted_msgs_via_multiselect), prefs.getString(PreferenceNames.Pdn, ""), 0);
            }
          }
        });
        dialog = builder.create();
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  public void handleStatusLayoutChange(int totalSelectedRead, int totalSelectedUnread) {
	totalSelectedMessages = totalSelectedRead + totalSelectedUnread;
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Ties favour "mark unread": for example, 2 read and 2 unread gives "mark unread".
    if (totalSelectedRead >= totalSelectedUnread) {
      statusButton.setText(R.string.message_mark_unread);
      statusButtonMarksAsRead = false;
      statusButton.setEnabled(true);
     
      // While "Democlicked" is true, this method never enables the delete button.
      if(!prefs.getBoolean("Democlicked", false)) {
        deleteButton.setEnabled(true);
      }
    } else {
      statusButton.setText(R.string.message_mark_read);
      statusButtonMarksAsRead = true;
      statusButton.setEnabled(true);
      if(!prefs.getBoolean("Democlicked", false)) {
        deleteButton.setEnabled(true);
      }
    }
    
    // An empty selection disables both buttons, overriding the branches above.
    if ((totalSelectedRead == 0 && totalSelectedUnread == 0) ) {
      statusButton.setEnabled(false);
      deleteButton.setEnabled(false);
    }
  }

  /**
   * Sync progress is not shown on this screen.
   */
  public void handleMessageSyncStarted() {}

  public void handleMessageSyncProgress(int loadingIndex, int total) {}

  public void handleMessageSyncFinished() {}

  @Override
  protected void onDestroy() {
    super.onDestroy ();
    // Both controllers are released after the base class has been destroyed.
    mBrowseController.destroy ();
    getManageController().destroy();
  }
}
