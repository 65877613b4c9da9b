/*
 * Maps one row of the t_chapter table to ORMLite columns and to JSON keys. It also exposes the row
 * to the text viewer as a level-2 DataSource node whose children are its attached subjects.
 * Queries and deletes run through a lazily created shared DAO and filter on the i_book column. The
 * subjects list is neither stored nor serialized, so a caller must fill it with setSubjects before
 * walking the tree through getChilds.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.db.BaseTable;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.textViewer.interfaces.DataSource;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "t_chapter")
public class TChapter extends BaseTable implements DataSource {

    public static final String CHAPTER_CACHE_NAME = "Chapter";

    /**
     * Column names are used both by the field annotations and by the query builders below, so
     * renaming one changes the schema and the queries together.
     */
    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String COLUMN_S_ACTIVE = "s_active";
    public static final String COLUMN_I_ORDER = "i_order";
    public static final String COLUMN_S_LANG = "s_lang";
    public static final String COLUMN_I_BOOK = "i_book";
    public static final String COLUMN_I_INDEX = "i_index";
    public static final String COLUMN_S_TITLE = "s_title";
    public static final String COLUMN_S_CONTENT = "s_content";

    /**
     * JSON keys differ from the column names: the id arrives as "cid", and the other keys drop the
     * type prefix, so "book" fills i_book.
     */
    public static final String JSON_PK_I_ID = "cid";
    public static final String JSON_S_ACTIVE = "active";
    public static final String JSON_I_ORDER = "order";
    public static final String JSON_S_LANG = "lang";
    public static final String JSON_I_BOOK = "book";
    public static final String JSON_I_INDEX = "index";
    public static final String JSON_S_TITLE = "title";
    public static final String JSON_S_CONTENT = "content";

    /**
     * Assigned primary key (id = true, not generatedId): ORMLite does not create it, so it must
     * already be set, normally from the JSON "cid", before the row is created.
     */
    @JsonProperty(JSON_PK_I_ID)
    @DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
    private Integer pk_i_id;

    @JsonProperty(JSON_S_ACTIVE)
    @DatabaseField(columnName = COLUMN_S_ACTIVE)
    private String s_active;

    @JsonProperty(JSON_I_ORDER)
    @DatabaseField(columnName = COLUMN_I_ORDER)
    private int i_order;

    @JsonProperty(JSON_S_LANG)
    @DatabaseField(columnName = COLUMN_S_LANG)
    private String s_lang;

    @JsonProperty(JSON_I_BOOK)
    @DatabaseField(columnName = COLUMN_I_BOOK)
    private Integer i_book;

    @JsonProperty(JSON_I_INDEX)
    @DatabaseField(columnName = COLUMN_I_INDEX)
    private Integer i_index;

    @JsonProperty(JSON_S_TITLE)
    @DatabaseField(columnName = COLUMN_S_TITLE)
    private String s_title;

    @JsonProperty(JSON_S_CONTENT)
    @DatabaseField(columnName = COLUMN_S_CONTENT)
    private String s_content;

    /**
     * Held in memory only. It has no DatabaseField, so it is never persisted, and JsonIgnore keeps
     * it out of JSON. It stays null until setSubjects is called.
     */
    @JsonIgnore
    List<TSubject> subjects;


    @JsonIgnore
    public List<TSubject> getSubjects() {
        return subjects;
    }

    @JsonIgnore
    public void setSubjects(List<TSubject> subjects) {
        this.subjects = subjects;
    }

    public TChapter(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    public TChapter(){}

    /**
     * Shared DAO for this table; volatile, so a thread that reads it as non-null also sees the
     * fully built DAO.
     */
    private static volatile Dao<TChapter, Integer> sDao;

    /**
     * Double-checked locking: the outer check skips the lock once the DAO exists, and the inner
     * check stops two threads that both saw null from each fetching one. A failure in
     * requireInstance or getDao propagates and leaves sDao null, so the next call tries again.
     */
    public static Dao<TChapter, Integer> getDao() throws Exception{
        if(sDao == null){
            synchronized (TChapter.class){
                if(sDao == null){
                    sDao = DatabaseHelper.requireInstance().getDao(TChapter.class);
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

    public String getS_active() {
        return s_active;
    }

    public void setS_active(String s_active) {
        this.s_active = s_active;
    }

    public Integer getI_order() {
        return i_order;
    }

    public void setI_order(Integer i_order) {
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

    public Integer getI_index() {
        return i_index;
    }

    public void setI_index(Integer i_index) {
        this.i_index = i_index;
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
     * Returns every chapter whose i_book equals bookId, in ascending primary-key order rather than
     * by i_order. Any exception is printed and null is returned, so callers must tell null
     * (failure) apart from an empty list (no chapters).
     */
    public static List<TChapter> getChaptersOfBookId(Integer bookId){
        List<TChapter> chapters = null;
        try {
            QueryBuilder<TChapter, Integer> builder = getDao().queryBuilder();
            builder.where().eq(COLUMN_I_BOOK, bookId);
            builder.orderBy(COLUMN_PK_I_ID, true);
            chapters = builder.query();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return chapters;
    }

    /**
     * Removes all chapters of the book in one DELETE. Errors are only printed, so the caller gets
     * no signal that rows may remain.
     */
    public static void delete(Integer bookId){
        try {
            DeleteBuilder<TChapter, Integer> builder = getDao().deleteBuilder();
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
        // Fixed type code "C"; TIndex returns "I", so this code tells the two node kinds apart.
        return "C";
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
        // Tree depth: index nodes report 1, and chapters sit one level below them at 2.
        return 2;
    }

    /**
     * Returns the subjects list itself through a raw cast to List<DataSource>. It is null until
     * setSubjects runs, and edits to the returned list change this chapter's subjects.
     */
    @Override
    public List<DataSource> getChilds() {
        return (List)subjects;
    }
}
