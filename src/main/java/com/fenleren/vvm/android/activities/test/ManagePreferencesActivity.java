/*
 * Shows every entry of the default shared preferences on one screen, grouped under fixed
 * categories plus a "Misc" group for keys that belong to none. Each row gets an editor matched to
 * the value's type, taken from the stored value or, when unset, from a fixed type map. In clear
 * mode every row becomes a ClearPreference instead. The options menu can rebuild the screen,
 * toggle clear mode or create a new key through a name dialog followed by a type dialog. Every
 * stored change made here is followed by refresh(), which rebuilds the whole screen. onCreate must
 * fill the categories and the type map before the first refresh.
 */
package com.fenleren.vvm.android.activities.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.fenleren.vvm.android.misc.PreferenceNames;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagePreferencesActivity extends PreferenceActivity {
	/**
	 * Insertion order fixes the order of categories on screen; Misc is removed and put back on
	 * each rebuild, so it always comes last.
	 */
	private final Map<String, List<String>> m_categories = new LinkedHashMap<String, List<String>>();
	/**
	 * Consulted only for keys with no stored value; a stored value's own class takes priority.
	 */
	private final Map<String, Class<?>> m_preferenceTypes = new HashMap<String, Class<?>>();

	/**
	 * Menu IDs 0, 1 and 2; they only need to differ from each other.
	 */
	private static final int MenuRefresh = Menu.NONE;
	private static final int MenuSwitchClearMode = Menu.NONE + 1;
	private static final int MenuNewPreference = Menu.NONE + 2;

	private static String MiscCategory = "Misc";

	/**
	 * Names keep the given order; calling again with the same category name replaces its list.
	 */
	private void addCategory(String categoryName, String... _names) {
		List<String> names = new LinkedList<String>();
		for (String name : _names) {
			names.add(name);
		}
		m_categories.put(categoryName, names);
	}

	private void createCategories() {
		addCategory("Account", PreferenceNames.Organization, PreferenceNames.Pdn, PreferenceNames.Pin);
		addCategory("Server", PreferenceNames.ServerEndpoint, PreferenceNames.UseGzip, PreferenceNames.UseTrainingServer);
		addCategory("Transcriptions", "serverTranscriptionsSupported", "serverTranscriptionsEnabled");
		addCategory("Troubleshooting", PreferenceNames.LogEnabled, PreferenceNames.LogLevel, PreferenceNames.LogSize);
		addCategory("Push", "serverPushNotificationSupported", "serverPushNotificationAddress", "serverPushNotificationToken");
		addCategory("Sync", PreferenceNames.SyncFrequency, "needResync", "blockSyncCounter", "lastSyncTime", "lastErrorShortMessage",
			"lastErrorExceptionRevision", "lastNotificationTotalUnread");
	}

	/**
	 * Keys listed here but in no category, such as AutoplayEnabled, appear only under Misc, and
	 * only once a value is stored for them.
	 */
	protected void setupPreferenceTypes() {
		m_preferenceTypes.put(PreferenceNames.Organization, String.class);
		m_preferenceTypes.put(PreferenceNames.Pdn, String.class);
		m_preferenceTypes.put(PreferenceNames.Pin, String.class);
		m_preferenceTypes.put(PreferenceNames.ServerEndpoint, String.class);
		m_preferenceTypes.put(PreferenceNames.UseGzip, Boolean.class);
		m_preferenceTypes.put(PreferenceNames.UseTrainingServer, Boolean.class);
		m_preferenceTypes.put("serverTranscriptionsSupported", Boolean.class);
		m_preferenceTypes.put("serverTranscriptionsEnabled", Boolean.class);
		m_preferenceTypes.put("serverPushNotificationSupported", Boolean.class);
		m_preferenceTypes.put("serverPushNotificationAddress", String.class);
		m_preferenceTypes.put("serverPushNotificationToken", Long.class);
		m_preferenceTypes.put(PreferenceNames.LogEnabled, Boolean.class);
		m_preferenceTypes.put(PreferenceNames.LogLevel, String.class);
		m_preferenceTypes.put(PreferenceNames.LogSize, String.class);
		m_preferenceTypes.put(PreferenceNames.SyncFrequency, String.class);
		m_preferenceTypes.put("needResync", Boolean.class);
		m_preferenceTypes.put("blockSyncCounter", Integer.class);
		m_preferenceTypes.put("lastSyncTime", Long.class);
		m_preferenceTypes.put("lastErrorShortMessage", String.class);
		m_preferenceTypes.put("lastErrorExceptionRevision", Integer.class);
		m_preferenceTypes.put(PreferenceNames.AutoplayEnabled, Boolean.class);
		m_preferenceTypes.put(PreferenceNames.AskBeforeDelete, Boolean.class);
		m_preferenceTypes.put("initialConfigurationDone", Boolean.class);
		m_preferenceTypes.put("lastNotificationTotalUnread", Integer.class);
		m_preferenceTypes.put("passwordChangeDoneInWizard", Boolean.class);
		m_preferenceTypes.put("speakerButtonState", Boolean.class);
		m_preferenceTypes.put("welcomeMessageAdded", Boolean.class);
		m_preferenceTypes.put("isSalesforceLoggedIn", Boolean.class);
		m_preferenceTypes.put("registrationId", String.class);
		m_preferenceTypes.put("C2DMInfoupdated", Boolean.class);
		m_preferenceTypes.put("serverSupportedC2DM", Integer.class);
		m_preferenceTypes.put("C2DMAccountId", String.class);
        m_preferenceTypes.put(PreferenceNames.DispatchTime, String.class);
		m_preferenceTypes.put("Democlicked", Boolean.class);
		m_preferenceTypes.put("TrustAllCertificate",Boolean.class);
	}

	boolean m_clearMode = false;

	/**
	 * Each toggle rebuilds the screen so that every row switches between its typed editor and a
	 * ClearPreference.
	 */
	void setClearMode(boolean clearMode) {
		m_clearMode = clearMode;
		refresh();
	}

	/**
	 * Shows the runtime class and value, for example Integer 5 gives "Integer: 5", an empty string
	 * gives "String: <empty>" and null gives "<not set>".
	 */
	protected void SetPreferenceSummary(Preference pref, Object value) {
		String summary = "<not set>";
		if (value != null) {
			summary = value.getClass().getSimpleName() + ": ";
			if (value.toString().length() == 0) {
				summary += "<empty>";
			} else {
				summary += value.toString();
			}
		}

		pref.setSummary(summary);
	}

	/**
	 * Picks the class from the stored value, or from the type map when there is no value; clear
	 * mode overrides the choice for every row.
	 */
	protected Preference createPreference(final String name, final Object value) {
		Class<?> clazz = null;
		if (value == null) {
			if (m_preferenceTypes.containsKey(name)) {
				clazz = m_preferenceTypes.get(name);
			}
		} else {
			clazz = value.getClass();
		}

		Preference pref = new Preference(this);

		if (m_clearMode) {
			pref = new ClearPreference(this);
		} else if (clazz == null) {
			// We don't know any type information. Cannot edit
			// this. Provide a way to type it
			pref = new Preference(this);
			// Choosing a type in the dialog stores a default of that type, after which the rebuilt
			// row gets a typed editor.
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Dialog dlg = CreateEditUntypedPreferenceDialog(name);
					dlg.show();
					return true;
				}
			});
		} else if (clazz.equals(Boolean.class)) {
			pref = new CheckBoxPreference(this);
		} else if (clazz.equals(Integer.class)) {
			pref = new IntegerPreference(this);
		} else if (clazz.equals(Long.class)) {
			pref = new LongPreference(this);
		} else if (clazz.equals(Float.class)) {
			pref = new FloatPreference(this);
		} else if (clazz.equals(String.class)) {
			// Any other class, such as a set of strings, keeps the plain Preference created above,
			// which is shown but not editable.
			pref = new EditTextPreference(this);
		}

		// The typed subclasses load and persist their value under this key, so it must equal the
		// stored name.
		pref.setKey(name);
		pref.setTitle(name);
		SetPreferenceSummary(pref, value);

		// Returning true lets the new value be persisted; the summary shows the value as passed,
		// so a cleared row reads "<not set>" and an edited text field shows a String.
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SetPreferenceSummary(preference, newValue);
				return true;
			}
		});

		return pref;
	}

	protected PreferenceScreen createPreferenceScreen(Map<String, ?> prefs) {
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		// Removed first so that stale Misc names are not treated as predefined and vanish once
		// their keys are gone.
		m_categories.remove(MiscCategory);
		Set<String> predefinedNames = new HashSet<String>();
		for (String categoryName : m_categories.keySet()) {
			for (String prefName : m_categories.get(categoryName)) {
				predefinedNames.add(prefName);
			}
		}

		// Example: stored keys {Pin, foo} with Pin predefined leave Misc = [foo]; names come from
		// a HashSet, so their order is unspecified.
		Set<String> miscPrefs = new HashSet<String>();
		miscPrefs.addAll(prefs.keySet());
		miscPrefs.removeAll(predefinedNames);
		if (miscPrefs.size() > 0) {
			List<String> miscPrefNames = new LinkedList<String>(miscPrefs);
			m_categories.put(MiscCategory, miscPrefNames);
		}

		// Predefined names are listed even when not stored; they show "<not set>" and take their
		// type from the type map.
		for (String categoryName : m_categories.keySet()) {
			PreferenceCategory category = new PreferenceCategory(this);
			screen.addPreference(category);
			category.setTitle(categoryName);
			List<String> prefNames = m_categories.get(categoryName);
			for (String prefName : prefNames) {
				Preference prefUI = createPreference(prefName, prefs.get(prefName));
				category.addPreference(prefUI);
			}
		}
		return screen;
	}

	protected void refresh() {
		// Each refresh reads a new getAll snapshot and replaces the whole screen.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Map<String, ?> map = prefs.getAll();
		PreferenceScreen screen = createPreferenceScreen(map);
		setPreferenceScreen(screen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both maps must be filled before refresh, because createPreferenceScreen and
		// createPreference read them.
		createCategories();
		setupPreferenceTypes();

		refresh();
	}

	Dialog CreateEditUntypedPreferenceDialog(final String preferenceName) {
		// The switch below maps indexes 0 to 4 to these types in this order.
		final CharSequence[] items = { "String", "Boolean", "Integer", "Long", "Float" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Treat \"" + preferenceName + "\" as:");
		builder.setCancelable(true);
		// -1 means no item starts selected, so a single tap both picks the type and acts on it.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if ((item < 0) || (item >= items.length)) {
					dialog.dismiss();
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Overwrites any existing value for the key with the empty or zero default of the
				// chosen type; for example "Long" stores 0L and the rebuilt row becomes a
				// LongPreference.
				switch (item) {
				case 0:
					editor.putString(preferenceName, "");
					break;
				case 1:
					editor.putBoolean(preferenceName, false);
					break;
				case 2:
					editor.putInt(preferenceName, 0);
					break;
				case 3:
					editor.putLong(preferenceName, 0);
					break;
				case 4:
					editor.putFloat(preferenceName, 0);
					break;
				}
				// Committed before refresh so that the getAll snapshot includes the new entry.
				editor.commit();
				refresh();
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	Dialog CreateNewPropertyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText input = new EditText(this);
		input.setSingleLine(true);

		builder.setTitle("New preference name:");
		builder.setView(input);

		builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Whitespace-only names trim to empty and are rejected; an existing key of that
				// name is later overwritten with the chosen type's default.
				String name = input.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(getBaseContext(), "Cannot create preference with empty name", Toast.LENGTH_LONG).show();
				} else {
					Dialog chooseTypeDlg = CreateEditUntypedPreferenceDialog(name);
					chooseTypeDlg.show();
					dialog.dismiss();
				}
			}
		});

		builder.setNegativeButton("Cancel", null);

		return builder.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MenuNewPreference, Menu.NONE, "New Preference");
		menu.add(Menu.NONE, MenuRefresh, Menu.NONE, "Refresh");
		// The title starts empty and onPrepareOptionsMenu sets it before each display.
		menu.add(Menu.NONE, MenuSwitchClearMode, Menu.NONE, "");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display, so the title always matches the current mode.
		MenuItem item = menu.findItem(MenuSwitchClearMode);
		if (m_clearMode) {
			item.setTitle("Disable Clear Mode");
		} else {
			item.setTitle("Enable Clear Mode");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case MenuRefresh:
			refresh();
			result = true;
			break;
		case MenuSwitchClearMode:
			setClearMode(!m_clearMode);
			result = true;
			break;
		case MenuNewPreference:
			Dialog dlg = CreateNewPropertyDialog();
			dlg.show();
			result = true;
			break;
		// IDs not added here, such as system items, go to the base class.
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
