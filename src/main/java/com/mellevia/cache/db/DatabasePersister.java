/*
 * Acts as a write-only RoboSpice persister: it stores a response's entity collections through
 * DatabaseHelper and can notify a content URI afterwards. saveDataToCacheAndReturnData walks
 * BaseApplication.registeredClasses and hands each class to saveAll, which writes that class's
 * rows one at a time. Every load, key, date and presence method reports an empty cache.
 */
package com.mellevia.cache.db;

import android.app.Application;
import android.net.Uri;

import com.mellevia.net.BaseApplication;
import com.mellevia.net.data.model.CollectionSource;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Saves a response into the database: every collection of a CollectionSource goes row by row into
 * the table of its class, with createOrUpdate, in the order of the registered classes. The rows
 * are read back through the table classes, not through this cache, so nothing is loaded here.
 */
public class DatabasePersister<DATA> extends ObjectPersister<DATA> {
    private DatabaseHelper helper;
    private Uri notificationUri;

    public DatabasePersister(Application application, DatabaseHelper databaseHelper, Class<DATA> dataClass) {
        // With no URI, saving sends no change notification.
        this(application, databaseHelper, dataClass, null);
    }

    public DatabasePersister(Application application, DatabaseHelper databaseHelper, Class<DATA> dataClass, Uri uri) {
        super(application, dataClass);
        helper = databaseHelper;
        notificationUri = uri;
    }

    @Override
    public DATA saveDataToCacheAndReturnData(DATA data, Object cacheKey) throws CacheSavingException {
        // Data that is not a CollectionSource is returned without being written.
        if (data instanceof CollectionSource) {
            try {
                // A SQLException stops the loop. Classes already written keep their rows, since no
                // transaction is opened here.
                for (Class<?> entityClass : BaseApplication.registeredClasses) {
                    saveAll((CollectionSource) data, entityClass);
                }
            } catch (SQLException e) {
                // Wrapped so that RoboSpice sees the failure as a cache-saving error.
                throw new CacheSavingException(e);
            }
            // Reached only when every class was saved, so a failed save notifies no one.
            if (notificationUri != null) {
                getApplication().getContentResolver().notifyChange(notificationUri, null);
            }
        }
        return data;
    }

    private <E> void saveAll(CollectionSource source, Class<E> entityClass) throws SQLException {
        // A null collection means the response has nothing for this class; an empty one writes no
        // rows.
        Collection<E> rows = source.getCollectionByClass(entityClass);
        if (rows != null) {
            for (E row : rows) {
                helper.createOrUpdateInDatabase(row, entityClass);
            }
        }
    }

    @Override
    public DATA loadDataFromCache(Object cacheKey, long maxTimeInCache) {
        // Null is the cache miss for every key.
        return null;
    }

    @Override
    public List<DATA> loadAllDataFromCache() {
        return new ArrayList<DATA>();
    }

    @Override
    public List<Object> getAllCacheKeys() {
        return new ArrayList<Object>();
    }

    @Override
    public boolean removeDataFromCache(Object cacheKey) {
        return false;
    }

    @Override
    public void removeAllDataFromCache() {
    }

    @Override
    public long getCreationDateInCache(Object cacheKey) {
        // No key has a creation date, so 0 is returned.
        return 0;
    }

    @Override
    public boolean isDataInCache(Object cacheKey, long maxTimeInCacheBeforeExpiry) {
        // Never reports data as cached, whatever the expiry.
        return false;
    }
}
