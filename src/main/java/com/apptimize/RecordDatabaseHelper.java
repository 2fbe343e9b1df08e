/*
 * Keeps JSON records and key/value pairs in an Android SQLite database, one per DatabaseType, with
 * table names, SQL statements and log messages taken from the static strings table that is filled
 * when the class loads. getInstance hands out one StoreHandle per type. getStore chooses between
 * an open and a pending store access by checking two flags and the database file, and when the
 * file is missing it submits a NotifyTask to the executor once. The package-private read, insert,
 * count and delete methods take the SQLiteDatabase from the caller, except readAllJson, which
 * opens its own readable one. Most failures are logged rather than thrown, so callers get empty
 * lists, zero, null or a skipped row.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the SQLiteOpenHelper for one database file and as its StorageProvider. The creating
 * and created flags below are per instance, so two helpers for the same type would track creation
 * separately.
 */
public class RecordDatabaseHelper extends SQLiteOpenHelper implements StorageProvider {
    /**
     * Shared across the process and guarded only by the synchronized getInstance. Keys are
     * database types, so at most one handle exists per type.
     */
    private static Map<DatabaseType, StoreHandle> instances = new HashMap<DatabaseType, StoreHandle>();
    /**
     * The first call for a type builds a StoreImpl from the given context and executor. Later
     * calls for that type return the cached handle and ignore both arguments.
     */
    public static synchronized StoreHandle getInstance(Context context, DatabaseType t, ThreadPoolExecutor executor) {
        if (!instances.containsKey(t)) {
            StoreImpl s = new StoreImpl(context, t, executor);
            instances.put(t, s);
        }
        return instances.get(t);
    }

    /**
     * Set by scheduleCreation once a creation task has been submitted. While it is set and created
     * is not, databaseExists reports false, so getStore keeps returning pending access.
     */
    private AtomicBoolean creating = new AtomicBoolean(false);
    /**
     * Set after openWritable has run onCreate on this instance. Once true, databaseExists skips
     * the file check and scheduleCreation does nothing.
     */
    private AtomicBoolean created = new AtomicBoolean(false);

    static final String TAG = RecordDatabaseHelper.class.getSimpleName();

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the file is older. Raising it sends existing files through onUpgrade the next time they are
     * opened.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * SECONDARY maps to table entry 1, and every other value, null included, maps to entry 0. A
     * new type with its own file therefore needs its own branch.
     */
    private static String databaseNameFor(DatabaseType t) {
        if (t == DatabaseType.SECONDARY) {
            return strings[1];
        }
        return strings[0];
    }

    private final String databaseName;
    private Context context;
    private final ThreadPoolExecutor executor;

    /**
     * The name is computed twice because super must be called before any field is set. Both calls
     * return the same entry for the same type.
     */
    public RecordDatabaseHelper(Context context, DatabaseType t, ThreadPoolExecutor executor) {
        super(context, databaseNameFor(t), null, DATABASE_VERSION);
        databaseName = databaseNameFor(t);
        this.context = context;
        this.executor = executor;
    }

