package com.evvavik.alqalam.activities.base;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;

/**
 * onCreate hands this to EventBus.getDefault().register() and onDestroy passes it to unregister(). The onEventMainThread
 * handlers depend on that pairing.
 */
public abstract class AbstractBaseActivity extends android.support.v7.app.AppCompatActivity {

	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity in onCreate. It is never null after onCreate returns.
		progressDialog = new ProgressDialog(this);
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Track the visible activity.
		AlqalamApplication.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so the shared current activity only points at a resumed
		// screen.
		clearCurrentActivity();

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Cleared again here in case the activity is destroyed while still recorded.
		clearCurrentActivity();

		de.greenrobot.event.EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Clears the current activity if it is this one.
	 */
	private void clearCurrentActivity() {
		final AbstractBaseActivity currentActivity = AlqalamApplication.getCurrentActivity();
		if (currentActivity != null) {
			// Only cleared if it still points here. A newer activity that resumed before this one
			// paused keeps its entry.
			if (currentActivity == this) {
				AlqalamApplication.setCurrentActivity(null);
			}
		}
	}


	/**
	 * Every activity receiving CloseRequested finishes, not just the visible one.
	 */
	public void onEventMainThread(final AppEvents.CloseRequested event) {
		finish();
	}


	public final void shareText(String shareSub, String shareText) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_by)));

		// The clipboard copy, and the message that tells of it, are skipped at API level 10 and
		// below. The chooser is started regardless.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Copy a text to clipboard
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("شارك", shareText));
			Toast.makeText(this, getString(R.string.copy_clip_message), Toast.LENGTH_LONG).show();
		}

	}



}
