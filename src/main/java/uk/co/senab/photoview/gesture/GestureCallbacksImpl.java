/*
 * Provides a final implementation of GestureCallbacks with no members, which cannot be subclassed.
 */
package uk.co.senab.photoview.gesture;

public final class GestureCallbacksImpl implements GestureCallbacks {
}
