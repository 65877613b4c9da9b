package com.mellevia.textViewer.interfaces;

/**
 * Book reader Interface High light done
 */

public interface IHighLight {
    /**
     * fire when done with high light.
     */
    public void done();
}
