package com.mellevia.core.net.request;

import android.app.Application;

import com.octo.android.robospice.request.notifier.DefaultRequestListenerNotifier;

/**
 * The notifier the spice service hands its request listeners to. It notifies them as RoboSpice's
 * default notifier does, on the main thread.
 */
public class RequestNotifier extends DefaultRequestListenerNotifier {

    public RequestNotifier(Application application) {
        super();
    }
}
