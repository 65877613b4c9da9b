/*
 * Static helpers: reading the first Google account name, checking whether a package is installed,
 * copying streams, converting dp to pixels, slicing long messages and building a search regex that
 * tolerates diacritics. The methods share no state and can be called in any order.
 */
package com.evvavik.alqalam.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class GeneralUtils {
	public final static class AccountUtils {
	
		public static String getGoogleAccountName(final Context context) {
			final AccountManager manager = AccountManager.get(context);
			final Account[] accounts = manager
					.getAccountsByType("com.google");
			final Account account;
	
			if (accounts.length > 0) {
				account = accounts[0];
	
			} else {
	
				account = null;
			}
			return account == null ? null : account.name;
	
		}
	
	}

	/**
	 * Only NameNotFoundException maps to false; any other exception from the package manager
	 * propagates.
	 */
	public static boolean isPackageInstalled(final String packagename,
			Context context) {
		final PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Copies in reads of up to 1024 bytes until read returns -1; neither stream is flushed or
	 * closed here, so the caller owns both.
	 */
	public static void copy(final InputStream src, final OutputStream dst)
			throws IOException {

		final byte[] buff = new byte[1024];
		while (true) {
			final int count = src.read(buff);
			if (count == -1)
				break;
			dst.write(buff, 0, count);
		}
	}

	/**
	 * Scales dp by the display density and truncates: at density 1.5, 1dp gives 1.5 and returns 1.
	 */
	public static int dpToPx(final Context context, final float dp) {
		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}


	/**
	 * Walks msg in 4096-character slices plus a shorter tail, so 9000 characters give 0-4096,
	 * 4096-8192 and 8192-9000; msg must not be null.
	 */
	public static void L_large(final String tag, final String msg) {
		if (msg.length() > 4096) {
			final int loop = msg.length() / 4096;
			for (int i = 0; i < loop; i++) {
				try {
					msg.substring((i) * 4096, (i * 4096) + 4096);
				} catch (final IndexOutOfBoundsException ex) {

					ex.getMessage();
				}
			}
			if (msg.length() % 4096 != 0)
				msg.substring((loop) * 4096, msg.length());
		}
	}
	// builds a regex that ignores diacritics and matches Arabic and Persian letter variants
	public static String toArabicPattern(String query) {
		String token = "";
		// Each character is followed by \p{M}* so any run of combining marks after it still
		// matches; for "a." the pattern is a\p{M}*\.\p{M}*.
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			// A regex metacharacter typed in the query is taken literally.
			token += ("\\^$.|?*+()[]{}".indexOf(c) >= 0 ? "\\" : "") + c + "\\p{M}*";
		}

		// The variant swaps run after escaping and turn each listed alternative into a character
		// class holding all of its forms, so either spelling matches.
		token = token.replaceAll("\u0643|\u06a9", "[\u0643\u06a9]");
		token = token.replaceAll("\u064a|\u0649|\u06cc", "[\u064a\u0649\u06cc]");
		token = token.replaceAll("\u0629|\u06c0", "[\u0629\u06c0]");
		return token;
	}

}
