/*
 * Records the most recent error in two places: its short message in the default shared preferences
 * and the exception object serialized into a private app file, and reads both back. setLastError
 * writes the exception first and then the message. Each exception write also bumps a revision
 * counter in preferences, even when the file write failed, so readers of that key can tell a new
 * error was reported. Read and write failures are logged and swallowed rather than thrown.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenleren.android.common.utils.Streams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class LastErrorManager {

    /**
     * Lives in the app's private internal storage, and each save replaces its previous contents,
     * so only the latest exception is kept.
     */
    public static final String LastErrorExceptionFileName = "last_exception.bin";

    private final static String TAG = "LastErrorManager";

    private Context m_context;

    public LastErrorManager(Context context) {
        super();
        this.m_context = context;
    }

    public void setLastError(String shortMessage, Exception e) {
        setLastErrorException(e);
        setLastErrorShortMessage(shortMessage);
    }

    public void setLastErrorShortMessage(String lastErrorShortMessage) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(m_context);
        SharedPreferences.Editor editor = preferences.edit();
        // A null message removes the key, so getLastErrorShortMessage then returns its null
        // default.
        if (lastErrorShortMessage != null) {
            editor.putString("lastErrorShortMessage",
                    lastErrorShortMessage);
        } else {
            editor.remove("lastErrorShortMessage");
        }
        editor.commit();

    }

    public String getLastErrorShortMessage() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(m_context);
        return preferences.getString("lastErrorShortMessage",
                null);
    }

    public void setLastErrorException(Exception e) {

        ObjectOutputStream oos = null;
        try {
            OutputStream os = m_context.openFileOutput(LastErrorExceptionFileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(new BufferedOutputStream(os));
            // An exception whose fields cannot be serialized raises NotSerializableException, an
            // IOException, which is logged below and leaves the file incomplete.
            oos.writeObject(e);

        } catch (FileNotFoundException exception) {
            Log.e(TAG, "Failed to save last occured exception to file due to \"FileNotFoundException\" exception.");
        } catch (IOException exception) {
            Log.e(TAG, "Failed to save last occured exception to file due to IO exception.");
        } finally {
            Streams.closeQuietly(oos);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
        // The counter rises on every call whether or not the file was written; e.g. 3 becomes 4.
        int lastErrorExceptionRevision = preferences.getInt("lastErrorExceptionRevision", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lastErrorExceptionRevision", lastErrorExceptionRevision + 1);
        editor.commit();

    }

    public Exception getLastErrorException() {

        ObjectInputStream ois = null;
        InputStream is = null;
        try {

            is = m_context.openFileInput(LastErrorExceptionFileName);
            ois = new ObjectInputStream(new BufferedInputStream(is));
            // A wrong stored type or a missing class is caught by the general Exception handler,
            // so callers get null rather than an error.
            return (Exception) ois.readObject();
        } catch (FileNotFoundException exception) {
            Log.e(TAG,
                    "Failed to read last occured exception to file due to \"FileNotFoundException\" exception.");

        } catch (IOException exception) {
            Log.e(TAG,
                    "Failed to read last occured exception to file due to IO exception.");

        } catch (Exception exception) {
            Log.e(TAG, "Failed to parse last object file.");
        } finally {
            // Both streams are closed because ois stays null if the ObjectInputStream constructor
            // fails after is was opened.
            Streams.closeQuietly(ois);
            Streams.closeQuietly(is);
        }

        return null;
    }


}
