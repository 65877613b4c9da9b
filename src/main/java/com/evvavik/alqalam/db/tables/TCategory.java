/*
 * Maps one category row of t_category to ORMLite and Jackson and offers static queries through one
 * lazily created Dao shared by its helpers. Rows point to their parent through i_parent, and the
 * list queries sort by priority and then by id. TBook.getCats reads category names from this table
 * by id.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.BaseTable;
import com.mellevia.cache.db.DatabaseHelper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "t_category")
public class TCategory extends BaseTable {
    public static final String CATEGORY_CACHE_NAME = "Category";

    // table columns
    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String COLUMN_S_LANG = "s_lang";
    public static final String COLUMN_S_NAME = "s_name";
    public static final String COLUMN_I_LEVEL = "i_level";
    public static final String COLUMN_I_PRIORITY = "i_priority";
    public static final String COLUMN_I_PARENT = "i_parent";
    /**
     * The column and the JSON key differ here: the stored count is read from the JSON key books.
     */
    public static final String COLUMN_I_BOOKS_NUM = "i_book_num";


    // json columns
    public static final String JSON_PK_I_ID = "ID";
    public static final String JSON_S_LANG = "lang";
    public static final String JSON_S_NAME = "name";
    public static final String JSON_I_LEVEL = "level";
    public static final String JSON_I_PRIORITY = "priority";
    public static final String JSON_I_PARENT = "parent";
    public static final String JSON_I_BOOKS_NUM = "books";

    @DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
    @JsonProperty(JSON_PK_I_ID)
    private Integer pk_i_id;

    @DatabaseField(columnName = COLUMN_S_LANG)
    @JsonProperty(JSON_S_LANG)
    private String s_lang;

    @DatabaseField(columnName = COLUMN_S_NAME)
    @JsonProperty(JSON_S_NAME)
    private String s_name;

    @DatabaseField(columnName = COLUMN_I_LEVEL)
    @JsonProperty(JSON_I_LEVEL)
    private int i_level;

    /**
     * This is a plain int, so a missing parent becomes 0 rather than null, and
     * getCategoryByParentID(0) then matches that row.
     */
    @DatabaseField(columnName = COLUMN_I_PARENT)
    @JsonProperty(JSON_I_PARENT)
    private int i_parent;

    @DatabaseField(columnName = COLUMN_I_PRIORITY)
    @JsonProperty(JSON_I_PRIORITY)
    private int i_priority;

    @DatabaseField(columnName = COLUMN_I_BOOKS_NUM)
    @JsonProperty(JSON_I_BOOKS_NUM)
    private int i_book_num;

    /**
     * Not a column, so it is never stored and lasts only as long as this object.
     */
    private boolean isLeaf;

    public TCategory(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    public TCategory() {
    }

    /**
     * Uses the same lazy, double-checked creation as TBook.getDao, with its own lock on
     * TCategory.class and its own volatile field.
     */
    public static Dao<TCategory, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (TCategory.class) {
                if (sDao == null) {
                    sDao = DatabaseHelper.requireInstance().getDao(TCategory.class);
                }
            }
        }
        return sDao;
    }

    public Integer getPk_i_id() {
        return pk_i_id;
    }

    public void setPk_i_id(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }


    public String getS_lang() {
        return s_lang;
    }

    public void setS_lang(String s_lang) {
        this.s_lang = s_lang;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public int getI_level() {
        return i_level;
    }

    public void setI_level(int i_level) {
        this.i_level = i_level;
    }

    public int getI_parent() {
        return i_parent;
    }

    public void setI_parent(int i_parent) {
        this.i_parent = i_parent;
    }

    public int getI_book_num() {
        return i_book_num;
    }

    public void setI_book_num(int i_book_num) {
        this.i_book_num = i_book_num;
    }


    /**
     * Lists the children of parentID in the selected language, sorted by i_priority ascending and
     * then by id ascending, so categories with equal priority still come in a fixed order. Returns
     * null rather than an empty list when the query fails.
     */
    public static List<TCategory> getCategoryByParentID(int parentID) {
        List<TCategory> categories = null;
        try {
            QueryBuilder<TCategory, Integer> queryBuilder = getDao().queryBuilder();
            // sets the filter on the builder; the ordered query below reuses it
            queryBuilder.where().eq(TCategory.COLUMN_I_PARENT, parentID).and().
                    eq(TCategory.COLUMN_S_LANG, AlqalamApplication.prefs.getSelectedLanguage().get()).query();

            queryBuilder.orderBy(TCategory.COLUMN_I_PRIORITY, true);
            queryBuilder.orderBy(TCategory.COLUMN_PK_I_ID, true);
            categories = queryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean leaf) {
        isLeaf = leaf;
    }



    /**
     * Matches categories whose name contains str, within the selected language, with no ordering.
     * Returns null on failure, so callers must check before iterating.
     */
    public static List<?> getCategoryBySearch(String str) {
        List<TCategory> categories = null;
        try {
            QueryBuilder<TCategory, Integer> queryBuilder = getDao().queryBuilder();
            categories = queryBuilder.where()
                    .like(TCategory.COLUMN_S_NAME, "%" + str + "%")
                    .and()
                    .eq(TCategory.COLUMN_S_LANG, AlqalamApplication.prefs.getSelectedLanguage().get()).query();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }


    /**
     * Returns categories of every language, unlike the two helpers above, in the same
     * priority-then-id order. Returns null on failure.
     */
    public static List<TCategory> getAll() {
        List<TCategory> categories = null;
        try {
            QueryBuilder<TCategory, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.orderBy(TCategory.COLUMN_I_PRIORITY, true);
            queryBuilder.orderBy(TCategory.COLUMN_PK_I_ID, true);
            categories = queryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Shared Dao filled lazily by getDao.
     */
    private static volatile Dao<TCategory, Integer> sDao;

}
