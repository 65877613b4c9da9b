package com.mellevia.textViewer.interfaces;

/**
 * BookReader page changed Interface
 */

public interface IPageChanged {
    /**
     * @param currentPage current displayed Page.
     */
    public void onPageChanged(int currentPage);
}
