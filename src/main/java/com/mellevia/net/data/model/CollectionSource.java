package com.mellevia.net.data.model;

import java.util.Collection;

/**
 * A response that holds one collection per entity class.
 */
public interface CollectionSource {

    /**
     * The collection of entityClass, or null when there is none.
     */
    <E> Collection<E> getCollectionByClass(Class<E> entityClass);
}