    @Override
    public void recreate() {
        // getWritableDatabase may itself run onCreate or onUpgrade first, if the file is new or
        // older than DATABASE_VERSION.
        SQLiteDatabase database = getWritableDatabase();

        SdkLog.logInfoForced(TAG, strings[32] + databaseName);
        // Both statements run before onCreate, the same order onUpgrade uses: its own statements
        // first, onCreate last.
        database.execSQL(strings[30]);
        database.execSQL(strings[31]);
        onCreate(database);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by SQLiteOpenHelper for a new file, and also directly by recreate, onUpgrade and
        // openWritable. Its statements can therefore run on databases that already hold data.
        db.execSQL(strings[12]);
        db.execSQL(strings[11]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These five statements run on every upgrade, whatever oldVersion is.
        db.execSQL(strings[38]);
        db.execSQL(strings[40]);
        db.execSQL(strings[37]);
        db.execSQL(strings[39]);
        db.execSQL(strings[35]);

        // Only files older than version 5 get the extra statement before onCreate. For example,
        // oldVersion 4 runs six statements and oldVersion 5 runs five.
        if (oldVersion < 5) {
            db.execSQL(strings[36]);
        }
        onCreate(db);
    }

    /**
     * Throws NullPointerException for a null record. insertRecords catches only JSONException, so
     * this escapes the loop and the remaining records are not inserted.
     */
    private void insertRecord(SQLiteDatabase db,StoredRecord record) throws JSONException {
        if (record == null) {
            throw new java.lang.NullPointerException();
        }

        ContentValues cv = new ContentValues();
        cv.put(strings[15], record.id);
        // The record's id goes in one column and its full JSON text in another.
        cv.put(strings[14], record.toJson().toString());

        long newRowId = db.insert(strings[16], null, cv);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed row is only
        // logged and the caller is not told.
        if (newRowId==-1){
            SdkLog.logErrorForced(TAG, strings[13]);
        }
    }

    /**
     * Null and empty lists are logged and ignored. A record whose JSON conversion fails is logged
     * and skipped, and the rest are still inserted. The loop also stops early when
     * Apptimize.breakLoops is set.
     */
    void insertRecords(SQLiteDatabase db, List<StoredRecord> records) {
        if (records == null) {
            SdkLog.logInfoForced(TAG, strings[26]);
            return;
        }

        if (records.isEmpty()) {
            SdkLog.logInfoForced(TAG, strings[25]);
            return;
        }

        for (StoredRecord record : records) {
            try {
                insertRecord(db, record);
            } catch (JSONException ex) {
                SdkLog.logErrorForcedThrowable(TAG, strings[24], ex);
            }
            if (Apptimize.breakLoops) { break; }
        }
    }

    /**
     * Opens its own readable database rather than taking one. It returns whatever rows were read
     * before any failure, and an empty table gives an empty list.
     */
    List<JSONObject> readAllJson() {
        List<JSONObject> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(strings[19],
                    new String[] {
                    });

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                try {
                    // A row whose text does not parse as JSON is logged and left out, so the list
                    // can be shorter than the table.
                    records.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException ex) {
                    SdkLog.logErrorForcedThrowable(TAG, strings[18], ex);
                }
                cursor.moveToNext();
                if (Apptimize.breakLoops) { break; }
            }
        } catch (Exception ex) {
            SdkLog.logErrorForcedThrowable(TAG, strings[17], ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Reads the first column of the first row as the count. Returns 0 when the query yields no
     * rows or throws.
     */
    final int countRecords(SQLiteDatabase db) {
        int n = 0;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strings[28], new String[] { });

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                n = cursor.getInt(0);
            }
        } catch (Exception ex) {
            SdkLog.logErrorForcedThrowable(TAG, strings[29], ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return n;
    }

    /**
     * Returns null when the query yields no rows or anything fails. Column 0 holds a number
     * expected to equal the id inside the JSON in column 1. A mismatch, for example 12 against id
     * 11, is only logged, and the JSON is still returned.
     */
    final JSONObject readLatest(SQLiteDatabase database) {
        JSONObject latest = null;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(strings[23],
                    new String[] { });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                JSONObject jsonObject = new JSONObject(cursor.getString(1));
                long idFromCount = StoredRecord.getId(jsonObject);
                long count = cursor.getLong(0);

                if (idFromCount != count) {
                    SdkLog.logErrorForced(TAG, strings[21]);
                }
                latest = jsonObject;
            }
        } catch (JSONException ex) {
            SdkLog.logErrorForcedThrowable(TAG, strings[22], ex);
        } catch (Exception ex) {
            SdkLog.logErrorForcedThrowable(TAG, strings[20], ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return latest;
    }

    /**
     * Joins the ids with a separator so that one delete statement covers all records, however many
     * are passed. A null list throws NullPointerException at the first size call.
     */
    void deleteRecords(SQLiteDatabase db, List<JSONObject> records) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i != records.size()) {
            JSONObject js = records.get(i);
            try {
                // A record without a readable id is logged and left out of the delete, but it is
                // still counted in records.size() below.
                long id = StoredRecord.getId(js);

                if (sb.length() > 0) {
                    sb.append(strings[10]);
                }

                sb.append(id);
            } catch (JSONException ex) {
                SdkLog.logErrorForcedThrowable(TAG, strings[5], ex);
            }
            i++;
            if (Apptimize.breakLoops) { break; }
        }
        // When no id could be read there is nothing to delete, and no statement runs.
        if (sb.length() == 0) {
            return;
        }

