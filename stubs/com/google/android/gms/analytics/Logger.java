// Stand-in for com.google.android.gms.analytics.Logger (play-services-analytics, not served): the log level
// the app sets. Nothing is logged.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
