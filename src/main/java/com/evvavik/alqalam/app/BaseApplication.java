/*
 * Holds process-wide state in static fields: the application context, the image loader with its
 * default display options, the activity in front and a lazily built Jackson ObjectMapper. onCreate
 * sets context first, then creates the analytics tracker and configures the image loader, so these
 * statics are usable only after it runs. prefs is not set here; MainApplication_ assigns it before
 * calling super.onCreate. currentActivity is written by AbstractBaseActivity on resume. It is
 * cleared on pause or destroy if it still points at that activity.
 */
package com.evvavik.alqalam.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.AbstractBaseActivity;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseApplication extends Application {
	public static MyPrefs_ prefs;

	private static volatile ObjectMapper jsonMapper = null;


	protected String trackingId;
	protected   HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	protected  static  String logTag="NApplication";
	@Override
	public void onCreate() {
		nl.intern.Initializer.init(this);

		super.onCreate();

		context = getApplicationContext();
		// Builds and caches APP_TRACKER, and throws if trackingId reads "empty".
		getTracker(TrackerId.APP_TRACKER);

		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
		googleAnalytics.getLogger().setLogLevel(0);



		File cacheDir = StorageUtils.getCacheDirectory(this, true);

		// The launcher icon shows for missing URIs and while loading. Images are cached in memory
		// and on disk, decoded at power-of-two sample sizes and faded in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder().considerExifParams(true).showImageForEmptyUri(R.drawable.ic_launcher).resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnLoading(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

		// Six loader threads and a memory cache of 1024 * 1024 * 10 = 10,485,760 bytes that keeps
		// one size per image. The disk cache in the app cache directory has no size limit, and its
		// file names are MD5 hashes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(6).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(1024 * 1024 * 10))
				.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(displayOptions).threadPriority(3)
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		com.nostra13.universalimageloader.utils.L.disableLogging();
	}

	public static Context context;
	public static com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	public static DisplayImageOptions displayOptions;

	/**
	 * Static, so it outlives any one screen; read it through getCurrentActivity.
	 */
	private static AbstractBaseActivity currentActivity = null;

	protected enum TrackerId {
		APP_TRACKER(0);

		TrackerId(int id) {
		}
	}
	/**
	 * Synchronized, so each TrackerId gets at most one tracker. The throw comes before put, so a
	 * failed call leaves the map unchanged and the next call tries again.
	 */
	private synchronized Tracker getTracker(TrackerId trackerId) {
		if (!trackers.containsKey(trackerId)) {
			Tracker tracker = GoogleAnalytics.getInstance(this)
                    .newTracker(R.xml.app_tracker);

			if ("empty".equalsIgnoreCase(trackingId)) {
				throw new RuntimeException("you must add google analytic application id");
			}
			tracker.set("ga_trackingId", trackingId);

			trackers.put(trackerId, tracker);

			List<String> unTrackedActivities = new ArrayList<String>();

			unTrackedActivities.add("com.hayat.circular");

		}
		return trackers.get(trackerId);
	}





	/**
	 * Get the ObjectMapper.
	 * 
	 * @return Object mapper to encode/decode Entities.
	 */
	public static ObjectMapper getObjectMapper() {
		// Double-checked locking. The field is volatile and set only once the mapper is
		// configured, so other threads never see a partly configured mapper.
		if (jsonMapper == null) {
			// Locks on AlqalamApplication.class rather than this class.
			synchronized (AlqalamApplication.class) {
				if (jsonMapper == null) {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(com.fasterxml.jackson.databind.DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, true);
					mapper.configure(com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
					jsonMapper = mapper;
				}
			}
		}
		return jsonMapper;
	}



	/**
	 * Get the current activity.
	 * 
	 * @return Current activity object.
	 */
	public static AbstractBaseActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Set the current activity, this activity is maintained by the base activity.
	 * 
	 * @param currentActivity
	 *            Current activity object.
	 */
	public static void setCurrentActivity(AbstractBaseActivity currentActivity) {
		BaseApplication.currentActivity = currentActivity;
	}


}
