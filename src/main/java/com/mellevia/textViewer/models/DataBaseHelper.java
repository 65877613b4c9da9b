/*
 * Creates and opens the SQLite database TextBook.db through ORMLite, with one table per class in
 * tableClasses. A new database gets all tables created. A version change drops every table and
 * recreates it, so stored marks, highlights and pages are lost. init must run before any model
 * query: it fetches the shared helper and gives each model class its DAO, which their static query
 * methods read.
 */
package com.mellevia.textViewer.models;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mellevia.textViewer.R;

import java.sql.SQLException;

/**
 * Database Helper.
 */

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Sets the creation and drop order; a model added to the schema must be listed here and also
     * get its DAO in init.
     */
    private Class[] tableClasses = new Class[]{
            TMark.class, THiglight.class,
            TBookPages.class
    };

    private static boolean upgrading = false;
    private static DataBaseHelper instance = null;

    public DataBaseHelper(Context context) {
        super(context, "TextBook.db", null, BaseTable.db_version,
                R.raw.ormlite_config);
    }

    /**
     * Creates each table in tableClasses; any failure is rethrown unchecked, so opening the
     * database fails.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            DataBaseHelper.class.getName();
            for (int i = 0; i < tableClasses.length; i++) {
                TableUtils.createTable(this.connectionSource, tableClasses[i]);
            }
        } catch (Exception e) {
            DataBaseHelper.class.getName();
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: raising BaseTable.db_version from 1 to 2 drops all three tables, with ignoreErrors
     * false so a missing table fails, then onCreate rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            DataBaseHelper.class.getName();
            for (int i = 0; i < tableClasses.length; i++) {
                TableUtils.dropTable(this.connectionSource,
                        tableClasses[i], false);
            }
            upgrading = true;
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            DataBaseHelper.class.getName();
            throw new RuntimeException(e);
        }
    }

    public static void init(Application appContext) {
        instance = OpenHelperManager.getHelper(appContext, DataBaseHelper.class);
        try {
            TBookPages.setsDao(instance.getDao(TBookPages.class));
            THiglight.setsDao(instance.getDao(THiglight.class));
            TMark.setsDao(instance.getDao(TMark.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True once init has assigned the helper, even if fetching a DAO failed afterwards.
     */
    public static boolean isDataBaseCrated() {
        return instance != null;
    }


}
