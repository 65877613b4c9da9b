/*
 * Maps one row of the t_index table to ORMLite and JSON and serves it to the text viewer as the
 * top DataSource node (level 1). Its children are TChapter objects, which a caller must attach
 * with setChapters because they are neither stored nor serialized. Rows are read and deleted by
 * book id through a lazily created shared DAO, in the same way as TChapter.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.db.BaseTable;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.textViewer.interfaces.DataSource;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "t_index")
public class TIndex extends BaseTable implements DataSource {

    public static final String INDEX_CACHE_NAME = "Index";

    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String COLUMN_S_ACTIVE = "s_active";
    public static final String COLUMN_I_ORDER = "i_order";
    public static final String COLUMN_S_LANG = "s_lang";
    public static final String COLUMN_I_BOOK = "i_book";
    public static final String COLUMN_S_TITLE = "s_title";
    public static final String COLUMN_S_CONTENT = "s_content";

    /**
     * The JSON id key is "iid", where TChapter uses "cid"; the remaining keys are shared.
     */
    public static final String JSON_PK_I_ID = "iid";
    public static final String JSON_S_ACTIVE = "active";
    public static final String JSON_I_ORDER = "order";
    public static final String JSON_S_LANG = "lang";
    public static final String JSON_I_BOOK = "book";
    public static final String JSON_S_TITLE = "title";
    public static final String JSON_S_CONTENT = "content";

    @JsonProperty(JSON_PK_I_ID)
    @DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
    private Integer pk_i_id;

    @JsonProperty(JSON_S_ACTIVE)
    @DatabaseField(columnName = COLUMN_S_ACTIVE)
    private String s_active;

    /**
     * Primitive int, so a row or JSON object without an order value gets 0 rather than null.
     */
    @JsonProperty(JSON_I_ORDER)
    @DatabaseField(columnName = COLUMN_I_ORDER)
    private int i_order;

    @JsonProperty(JSON_S_LANG)
    @DatabaseField(columnName = COLUMN_S_LANG)
    private String s_lang;

    @JsonProperty(JSON_I_BOOK)
    @DatabaseField(columnName = COLUMN_I_BOOK)
    private Integer i_book;

    @JsonProperty(JSON_S_TITLE)
    @DatabaseField(columnName = COLUMN_S_TITLE)
    private String s_title;

    /**
     * Stored as DataType.LONG_STRING, a text column type that is not limited to ORMLite's default
     * string width. This matters because the content can be long.
     */
    @JsonProperty(JSON_S_CONTENT)
    @DatabaseField(columnName = COLUMN_S_CONTENT, dataType = DataType.LONG_STRING)
    private String s_content;

    /**
     * Transient link to this index's chapters. It has no DatabaseField and is ignored by JSON, so
     * it is null until setChapters runs.
     */
    @JsonIgnore
    List<TChapter> chapters;

    public TIndex(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    public TIndex(){}

    private static volatile Dao<TIndex, Integer> sDao;

    /**
     * Same double-checked locking as in TChapter: the volatile field plus a second null check
     * inside the class lock make sure only one DAO is fetched. Exceptions propagate, and sDao
     * stays null so a later call can retry.
     */
    public static Dao<TIndex, Integer> getDao() throws Exception{
        if(sDao == null){
            synchronized (TIndex.class){
                if(sDao == null){
                    sDao = DatabaseHelper.requireInstance().getDao(TIndex.class);
                }
            }
        }
        return sDao;
    }

    @JsonIgnore
    public List<TChapter> getChapters() {
        return chapters;
    }

    @JsonIgnore
    public void setChapters(List<TChapter> chapters) {
        this.chapters = chapters;
    }

    public Integer getPk_i_id() {
        return pk_i_id;
    }

    public void setPk_i_id(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    public String getS_active() {
        return s_active;
    }

    public void setS_active(String s_active) {
        this.s_active = s_active;
    }

    public int getI_order() {
        return i_order;
    }

    public void setI_order(int i_order) {
        this.i_order = i_order;
    }

    public String getS_lang() {
        return s_lang;
    }

    public void setS_lang(String s_lang) {
        this.s_lang = s_lang;
    }

    public Integer getI_book() {
        return i_book;
    }

    public void setI_book(Integer i_book) {
        this.i_book = i_book;
    }

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
    }

    public String getS_content() {
        return s_content;
    }

    public void setS_content(String s_content) {
        this.s_content = s_content;
    }

    /**
     * Selects all index rows for bookId, ordered by ascending pk_i_id. On any exception it prints
     * the stack trace and returns null, not an empty list.
     */
    public static List<TIndex> getIndexOfBookId(Integer bookId){
        List<TIndex> indexes = null;
        try {
            QueryBuilder<TIndex, Integer> builder = getDao().queryBuilder();
            builder.where().eq(COLUMN_I_BOOK, bookId);
            builder.orderBy(COLUMN_PK_I_ID, true);
            indexes = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indexes;
    }

    /**
     * Deletes every row whose i_book matches. Failures are printed and swallowed, so callers
     * cannot detect a partial or failed delete.
     */
    public static void delete(Integer bookId){
        try {
            DeleteBuilder<TIndex, Integer> builder = getDao().deleteBuilder();
            builder.where().eq(COLUMN_I_BOOK, bookId);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JsonIgnore
    public String getContent() {
        return s_content;
    }

    @Override
    public String getContentType() {
        // Type code "I"; together with getContentId it identifies this node, separately from
        // chapters, which use "C".
        return "I";
    }

    @Override
    public Integer getContentId() {
        return getPk_i_id();
    }

    @Override
    @JsonIgnore
    public String getTitle() {
        return s_title;
    }

    @Override
    public int getLevel() {
        // Level 1, one above TChapter's level 2, matching the index-to-chapter nesting returned by
        // getChilds.
        return 1;
    }

    @Override
    public List<DataSource> getChilds() {
        // Raw cast exposes the chapters list as List<DataSource> without copying it. The result is
        // null if setChapters was never called.
        return (List)chapters;
    }
}
