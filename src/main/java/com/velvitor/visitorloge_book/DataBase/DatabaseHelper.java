package com.velvitor.visitorloge_book.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the visit log database. Dates are stored as "yyyy/MM/dd HH:mm" text, so the searches can
 * compare them as text; the pictures are PNG blobs. The column names are spelt as
 * DBManager.FillVisitParams reads them: a cursor looks its columns up case-sensitively, while the
 * writes, which are SQL, match them whatever the case.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * With another file name the app opens a new, empty database.
     */
    private static final String DATABASE_NAME = "VisitorLogBook.db";
    /**
     * A higher version calls onUpgrade, which leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted visits. Status holds Visit's
     * codes.
     */
    private static final String SQL_CREATE_Visit_TABLE = "CREATE TABLE Visit ("
            + "VisitID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "DateIn TEXT, "
            + "DateOut TEXT, "
            + "Status INTEGER, "
            + "VisitorLastname TEXT, "
            + "VisitorName TEXT, "
            + "VisitorPicture BLOB, "
            + "VisitorTemp TEXT, "
            + "VisitorEMail TEXT, "
            + "VisitorPhone TEXT, "
            + "VisitorCompany TEXT, "
            + "PersonVisited TEXT, "
            + "Floor TEXT, "
            + "Department TEXT, "
            + "ReasonForVisit TEXT, "
            + "VehicleTag TEXT, "
            + "VehiclePicture BLOB, "
            + "BadgeNumber TEXT, "
            + "Comments TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(SQL_CREATE_Visit_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
