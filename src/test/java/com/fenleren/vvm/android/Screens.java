package com.fenleren.vvm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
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

	/** The phone that the app runs on: its contacts, a mounted storage card, a microphone and a player of WAV files. */
	public static void device() {
		ContactsStandIn.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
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

	/** Starts the next activity that the app asked for, or returns null when it asked for none. */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : start(intent);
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
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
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

	/** Chooses that item of the options menu of the screen on top, and goes on as {@link #follow()} does. */
	public static Activity menu(int id) {
		shadowOf(s_stack.peek()).clickMenuItem(id);
		return follow();
	}

	/** Taps the row of the preference with that key (a string resource) on the settings screen on top, and goes on. */
	public static Activity choose(int keyId) {
		PreferenceActivity screen = (PreferenceActivity) s_stack.peek();
		String key = screen.getString(keyId);
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); ++i) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				return follow();
			}
		}
		throw new AssertionError("No row shows the preference " + key);
	}

	/**
	 * What the phone's media player makes of a file that it is given to play: a WAV file lasts as
	 * long as its samples at its byte rate; anything else it cannot play (null).
	 */
	static ShadowMediaPlayer.MediaInfo wavMedia(DataSource source) {
		try (RandomAccessFile wav = new RandomAccessFile(new File((String) ReflectionHelpers.getField(source, "dataSource")), "r")) {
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
