/*
 * Callbacks for content loading start, completion with page count, or absence.
 */
package com.mellevia.textViewer.interfaces;

public interface LoadingTextContent {

    void onLoadingStart();
    void onLoadingComplete(int totalNumberOfPages);
    void noGeneratedContentYet();
}
