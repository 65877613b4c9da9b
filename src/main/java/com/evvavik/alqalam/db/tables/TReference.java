/*
 * Maps a reference row of t_reference, linking a book id, a content type and content id, some
 * text, and a reference id. JSON keys are the column names themselves. Unlike the other tables
 * here, it extends the text viewer's BaseTable and has no ignoreUnknown, so with Jackson's default
 * settings an unexpected key makes deserialization fail. Rows are fetched and deleted by book
 * through a shared lazily created DAO.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.textViewer.models.BaseTable;

import java.util.List;

@DatabaseTable(tableName = "t_reference")
public class TReference extends BaseTable {

    /**
     * Cache name constant for references, defined alongside the table's column names.
     */
    public static final String REFERENCE_CACHE_NAME = "Reference";

    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String COLUMN_FK_I_BOOK_ID = "fk_i_book_id";
    public static final String COLUMN_S_CONTENT_TYPE = "s_content_type";
    public static final String COLUMN_I_CONTENT_ID = "i_content_id";
    public static final String COLUMN_S_CONTENT = "s_content";
    public static final String COLUMN_I_REFERENCE_ID = "i_reference_id";

    /**
     * generatedId makes the database assign the key on insert, so any id set beforehand is not
     * used as the key when the row is created.
     */
    @JsonProperty(COLUMN_PK_I_ID)
    @DatabaseField(columnName = COLUMN_PK_I_ID, generatedId = true)
    private Integer pk_i_id;

    @JsonProperty(COLUMN_FK_I_BOOK_ID)
    @DatabaseField(columnName = COLUMN_FK_I_BOOK_ID)
    private Integer fk_i_book_id;

    /**
     * Holds a type code string; the DataSource tables in this package emit codes such as "C" and
     * "I" through getContentType.
     */
    @JsonProperty(COLUMN_S_CONTENT_TYPE)
    @DatabaseField(columnName = COLUMN_S_CONTENT_TYPE)
    private String s_content_type;

    @JsonProperty(COLUMN_I_CONTENT_ID)
    @DatabaseField(columnName = COLUMN_I_CONTENT_ID)
    private Integer i_content_id;

    @JsonProperty(COLUMN_S_CONTENT)
    @DatabaseField(columnName = COLUMN_S_CONTENT)
    private String s_content;

    @JsonProperty(COLUMN_I_REFERENCE_ID)
    @DatabaseField(columnName = COLUMN_I_REFERENCE_ID)
    private Integer i_reference_id;

    public Integer getPk_i_id() {
        return pk_i_id;
    }

    public void setPk_i_id(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    public Integer getFk_i_book_id() {
        return fk_i_book_id;
    }

    public void setFk_i_book_id(Integer fk_i_book_id) {
        this.fk_i_book_id = fk_i_book_id;
    }

    public String getS_content_type() {
        return s_content_type;
    }

    public void setS_content_type(String s_content_type) {
        this.s_content_type = s_content_type;
    }

    public Integer getI_content_id() {
        return i_content_id;
    }

    public void setI_content_id(Integer i_content_id) {
        this.i_content_id = i_content_id;
    }

    public String getS_content() {
        return s_content;
    }

    public void setS_content(String s_content) {
        this.s_content = s_content;
    }

    public Integer getI_reference_id() {
        return i_reference_id;
    }

    public void setI_reference_id(Integer i_reference_id) {
        this.i_reference_id = i_reference_id;
    }

    private static volatile Dao<TReference, Integer> sDao;

    /**
     * Double-checked locking on the volatile sDao, so concurrent first callers build one DAO.
     * Errors from DatabaseHelper propagate and leave the field null.
     */
    public static Dao<TReference, Integer> getDao() throws Exception{
        if(sDao == null){
            synchronized (TReference.class){
                if(sDao == null){
                    sDao = DatabaseHelper.requireInstance().getDao(TReference.class);
                }
            }
        }
        return sDao;
    }

    /**
     * Deletes all references whose fk_i_book_id equals bookId. Any exception is printed and
     * swallowed.
     */
    public static void delete(Integer bookId){
        try {
            DeleteBuilder<TReference, Integer> builder = getDao().deleteBuilder();
            builder.where().eq(COLUMN_FK_I_BOOK_ID, bookId);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the book's references with no ORDER BY, so their order is whatever the database
     * yields. The result is null on error and an empty list when the book has none.
     */
    public static List<TReference> getForBook(Integer bookId){
        List<TReference> references = null;
        try {
            QueryBuilder<TReference, Integer> builder = getDao().queryBuilder();
            builder.where().eq(COLUMN_FK_I_BOOK_ID, bookId);
            references = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return references;
    }

}
