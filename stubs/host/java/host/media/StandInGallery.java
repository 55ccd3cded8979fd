// Stand-in for the device's media store (the images of content://media) and the two apps beside the app that
// fill it and hand pictures back: the gallery (ACTION_PICK) and the camera (ACTION_IMAGE_CAPTURE). Under
// Robolectric none of them exist. The store keeps its rows in SQLite and answers a query with the columns,
// selection and order it asks for, on the images table or on one image's URI. The gallery's and the camera's
// results are the Intents Android hands back to onActivityResult: the gallery's carries the picked image's URI,
// the camera's (asked with no EXTRA_OUTPUT) a small "data" thumbnail, the photo itself going to DCIM and the store.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StandInGallery extends ContentProvider {

    private SQLiteDatabase db;

    /** Puts the media store in place for the app's ContentResolver. */
    public static StandInGallery install() {
        return Robolectric.setupContentProvider(StandInGallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.MIME_TYPE + " TEXT, " + MediaStore.Images.Media.DATE_ADDED + " INTEGER)");
        return true;
    }

    /** content://media/external/images/media is the table, with an id after it one image. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 3) {
            selection = MediaStore.Images.Media._ID + "=" + ContentUris.parseId(uri)
                    + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 3 ? "image/png" : "vnd.android.cursor.dir/image";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** A picture of one colour saved under Pictures and listed in the store. */
    public Uri addPicture(String name, int color) throws IOException {
        return save(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name),
                solid(64, 48, color));
    }

    /** The gallery's answer when the user picks the picture. */
    public static Intent pick(Uri picture) {
        return new Intent().setData(picture);
    }

    /** The camera takes a photo: saved under DCIM and to the store; the answer carries only a thumbnail. */
    public Intent takePhoto(String name, int color) throws IOException {
        Bitmap photo = solid(64, 48, color);
        save(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name), photo);
        return new Intent("inline-data").putExtra("data", Bitmap.createScaledBitmap(photo, 16, 12, false));
    }

    private Uri save(File file, Bitmap picture) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }
}
