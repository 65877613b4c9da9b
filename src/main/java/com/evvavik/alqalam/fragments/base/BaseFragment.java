package com.evvavik.alqalam.fragments.base;

import android.os.Bundle;

/**
 * Shared base of the app fragments. a(Bundle) only defers to RootFragment.
 */
public class BaseFragment extends RootFragment {

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}


}
