/*
 * Stands in for the contacts provider with an in-memory SQLite database built in onCreate. Each
 * content URI maps to one table or view by its path. The static helpers write through the
 * application's ContentResolver, so rows enter the same way another app would put them, and the
 * app reads them back through this provider. Every raw contact becomes its own contact, so the
 * contacts and phones views can key on raw contact ids. The helpers need install to have
 * registered the provider first.
 */
package cn.sh.changxing.mobile.mijia;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the phone's contacts provider, reduced to what a phone's contacts app writes (raw
 * contacts and their data rows) and what the app reads (the contacts and the phone numbers views).
 */
public class PhoneContacts extends ContentProvider {

    private SQLiteDatabase db;

    /** Installs an empty contacts provider. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact as the phone's contacts app does: a raw contact, its name row and its number row. */
    public static long add(String name, String number, int type) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty ContentValues still makes a row, because insert passes _id as the null-column
        // hack. The new row's id comes back on the URI and serves as both the raw contact id and
        // the contact id.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        addNumber(id, number, type);
        return id;
    }

    /** Changes the contact's numbers to the one number, as the user edits it. */
    public static void setNumber(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.NUMBER, number);
        // This updates the data table and finds the contact by name through the contacts view.
        // Every phone row of every contact with that display name gets the same number, and a name
        // that matches nothing updates zero rows.
        RuntimeEnvironment.getApplication().getContentResolver().update(ContactsContract.Data.CONTENT_URI, row,
                ContactsContract.Data.MIMETYPE + "=? AND raw_contact_id IN (SELECT _id FROM contacts WHERE display_name=?)",
                new String[] { Phone.CONTENT_ITEM_TYPE, name });
    }

    /** Deletes the contact, as the user does. */
    public static void delete(String name) {
        // Only raw contact rows are deleted here; the deleted trigger then drops their name and
        // number rows.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                "_id IN (SELECT _id FROM contacts WHERE display_name=?)", new String[] { name });
    }

    /** Adds another number to the contact. */
    public static void addNumber(long id, String number, int type) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        row.put(Phone.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each newly created provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " deleted INTEGER DEFAULT 0)");
        // one contact a raw contact; deleting it deletes its data
        db.execSQL("CREATE TRIGGER joined AFTER INSERT ON raw_contacts BEGIN"
                + " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
        // Without this trigger, a deleted contact's number rows would stay visible in the phones
        // view.
        db.execSQL("CREATE TRIGGER deleted AFTER DELETE ON raw_contacts BEGIN"
                + " DELETE FROM data WHERE raw_contact_id = OLD._id; END");
        // data1 and data2 are the column names that StructuredName.DISPLAY_NAME and Phone.NUMBER
        // (data1) and Phone.TYPE (data2) resolve to.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT)");
        // display_name is the name row's data1, or null if there is none. has_phone_number is 1
        // when any phone row exists and 0 otherwise. Only rows with deleted = 0 are shown.
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id"
                + " AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r WHERE deleted = 0");
        // Exposing raw_contact_id as contact_id works only because the joined trigger makes the
        // two ids equal. For example, raw contact 3 with two numbers yields two rows with
        // contact_id 3.
        db.execSQL("CREATE VIEW phones AS SELECT _id, raw_contact_id AS contact_id, data1 AS data1, data2 AS data2"
                + " FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // /data/phones must be tested before /data, which it also starts with. Any other path,
        // such as /contacts, reads the contacts view.
        return path.startsWith("/raw_contacts") ? "raw_contacts" : path.startsWith("/data/phones") ? "phones"
                : path.startsWith("/data") ? "data" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, including an insert into a view, so the returned URI
        // then ends in -1 instead of the call throwing.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
