/*
 * Stand-in for the Force.com Toolkit for Android, an outside library that no package registry
 * serves. Written from the app's calls, not from the toolkit's code.
 *
 * Instead of talking to Salesforce it keeps users and records in memory, for as long as the
 * process lives: addUser adds a user who can log in, login checks the credentials against them,
 * create stores records and query answers SOQL from the stored records. Every call answers on
 * the caller's thread, before it returns.
 */
package com.sforce.android.soap.partner;

import android.content.Context;
import android.util.Log;

import com.sforce.android.soap.partner.fault.ApiFault;
import com.sforce.android.soap.partner.sobject.SObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Logs in to Salesforce, queries and creates records.
 * Each call reports its outcome to a ResponseListener.
 */
public class Salesforce {

    private static final String TAG = "Salesforce";

    /** Callbacks for the response of a server call
     */
    public interface ResponseListener {

        /** The call succeeded: login passes the user (an SObject of type User), query and create
         * an ArrayList of SObject (create's with their new Id).
         */
        void onComplete(Object result);

        /** Salesforce refused the call
         */
        void onSforceError(ApiFault theError);

        /** The call failed with an exception
         */
        void onException(Exception e);
    }

    /** Every stored record, the users among them (type User) */
    private static final List<SObject> records = new ArrayList<SObject>();

    /** Password followed by security token, by user Id */
    private static final Map<String, String> secrets = new HashMap<String, String>();

    /** The logged-in user, or null */
    private static SObject sessionUser = null;

    private static long lastId = 0;

    /** Initialise the connector. The stand-in needs nothing from the context.
     * @param context
     */
    public static void init(Context context) {
        Log.d(TAG, "initialised");
    }

    /** Add a user who can log in with the given password and security token
     * (a stand-in method: tests and the README fill the user table with it).
     */
    public static synchronized void addUser(String username, String password, String securityToken) {
        SObject user = new SObject();
        user.setType("User");
        user.setField("Username", username);
        store(user);
        secrets.put(user.getField("Id"), nonNull(password) + nonNull(securityToken));
    }

    /** Forget every user, record and the login, as a new process would
     * (a stand-in method for tests).
     */
    public static synchronized void reset() {
        records.clear();
        secrets.clear();
        sessionUser = null;
    }

    /** Forget the login but keep users and records, as the app's next process finds Salesforce
     * (a stand-in method for tests).
     */
    public static synchronized void forgetSession() {
        sessionUser = null;
    }

    /** Log in. As with Salesforce, the token may also be given appended to the password.
     * @param config
     * @param listener
     */
    public static void login(ConnectorConfig config, ResponseListener listener) {
        SObject user = null;
        synchronized (Salesforce.class) {
            sessionUser = null;
            String secret = nonNull(config.getPassword()) + nonNull(config.getSecurityToken());
            for (SObject record : records) {
                if ("User".equals(record.getType())
                        && record.getField("Username").equalsIgnoreCase(nonNull(config.getUsername()))
                        && secret.equals(secrets.get(record.getField("Id")))) {
                    sessionUser = record;
                    user = copy(record);
                }
            }
        }
        if (user == null) {
            Log.i(TAG, "login failed for " + config.getUsername());
            listener.onSforceError(new ApiFault("INVALID_LOGIN: invalid username, password or security token"));
        } else {
            Log.i(TAG, "logged in as " + config.getUsername());
            listener.onComplete(user);
        }
    }

    /** Run a SOQL query of the form
     * SELECT field, ... FROM type [WHERE field op 'value' [AND ...]], where op is = or != and a
     * field may follow a reference, as Account.Name does (through the field AccountId).
     * @param soql
     * @param listener
     */
    public static void query(String soql, ResponseListener listener) {
        ArrayList<SObject> result = null;
        ApiFault fault = null;
        synchronized (Salesforce.class) {
            if (sessionUser == null) {
                fault = new ApiFault("INVALID_SESSION_ID: not logged in");
            } else {
                try {
                    result = new Query(soql).run();
                } catch (IllegalArgumentException e) {
                    fault = new ApiFault("MALFORMED_QUERY: " + e.getMessage());
                }
            }
        }
        if (fault != null) {
            Log.i(TAG, fault.getMessage() + " for " + soql);
            listener.onSforceError(fault);
        } else {
            Log.d(TAG, result.size() + " records for " + soql);
            listener.onComplete(result);
        }
    }

