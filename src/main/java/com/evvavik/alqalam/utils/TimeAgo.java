/*
 * Holds the Context passed at construction and nothing else.
 */
package com.evvavik.alqalam.utils;

import android.content.Context;

public class TimeAgo {
	protected Context	context;

	public TimeAgo(Context context) {
		this.context = context;
	}

}
