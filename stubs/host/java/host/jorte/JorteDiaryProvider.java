// Stand-in for the Jorte calendar app's diary provider (package jp.co.johospace.jorte, authority
// jp.co.johospace.jorte.diary.externalprovider), another app that is not on these machines. It keeps the two tables
// other apps write diary entries to: "diaries" (one entry a row) and "diary_elements" (the entry's parts, such as an
// image), in a database of its own. Register it with Robolectric's ProviderController for AUTHORITY.
package host.jorte;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class JorteDiaryProvider extends ContentProvider {

    public static final String PACKAGE = "jp.co.johospace.jorte";
    public static final String AUTHORITY = "jp.co.johospace.jorte.diary.externalprovider";

    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE diaries (_id INTEGER PRIMARY KEY AUTOINCREMENT, _date TEXT, _time TEXT,"
                        + " timezone TEXT, title TEXT, tags TEXT, service_uri TEXT, external_guid TEXT)");
                d.execSQL("CREATE TABLE diary_elements (_id INTEGER PRIMARY KEY AUTOINCREMENT, diary_id INTEGER,"
                        + " seq_no TEXT, type TEXT, value TEXT, caption TEXT, unit TEXT, selection TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table is the path's first segment: content://AUTHORITY/diaries or .../diary_elements. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("diaries") && !table.equals("diary_elements")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
