package com.valreren.android.library.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valreren.android.library.debug.DebugLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt SQLite file from assets. The asset named dbName is copied to dbPath+dbName on
 * first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper
{
    private String mDbName;
    private String mFullPath;

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context, String dbPath, String dbName)
    {
        // Version 1 with empty onCreate and onUpgrade. The schema and data come only from the
        // copied asset.
        super(context, dbName, null, 1);
        mDbName = dbName;
        // No separator is added, so dbPath must end with one, e.g. "/data/data/pkg/databases/" +
        // "app.db".
        mFullPath = dbPath+dbName;
        myContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException
    {
        DebugLog.v(" +++ createDataBase() +++ ");

        boolean dbExist = checkDataBase();

        if(dbExist)
        {
            DebugLog.d("Database Exists");
            //do nothing - database already exist
        }
        else
        {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();

            try {
                copyDataBase();
            } catch (IOException e) {
                // A copy failure becomes an Error, which callers catching Exception will not
                // catch.
                throw new Error("Error copying database");
            }
        }

        DebugLog.v(" --- createDataBase() --- ");
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;

        try
        {
            // Opening read-only throws SQLiteException when the file is missing or unreadable;
            // that counts as "does not exist".
            checkDB = SQLiteDatabase.openDatabase(mFullPath, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch(SQLiteException e)
        {
            DebugLog.ex("SQL Error",e);
            //database does't exist yet.
        }

        if(checkDB != null){
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     */
    private void copyDataBase() throws IOException
    {
        DebugLog.v(" +++ copyDataBase() +++ ");

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(mDbName);

        // Path to the just created empty db
        String outFileName = mFullPath;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        Log.d("Output","Stream");
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        DebugLog.v(" --- copyDataBase() --- ");
    }

    public void openDataBase()
    {
        //Open the database
        DebugLog.v(" +++ openDataBase() +++ ");

        myDataBase = SQLiteDatabase.openDatabase(mFullPath, null, SQLiteDatabase.OPEN_READONLY);

        DebugLog.v(" --- openDataBase() -> "+myDataBase+" --- ");
    }

    /**
     * Closes the read-only handle from openDataBase as well as any handle the helper opened.
     */
    @Override
    public synchronized void close()
    {
        DebugLog.v(" +++ close() +++ ");

        if(myDataBase != null){
            DebugLog.d("Closing Database");
            myDataBase.close();
        }

        super.close();

        DebugLog.v(" --- close() --- ");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public SQLiteDatabase getDB()
    {
        return myDataBase;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void setupDB()
    {
        try {
            createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }
    }

    /**
     * Ensures the copy exists, reopens the read-only handle, then returns a second, writable
     * handle from the helper.
     */
    public SQLiteDatabase getWriteableDB()
    {
        DebugLog.v(" +++ getWritableDB() +++ ");

        try {
            createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            close();
        } catch (Exception ex) {
            DebugLog.ex("DB ERROR",ex);
        }

        try {
            openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }

        DebugLog.v(" --- getWritableDB() --- ");

        return this.getWritableDatabase();
    }

    /**
     * Returns the read-only handle from openDataBase, not one from the helper.
     */
    public SQLiteDatabase getReadableDB()
    {
        DebugLog.v(" +++ getReadableDB() +++ ");

        try {
            createDataBase();
            // Closes earlier handles first, so a handle from a previous call is no longer usable.
            close();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }

        DebugLog.v(" --- getReadableDB() --- ");

        return getDB();
    }
}
