package com.welrevel.wordgame;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over a prebuilt SQLite file shipped in assets under DB_NAME. The file is copied once
 * into DB_PATH, and all queries below read from that copy.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "WordSearchDatabase";

    private SQLiteDatabase myDataBase;

    private static DatabaseHelper sInstance;

    // The context's database folder, where getReadableDatabase() creates its file too.
    private final String DB_PATH;

    private final Context myContext;

    private DatabaseHelper(Context context) {
        // onCreate and onUpgrade are empty, so the schema comes only from the copied asset.
        // Raising the version number from 7 reaches an empty onUpgrade and does not replace an
        // already copied file.
        super(context, DB_NAME, null, 7);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Synchronized so concurrent first calls still build a single instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Copies only when the file cannot be opened. A file that already exists is kept as it is,
     * even if the asset has changed since.
     */
    void createDataBase() {

        boolean dbExist = checkDataBase();
        if (!dbExist) {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();
            // Closed again, so that the next getReadableDatabase() opens the copy and not the
            // empty file that its connection still holds.
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // Turning the IOException into an Error stops the app instead of continuing with
                // an empty database.
                throw new Error("Error copying database");
            }
        }
    }

    //Check if the database already exist to avoid re-copying the file each time you open the application.
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // A missing file makes this throw SQLiteException, which is how "not present yet" is
            // detected.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            // database does't exist yet.
            e.printStackTrace();
        }
        if (checkDB != null) {

            // Closed at once so the check holds no handle on the file that copyDataBase may
            // overwrite.
            checkDB.close();

        }

        return checkDB != null;
    }


    //Copies your database from your local assets-folder to the just created empty database in the
    //system folder, from where it can be accessed and handled.
    //This is done by transferring byte stream.
    private void copyDataBase() throws IOException {


        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, so the file is copied in chunks of up to 1024 bytes
        // until then.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    void openDataBase() throws SQLException {

        //Open the database
        String myPath = DB_PATH + DB_NAME;
        // Opened read-only, so any write through myDataBase fails.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {

        // The separately opened handle is closed before the helper's own.
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Keeps rollback journalling, so no -wal or -shm side files sit beside the single file
        // that gets copied over.
        db.disableWriteAheadLogging();
    }

    /**
     * @return List containing category names
     */
    List<String> getCategoryNames() {
        // array of category names
        List<String> categories = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM Categories ORDER BY cat_id";

        SQLiteDatabase db = this.getReadableDatabase();
        // ORDER BY cat_id makes the list order follow the ids. SelectCategoryActivity uses this
        // order for its groups.
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                categories.add(c.getString(c.getColumnIndex("cat_name")));
            } while (c.moveToNext());
        }
        c.close();
        return categories;
    }

    /**
     * @return List containing category Ids
     */
    public List<Integer> getCategoryIds() {
        // array of category ids
        List<Integer> ids = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM Categories";
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY here, so this order need not match getCategoryNames().
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                ids.add(c.getInt(c.getColumnIndex("cat_id")));
            } while (c.moveToNext());
        }
        c.close();
        return ids;
    }

    /**
     * Returns conts_name for every Contents row whose Cats_id equals cat_id, or an empty list if
     * none match.
     */
    List<String> getItemNames(int cat_id) {
        List<String> items = new ArrayList<>();
        String selectQuery;

        selectQuery = "SELECT * FROM Contents WHERE Cats_id = " + cat_id;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                items.add(c.getString(c.getColumnIndex("conts_name")));
            } while (c.moveToNext());
        }
        c.close();

        return items;
    }

    /**
     * @param cat_name The name of the category to return cat_id from
     * @return Id of the category whose cat_name is equal given cat_name
     */
    int getCategoryId(String cat_name) {
        // Bound parameter, so cat_name is matched exactly as given.
        String query = "SELECT cat_id FROM Categories WHERE cat_name = ?";
        // Stays 0 when no category has this name.
        int id = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, new String[]{cat_name});

        // looping through all rows, the last match wins
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("cat_id"));
            } while (c.moveToNext());
        }
        c.close();

        return id;
    }

    /**
     * @param cat_id The ID of the category to return cat_name from
     * @return The name of the category id
     */
    String getCategoryName(int cat_id) {
        String query = "SELECT cat_name FROM Categories WHERE cat_id = '" + cat_id + "'";
        // Stays empty when no category has this id.
        String name = "";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);

        // looping through all rows, the last match wins
        if (c.moveToFirst()) {
            do {
                name = c.getString(c.getColumnIndex("cat_name"));
            } while (c.moveToNext());
        }
        c.close();

        return name;
    }

}
