package com.mellevia.cache.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * OrmLite的 DatabaseHelper
 */
public class DatabaseHelper extends com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper {


    /**
     * 数据库更新监听
     */
    public interface UpgradeListener {
        public void onVersionChanged(int oldVersion);
    }
    public UpgradeListener upgradeListener;

    private static volatile DatabaseHelper instance;

    /**
     * @param application        application
     * @param dataBaseName       数据库的名称 dataBaseName
     * @param appDataBaseVersion 数据库的当前版本 appDataBaseVersion
     * @param upgradeListener    版本升级监听
     */
    public static DatabaseHelper getInstance(Application application, String dataBaseName, int appDataBaseVersion, UpgradeListener upgradeListener) {
        // Double-checked locking: the volatile field, set once the listener is in place, makes the
        // finished helper visible to other threads. Once an instance exists, later calls ignore
        // their name, version and listener.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    DatabaseHelper helper = new DatabaseHelper(application, dataBaseName, appDataBaseVersion);
                    helper.upgradeListener = upgradeListener;
                    instance = helper;
                }
            }
        }
        return instance;
    }

    /**
     * Throws until getInstance has built the helper.
     */
    public static DatabaseHelper requireInstance() throws Exception {
        if (instance == null) {
            throw new Exception("DataBaseHelper defaultInstance is null ");
        }
        return instance;
    }


    /**
     * dataBaseName  数据库的名称 dataBaseName
     * appDataBaseVersion 数据库的当前版本 appDataBaseVersion
     */
    private DatabaseHelper(Application application, String dataBaseName, int appDataBaseVersion) {
        super(application, dataBaseName, appDataBaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.onCreate(database, connectionSource);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        super.onUpgrade(database, connectionSource, oldVersion, newVersion);
        // Runs after the base upgrade and receives only the old version; the field is public, so
        // it may be null or replaced after construction.
        if (upgradeListener != null)
            upgradeListener.onVersionChanged(oldVersion);
    }

}
