package com.mellevia.recycleview;

/**
 * A list row: the root view of a ReadyListView row layout, given the item of its position.
 */
public interface Bindable {
    void bind(Object item);
}
