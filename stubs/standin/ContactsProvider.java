// Stand-in for the device's contacts provider, a device part the host (Robolectric) lacks: a
// ContentProvider for ContactsContract.AUTHORITY with real SQLite storage that answers the URIs,
// selections and columns the app uses. One raw contact is one contact; its lookup key is
// "lookup" + id. The host's part of a run registers it.
package standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Address;
import ezvcard.property.StructuredName;

/**
 * Each contact here is exactly one raw contact, so contact_id in view_data is the raw contact's
 * own _id. The device provider instead aggregates several raw contacts into one contact.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_DATA = 2, CONTACT_PHOTO = 3, LOOKUP = 4, VCARD = 5,
            DATA = 6, PHONES = 7, EMAILS = 8, RAW_CONTACTS = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", LOOKUP);
        MATCHER.addURI(a, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // With a null name, SQLiteOpenHelper keeps the database in memory, so all contacts are
        // lost when the provider is recreated. The device provider stores them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB, is_super_primary INTEGER)");
                // display_name comes only from a StructuredName row's data1 and is null without
                // one, while the device provider also falls back to other data such as a phone
                // number or email.
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                        + " 'lookup' || r._id AS lookup,"
                        + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                        + " FROM raw_contacts r");
                db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name, c.lookup,"
                        + " c.has_phone_number FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String table = "view_data";
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT_DATA:
                where.add("contact_id = ?");
                args.add(uri.getPathSegments().get(1));
                break;
            case CONTACT_PHOTO:
                where.add("contact_id = ? AND mimetype = ?");
                args.addAll(Arrays.asList(uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE));
                break;
            case PHONES:
                where.add("mimetype = ?");
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case EMAILS:
                where.add("mimetype = ?");
                args.add(Email.CONTENT_ITEM_TYPE);
                break;
            case DATA:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selection != null) {
            where.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return db.query(table, projection, where.isEmpty() ? null : String.join(" AND ", where),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "account_type", values));
            case DATA:
                return ContentUris.withAppendedId(uri, db.insert("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Deletes the contact named by a lookup URI, with its data; returns how many contacts went.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only lookup URIs can be deleted here; the device provider also deletes through contact,
        // raw contact and data URIs.
        if (MATCHER.match(uri) != LOOKUP) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String id = contactId(uri.getPathSegments().get(2));
        if (id == null) {
            return 0;
        }
        db.delete("data", "raw_contact_id = ?", new String[]{id});
        return db.delete("raw_contacts", "_id = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, whereas the device provider applies updates to
        // contacts and data rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Only as_vcard URIs get a MIME type here; the device provider also returns types for
        // contact and data URIs, where this gives null.
        return MATCHER.match(uri) == VCARD ? ContactsContract.Contacts.CONTENT_VCARD_TYPE : null;
    }

    /**
     * The vCard of the contact named by an as_vcard URI, written with ez-vcard.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        String id = MATCHER.match(uri) == VCARD ? contactId(uri.getLastPathSegment()) : null;
        if (id == null) {
            // A URI that is not an as_vcard URI gives null here, while the device provider throws
            // FileNotFoundException for such a URI.
            return null;
        }
        VCard card = new VCard();
        StructuredName name = new StructuredName();
        card.setStructuredName(name);
        Cursor c = db.query("view_data", null, "contact_id = ?", new String[]{id}, null, null, "_id");
        while (c.moveToNext()) {
            String mimetype = c.getString(c.getColumnIndex("mimetype"));
            String data1 = c.getString(c.getColumnIndex("data1"));
            if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                card.setFormattedName(data1);
                name.setGiven(c.getString(c.getColumnIndex("data2")));
                name.setFamily(c.getString(c.getColumnIndex("data3")));
            } else if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
                card.addTelephoneNumber(data1);
            } else if (mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
                card.addEmail(data1);
            } else if (mimetype.equals(Note.CONTENT_ITEM_TYPE)) {
                card.addNote(data1);
            } else if (mimetype.equals(Website.CONTENT_ITEM_TYPE)) {
                card.addUrl(data1);
            } else if (mimetype.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                Address address = new Address();
                address.setStreetAddress(data1);
                card.addAddress(address);
            }
        }
        c.close();
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Ezvcard.write(card).version(VCardVersion.V3_0).go().getBytes("UTF-8"));
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String contactId(String lookupKey) {
        Cursor c = db.query("contacts", new String[]{"_id"}, "lookup = ?", new String[]{lookupKey}, null, null, null);
        String id = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return id;
    }

    /**
     * Inserts every vCard of the stream as a contact, the way the app inserts one (a batch with
     * back references); returns how many were read.
     */
    public static int importVCards(Context context, InputStream in) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        List<VCard> cards = Ezvcard.parse(in).all();
        for (VCard card : cards) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
            StructuredName name = card.getStructuredName();
            ops.add(row(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    card.getFormattedName() == null ? "" : card.getFormattedName().getValue())
                    .withValue("data2", name == null ? null : name.getGiven())
                    .withValue("data3", name == null ? null : name.getFamily()).build());
            for (ezvcard.property.Telephone tel : card.getTelephoneNumbers()) {
                // Every imported number is stored as TYPE_MOBILE, whatever type the vCard gave it.
                ops.add(row(Phone.CONTENT_ITEM_TYPE, tel.getText()).withValue("data2", Phone.TYPE_MOBILE).build());
            }
            for (ezvcard.property.Email email : card.getEmails()) {
                ops.add(row(Email.CONTENT_ITEM_TYPE, email.getValue()).build());
            }
            for (ezvcard.property.Note note : card.getNotes()) {
                ops.add(row(Note.CONTENT_ITEM_TYPE, note.getValue()).build());
            }
            for (ezvcard.property.Url url : card.getUrls()) {
                ops.add(row(Website.CONTENT_ITEM_TYPE, url.getValue()).build());
            }
            for (Address address : card.getAddresses()) {
                ops.add(row(StructuredPostal.CONTENT_ITEM_TYPE, address.getStreetAddress()).build());
            }
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        }
        return cards.size();
    }

    private static ContentProviderOperation.Builder row(String mimetype, String data1) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimetype)
                .withValue("data1", data1);
    }
}
