package com.fenleren.vvm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleren.vvm.android.views.MessageView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsStandIn;

/**
 * Drives the app under Robolectric the way Android does: the launcher's intent first, then each
 * activity that the app starts, and reads what a screen shows.
 */
public class Screens {
	/** The activities that are running, the one on screen first. */
	static final Deque<Activity> s_stack = new ArrayDeque<Activity>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the launcher starts, and goes on as {@link #follow()} does. */
	public static Activity launch() {
		s_stack.clear();
		device();
		start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		return follow();
	}

	/**
	 * The phone that the app runs on: telephony and a microphone, its contacts, a mounted storage
	 * card, a player of WAV files.
	 */
	public static void device() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		ContactsStandIn.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(Screens::wavMedia);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			s_stack.push(activity);
			return activity;
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the next activity that the app asked for, or returns null when it asked for none. An
	 * intent for another app (one that names no component) is left for the test to read.
	 */
	public static Activity next() {
		Intent intent = shadowOf(app()).peekNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		return start(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * Goes on as Android would until the app waits for the user: a finished activity hands its
	 * result to the one that started it, and each activity asked for is started. Returns the
	 * activity on screen.
	 */
	public static Activity follow() {
		boolean moved = true;
		while (moved) {
			ShadowLooper.idleMainLooper();
			moved = false;
			while (!s_stack.isEmpty() && s_stack.peek().isFinishing()) {
				Activity done = s_stack.pop();
				if (!s_stack.isEmpty()) {
					deliverResult(done, s_stack.peek());
				}
				moved = true;
			}
			moved |= next() != null;
		}
		return s_stack.peek();
	}

	/** Hands the result of a finished activity to the one below it, when that one asked for it. */
	static void deliverResult(Activity done, Activity below) {
		try {
			shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		catch (NullPointerException e) {
			if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) {
				throw e;
			}
		}
	}

	/** Clicks the view of the screen on top and goes on as {@link #follow()} does. */
	public static Activity click(int id) {
		s_stack.peek().findViewById(id).performClick();
		return follow();
	}

	/** Runs what the main looper holds and waits for the background tasks, the way time passes on a device. */
	public static void settle(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The texts of the visible views, one a line, in layout order. */
	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** The texts of the visible views in that view, one a line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The row of the message list on screen that shows that message, as the list's adapter makes it. */
	public static MessageView row(String messageId) {
		ListView list = (ListView) s_stack.peek().findViewById(R.id.message_list_view);
		return (MessageView) list.getAdapter().getView(position(list, messageId), null, list);
	}

	/** Taps the preference of that key on the settings screen on top, as the user does, and goes on as {@link #follow()} does. */
	public static Activity tapPreference(String key) {
		PreferenceActivity screen = (PreferenceActivity) s_stack.peek();
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		return follow();
	}

	/** Taps the text preference of that key, types the text into its dialog and presses OK. */
	public static Activity enter(String key, String text) {
		EditTextPreference preference = (EditTextPreference) ((PreferenceActivity) s_stack.peek()).findPreference(key);
		tapPreference(key);
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return follow();
	}

	/** Taps the list preference of that key and picks the entry with that value in its dialog. */
	public static Activity choose(String key, String value) {
		ListPreference preference = (ListPreference) ((PreferenceActivity) s_stack.peek()).findPreference(key);
		tapPreference(key);
		ListView entries = ((AlertDialog) preference.getDialog()).getListView();
		int position = preference.findIndexOfValue(value);
		entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
		return follow();
	}

	/**
	 * Presses Back on the screen on top, as the user does, and goes on as {@link #follow()} does.
	 * When that closes the screen, it is paused, stopped and destroyed, and the screen that comes
	 * to the front again is paused and resumed, as Android does with a screen that another covered.
	 */
	public static Activity back() {
		Activity top = s_stack.peek();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Activity shown = follow();
		if (top.isFinishing()) {
			Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
			instrumentation.callActivityOnPause(top);
			instrumentation.callActivityOnStop(top);
			instrumentation.callActivityOnDestroy(top);
			if (shown != null) {
				instrumentation.callActivityOnPause(shown);
				instrumentation.callActivityOnResume(shown);
			}
			shown = follow();
		}
		return shown;
	}

	/** Taps that message's row of the list on screen, and goes on as {@link #follow()} does. */
	public static Activity tap(String messageId) {
		ListView list = (ListView) s_stack.peek().findViewById(R.id.message_list_view);
		int position = position(list, messageId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		return follow();
	}

	static int position(ListView list, String messageId) {
		for (int i = 0; i < list.getAdapter().getCount(); ++i) {
			if (((MessageView) list.getAdapter().getView(i, null, list)).getMessage().getId().equals(messageId)) {
				return i;
			}
		}
		throw new AssertionError("No row shows message " + messageId);
	}

	/** The next service intent that the app started with that action (the others are passed over), or null. */
	public static Intent startedService(String action) {
		Intent intent;
		do {
			intent = shadowOf(app()).getNextStartedService();
		} while (intent != null && !action.equals(intent.getAction()));
		return intent;
	}

	/** Runs the service of this package that the intent resolves to, as Android does: created, then started. */
	@SuppressWarnings("unchecked")
	public static ServiceController<? extends Service> runService(Intent intent) {
		try {
			String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			return Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Chooses that item of the options menu of the screen on top, and goes on as {@link #follow()} does. */
	public static Activity menu(int id) {
		shadowOf(s_stack.peek()).clickMenuItem(id);
		return follow();
	}

	/** Taps the row of the preference with that key (a string resource) on the settings screen on top, and goes on. */
	public static Activity choose(int keyId) {
		return tapPreference(s_stack.peek().getString(keyId));
	}

	/**
	 * What the phone's media player makes of a file that it is given to play: a WAV file lasts as
	 * long as its samples at its byte rate; anything else it cannot play (null).
	 */
	static ShadowMediaPlayer.MediaInfo wavMedia(DataSource source) {
		try (RandomAccessFile wav = new RandomAccessFile(new File(Uri.parse((String) ReflectionHelpers.getField(source, "dataSource")).getPath()), "r")) {
			byte[] header = new byte[44];
			wav.readFully(header);
			int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
			if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || byteRate <= 0) {
				return null;
			}
			return new ShadowMediaPlayer.MediaInfo((int) ((wav.length() - header.length) * 1000 / byteRate), 0);
		}
		catch (IOException e) {
			return null;
		}
	}
}
