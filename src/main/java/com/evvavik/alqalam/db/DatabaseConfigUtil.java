/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.evvavik.alqalam.db;

public class DatabaseConfigUtil {
}
