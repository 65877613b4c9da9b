/*
 * Root object of a server JSON response, read by Jackson and also mapped as an ORMLite table keyed
 * by root_id. Each entity kind arrives in its own named array, and getCollectionByClass maps an
 * entity class to the matching array so generic code can fetch it without knowing the field names.
 * saveAllArraiesBut walks BaseApplication.registeredClasses, pulls each array this way and upserts
 * every entity through the DatabaseHelper DAO, skipping one chosen class. Unknown JSON fields are
 * ignored.
 */
package com.evvavik.alqalam.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TCategory;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TNews;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.db.tables.TTranslator;
import com.evvavik.alqalam.db.tables.TWriter;
import com.mellevia.net.BaseApplication;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.net.data.model.CollectionSource;

import java.util.Collection;
import java.util.List;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseData implements CollectionSource {

    public static final String RESPONSE_STATUS = "status";

    /**
     * Marked as the ORMLite id, so this value decides whether a stored root row is inserted or
     * updated.
     */
    @DatabaseField(id = true, columnName = "root_id")
    private Integer pk_i_id;

    @JsonProperty("categories")
    protected Collection<TCategory> categories;

    @JsonProperty("writers")
    protected Collection<TWriter> writers;
    @JsonProperty("trans")
    protected Collection<TTranslator> translators;

    @JsonProperty("news")
    protected Collection<TNews> news;
    @JsonProperty("books")
    protected Collection<TBook> books;
    @JsonProperty("indexes")
    protected Collection<TIndex> indexes;

    /**
     * Read from the undeleted array; it has no branch in getCollectionByClass, so
     * saveAllArraiesBut never stores it.
     */
    @JsonProperty("undeleted")
    protected List<Integer> mIds;

    @JsonProperty("chapters")
    protected Collection<TChapter> chapters;
    @JsonProperty("subjects")
    protected Collection<TSubject> subjects;

    

    /**
     * Each branch pairs a class with the field holding that element type, which is why the
     * unchecked cast matches. The result is null for a null class, an unlisted class or an array
     * missing from the JSON.
     */
    @SuppressWarnings("unchecked")
    @JsonIgnore(true)
    @Override
    public <E> Collection<E> getCollectionByClass(Class<E> entityClass) {
        Collection<E> returnedList = null;
        if (entityClass != null) {
            // Classes are compared by identity, so a subclass of an entity type gets no array.
            if (entityClass == TCategory.class) {
                returnedList = (Collection<E>) categories;
            } else if (entityClass == TWriter.class) {
                returnedList = (Collection<E>) writers;
            } else if (entityClass == TTranslator.class) {
                returnedList = (Collection<E>) translators;
            } else if (entityClass == TNews.class) {
                returnedList = (Collection<E>) news;
            } else if (entityClass == TBook.class) {
                returnedList = (Collection<E>) books;
            } else if (entityClass == TIndex.class) {
                returnedList = (Collection<E>) indexes;
            } else if (entityClass == TChapter.class) {
                returnedList = (Collection<E>) chapters;
            } else if (entityClass == TSubject.class) {
                returnedList = (Collection<E>) subjects;
            }
        }
        return returnedList;
    }

    public Collection<TCategory> getCategories() {
        return categories;
    }

    public void setCategories(Collection<TCategory> categories) {
        this.categories = categories;
    }

    public Collection<TWriter> getWriters() {
        return writers;
    }

    public void setWriters(Collection<TWriter> writers) {
        this.writers = writers;
    }

    public Collection<TTranslator> getTranslators() {
        return translators;
    }

    public void setTranslators(Collection<TTranslator> translators) {
        this.translators = translators;
    }

    public Collection<TNews> getNews() {
        return news;
    }

    public void setNews(Collection<TNews> news) {
        this.news = news;
    }

    public Collection<TBook> getBooks() {
        return books;
    }

    public void setBooks(Collection<TBook> books) {
        this.books = books;
    }

    public Collection<TIndex> getIndexes() {
        return indexes;
    }

    public void setIndexes(Collection<TIndex> indexes) {
        this.indexes = indexes;
    }

    public Collection<TChapter> getChapters() {
        return chapters;
    }

    public void setChapters(Collection<TChapter> chapters) {
        this.chapters = chapters;
    }

    public List<Integer> getmIds() {
        return mIds;
    }

    public void setmIds(List<Integer> mIds) {
        this.mIds = mIds;
    }

    public Collection<TSubject> getSubjects() {
        return subjects;
    }

    public void setSubjects(Collection<TSubject> subjects) {
        this.subjects = subjects;
    }

    public Integer getPk_i_id() {
        return pk_i_id;
    }

    public void setPk_i_id(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    /**
     * Saves every array of the root object except the one of keepClass.
     */
    public static void saveAllArraiesBut(Object root, Class keepClass) {
        // Any root that is not a CollectionSource is ignored. keepClass is compared by identity,
        // so passing TBook.class leaves the books array unsaved, and a null keepClass saves every
        // array.
        if (root != null && root instanceof CollectionSource) {
            CollectionSource source = (CollectionSource) root;
            // Arrays are saved in the order of the registered class list, and a registered class
            // with no array here yields null, which saveOneArray skips.
            for (Class entityClass : BaseApplication.registeredClasses) {
                if (entityClass != keepClass) {
                    saveOneArray(source.getCollectionByClass(entityClass), entityClass);
                }
            }
        }
    }

    /**
     * Saves one array of entities.
     */
    private static <E> void saveOneArray(Collection<E> entityList, Class<E> entityClass) {
        // A null list or class saves nothing.
        if (entityList != null && entityClass != null) {
            if (entityList instanceof Collection) {
                for (E val : entityList) {
                    // One entity that fails to save is skipped; the rest are still saved.
                    try {
                        // ORMLite's createOrUpdate inserts an entity whose id is new and updates
                        // one whose id already exists, so saving the same response twice does not
                        // duplicate rows.
                        DatabaseHelper.requireInstance().getDao(entityClass).createOrUpdate(val);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

}
