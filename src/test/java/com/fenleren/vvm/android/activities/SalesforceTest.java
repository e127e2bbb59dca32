/*
 * Exercises the Salesforce integration with the Salesforce connector class, which the tests seed
 * and query directly as well as reach through the app. Before each test, seedSalesforce creates
 * user ann with two accounts and three opportunities, then forgets the session so the app has to
 * log in by itself. salesforceSettings walks from the list into Settings > Salesforce and types a
 * login, shareToSalesforce goes from a message's Share button to the accounts screen, and rows and
 * tapRow read and tap those list screens. Results of direct connector calls collect in m_results,
 * where a test reads the newest.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.sforce.android.soap.partner.BaseResponseListener;
import com.sforce.android.soap.partner.ConnectorConfig;
import com.sforce.android.soap.partner.Salesforce;
import com.sforce.android.soap.partner.fault.ApiFault;
import com.sforce.android.soap.partner.sobject.SObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Salesforce settings and login; sharing a voicemail to an opportunity, through the
 * Salesforce stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesforceTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Every result, fault or exception from a direct connector call is appended in call order, so
	 * the newest is at size() - 1.
	 */
	final List<Object> m_results = new ArrayList<Object>();
	final BaseResponseListener m_listener = new BaseResponseListener() {
		public void onComplete(Object result) {
			m_results.add(result);
		}

		public void onSforceError(ApiFault fault) {
			m_results.add(fault);
		}

		public void onException(Exception e) {
			m_results.add(e);
		}
	};
	/**
	 * Id of Acme renewal: the one opportunity offered under Acme and the parent the shared
	 * attachment must point to.
	 */
	String m_renewal;

	/** Ann's Salesforce: Acme with an open and a lost opportunity, Globex with an open one. */
	@Before
	public void seedSalesforce() {
		// reset clears records from earlier tests; the login gives this method a session to create
		// records, and forgetSession ends it at the end.
		Salesforce.reset();
		Salesforce.addUser("ann@example.com", "secret", "TOKEN");
		Salesforce.login(new ConnectorConfig("ann@example.com", "secret", "TOKEN"), m_listener);
		String acme = create("Account", "Name", "Acme");
		m_renewal = create("Opportunity", "Name", "Acme renewal", "StageName", "Prospecting", "AccountId", acme);
		// Closed Lost, and the sharing test expects only Acme renewal under Acme, so this record
		// must not be listed.
		create("Opportunity", "Name", "Acme tender", "StageName", "Closed Lost", "AccountId", acme);
		create("Opportunity", "Name", "Globex deal", "StageName", "Negotiation", "AccountId", create("Account", "Name", "Globex"));
		Salesforce.forgetSession();
	}

	String create(String type, String... fields) {
		// Fields come in name, value pairs, so ("Account", "Name", "Acme") sets Name to Acme; an
		// odd count throws ArrayIndexOutOfBoundsException, and Id is read back from the same
		// record after the create call.
		SObject record = new SObject();
		record.setType(type);
		for (int i = 0; i < fields.length; i += 2) {
			record.setField(fields[i], fields[i + 1]);
		}
		ArrayList<SObject> records = new ArrayList<SObject>();
		records.add(record);
		Salesforce.create(records, m_listener);
		return record.getField("Id");
	}

	/** The list, then Settings > Salesforce with the integration enabled and that login typed in. */
	Activity salesforceSettings(String password) {
		// Each step works on the screen the one before left open: list, settings, the Salesforce
		// screen, then the three fields; the screen after the token is returned.
		standIn.signIn("5551234", "1234");
		Activity list = Screens.launch();
		Screens.settle(2000);
		Screens.menu(R.id.menu_setting);
		Screens.tapPreference(list.getString(R.string.preferences_salesforce_key));
		Screens.tapPreference(PreferenceNames.EnableSalesForceIntegration);
		Screens.enter(PreferenceNames.sforceUsername, "ann@example.com");
		Screens.enter(PreferenceNames.sforcePassword, password);
		return Screens.enter(PreferenceNames.sforceToken, "TOKEN");
	}

	/** Taps Share on the message's detail screen, then Salesforce: the accounts screen. */
	Activity shareToSalesforce(String messageId) {
		Screens.tap(messageId);
		Screens.click(R.id.share_button);
		// The share choices come up as a dialog, so the Salesforce button is found on the latest
		// dialog.
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.salesforce_button).performClick();
		return Screens.follow();
	}

	static String rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// One line per adapter item using its toString; an empty list gives an empty string.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); ++i) {
			rows.append(list.getAdapter().getItem(i)).append('\n');
		}
		return rows.toString();
	}

	static Activity tapRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row view comes from the adapter, and the position is passed as both position and row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Screens.follow();
	}

	@Test
	public void wrongLoginFailsAndTheRightOneLogsIn() {
		Activity screen = salesforceSettings("wrong");
		// The login is tried on leaving the screen: with the wrong password Back stays on
		// SalesforceActivity and shows the failed-login alert.
		screen = Screens.back();

		assertTrue(screen instanceof SalesforceActivity);
		ShadowAlertDialog failed = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.login_failed_title), failed.getTitle());
		assertFalse(SalesforceActivity.isSalesforceLoggedIn(screen));

		Screens.enter(PreferenceNames.sforcePassword, "secret");
		// With the right password, the next Back reaches SettingsActivity and the login is
		// recorded.
		screen = Screens.back();

		assertTrue(screen instanceof SettingsActivity);
		assertTrue(SalesforceActivity.isSalesforceLoggedIn(screen));
	}

	@Test
	public void sharingAttachesTheVoicemailToTheOpportunity() {
		salesforceSettings("secret");
		// Turns on sending the audio, which the attachment's ContentType and Body checks rely on;
		// the two Backs return to the list.
		Screens.tapPreference(PreferenceNames.sforceIncludeAudio);
		Screens.back();
		Screens.back();

		Activity accounts = shareToSalesforce("vm-2");
		assertEquals("Acme\nGlobex\n", rows(accounts, R.id.account_list));
		Activity opportunities = tapRow(accounts, R.id.account_list, 0);
		assertEquals("Acme renewal\n", rows(opportunities, R.id.opportunity_list));
		// The result stays up until its 400 ms run out.
		assertTrue(tapRow(opportunities, R.id.opportunity_list, 0) instanceof SalesforceOppurtunity);
		assertEquals(opportunities.getString(R.string.success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Idling a full second outlasts the 400 ms, after which the message's detail screen is
		// shown again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(Screens.follow() instanceof MessageDetailActivity);

		// Queries the attachments through the connector and takes the newest entry in m_results as
		// the record list; the Body is Base64, and a WAV file starts with RIFF.
		Salesforce.query("SELECT Name, ParentId, ContentType, Body, Description FROM Attachment", m_listener);
		@SuppressWarnings("unchecked")
		List<SObject> attachments = (List<SObject>) m_results.get(m_results.size() - 1);
		assertEquals(1, attachments.size());
		SObject attachment = attachments.get(0);
		assertEquals(m_renewal, attachment.getField("ParentId"));
		assertTrue(attachment.getField("Name").startsWith("Message from 5550187 on "));
		assertEquals("audio/x-wav", attachment.getField("ContentType"));
		assertEquals("RIFF", new String(Base64.getDecoder().decode(attachment.getField("Body")), 0, 4));
		assertEquals("Hi, it's Bob. Call me back about Friday's meeting.", attachment.getField("Description"));
	}

	@Test
	public void aLoginStaysUsableAfterARestart() {
		salesforceSettings("secret");
		Screens.back();
		Screens.back();

		// The app's next process: the stored settings stay, the connector has no session.
		Salesforce.forgetSession();
		// Relaunched with the stored settings only, the share flow must log in again by itself for
		// the account list to appear.
		Screens.launch();
		Screens.settle(1000);
		Activity accounts = shareToSalesforce("vm-2");

		assertEquals("Acme\nGlobex\n", rows(accounts, R.id.account_list));
	}
}
