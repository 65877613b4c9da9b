/*
 * Shared date formats and schema version for the ORMLite model tables; DatePattern is public and
 * mutable.
 */
package com.mellevia.textViewer.models;

public class BaseTable {
    protected final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    protected final static String DATE_LOCALE = "us";
    public static String DatePattern = "yyyy-MM-dd HH:mm:ss";
    protected final static int db_version = 1;

    enum Type {
        I,
        C, S;
    }
}
