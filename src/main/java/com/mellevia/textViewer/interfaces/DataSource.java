/*
 * Tree node of titled content: children, nesting level, body text, id and type.
 */
package com.mellevia.textViewer.interfaces;

import java.util.List;

public interface DataSource {
    List<DataSource> getChilds();

    int getLevel();

    String getTitle();

    String getContent();

    Integer getContentId();

    String getContentType();
}
