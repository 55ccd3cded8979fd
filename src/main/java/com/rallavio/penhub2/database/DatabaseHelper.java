/*
 * Defines the SQLite schema for documents, pages, images, tags, outbox files and pens, and hands
 * out one shared database handle. getDatabase calls initialize, which lazily builds the single
 * helper and opens the database through getReadableDatabase. That open is what makes
 * SQLiteOpenHelper run onCreate for a new file, or onUpgrade when the stored version is below
 * DB_VERSION. onCreate builds every table and index through createTables, and onUpgrade hands off
 * to upgradeDatabase. The helper, its Context and the open database live in static fields shared
 * by all callers.
 */
package com.rallavio.penhub2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.rallavio.lib.log.AppLog;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * A plain name passed to SQLiteOpenHelper, which resolves it inside the app's own database
     * directory.
     */
    protected static final String DB_NAME = "Penhub2.db";     
    /**
     * Raising this number makes the framework call onUpgrade, with the old and new values, the
     * next time an existing file is opened.
     */
    protected static final int DB_VERSION = 1;

    protected static DatabaseHelper instance = null;
    /**
     * Reassigned by initialize on every call to whatever getReadableDatabase returned.
     */
    protected static SQLiteDatabase database = null;
    /**
     * Overwritten by each constructor call with that call's Context.
     */
    protected static Context appContext = null;
    
    public static boolean initialized = false;
    
    /**
     * These paths are built at class load from the device data directory and the external storage
     * root. The File fields below wrap the database directory and file paths for both locations.
     */
    protected static final String dataDirPath = Environment.getDataDirectory() + File.separator + "data" + File.separator 
            + "com.rallavio.penhub2" + File.separator + "database" + File.separator;
    protected static final String internalDbDirPath = Environment.getDataDirectory()+ "/data/com.rallavio.penhub2/database";
    protected static final String externalDbDirPath = Environment.getExternalStorageDirectory()+ "/data/com.rallavio.penhub2/database";
    protected static final String internalDbFilePath = new StringBuilder(internalDbDirPath).append(File.separator).append(DB_NAME).toString();
    protected static final String externalDbFilePath = new StringBuilder(externalDbDirPath).append(File.separator).append(DB_NAME).toString();
    
    public static boolean dirsChecked = false;
    
    protected static final File externalDbDir = new File(externalDbDirPath);
    private static final File internalDbFile = new File(internalDbFilePath);
    private static final File externalDbFile = new File(externalDbFilePath);
    
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        
        appContext = context;
    }

    /**
     * Every call goes through initialize, which reuses an existing helper and reopens through it,
     * then returns the static database field.
     */
    public static SQLiteDatabase getDatabase(Context context) {

        AppLog.info("DatabaseHelper", "[Database] GetDBInstance()");

        initialize(context);

        return database;
    }

    /**
     * Each table is dropped before it is created, so running this on a populated database deletes
     * every row. onCreate is the only caller, and the framework runs it only for a new file.
     */
    private void createTables(SQLiteDatabase db) {

        AppLog.debug("DatabaseHelper", "##### createDBTable() entered");

        // Document_Data: document, note data
        db.execSQL("DROP TABLE IF EXISTS Document_Data");
        // Document_Data sets its primary key on Idx through a table-level clause, unlike the later
        // tables, which declare it on the column.
        db.execSQL("CREATE TABLE "
                + "Document_Data"
                + " ("
                + "Idx INTEGER"
                + ", "
                + "Pen_Info_Idx INTEGER"
                + ", "
                + "Document_Info_Idx INTEGER"
                + ", "
                + "Document_Name TEXT"
                + ", "
                + "Evernote_Notebook_Guid TEXT"
                + ", "
                + "State INTEGER"
                + ", "
                + "Create_Date INTEGER"
                + ", "
                + "Modify_Date INTEGER" + ", " + "PRIMARY KEY (Idx ASC)" + ")");

        // Without AUTOINCREMENT, SQLite may reuse the largest Idx after that row is deleted; the
        // AUTOINCREMENT tables below never reuse an Idx.
        db.execSQL("DROP TABLE IF EXISTS Document_Image_Data");
        db.execSQL("CREATE TABLE "
                + "Document_Image_Data"
                + " ("                
                + "Idx INTEGER PRIMARY KEY"
                + ", "
                + "Document_Info_Idx INTEGER"
                + ", " + "Page_Address TEXT"
                + ", " + "Page_Address64 INTEGER" 
                + "," + "Image_Width INTEGER"
                + "," + "Image_Height INTEGER" 
                + ","
                + "Page_Number INTEGER NOT NULL"
                + ", "
                + "Display_Number INTEGER NOT NULL" 
                + ","
                + "File_Path TEXT NOT NULL"
                + ", " 
                + "Thumb_File_Path TEXT NOT NULL"
                + ", "
                + "Create_Date INTEGER" + ")");

        db.execSQL("DROP TABLE IF EXISTS Document_Info");
        // Document_Info records each page range twice, as text addresses and as 64-bit integers,
        // and every one of those columns is required.
        db.execSQL("CREATE TABLE "
                + "Document_Info"
                + " ("
                + "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                + ", "
                + "Content_Id INTEGER NOT NULL"
                + ", "
                + "Content_Name TEXT NOT NULL"
                + ", "

                + "File_Name TEXT NOT NULL"
                + ","
                + "File_Guid TEXT NOT NULL"
                + ","
                + "Version TEXT"
                + ","
                + "Type TEXT"
                + ","
                + "Page_Width INTEGER NOT NULL"
                + ","
                + "Page_Height INTEGER NOT NULL"
                + ","
                + "Page_Count INTEGER NOT NULL"
                + ","
                + "Print_Margin_X INTEGER NOT NULL"
                + ","
                + "Print_Margin_Y INTEGER NOT NULL"
                + ","
                + "License_Address TEXT NOT NULL"
                + ","
                + "Start_Address TEXT NOT NULL"
                + ","
                + "Stop_Address TEXT NOT NULL"
                + ","
                + "Start_Address64 INTEGER NOT NULL"
                + ","
                + "Stop_Address64 INTEGER NOT NULL"
                + ","
                + "Start_Offset INTEGER NOT NULL"
                + ","
                + "Stop_Offset INTEGER NOT NULL"
                + ","
                + "State INTEGER NOT NULL"
                + ","
                + "Create_Date INTEGER NOT NULL"
                + ")");

        db.execSQL("DROP TABLE IF EXISTS Document_Page_Map");
        db.execSQL("CREATE TABLE "
                + "Document_Page_Map"
                + " ("
                + "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                + ","
                + "Document_Info_Idx INTEGER NOT NULL"
                + ","
                + "Page_Address TEXT NOT NULL"
                + ","
                + "Page_Address64 INTEGER NOT NULL"
                + ","
                + "Page_Number INTEGER NOT NULL"
                + ","
                + "Page_Display_Number INTEGER NOT NULL"
                + ")");
        
        db.execSQL("DROP TABLE IF EXISTS OutBox_Data");
        // File_Path carries a named UNIQUE constraint, so a second row with the same path fails to
        // insert unless the insert picks a conflict policy such as replace.
        db.execSQL("CREATE TABLE " + "OutBox_Data"
                    + " ("
                    + "Idx INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    + ", " + "File_Name TEXT NOT NULL"
                    + ", " + "File_Path TEXT NOT NULL CONSTRAINT 'unique_file_path' UNIQUE"
                    + ", " + "File_Size INTEGER NOT NULL"
                    + ", " + "Page_Count INTEGER NOT NULL"
                    + ", " + "First_Page_Address64 INTEGER"
                    + ", " + "Pen_Serial TEXT"
                    + ", " + "Pen_Serial64 INTEGER"
                    + ", " + "Has_Audio INTEGER"
                    + ", " + "Create_Date INTEGER NOT NULL"
                    + ", "  + "Modify_Date INTEGER"
                    + ")");
        
        db.execSQL("DROP TABLE IF EXISTS Page_Data");
        // The fragments "St" and "ate" join into the State column. The UNIQUE pair rejects a
        // second row for the same document and 64-bit page address. Rows whose Document_Data_Idx
        // is NULL never conflict, because SQLite treats NULLs as distinct.
        db.execSQL("CREATE TABLE "
                + "Page_Data"
                + " ("
                + "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                + ","
                + "Pen_Info_Idx INTEGER NOT NULL"
                + "," + "Document_Data_Idx INTEGER" + ","
                + "Page_Guid TEXT NOT NULL" + ","
                + "Page_Address TEXT NOT NULL" + ","
                + "Page_Address64 INTEGER NOT NULL" + "," + "Page_Num INTEGER NOT NULL" + ","
                + "File_Path TEXT NOT NULL" + "," + "File_Image_Path TEXT" + ","
                + "Bg_File_Path TEXT NOT NULL" + "," + "Page_Width INTEGER NOT NULL" + ","
                + "Page_Height INTEGER NOT NULL" + "," + "Evernote_Note_Guid TEXT" + ","
                + "Evernote_Sync_Date INTEGER" + ", St" + "ate INTEGER NOT NULL" + ","
                + "Create_Date INTEGER NOT NULL" + "," + "Modify_Date INTEGER" + ", "
                + "CONSTRAINT unique_page UNIQUE(Document_Data_Idx, Page_Address64)" +")");
        
        db.execSQL("DROP TABLE IF EXISTS Tag_Data");
        db.execSQL("CREATE TABLE "
                + "Tag_Data"
                + " ("
                + "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                + ","
                + "Document_Data_Idx INTEGER NOT NULL"
                + ","
                + "Page_Data_Idx INTEGER NOT NULL"
                + ","
                + "Tag_Name TEXT NOT NULL"
                + ","
                + "Tag_Cat INTEGER NOT NULL"
                + ","
                + "Page_Address TEXT NOT NULL"
                + ","
                + "Page_Address64 INTEGER NOT NULL" 
                + ","
                + "Create_Date INTEGER NOT NULL" + "," + "Modify_Date INTEGER" +")"
        );

        db.execSQL("DROP TABLE IF EXISTS pen_info");
        // pen_info has an AUTOINCREMENT Idx, and every other column is nullable.
        db.execSQL("CREATE TABLE "
                + "pen_info"
                + "("
                + " Idx INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", Pen_Name INTEGER"
                + ", Pen_Serial INTEGER"
                + ", Pen_Serial64 INTEGER"
                + ", Device_Name INTEGER"
                + ", Device_Address INTEGER"
                + ", State INTEGER"
                + ", Create_Date INTEGER"
                + ", Modify_Date INTEGER"
                + ", Pen_Maxforce INTEGER "
                + ")");

        db.execSQL("DROP TABLE IF EXISTS android_metadata");
        // android_metadata is recreated with a single locale column that defaults to en_US.
        db.execSQL("CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')");
        
        db.execSQL("DROP INDEX IF EXISTS index_image_page");
        // These two indexes serve lookups by document and page address in the image table, and by
        // page address alone in Page_Data.
        db.execSQL("CREATE INDEX index_image_page ON Document_Image_Data (Document_Info_Idx, Page_Address64 COLLATE NOCASE)");
        
        db.execSQL("DROP INDEX IF EXISTS index_page_address64");
        db.execSQL("CREATE INDEX index_page_address64 ON Page_Data (Page_Address64 COLLATE NOCASE ASC)");
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        AppLog.info("DatabaseHelper", "##### onCreate() is entered");
        
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info("DatabaseHelper", "##### onUpgrade() entered");
        
        upgradeDatabase(db, oldVersion, newVersion);
    }

    /**
     * Static, so it can run on any open database. It returns without changes when the old version
     * is not below the new one, as for 2 to 1 or 1 to 1.
     */
    public static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug("DatabaseHelper", "##### ..... upgradeDatabase() -- Old: " + oldVersion + " New: " + newVersion);
        
        if(oldVersion >= newVersion) {
            AppLog.debug("DatabaseHelper", "##### ..... version is invalid, just return");
            return;
        }
        else {
            // Per-version upgrade steps go here; no version has any yet.
            switch(newVersion)
            {
                default:
                    break;
            }
        }
    }

    /**
     * Reuses the helper built on the first call, so the contexts of later calls are ignored. It
     * stores the result of getReadableDatabase in the shared field on every call.
     */
    private static void initialize(Context context) {

        AppLog.info("DatabaseHelper", "[Database] initialize()");

        // DB initialization..
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        // getReadableDatabase creates or upgrades the file on first open and returns the already
        // open handle after that. It normally returns a writable database and opens read-only only
        // when writing is not possible.
        if ((database = instance.getReadableDatabase()) != null) {
            AppLog.debug("DatabaseHelper", "[Database] ..... getReadableDatabase() is OK!");
        }
    }
}
