package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.sforce.android.soap.partner.BaseResponseListener;
import com.sforce.android.soap.partner.ConnectorConfig;
import com.sforce.android.soap.partner.Salesforce;
import com.sforce.android.soap.partner.fault.ApiFault;
import com.sforce.android.soap.partner.sobject.SObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Account" salesforce screen. It downloads opportunity data from
 * salesforce using SOQL and displays the unique account names. User can click
 * on one item, then the other activity "SalesforceOppurtunity" is started with
 * all oppurtunity names under the selected account.
 */
public class SalesforceAccount extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * These ids double as values of salesforceDownloadingState, so the handler runnable maps a
	 * state straight to the dialog it shows. The state is static and shared by every instance, so
	 * the last write before the runnable runs decides the outcome.
	 */
	private static final int DOWNLOADING_FAILED_DIALOG = 1;
	private static final int DOWNLOADING_FAILED_NO_NETWORK_DIALOG = 2;
	private static final int DOWNLOADING_SUCCESS = 3;
	//static value to determine which failure case caused.
	public static int salesforceDownloadingState = DOWNLOADING_FAILED_DIALOG;

	private static final String TAG = Tags.getTag(SalesforceAccount.class);

	/**
	 * Keys for the extras handed to SalesforceOppurtunity; the receiving activity has to read the
	 * same strings.
	 */
	public static final String oppurtunityList = "oppurtunityList";
	public static final String oppurtunityIdList = "oppurtunityIdList";
	public static final String oppurtunityId = "oppurtunityId";
	public static final String targetName = "targetName";

	ListView mAccountListView = null;
	ArrayAdapter<CharSequence> mAccountListAdapter = null; // adapter to hold
															// account names for
															// display account
															// list
	List<Account> mAccountList = new ArrayList<Account>(); // object to hold
															// accounts and
															// oppurtunity
															// name/id

	// using a temp array to hold account names, as duplicated account name
	// might be found. Here use it to compare any duplicated item, in order to
	// make sure only unique account items will be added to account adapter.
	List<String> accListTemp = new ArrayList<String>();

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on that thread, where the dialogs and the adapter are touched.
	 */
	Handler mHandler = new Handler();
	/**
	 * One listener serves every query; its isAlive flag gates all callbacks, so responses arriving
	 * after onDestroy are dropped.
	 */
	SForceResponseListener mResponseListener = new SForceResponseListener();
	private ProgressDialog mProgressDialog = null;
	// the SOQL query string used to query salesforce
	private final String query = "SELECT Name, Id, StageName, Account.Name, Account.id "
			+ "FROM Opportunity WHERE StageName != 'Closed Lost' AND Owner.username =";

	// flag to indicate whether current activity has loaded data from Salesforce.
	public boolean isLoadedData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sforce_account_list);

		// get handler of the listview
		mAccountListView = (ListView) findViewById(R.id.account_list);
		// add listener for account list view
		mAccountListView.setOnItemClickListener(this);

		mAccountListAdapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_list_item_1);
		mAccountListView.setAdapter(mAccountListAdapter);

		// isAlive starts false, so it has to be set before the query is sent or every response
		// would be ignored.
		mResponseListener.setRequest();
		getAccountList();

	}

	/**
	 * Function to query salesforce server and download data.
	 */
	public void getAccountList() {
		// display a progress dialog before starting to download
		displayProgressDialog();

		// Any exception while building or sending the query still goes through the handler
		// runnable, so the progress dialog is dismissed and the generic failure dialog is shown.
		try {// get stored salesforce login information
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Null when no username is stored; the ternary below passes null through. Backslashes
			// are doubled before quotes are escaped, so O'Brien becomes O\'Brien rather than
			// O\\'Brien, and a\b becomes a\\b.
			String sforceusername = preferences.getString(
					PreferenceNames.sforceUsername, null);
			// escape backslashes and quotes so the username stays a SOQL literal
			String escapedUsername = sforceusername == null ? null
					: sforceusername.replace("\\", "\\\\").replace("'", "\\'");

			// add a condition to only query Opportunity owned by current logged
			// salesforce username.
			final String soql = query + "'" + escapedUsername + "'";
			// The stored login state outlives the process, the connector's
			// session does not: log in again with the stored credentials first.
			Salesforce.init(getApplicationContext());
			Salesforce.login(new ConnectorConfig(sforceusername,
					preferences.getString(PreferenceNames.sforcePassword, null),
					preferences.getString(PreferenceNames.sforceToken, null)),
					new BaseResponseListener() {
						@Override
						public void onComplete(Object user) {
							Salesforce.query(soql, mResponseListener);
						}

						@Override
						public void onSforceError(ApiFault apiFault) {
							mResponseListener.onSforceError(apiFault);
						}

						@Override
						public void onException(Exception e) {
							mResponseListener.onException(e);
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "failed to query to salesforce");
			// show downloading failed dialog
			SalesforceAccount.salesforceDownloadingState = DOWNLOADING_FAILED_DIALOG;
			mHandler.post(handler);

		}

	}

	/**
	 * Adds every account name from mAccountList that is not yet in the list
	 * view to the account adapter.
	 */
	private void updateAccountList() {
		// set account list view visible here
		mAccountListView.setVisibility(View.VISIBLE);
		// accListTemp outlives this call, so a name already shown is never added twice, even
		// across calls, and rows keep first-seen order. Example: accounts A, B, A give the rows A,
		// B.
		try {
			// update account list now
			boolean toAdd = true;
			// Each account scans all names seen so far, so cost grows with accounts times distinct
			// names.
			for (Account acc : mAccountList) {
				toAdd = true;
				// iterate the existing account list, and compare whether we
				// need to add new item.
				for (String accTemp : accListTemp) {
					if (acc.getAccountName().equals(accTemp)) {
						toAdd = false;
						break;
					}
				}
				if (toAdd) {
					// update account name list
					accListTemp.add(acc.getAccountName());
					// add info to account adapter
					mAccountListAdapter.add(acc.getAccountName());
				}
			}

			mAccountListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.w(TAG, "can not add data to account list adapter");
		}
	}

	@Override
	protected void onDestroy() {
		// Late responses are ignored and an already queued runnable is removed, so neither touches
		// the dialogs of a destroyed activity.
		super.onDestroy();
		// cancel the downloading request.
		mResponseListener.cancelRequest();
		// remove callback in the handler
		mHandler.removeCallbacks(handler);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Display a failed dialog if downloading failed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {
		// Cancelable, so back only closes this dialog and leaves the empty list on screen; OK
		// finishes the activity.
		case DOWNLOADING_FAILED_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.downloading_failed_title));
			builder.setMessage(getString(R.string.salesforce_downloading_failed));
			builder.setCancelable(true);
			builder.setNegativeButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			dialog = builder.create();
			break;
		}

		case DOWNLOADING_FAILED_NO_NETWORK_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.downloading_failed_title));
			builder.setMessage(getString(R.string.salesforce_downloading_failed_no_network));
			builder.setCancelable(true);
			builder.setNegativeButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			dialog = builder.create();
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void displayProgressDialog() {
		// Display a transaction dialog here
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.downloading_data));
		// Back does not simply cancel the dialog; the key listener below finishes the whole
		// activity instead.
		dialog.setCancelable(false);
		// need to handle the dialog's cancel button
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handled = false;
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					finish();
					handled = true;
				}
				return handled;
			}

		});
		dialog.show();
		// Kept so the handler runnable can dismiss it; the runnable is only posted after this
		// method returns.
		mProgressDialog = dialog;
	}

	/**
	 * After downloading finished, we will dismiss progress dialog, if
	 * downloading success, display account list view to user. If failed, display
	 * failure message to user.
	 */
	Runnable handler = new Runnable() {
		// The outcome is read from the static state rather than passed in, so it has to be written
		// before each post.
		@Override
		public void run() {
			// stop RefreshDialog
			mProgressDialog.dismiss();

			// if downloading was successful, fill the account list.
			if (salesforceDownloadingState == DOWNLOADING_SUCCESS) {
				updateAccountList();
			} else if (salesforceDownloadingState == DOWNLOADING_FAILED_NO_NETWORK_DIALOG) {
				// display downloading failed notice to user
				showDialog(DOWNLOADING_FAILED_NO_NETWORK_DIALOG);
			} else {
				// display downloading failed notice to user
				showDialog(DOWNLOADING_FAILED_DIALOG);
			}
		}
	};

	/**
	 * Salesforce query response class
	 */
	public class SForceResponseListener extends BaseResponseListener {
		/**
		 * False until setRequest and again after cancelRequest; every callback checks it first.
		 */
		private boolean isAlive;

		@Override
		public void onComplete(Object sObjects) {
			if (isAlive) {
				// got returned data from salesforce.
				Log.d(TAG, "received data from salesforce");

				// get Account name, Account ID, Oppurtunity name, oppurtunity
				// id and save it in a data struct
				ArrayList<SObject> sObjectList = (ArrayList<SObject>) sObjects;
				// Keys match the columns of the select list in query. Each opportunity becomes one
				// Account, so an account with three opportunities appears three times in
				// mAccountList.
				for (SObject sObject : sObjectList) {
					String name = sObject.getField("Name");
					String id = sObject.getField("id");
					String accName = sObject.getField("Account.Name");
					String accId = sObject.getField("Account.id");

					Account acc = new Account(name, id, accName, accId);
					mAccountList.add(acc);

				}
				// set a flag to indicate that downloading finished.
				salesforceDownloadingState = DOWNLOADING_SUCCESS;
				// The state is written before posting, so the runnable sees success.
				mHandler.post(handler);
			}
		}

		@Override
		public void onSforceError(ApiFault apiFault) {
			if (isAlive) {
				// failed to retrieve data from salesforce server. Display
				// failed dialog now.
				Log.d(TAG, "onSforceError, failed to receive data from salesforce");
				SalesforceAccount.salesforceDownloadingState = DOWNLOADING_FAILED_DIALOG;
				mHandler.post(handler);
			}
		}

		@Override
		public void onException(Exception e) {
			if (isAlive) {
				Log.d(TAG, "onException, network failed");
				// network failure. Display
				// failed dialog now.
				SalesforceAccount.salesforceDownloadingState = DOWNLOADING_FAILED_NO_NETWORK_DIALOG;
				mHandler.post(handler);
			}
		}

		// use this function to cancel response request
		public void cancelRequest() {
			isAlive = false;
		}

		public void setRequest() {
			isAlive = true;
		}
	}

	/**
	 * When item clicked, open a new activity "SalesforceOppurtunity to display
	 * all oppurtunity for the selected account.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// create a list to pass data to next window
		List<String> oppList = new ArrayList<String>();
		List<String> oppIdList = new ArrayList<String>();

		// Rows hold only names, so opportunities are gathered by account name; two accounts with
		// the same name show as one row and their opportunities are merged.
		String accName = (String) mAccountListAdapter.getItem(position);

		// retrieve all oppurtunity name from mAccount list and save it in to
		// intent
		for (Account acc : mAccountList) {
			if (acc.getAccountName().equals(accName)) {
				oppList.add(acc.getOppurtunityName());
				oppIdList.add(acc.getOppurtunityId());
			}
		}

		// start another activity to display all Oppurtunity name for the
		// selected account
		Intent sforceOppurtunity = new Intent(getApplicationContext(),
				SalesforceOppurtunity.class);

		// pass Oppurtunity name list and account name to new activity
		sforceOppurtunity.putStringArrayListExtra(oppurtunityList,
				(ArrayList<String>) oppList);
		// Names and ids are filled in the same loop, so index i in both lists refers to the same
		// opportunity.
		sforceOppurtunity.putStringArrayListExtra(oppurtunityIdList,
				(ArrayList<String>) oppIdList);
		// Passed through unchanged; null if this activity was started without it.
		sforceOppurtunity.putExtra("CurrentActivatedId",
				getIntent().getStringExtra("CurrentActivatedId"));

		sforceOppurtunity.putExtra(targetName, accName);
		// Request code 1 is the one checked in onActivityResult.
		startActivityForResult(sforceOppurtunity, 1);

	}

	/**
	 * After Salesforce Oppurtunity was selected the SalesforceAccount activity
	 * will result in RESULT_OK and finish itself in order to give back control
	 * to previous activity.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 1:
			// Only RESULT_OK closes this screen and passes the result on; any other result leaves
			// the account list open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

}
