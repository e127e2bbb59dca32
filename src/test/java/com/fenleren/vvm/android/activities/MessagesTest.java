/*
 * Drives the app's message screens under Robolectric and checks each action in three places: the
 * rows and icons on screen, the files and status kept in the StandIn mailbox of 5551234, and the
 * local copies under the external storage vvm folder. Before each test, openTheList signs in,
 * launches the first screen and settles, and the tests build on the messages vm-1, vm-2, vm-3 and
 * fax-1 that this yields. Tests act through the Screens helpers, Robolectric shadows or
 * broadcasts, then read the results back directly.
 */
package com.fenleren.vvm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fenleren.android.common.utils.Paths;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.Screens;
import com.fenleren.vvm.android.StandIn;
import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.providers.MessageProvider;
import com.fenleren.vvm.android.services.MessageContentManagerListener;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The message list and what the user does with a message, against the stand-in server: the list,
 * sync, play, read / unread, delete and manage.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The first screen launched before each test; tests also use it as the Context for strings,
	 * the options menu and the app tmp dir.
	 */
	Activity list;

	/**
	 * Sign-in comes before launch, and the settle after it gives the first sync time to run, which
	 * later checks on rows and downloaded audio rely on.
	 */
	@Before
	public void openTheList() {
		standIn.signIn("5551234", "1234");
		list = Screens.launch();
		Screens.settle(1500);
	}

	/** The status of a message as the server keeps it. */
	String serverStatus(String id) throws Exception {
		// Loads <id>.properties from the mailbox and returns its status key, or null when the key
		// is absent; a missing file throws FileNotFoundException instead.
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(standIn.mailbox("5551234"), id + ".properties"))) {
			properties.load(in);
		}
		return properties.getProperty("status");
	}

	static int icon(View row) {
		// Gives the resource id that the row's message_icon drawable was created from, so tests
		// can compare it with R.drawable constants such as read or urgent_unread.
		return shadowOf(((ImageView) row.findViewById(R.id.message_icon)).getDrawable()).getCreatedFromResId();
	}

	static File audio(String id) {
		// Voicemail audio is expected at <external storage>/vvm/<id>.wav, for example
		// vvm/vm-2.wav; faxes use .pdf and are built inline.
		return new File(Environment.getExternalStorageDirectory(), "vvm/" + id + ".wav");
	}

	@Test
	public void syncLeavesNoRequestBufferBehind() {
		// Each request is composed into a temporary file, credentials included.
		File[] left = Paths.getAppTmpDir(list).listFiles((dir, name) -> name.startsWith("smart-buf-"));
		assertEquals(0, left.length);
	}

	@Test
	public void listShowsEachMessage() {
		assertTrue(list instanceof BrowseActivity);
		assertTrue(Screens.text(list).startsWith("Last update: "));
		// vm-1 is compared in full: sender, the no-recording text, date 5/2/24 and length 1s, each
		// followed by a newline.
		assertEquals("Alice Example\nNo message was recorded.\n5/2/24\n1s\n", Screens.text(Screens.row("vm-1")));
		assertTrue(Screens.text(Screens.row("vm-2")).startsWith("Bob Sample\nHi, it's Bob."));
		assertTrue(Screens.text(Screens.row("fax-1")).endsWith("1 page\n"));
		// The starting icons are vm-1 read, vm-2 unread, vm-3 urgent and unread, and fax-1 a fax;
		// the toggle and manage tests below start from these states.
		assertEquals(R.drawable.read, icon(Screens.row("vm-1")));
		assertEquals(R.drawable.unread, icon(Screens.row("vm-2")));
		assertEquals(R.drawable.urgent_unread, icon(Screens.row("vm-3")));
		assertEquals(R.drawable.fax, icon(Screens.row("fax-1")));
	}

	@Test
	public void refreshFetchesANewMessageAndItsAudio() throws Exception {
		// Precondition: the first sync already downloaded vm-2's audio, more than 44 bytes of it.
		assertTrue(audio("vm-2").length() > 44);
		// Only the audio is copied, with no vm-9.properties, and the new row is expected to show
		// the anonymous caller string and an unread icon.
		Files.copy(new File(standIn.mailbox("5551234"), "vm-1.wav").toPath(), new File(standIn.mailbox("5551234"), "vm-9.wav").toPath());

		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		Screens.settle(1500);

		assertTrue(Screens.text(Screens.row("vm-9")).startsWith(list.getString(R.string.anonymous)));
		assertEquals(R.drawable.unread, icon(Screens.row("vm-9")));
		assertTrue(audio("vm-9").length() > 44);
	}

	@Test
	public void aFaxWhoseDownloadFailedIsFetchedAtTheNextSync() throws Exception {
		final File mailbox = standIn.mailbox("5551234");
		final File fax = new File(mailbox, "fax-2.pdf");
		Files.copy(new File(mailbox, "fax-1.pdf").toPath(), fax.toPath());
		File kept = new File(mailbox, "fax-2.kept");
		// The first time, the fax goes from the server between the list and its download, so the
		// download fails.
		VvmApplication.getMessageContentManager().addListener(new MessageContentManagerListener() {
			// once turns true only when the rename succeeds, so a failed rename is tried again at
			// the next progress callback, and after one success the listener does nothing.
			boolean once;

			public void handleMessageSyncStarted() {
			}

			public void handleMessageSyncProgress(int loadingIndex, int total) {
				if (!once) {
					once = fax.renameTo(kept);
				}
			}

			public void handleMessageSyncFinished() {
			}
		});
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		Screens.settle(1500);
		// Restores fax-2.pdf; this rename can only succeed if the listener ran and created
		// fax-2.kept, so it also proves the first sync lost the fax.
		assertTrue(kept.renameTo(fax));

		// The listener is still registered, but once is already true, so this sync finds fax-2.pdf
		// in place and downloads it.
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		Screens.settle(1500);

		assertTrue(new File(Environment.getExternalStorageDirectory(), "vvm/fax-2.pdf").exists());
	}

	@Test
	public void playingAVoicemailMarksItReadAndACallPausesIt() throws Exception {
		Activity detail = Screens.tap("vm-2");
		Screens.settle(500);

		assertTrue(detail instanceof MessageDetailActivity);
		assertTrue(Screens.text(detail).contains("Hi, it's Bob. Call me back about Friday's meeting."));
		ImageView play = (ImageView) detail.findViewById(R.id.play_button);
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Play swaps the button image to pause and leaves vm-2 marked READ on the server.
		Screens.click(R.id.play_button);
		assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals("READ", serverStatus("vm-2"));

		SeekBar seekBar = (SeekBar) detail.findViewById(R.id.audio_seek_bar);
		// Advancing the main looper one second lets the player move the seek bar; progress above
		// zero shows playback is running.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(seekBar.getProgress() > 0);

		// A routing task that still runs would drop the speaker button's request: let it finish.
		Screens.settle(500);
		AudioManager audioManager = (AudioManager) detail.getSystemService(Activity.AUDIO_SERVICE);
		boolean speaker = audioManager.isSpeakerphoneOn();
		// Whatever the starting state, one tap must flip speakerphone, hence the comparison with
		// the negated earlier value.
		detail.findViewById(R.id.speaker_button).performClick();
		Screens.settle(500);
		assertEquals(!speaker, audioManager.isSpeakerphoneOn());

		detail.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// The ringing broadcast must pause playback: progress read 300 ms after it must still be
		// the same another 700 ms later.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		int paused = seekBar.getProgress();
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(paused, seekBar.getProgress());
	}

	@Test
	public void rowIconMarksAMessageUnread() throws Exception {
		// Tapping the icon, not the row, toggles read state; vm-1 starts read, so it becomes
		// UNREAD on the server and in the row.
		Screens.row("vm-1").findViewById(R.id.message_icon).performClick();
		Screens.settle(500);

		assertEquals("UNREAD", serverStatus("vm-1"));
		assertEquals(R.drawable.unread, icon(Screens.row("vm-1")));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		Activity detail = Screens.tap("vm-1");
		// Delete only opens the confirmation dialog; the server file must stay until the positive
		// button is pressed.
		Screens.click(R.id.delete_button);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(new File(standIn.mailbox("5551234"), "vm-1.wav").exists());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(500);

		// Confirming finishes the detail screen, and Screens.follow moves on to the screen shown
		// next.
		assertTrue(detail.isFinishing());
		Screens.follow();
		// The deletion must reach the server mailbox, the local audio and the local store, where
		// loadLocalMessage returns null, while vm-2 keeps its row.
		assertFalse(new File(standIn.mailbox("5551234"), "vm-1.wav").exists());
		assertFalse(audio("vm-1").exists());
		assertNotNull(Screens.row("vm-2"));
		assertEquals(null, VvmApplication.getMessageContentManager().loadLocalMessage("vm-1"));
	}

	@Test
	public void turningThePhoneKeepsTheMessagePlaying() {
		// Built through an ActivityController rather than Screens.tap so that configurationChange
		// can be applied; CurrentActivatedId selects vm-2.
		ActivityController<MessageDetailActivity> detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent(list, MessageDetailActivity.class).putExtra("CurrentActivatedId", "vm-2")).setup();
		detail.get().findViewById(R.id.play_button).performClick();
		// A copy of the current configuration turned landscape with width and height swapped, for
		// example 320 by 480 becoming 480 by 320; the height comes from the resources because
		// turned's width was just overwritten.
		Configuration turned = new Configuration(detail.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = detail.get().getResources().getConfiguration().screenWidthDp;
		detail.configurationChange(turned);

		// The button is looked up again after the change; the pause image means playback went on
		// through the turn.
		ImageView play = (ImageView) detail.get().findViewById(R.id.play_button);
		assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aMessageOpenedDuringACallStaysSilentAndCanBeDeleted() throws Exception {
		// Autoplay is on and a call is off-hook, so opening vm-1 would start playing at once
		// unless the call holds it back.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean(PreferenceNames.AutoplayEnabled, true).commit();
		shadowOf((TelephonyManager) list.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Activity detail = Screens.tap("vm-1");
		// Nothing plays yet, so a second call that rings has nothing to pause, and a change to the
		// messages starts nothing while the call lasts.
		detail.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// A change notification on the message provider URI is the second trigger that must not
		// start playback during the call.
		detail.getContentResolver().notifyChange(MessageProvider.getUri(detail), null);
		Screens.settle(100);
		ImageView play = (ImageView) detail.findViewById(R.id.play_button);
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		Screens.click(R.id.delete_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(500);

		// Delete still works with the call going on and nothing playing.
		assertFalse(new File(standIn.mailbox("5551234"), "vm-1.wav").exists());
	}

	@Test
	public void manageMarksTheSelectionReadThenDeletesIt() throws Exception {
		Activity manage = Screens.menu(R.id.menu_manage);
		assertTrue(manage instanceof ManageActivity);
		// Both actions start disabled while nothing is selected; tapping rows on this screen
		// selects them.
		assertFalse(manage.findViewById(R.id.toggle_read).isEnabled());
		assertFalse(manage.findViewById(R.id.delete_button).isEnabled());
		Screens.tap("vm-2");
		Screens.tap("vm-3");
		Screens.click(R.id.toggle_read);
		Screens.settle(500);
		// toggle_read set both selected messages, vm-2 unread and vm-3 urgent unread, to READ on
		// the server.
		assertEquals("READ", serverStatus("vm-2"));
		assertEquals("READ", serverStatus("vm-3"));

		// A fax's file on the card is named by its attachment type, and goes with it.
		File fax = new File(Environment.getExternalStorageDirectory(), "vvm/fax-1.pdf");
		assertTrue(fax.exists());
		// Manage is opened again for the delete, selecting vm-2, vm-3 and fax-1; vm-1 is left out
		// and must stay on the server.
		Screens.menu(R.id.menu_manage);
		Screens.tap("vm-2");
		Screens.tap("vm-3");
		Screens.tap("fax-1");
		Screens.click(R.id.delete_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(500);

		assertFalse(new File(standIn.mailbox("5551234"), "vm-2.wav").exists());
		assertFalse(new File(standIn.mailbox("5551234"), "vm-3.wav").exists());
		assertFalse(fax.exists());
		assertTrue(new File(standIn.mailbox("5551234"), "vm-1.wav").exists());
	}
}
