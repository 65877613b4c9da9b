/*
 * Configures the RoboSpice service that runs requests: four worker threads, no default
 * notification, a listener notifier built on the application, and a cache manager holding one
 * database persister. createCacheManager first calls the onApplicationReady hook, then builds the
 * persister from createLoaderConfig and the shared registered classes, so subclasses override
 * those two hooks to supply setup and database config. A single Jackson ObjectMapper is also kept
 * for the whole process.
 */
package com.mellevia.net;

import android.app.Application;
import android.app.Notification;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.mellevia.cache.db.CacheManager;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.core.net.request.RequestNotifier;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends com.octo.android.robospice.SpiceService {
    public BaseApplication() {
        getRegisteredClasses();
    }

    @Override
    public final int getThreadCount() {
        return 4;
    }

    @Override
    public final Notification createDefaultNotification() {
        return null;
    }

    @Override
    public final com.octo.android.robospice.persistence.CacheManager createCacheManager(Application app) {
        onApplicationReady(app);

        // the request cache
        final com.octo.android.robospice.persistence.CacheManager manager = new com.octo.android.robospice.persistence.CacheManager();

        //Database
        CacheManager cacheManager = new CacheManager(app
                , createLoaderConfig(), getRegisteredClasses());
        cacheManager.setInitialized(false);
        manager.addPersister(cacheManager);

        return manager;
    }

    @Override
    protected final com.octo.android.robospice.request.notifier.RequestListenerNotifier createRequestRequestListenerNotifier() {
        return new RequestNotifier(getApplication());
    }

    protected void onApplicationReady(Application application) {

    }

    protected DatabaseHelper createLoaderConfig() {
        return null;
    }

    public static List<Class<?>> registeredClasses;
    public List<Class<?>> getRegisteredClasses() {
        // Static and shared by all instances; a null or empty list is replaced by a new one, so a
        // reference kept to an earlier empty list is not the one later calls return.
        if (registeredClasses == null || registeredClasses.isEmpty()) {
            registeredClasses = new ArrayList<Class<?>>();
        }

        return registeredClasses;
    }

    private static volatile ObjectMapper objectMapper = null;
    /**
     * Created once under the class lock and published only once configured; the unlocked first
     * check relies on the field being volatile.
     */
    public static ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            synchronized (BaseApplication.class) {
                if (objectMapper == null) {
                    ObjectMapper mapper = new ObjectMapper();
                    // Dates read from JSON are adjusted to the context time zone, and serializing
                    // a type with no properties writes an empty object instead of failing.
                    mapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, true);
                    mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                    objectMapper = mapper;
                }
            }
        }

        return objectMapper;
    }
}