    /** Store copies of new records, all or none. A field named ...Id other than Id must name a
     * stored record. Each record gets an Id, which is also set on the given SObject, and, unless
     * it has one, the logged-in user as OwnerId.
     * @param sObjects
     * @param listener
     */
    public static void create(ArrayList<SObject> sObjects, ResponseListener listener) {
        ApiFault fault = null;
        synchronized (Salesforce.class) {
            if (sessionUser == null) {
                fault = new ApiFault("INVALID_SESSION_ID: not logged in");
            }
            for (SObject sObject : sObjects) {
                if (fault == null && sObject.getType() == null) {
                    fault = new ApiFault("INVALID_TYPE: no type");
                }
                for (String name : sObject.getFieldNames()) {
                    String value = sObject.getField(name);
                    if (fault == null && name.length() > 2 && name.endsWith("Id") && value != null && find(value) == null) {
                        fault = new ApiFault("INVALID_CROSS_REFERENCE_KEY: " + name + " " + value);
                    }
                }
            }
            if (fault == null) {
                for (SObject sObject : sObjects) {
                    SObject record = copy(sObject);
                    if (record.getField("OwnerId") == null) {
                        record.setField("OwnerId", sessionUser.getField("Id"));
                    }
                    store(record);
                    sObject.setField("Id", record.getField("Id"));
                    Log.d(TAG, "created " + record.getType() + " " + record.getField("Id"));
                }
            }
        }
        if (fault != null) {
            Log.i(TAG, fault.getMessage());
            listener.onSforceError(fault);
        } else {
            listener.onComplete(sObjects);
        }
    }

    private static void store(SObject record) {
        lastId++;
        record.setField("Id", String.format("%018d", lastId));
        records.add(record);
    }

    private static SObject find(String id) {
        for (SObject record : records) {
            if (id.equals(record.getField("Id"))) {
                return record;
            }
        }
        return null;
    }

    private static SObject copy(SObject record) {
        SObject result = new SObject();
        result.setType(record.getType());
        for (String name : record.getFieldNames()) {
            result.setField(name, record.getField(name));
        }
        return result;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Value of a field of a record; "Account.Name" reads Name of the record named by AccountId.
     * Null when a field or a referenced record is missing.
     */
    private static String getPath(SObject record, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return record.getField(path);
        }
        String id = record.getField(path.substring(0, dot) + "Id");
        SObject referenced = id == null ? null : find(id);
        return referenced == null ? null : getPath(referenced, path.substring(dot + 1));
    }

    /** A parsed SOQL query
     */
    private static class Query {
        private final List<String> tokens = new ArrayList<String>();
        private int next = 0;
        private final List<String> fields = new ArrayList<String>();
        private String type;
        private final List<String[]> conditions = new ArrayList<String[]>();

        Query(String soql) {
            tokenize(soql);
            expect("SELECT");
            do {
                fields.add(name());
            } while (accept(","));
            expect("FROM");
            type = name();
            if (accept("WHERE")) {
                do {
                    String field = name();
                    String op = accept("=") ? "=" : accept("!=") ? "!=" : null;
                    if (op == null) {
                        throw new IllegalArgumentException("= or != expected after " + field);
                    }
                    String value = token();
                    if (!value.startsWith("'")) {
                        throw new IllegalArgumentException("string expected after " + field + " " + op);
                    }
                    conditions.add(new String[] { field, op, value.substring(1) });
                } while (accept("AND"));
            }
            if (next < tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(next));
            }
        }

        ArrayList<SObject> run() {
            ArrayList<SObject> result = new ArrayList<SObject>();
            for (SObject record : records) {
                if (type.equalsIgnoreCase(record.getType()) && matches(record)) {
                    SObject row = new SObject();
                    row.setType(record.getType());
                    for (String field : fields) {
                        row.setField(field, getPath(record, field));
                    }
                    result.add(row);
                }
            }
            return result;
        }

        /** String comparisons ignore case, as in SOQL; a missing value differs from every string. */
        private boolean matches(SObject record) {
            for (String[] condition : conditions) {
                String actual = getPath(record, condition[0]);
                boolean equal = actual != null && actual.equalsIgnoreCase(condition[2]);
                if (equal != condition[1].equals("=")) {
                    return false;
                }
            }
            return true;
        }

        /** Splits into names, punctuation and string literals; a literal is kept as ' and its
         * unescaped text. */
        private void tokenize(String soql) {
            int i = 0;
            while (i < soql.length()) {
                char c = soql.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder literal = new StringBuilder("'");
                    i++;
                    while (i < soql.length() && soql.charAt(i) != '\'') {
                        if (soql.charAt(i) == '\\' && i + 1 < soql.length()) {
                            i++;
                        }
                        literal.append(soql.charAt(i));
                        i++;
                    }
                    if (i >= soql.length()) {
                        throw new IllegalArgumentException("unterminated string");
                    }
                    i++;
                    tokens.add(literal.toString());
                } else if (c == '!' && soql.startsWith("!=", i)) {
                    tokens.add("!=");
                    i += 2;
                } else if (c == ',' || c == '=') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    int start = i;
                    while (i < soql.length()
                            && (Character.isLetterOrDigit(soql.charAt(i)) || soql.charAt(i) == '_' || soql.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(soql.substring(start, i));
                } else {
                    throw new IllegalArgumentException("unexpected " + c);
                }
            }
        }

        private String token() {
            if (next >= tokens.size()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return tokens.get(next++);
        }

        private String name() {
            String name = token();
            if (name.startsWith("'") || name.equals(",") || name.equals("=") || name.equals("!=")) {
                throw new IllegalArgumentException("name expected instead of " + name);
            }
            return name;
        }

        private boolean accept(String keyword) {
            if (next < tokens.size() && tokens.get(next).equalsIgnoreCase(keyword)) {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String keyword) {
            if (!accept(keyword)) {
                throw new IllegalArgumentException(keyword + " expected");
            }
        }
    }
}
