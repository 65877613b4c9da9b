/*
 * Builds RoboSpice persisters that store each data class in the shared OrmLite database, creating
 * the needed tables before the first persister is handed out. On its first call,
 * createObjectPersister creates the cache-entry table and one table per handled class, then sets
 * the initialized flag so later calls skip that work. Each persister shares the same helper, and a
 * class with an entry in uriMap also receives its Uri.
 */
package com.mellevia.cache.db;

import android.app.Application;
import android.net.Uri;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public final class CacheManager extends com.octo.android.robospice.persistence.ObjectPersisterFactory {
    private DatabaseHelper helper;
    private boolean initialized = false;
    private Map<Class<?>, Uri> uriMap;

    public CacheManager(Application application, DatabaseHelper databaseHelper, List<Class<?>> list) {
        super(application, list);

        helper = databaseHelper;
    }

    @Override
    public final <DATA> com.octo.android.robospice.persistence.ObjectPersister<DATA> createObjectPersister(Class<DATA> dataClass) {
        // Table creation runs only on the first call, or again after setInitialized(false).
        if (!initialized) {
            createTable(com.octo.android.robospice.persistence.ormlite.CacheEntry.class);

            if (getListHandledClasses() != null)
                for (Class<?> tableClass : getListHandledClasses())
                    createTable(tableClass);

            initialized = true;
        }

        DatabasePersister<DATA> persister;
        // Checking containsKey first keeps a class without a mapped Uri on the plain constructor.
        if (uriMap != null && uriMap.containsKey(dataClass)) {
            Uri uri = uriMap.get(dataClass);
            persister = new DatabasePersister<>(getApplication(),helper,dataClass,uri);
        } else {
            persister = new DatabasePersister<>(getApplication(),helper,dataClass);
        }

        return persister;
    }

    private void createTable(Class<?> dataClass) {
        try {
            // Because of createTableIfNotExists, a repeated run keeps existing tables and their
            // rows.
            TableUtils.createTableIfNotExists(helper.getConnectionSource(), dataClass);
        } catch (SQLException exception) {
            // The error is only logged, so persister creation goes on even if a table is missing.
            roboguice.util.temp.Ln.e(exception, "RoboSpice",
                    new Object[]{"Could not create cache entry table"});
        }
    }

    /**
     * Passing false makes the next createObjectPersister call run table creation again.
     */
    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;

    }


}
