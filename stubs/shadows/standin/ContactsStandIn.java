/*
 * Answers the app's contacts calls from an in-memory SQLite database: inserts fill raw_contacts
 * and data, deletes drop both, and each query URI maps to a table, the contacts view or a
 * phone-number scan.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider, which Robolectric doesn't have: raw contacts and
 * their data rows in an in-memory database, with the lookups that the app makes (phone lookup,
 * data, e-mails, contacts, a contact's photo). Each raw contact is its own contact.
 */
public class ContactsStandIn extends ContentProvider {
	static final int RAW_CONTACTS = 1, DATA = 2, EMAILS = 3, CONTACTS = 4, CONTACT = 5, PHOTO = 6, PHONE_LOOKUP = 7;
	static final UriMatcher s_matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		s_matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		s_matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		s_matcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		s_matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		s_matcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		s_matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
		s_matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}

	SQLiteDatabase m_db;

	/** Registers a new, empty provider for this test. */
	public static ContactsStandIn install() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
		m_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT,"
				+ " data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)");
		// This view has only _id and display_name, where the real contacts table has many more
		// columns.
		m_db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, (SELECT data1 FROM data WHERE data.contact_id = raw_contacts.contact_id"
				+ " AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (s_matcher.match(uri)) {
		case RAW_CONTACTS:
			return m_db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return m_db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		case EMAILS:
			return m_db.query("data", projection, and("mimetype = '" + Email.CONTENT_ITEM_TYPE + "'", selection), selectionArgs, null, null, sortOrder);
		case CONTACTS:
			return m_db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			return m_db.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		case PHOTO:
			return m_db.query("data", projection, "contact_id = ? AND mimetype = ?",
					new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE }, null, null, null);
		case PHONE_LOOKUP:
			return phoneLookup(uri.getLastPathSegment(), projection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The contacts with a phone number that matches, with that number's type. */
	Cursor phoneLookup(String number, String[] projection) {
		MatrixCursor result = new MatrixCursor(projection);
		Cursor phones = m_db.rawQuery("SELECT data.contact_id, data.data1, data.data2, contacts.display_name FROM data"
				+ " JOIN contacts ON contacts._id = data.contact_id WHERE mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE });
		while (phones.moveToNext()) {
			if (PhoneNumberUtils.compare(number, phones.getString(1))) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; ++i) {
					String column = projection[i];
					row[i] = column.equals(ContactsContract.PhoneLookup._ID) ? phones.getLong(0)
							: column.equals(ContactsContract.PhoneLookup.TYPE) ? phones.getString(2)
							: column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? phones.getString(3) : null;
				}
				result.addRow(row);
			}
		}
		phones.close();
		return result;
	}

	static String and(String condition, String selection) {
		return selection == null ? condition : condition + " AND (" + selection + ")";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (s_matcher.match(uri)) {
		case RAW_CONTACTS:
			long id = m_db.insertOrThrow("raw_contacts", null, values);
			// Each raw contact becomes its own contact, whereas the real provider may merge
			// several raw contacts into one.
			m_db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
			return ContentUris.withAppendedId(uri, id);
		case DATA:
			ContentValues row = new ContentValues(values);
			row.put("contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
			return ContentUris.withAppendedId(uri, m_db.insertOrThrow("data", null, row));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (s_matcher.match(uri) != RAW_CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		m_db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
		return m_db.delete("raw_contacts", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, where the real provider updates rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike the real provider, which gives MIME types for its URIs.
		return null;
	}
}
