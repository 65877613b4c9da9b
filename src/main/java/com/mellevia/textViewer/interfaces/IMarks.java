package com.mellevia.textViewer.interfaces;

/**
 * Book reader Interface Mark on book
 */

public interface IMarks {
    /**
     * @param hasMarks true if there are marks
     */
    public void hasMark(boolean hasMarks);
}
