/*
 * Manages a read-only SQLite file that arrives prebuilt in the assets. createDataBase copies it to
 * the databases path under the given name, openDataBase opens that copy read-only, and close
 * releases it. createDataBase has to run before openDataBase, since opening reads the copied file.
 */
package com.fensabex.railways.pnr.Offline.SQLite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline timetable database, shipped in the assets and copied into the app's databases
 * folder on first use.
 */
public class DataHelper extends SQLiteOpenHelper {

    private final Context mContext;
    private final String mName;
    private SQLiteDatabase mDataBase;

    public DataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
        this.mName = name;
    }

    /**
     * Copies the asset database in, once.
     */
    public void createDataBase() throws IOException {
        File file = mContext.getDatabasePath(mName);
        // The asset is read only when no file is there yet; an existing copy is kept as it is.
        if (file.exists()) {
            return;
        }
        // Creates the databases folder, which may not exist before the first database is made.
        file.getParentFile().mkdirs();
        InputStream in = mContext.getAssets().open(mName);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }

    public boolean openDataBase() throws SQLException {
        // Opens the copied file by its path, read-only, rather than through the helper's own open
        // methods.
        mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(mName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // mDataBase is null when openDataBase was never called, so only a database that was opened
        // gets closed.
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    /**
     * No tables are built here; the schema comes with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
