/*
 * Ties page setup to the view lifecycle. onCreate may start the SpiceManager and then stores the
 * result of initPages. onInjectionComplete runs once views are injected, and only if that result
 * was true does it run attachFragments and then afterFragmentsAttached. onResume reapplies the
 * saved screen brightness.
 */
package com.evvavik.alqalam.activities.base;

import android.os.Bundle;
import android.view.WindowManager;

import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppSpiceService;

@SuppressWarnings("unused")
public class BaseActivity extends AbstractBaseActivity {





    private boolean initialized = true;

    public com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(AppSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesSpiceService()) {
            spiceManager.start(this);

        }
        // A subclass that has finished itself returns false here, so no fragments are attached.
        initialized = initPages();

    }

    protected final void onInjectionComplete() {
        if (initialized) {
            attachFragments();
            afterFragmentsAttached();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Stored value, default 0.5, goes straight into the window; the write back leaves it
        // unchanged.
        final float brightness = AlqalamApplication.prefs.getScreenBrightness().get();

        final  WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.screenBrightness = brightness;

        getWindow().setAttributes(lp);
        AlqalamApplication.prefs.getScreenBrightness().put(brightness);
    }


    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // A subclass returning false from usesSpiceService never started the manager, so it is not
        // stopped either.
        if (spiceManager.isStarted() && usesSpiceService()) {
            spiceManager.shouldStop();
        }

    }

    protected boolean initPages(){
        return true;
    }

    protected void  attachFragments(){

    }

    protected void afterFragmentsAttached(){

    }

    protected  boolean usesSpiceService(){
        return true;
    }
}
