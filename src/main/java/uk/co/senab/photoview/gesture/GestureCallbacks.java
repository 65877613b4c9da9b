/*
 * Declares a public gesture interface with no methods, so implementing it requires nothing.
 */
package uk.co.senab.photoview.gesture;

public interface GestureCallbacks {
}
