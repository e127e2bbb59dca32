/*
 * Exposes one SQLite table through a content provider: query, insert, update and delete act only
 * on the messages URI, while query also routes three paths to begin, commit or cancel a database
 * transaction. A thread-local flag, set at begin, records whether writes on that thread changed
 * rows; onChanged either sets it or notifies at once, and endTransaction reads and clears it. The
 * begin, the writes and the commit or cancel must all run on one thread, because both the SQLite
 * transaction and the flag belong to the calling thread.
 */
package com.fenleren.vvm.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.fenleren.android.common.utils.Tags;

/**
 * Stores the messages in an SQLite table (see {@link MessagingModel}).
 * <p>Besides the messages URI the provider has three transaction URIs: a query on one of them
 * begins, commits or cancels a database transaction on the calling thread, and returns null.
 * Every change notifies the messages URI; inside a transaction the notification waits for the
 * commit.</p>
 */
public class MessageProvider extends ContentProvider {

	private static final String TAG = Tags.getTag(MessageProvider.class);

	private static final String DATABASE_NAME = "messages.db";

	/**
	 * Raising this makes onUpgrade drop and recreate the table, losing every row, local columns
	 * included.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String MESSAGES_PATH = "messages";
	private static final String BEGIN_TRANSACTION_PATH = "transaction/begin";
	private static final String COMMIT_TRANSACTION_PATH = "transaction/commit";
	private static final String CANCEL_TRANSACTION_PATH = "transaction/cancel";

	/**
	 * Match codes; an unmatched URI yields UriMatcher.NO_MATCH and lands in the default or error
	 * branches.
	 */
	private static final int MESSAGES = 1;
	private static final int BEGIN_TRANSACTION = 2;
	private static final int COMMIT_TRANSACTION = 3;
	private static final int CANCEL_TRANSACTION = 4;

	private UriMatcher m_uriMatcher;

	private DatabaseHelper m_databaseHelper;

	/**
	 * True on a thread whose open transaction has changed the table.
	 */
	private final ThreadLocal<Boolean> m_changedInTransaction = new ThreadLocal<Boolean>();

	/**
	 * The database file is opened, and onCreate or onUpgrade run, on the first getWritableDatabase
	 * call, not when the helper is built.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(MessagingModel.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table only caches the server's messages; the next sync fills it again.
			db.execSQL("DROP TABLE IF EXISTS " + MessagingModel.TABLE_NAME);
			onCreate(db);
		}
	}

	private static String getAuthority(Context context) {
		// Built from the package name, so a package p gives the authority p.providers.messages;
		// the provider's declared authority must match it.
		return context.getPackageName() + ".providers.messages";
	}

	private static Uri getUri(Context context, String path) {
		return Uri.parse("content://" + getAuthority(context) + "/" + path);
	}

	public static Uri getUri(Context context) {
		return getUri(context, MESSAGES_PATH);
	}

	public static Uri getBeginTransactionUri(Context context) {
		return getUri(context, BEGIN_TRANSACTION_PATH);
	}

	public static Uri getCommitTransactionUri(Context context) {
		return getUri(context, COMMIT_TRANSACTION_PATH);
	}

	public static Uri getCancelTransactionUri(Context context) {
		return getUri(context, CANCEL_TRANSACTION_PATH);
	}

	/**
	 * Only builds the matcher and helper; no database is opened here, so the first request pays
	 * that cost.
	 */
	@Override
	public boolean onCreate() {
		final String authority = getAuthority(getContext());
		m_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		m_uriMatcher.addURI(authority, MESSAGES_PATH, MESSAGES);
		m_uriMatcher.addURI(authority, BEGIN_TRANSACTION_PATH, BEGIN_TRANSACTION);
		m_uriMatcher.addURI(authority, COMMIT_TRANSACTION_PATH, COMMIT_TRANSACTION);
		m_uriMatcher.addURI(authority, CANCEL_TRANSACTION_PATH, CANCEL_TRANSACTION);
		m_databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		if (m_uriMatcher.match(uri) == MESSAGES) {
			return "vnd.android.cursor.dir/vnd." + getAuthority(getContext());
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Writable even for plain reads, since the same handle serves the transaction branches.
		final SQLiteDatabase db = m_databaseHelper.getWritableDatabase();

		switch (m_uriMatcher.match(uri)) {
		case MESSAGES:
			final Cursor cursor = db.query(MessagingModel.TABLE_NAME, projection, selection, selectionArgs,
					null, null, sortOrder != null ? sortOrder : MessagingModel.DEFAULT_SORT_ORDER);
			// Watches the messages URI, so a notifyChange after a write or a commit reaches this
			// cursor's observers.
			cursor.setNotificationUri(getContext().getContentResolver(), getUri(getContext()));
			return cursor;
		case BEGIN_TRANSACTION:
			Log.d(TAG, "Beginning a transaction");
			db.beginTransaction();
			// Any non-null value marks the thread as inside a transaction; FALSE means nothing has
			// changed yet.
			m_changedInTransaction.set(Boolean.FALSE);
			return null;
		case COMMIT_TRANSACTION:
			Log.d(TAG, "Committing the transaction");
			// Without this mark endTransaction rolls back, which is the only difference from the
			// cancel branch.
			db.setTransactionSuccessful();
			endTransaction(db, true);
			return null;
		case CANCEL_TRANSACTION:
			Log.d(TAG, "Cancelling the transaction");
			endTransaction(db, false);
			return null;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkMessagesUri(uri);
		// A constraint failure, e.g. a null server_id, throws SQLException here, before onChanged,
		// so nothing is notified.
		final long rowId = m_databaseHelper.getWritableDatabase().insertOrThrow(MessagingModel.TABLE_NAME, null, values);
		onChanged();
		// Row 7 gives .../messages/7; the matcher knows only .../messages, so this provider's own
		// methods reject that URI.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkMessagesUri(uri);
		final int count = m_databaseHelper.getWritableDatabase().update(MessagingModel.TABLE_NAME, values, selection, selectionArgs);
		// A zero count changed nothing, so it neither notifies nor sets the flag.
		if (count > 0) {
			onChanged();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkMessagesUri(uri);
		// A null selection deletes every row, and the count is still returned.
		final int count = m_databaseHelper.getWritableDatabase().delete(MessagingModel.TABLE_NAME,
				selection != null ? selection : "1", selectionArgs);
		if (count > 0) {
			onChanged();
		}
		return count;
	}

	private void checkMessagesUri(Uri uri) {
		if (m_uriMatcher.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Ends the calling thread's transaction. A committed one that changed the table notifies now;
	 * a cancelled one is rolled back, which leaves the table as it was.
	 */
	private void endTransaction(SQLiteDatabase db, boolean committed) {
		// Read and cleared before ending, so the flag is gone even when endTransaction throws.
		final boolean changed = Boolean.TRUE.equals(m_changedInTransaction.get());
		m_changedInTransaction.remove();
		db.endTransaction();
		if (committed && changed) {
			notifyChange();
		}
	}

	private void onChanged() {
		// Non-null only between a begin and its commit or cancel on this thread; outside one each
		// change notifies at once.
		if (m_changedInTransaction.get() != null) {
			m_changedInTransaction.set(Boolean.TRUE);
		} else {
			notifyChange();
		}
	}

	private void notifyChange() {
		// No originating observer is passed, so no observer is skipped.
		getContext().getContentResolver().notifyChange(getUri(getContext()), null);
	}
}
