/*
 * Empty base class that the catalog request helpers extend; it adds no members.
 */
package com.evvavik.alqalam.requests;

public class ApiBase {

}