        String whereClause = strings[8] + sb.toString() + "";
        String whereArgs[] = {};
        int deleted = db.delete(strings[9], whereClause, whereArgs);
        // A mismatch is only logged. For example, three records with one unreadable id and two
        // rows deleted logs 3 against 2.
        if (deleted != records.size()) {
            SdkLog.logInfo(TAG, strings[6] + records.size() + strings[7] + deleted);
        }
    }

    /**
     * Both arguments are required: a null throws NullPointerException before any database work. A
     * failed insert is logged, not thrown.
     */
    void insertPair(SQLiteDatabase db, String key, String value) {
        if (key == null) {
            throw new java.lang.NullPointerException();
        }
        if (value == null) {
            throw new java.lang.NullPointerException();
        }
        ContentValues cv = new ContentValues();
        cv.put("", key);
        cv.put("", value);
        long newRowId = db.insert(strings[34], null, cv);
        if (newRowId==-1){
            SdkLog.logErrorForced(TAG, strings[33]);
        }
    }

    void deleteKey(SQLiteDatabase db, String key) {
        if (key == null) {
            throw new java.lang.NullPointerException();
        }
        // The key is bound as a statement argument rather than joined into the SQL text.
        db.execSQL(strings[27], new Object[] { key });
    }

    /**
     * Returns the first column of the first matching row. It returns null when no row matches or
     * the query fails. The key is bound as a query argument.
     */
    String readValue(SQLiteDatabase db, String key) {
        Cursor cursor = null;
        String value = null;

        try {
            value = null;
            cursor = db.rawQuery(strings[2],
                    new String[] { key });

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception ex) {
            SdkLog.logErrorForcedThrowable(TAG, strings[3] + key, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Synchronized with getStore on the same instance. The flags win over the file: created gives
     * true, and a pending creation gives false even if the file already exists. Only when neither
     * flag is set does the file on disk decide.
     */
    private synchronized boolean databaseExists() {
        if (created.get()) { return true; }
        if (creating.get()) { return false; }
        return context.getDatabasePath(databaseName).exists();
    }

    private void scheduleCreation() {
        if (created.get()) { return; }
        // compareAndSet lets only the first caller through, so concurrent getStore calls submit a
        // single NotifyTask.
        if (!creating.compareAndSet(false, true)) { return; }

        SdkLog.logInfoLocal(TAG, strings[4]+databaseName);
        // The task runs later on the executor. getStore does not wait for it and returns pending
        // access in the meantime.
        executor.submit(new NotifyTask(this));
    }

    /**
     * The first call on this instance runs onCreate on the opened database and sets created. From
     * then on, databaseExists returns true without touching the file.
     */
    final SQLiteDatabase openWritable() {
        SQLiteDatabase db = getWritableDatabase();
        if (!created.get()) {
            onCreate(db);
            created.set(true);
        }
        return db;
    }

    @Override
    public synchronized StoreAccess getStore() {
        // If the database is missing, creation is scheduled and the caller gets a
        // PendingStoreAccess; otherwise it gets an OpenStoreAccess. Both wrap this helper.
        if (!databaseExists()) {
            scheduleCreation();
            return new PendingStoreAccess(this);
        }
        return new OpenStoreAccess(this);
    }

    @Override
    public RecordReader getReader() {
        // Each call returns a new RecordReaderImpl over this helper, whether or not the database
        // exists yet.
        return new RecordReaderImpl(this);
    }

    // Decoded string table; entry k is filled on the k-th pass of the loop below.
    private static final String[] strings = new String[41];
    static {
        // Runs once at class load, before any method can read the table. table aliases the array,
        // and str holds the text to decode on the current pass.
        String[] table = strings;
        // i counts passes and starts at -1, so the first pass takes the default branch. i2 is the
        // entry being written and stays equal to i + 1 throughout.
        int i = -1;
        String str = "";
        int i2 = 0;

        decode:
        while (true) {
            char[] charArray = str.toCharArray();
            for (int i3 = 0; charArray.length > i3; i3++) {
                // Each character is XORed with a key picked by its position modulo 5. Positions 0,
                // 5 and 10 share one key, positions 1, 6 and 11 another, and so on.
                charArray[i3] = (char) (((char) (i3 % 5 != 0 ? i3 % 5 != 1 ? i3 % 5 != 2 ? i3 % 5 != 3 ? 83 : 28 : 67 : 34 : 47)) ^ charArray[i3]);
            }
            // Interning makes equal decoded strings share one instance.
            String intern = new String(charArray).intern();

            String str7 = intern;
            // Every branch stores the result at i2, then moves i and i2 on by one. The default
            // branch handles only the first pass, writing entry 0.
            switch (i) {
                case 0:
                    table[i2] = str7;
                    str = "";
                    i = 1;
                    i2 = 2;
                    break;
                case 1:
                    table[i2] = str7;
                    str = "";
                    i = 2;
                    i2 = 3;
                    break;
                case 2:
                    table[i2] = str7;
                    str = "";
                    i = 3;
                    i2 = 4;
                    break;
                case 3:
                    table[i2] = str7;
                    str = "";
                    i = 4;
                    i2 = 5;
                    break;
                case 4:
                    table[i2] = str7;
                    str = "";
                    i = 5;
                    i2 = 6;
                    break;
                case 5:
                    table[i2] = str7;
                    str = "";
                    i = 6;
                    i2 = 7;
                    break;
                case 6:
                    table[i2] = str7;
                    str = "";
                    i = 7;
                    i2 = 8;
                    break;
                case 7:
                    table[i2] = str7;
                    str = "";
                    i = 8;
                    i2 = 9;
                    break;
                case 8:
                    table[i2] = str7;
                    str = "";
                    i = 9;
                    i2 = 10;
                    break;
                case 9:
                    table[i2] = str7;
                    str = "";
                    i = 10;
                    i2 = 11;
                    break;
                case 10:
                    table[i2] = str7;
                    str = "";
                    i = 11;
                    i2 = 12;
                    break;
                case 11:
                    table[i2] = str7;
                    str = "";
                    i = 12;
                    i2 = 13;
                    break;
                case 12:
                    table[i2] = str7;
                    str = "";
                    i = 13;
                    i2 = 14;
                    break;
                case 13:
                    table[i2] = str7;
                    str = "";
                    i = 14;
                    i2 = 15;
                    break;
                case 14:
                    table[i2] = str7;
                    str = "";
                    i = 15;
                    i2 = 16;
                    break;
                case 15:
                    table[i2] = str7;
                    str = "";
                    i = 16;
                    i2 = 17;
                    break;
                case 16:
                    table[i2] = str7;
                    str = "";
                    i = 17;
                    i2 = 18;
                    break;
                case 17:
                    table[i2] = str7;
                    str = "";
                    i = 18;
                    i2 = 19;
                    break;
                case 18:
                    table[i2] = str7;
                    str = "";
                    i = 19;
                    i2 = 20;
                    break;
                case 19:
                    table[i2] = str7;
                    str = "";
                    i = 20;
                    i2 = 21;
                    break;
                case 20:
                    table[i2] = str7;
                    str = "";
                    i = 21;
                    i2 = 22;
                    break;
                case 21:
                    table[i2] = str7;
                    str = "";
                    i = 22;
                    i2 = 23;
                    break;
                case 22:
                    table[i2] = str7;
                    str = "";
                    i = 23;
                    i2 = 24;
                    break;
                case 23:
                    table[i2] = str7;
                    str = "";
                    i = 24;
                    i2 = 25;
                    break;
                case 24:
                    table[i2] = str7;
                    str = "";
                    i = 25;
                    i2 = 26;
                    break;
                case 25:
                    table[i2] = str7;
                    str = "";
                    i = 26;
                    i2 = 27;
                    break;
                case 26:
                    table[i2] = str7;
                    str = "";
                    i = 27;
                    i2 = 28;
                    break;
                case 27:
                    table[i2] = str7;
                    str = "";
                    i = 28;
                    i2 = 29;
                    break;
                case 28:
                    table[i2] = str7;
                    str = "";
                    i = 29;
                    i2 = 30;
                    break;
                case 29:
                    table[i2] = str7;
                    str = "";
                    i = 30;
                    i2 = 31;
                    break;
                case 30:
                    table[i2] = str7;
                    str = "";
                    i = 31;
                    i2 = 32;
                    break;
                case 31:
                    table[i2] = str7;
                    str = "";
                    i = 32;
                    i2 = 33;
                    break;
                case 32:
                    table[i2] = str7;
                    str = "";
                    i = 33;
                    i2 = 34;
                    break;
                case 33:
                    table[i2] = str7;
                    str = "";
                    i = 34;
                    i2 = 35;
                    break;
                case 34:
                    table[i2] = str7;
                    str = "";
                    i = 35;
                    i2 = 36;
                    break;
                case 35:
                    table[i2] = str7;
                    str = "";
                    i = 36;
                    i2 = 37;
                    break;
                case 36:
                    table[i2] = str7;
                    str = "";
                    i = 37;
                    i2 = 38;
                    break;
                case 37:
                    table[i2] = str7;
                    str = "";
                    i = 38;
                    i2 = 39;
                    break;
                case 38:
                    table[i2] = str7;
                    str = "";
                    i = 39;
                    i2 = 40;
                    break;
                // The last pass writes entry 40, the final slot of the 41-element array, and
                // leaves the labeled loop. Adding an entry means growing the array and adding a
                // case before this one.
                case 39:
                    table[i2] = str7;
                    break decode;
                default:
                    table[i2] = str7;
                    str = "";
                    i = 0;
                    i2 = 1;
                    break;
            }
        }
    }

}
