/*
 * Empty support-library Fragment subclass that BaseFragment builds on, adding no state.
 */
package com.evvavik.alqalam.fragments.base;

import android.support.v4.app.Fragment;

public class RootFragment extends Fragment {
}
