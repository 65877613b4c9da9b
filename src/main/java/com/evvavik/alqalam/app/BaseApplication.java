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
import com.nostra13.universalimageloader.b.e;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.a.d;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds process-wide statics: prefs, the application context, the image loader and the current
 * activity.
 */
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

		// context must be set before the image loader builder below uses it.
		context = getApplicationContext();
		getTracker(TrackerId.APP_TRACKER);

		GoogleAnalytics googleAnalyticslacs = GoogleAnalytics.a(this);
		googleAnalyticslacs.f().a(0);



		File cacheDir = e.a(this, true);

		// Display options are built first because the loader configuration takes them as its
		// defaults.
		displayOptions = new c_2.a_2().d(true).b(R.drawable.ic_launcher).a(true).b(R.drawable.ic_launcher).a(R.drawable.ic_launcher).b(true).c(true)
				.c(d.c).a(Bitmap.Config.ARGB_8888).a(new com.nostra13.universalimageloader.core.c.b_2(300)).a();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).a(6).a()
				.a(new com.nostra13.universalimageloader.a.b.a.b_2(1024 * 1024 * 10))
				.a(new com.nostra13.universalimageloader.a.a.a.b_2(cacheDir)).a(displayOptions).b(3)
				.a(new com.nostra13.universalimageloader.a.a.b.c()).b();

		imageLoader = d_2.a();
		imageLoader.a(config);
		com.nostra13.universalimageloader.b.c.a();
	}

	public static Context context;
	public static com.nostra13.universalimageloader.core.d_2 imageLoader;
	public static c_2 displayOptions;

	/**
	 * Set on resume and cleared on pause and destroy by AbstractBaseActivity. It is null between
	 * screens.
	 */
	private static AbstractBaseActivity currentActivity = null;

	/**
	 * The int argument is not stored, so TrackerId values are told apart only by identity.
	 */
	protected enum TrackerId {
		APP_TRACKER(0);

		TrackerId(int id) {
		}
	}
	private synchronized Tracker getTracker(TrackerId trackerId) {
		// One Tracker per TrackerId, created on first request. Synchronized so two callers cannot
		// create two trackers.
		if (!trackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.a(this)
                    .a(R.xml.app_tracker);

			// The check is case-insensitive and happens before the id is applied, so "EMPTY" also
			// throws.
			if ("empty".equalsIgnoreCase(trackingId)) {
				throw new RuntimeException("you must add google analytic application id");
			}
			t.a("ga_trackingId", trackingId);

			trackers.put(trackerId, t);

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
		// Double-checked locking. The field is volatile, so other threads never see a partly
		// configured mapper.
		if (jsonMapper == null) {
			synchronized (AlqalamApplication.class) {
				if (jsonMapper == null) {
					jsonMapper = new ObjectMapper();
					// Dates adjust to the context time zone, and beans with no properties
					// serialize instead of failing.
					jsonMapper.configure(com.fasterxml.jackson.databind.DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, true);
					jsonMapper.configure(com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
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
