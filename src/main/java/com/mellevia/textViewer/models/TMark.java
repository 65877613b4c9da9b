/*
 * Persists a reading mark for a book through ORMLite and Jackson: a start offset into content
 * identified by type and id, plus a creation date. An end offset can be carried on an instance but
 * is never written to the t_Mark table. Reads go through a static DAO set by DataBaseHelper.init,
 * and both getAllMArks methods fall back to an empty list when the query fails.
 */
package com.mellevia.textViewer.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "t_Mark")
public class TMark extends BaseTable {

    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String JSON_PK_I_ID = "pk_i_id";
    @DatabaseField(columnName = COLUMN_PK_I_ID, generatedId = true)
    @JsonProperty(JSON_PK_I_ID)
    private Integer pk_i_id;

    public static final String JSON_I_START_OFFSET = "i_start_offset";
    /**
     * COLUMN_I_START_OFFSET is declared further down; as a compile-time constant it is still valid
     * here, as is COLUMN_D_CREATION_DATE below.
     */
    @DatabaseField(columnName = COLUMN_I_START_OFFSET)
    @JsonProperty(JSON_I_START_OFFSET)
    private Integer i_start_offset;


    public static final String JSON_D_CREATION_DATE = "d_creation_date";
    /**
     * DATE_LONG stores milliseconds, which is what makes descending order by this column newest
     * first.
     */
    @DatabaseField(columnName = COLUMN_D_CREATION_DATE, dataType = DataType.DATE_LONG)
    @JsonProperty(JSON_D_CREATION_DATE)
    private Date d_creation_date;


    public final static String COLUMN_S_CONTENT_TYPE = "s_content_type";
    public static final String JSON_S_CONTENT_TYPE = COLUMN_S_CONTENT_TYPE;
    /**
     * content type.
     */
    @DatabaseField(columnName = COLUMN_S_CONTENT_TYPE)
    @JsonProperty(JSON_S_CONTENT_TYPE)
    private String s_content_type;


    public static final String JSON_FK_I_BOOK_ID = "fk_i_book_id";
    public static final String COLUMN_FK_I_BOOK_ID = JSON_FK_I_BOOK_ID;
    /**
     * Excluded from JSON, so a mark read from JSON has no book id until setFk_i_book_id is called.
     */
    @DatabaseField(columnName = COLUMN_FK_I_BOOK_ID)
    @JsonIgnore
    private Integer fk_i_book_id;

    public static final String JSON_I_CONTENT_ID = "i_content_id";
    public static final String COLUMN_I_CONTENT_ID = JSON_I_CONTENT_ID;
    @DatabaseField(columnName = COLUMN_I_CONTENT_ID)
    @JsonProperty(JSON_I_CONTENT_ID)
    private Integer i_content_id;


    /**
     * Null until DataBaseHelper.init runs; queries made before that catch the failure and return
     * empty lists.
     */
    private static Dao<TMark, Integer> sDao;


    public static final String MARK_CACHE_NAME = "Mark";
    public static final String COLUMN_I_START_OFFSET = JSON_I_START_OFFSET;
    public static final String COLUMN_D_CREATION_DATE = JSON_D_CREATION_DATE;

    /**
     * end offset in the text, not stored in the database.
     */
    private Integer endOffset;

    /**
     * Returns marks of all books in the order the database yields them. If the DAO is unset or the
     * query fails, the pre-built empty LinkedList is returned.
     */
    public static List<TMark> getAllMArks() {
        List<TMark> allMark = new LinkedList<TMark>();
        try {
            allMark = getsDao().queryForAll();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return allMark;
    }

    /**
     * Filters by book id and sorts newest first; e.g. marks created on successive days come back
     * with the latest day first. A failure leaves the empty LinkedList in place, unlike
     * THiglight.getAllHighLight, which returns null.
     */
    public static List<TMark> getAllMArks(int bookId) {
        List<TMark> allMark = new LinkedList<TMark>();
        try {
            QueryBuilder<TMark, Integer> builder = getsDao().queryBuilder();
            builder.where().eq(COLUMN_FK_I_BOOK_ID, bookId);
            builder.orderBy(JSON_D_CREATION_DATE, false);
            allMark = builder.query();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return allMark;
    }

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

    public Integer getI_start_offset() {
        return i_start_offset;
    }

    public void setI_start_offset(Integer i_start_offset) {
        this.i_start_offset = i_start_offset;
    }

    public Date getD_creation_date() {
        return d_creation_date;
    }

    public void setD_creation_date(Date d_creation_date) {
        this.d_creation_date = d_creation_date;
    }

    public Integer getI_content_id() {
        return i_content_id;
    }

    public void setI_content_id(Integer i_content_id) {
        this.i_content_id = i_content_id;
    }

    /**
     * Reads endOffset under the same accessor name that THiglight uses for its stored end offset.
     */
    public Integer getI_end_offset() {
        return endOffset;
    }

    public void setI_end_offset(Integer i_end_offset) {
        this.endOffset = i_end_offset;
    }

    /**
     * Formats with the mutable BaseTable.DatePattern and requires a creation date to be set.
     */
    public String getCreationDate() {
        return new SimpleDateFormat(DatePattern, Locale.ENGLISH).format(getD_creation_date());
    }

    public static Dao<TMark, Integer> getsDao() {
        return sDao;
    }

    public static void setsDao(Dao sDao) {
        TMark.sDao = sDao;
    }

}
