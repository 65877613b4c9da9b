/*
 * Sets prefs before super.onCreate, so startup code in parent classes can read preferences.
 */
package com.evvavik.alqalam.app;

public final class MainApplication_
    extends AlqalamApplication
{

    private static AlqalamApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        prefs = new MyPrefs_(this);
        super.onCreate();
    }

}
