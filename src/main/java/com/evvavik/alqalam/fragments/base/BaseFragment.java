package com.evvavik.alqalam.fragments.base;

import android.os.Bundle;

/**
 * Shared base of the app fragments. onCreate(Bundle) only defers to RootFragment.
 */
public class BaseFragment extends RootFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
