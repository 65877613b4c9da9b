/*
 * Persists a highlighted range of text for a book: the content it belongs to by type and id, the
 * start and end offsets, a colour, the highlighted text, an optional note and a creation date. The
 * same class maps to the t_highlight table through ORMLite and to JSON through Jackson, with each
 * COLUMN_ and JSON_ constant pair sharing one name. Queries go through a static DAO that
 * DataBaseHelper.init must set first; getAllHighLight lists one book's highlights, newest first.
 */
package com.mellevia.textViewer.models;

import com.fasterxml.jackson.annotation.JsonFormat;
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
import java.util.List;
import java.util.Locale;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

@DatabaseTable(tableName = "t_highlight")
public class THiglight extends BaseTable {

    public static final String COLUMN_PK_I_ID = "pk_i_id";
    /**
     * JSON_PK_I_ID is declared below, but as a compile-time constant it is usable in this
     * annotation.
     */
    @DatabaseField(columnName = COLUMN_PK_I_ID, generatedId = true)
    @JsonProperty(JSON_PK_I_ID)
    private Integer pk_i_id;

    public static final String JSON_PK_I_ID = "pk_i_id";
    public static final String JSON_I_START_OFFSET = "i_start_offset";
    public static final String JSON_I_END_OFFSET = "i_end_offset";
    public static final String JSON_D_CREATION_DATE = "d_creation_date";
    public static final String JSON_S_CONTENT_TYPE = "s_content_type";
    public static final String JSON_I_CONTENT_ID = "i_content_id";
    public static final String JSON_FK_I_BOOK_ID = "fk_i_book_id";
    public static final String JSON_I_COLOR = "i_color";

    /**
     * Aliased to the JSON name, so the column name and the JSON key are the same string.
     */
    public static final String COLUMN_FK_I_BOOK_ID = JSON_FK_I_BOOK_ID;
    @DatabaseField(columnName = COLUMN_FK_I_BOOK_ID)// book ID
    @JsonProperty(JSON_FK_I_BOOK_ID)
    @JsonIgnore
    private Integer fk_i_book_id;

    public final static String COLUMN_S_CONTENT_TYPE = JSON_S_CONTENT_TYPE;
    /**
     * content type.
     */
    @DatabaseField(columnName = COLUMN_S_CONTENT_TYPE)
    @JsonProperty(JSON_S_CONTENT_TYPE)
    private String s_content_type;


    public final static String COLUMN_I_CONTENT_ID = JSON_I_CONTENT_ID;
    /**
     * content id.
     */
    @DatabaseField(columnName = COLUMN_I_CONTENT_ID)
    @JsonProperty(JSON_I_CONTENT_ID)
    private Integer i_content_id;

    public final static String COLUMN_I_START_OFFSET = JSON_I_START_OFFSET;
    /**
     * starting offset in the text.
     */
    @DatabaseField(columnName = COLUMN_I_START_OFFSET)
    @JsonProperty(JSON_I_START_OFFSET)
    private Integer i_start_offset;

    public final static String COLUMN_I_END_OFFSET = JSON_I_END_OFFSET;
    /**
     * end offset in the text.
     */
    @DatabaseField(columnName = COLUMN_I_END_OFFSET)
    @JsonProperty(JSON_I_END_OFFSET)
    private Integer i_end_offset;


    /**
     * Stored as epoch milliseconds (DATE_LONG), so ordering by this column sorts by time; in JSON
     * it is a string in BaseTable.DATE_FORMAT with the us locale.
     */
    public final static String COLUMN_D_CREATION_DATE = JSON_D_CREATION_DATE;
    /**
     * content creation Date.
     */
    @DatabaseField(columnName = COLUMN_D_CREATION_DATE, dataType = DataType.DATE_LONG)
    @JsonProperty(JSON_D_CREATION_DATE)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = DATE_FORMAT, locale = DATE_LOCALE)
    private Date d_creation_date;


    /**
     * A primitive int, so a highlight saved without a colour stores 0.
     */
    public final static String COLUMN_I_COLOR = JSON_I_COLOR;
    @JsonProperty(JSON_I_COLOR)
    @DatabaseField(columnName = COLUMN_I_COLOR)
    private int i_color;

    public static final String HIGLIGHT_CACHE_NAME = "Higlight";


    public static final String COLUMN_S_HIGHLIGHTED_CONTENT = "s_highlighted_content";
    @JsonProperty(COLUMN_S_HIGHLIGHTED_CONTENT)
    @DatabaseField(columnName = COLUMN_S_HIGHLIGHTED_CONTENT)
    private String s_highlighted_content;

    public final static String COLUMN_S_NOTE = "s_note";
    @JsonProperty("s_note")
    @DatabaseField(columnName = COLUMN_S_NOTE)
    private String s_note;

    public String getS_note() {
        return s_note;
    }

    public void setS_note(String s_note) {
        this.s_note = s_note;
    }

    /**
     * Null until DataBaseHelper.init assigns it; every static query reads it.
     */
    private static Dao<THiglight, Integer> sDao;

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

    public Integer getI_start_offset() {
        return i_start_offset;
    }

    public void setI_start_offset(Integer i_start_offset) {
        this.i_start_offset = i_start_offset;
    }

    public Integer getI_end_offset() {
        return i_end_offset;
    }

    public void setI_end_offset(Integer i_end_offset) {
        this.i_end_offset = i_end_offset;
    }

    public Date getD_creation_date() {
        return d_creation_date;
    }

    public void setD_creation_date(Date d_creation_date) {
        this.d_creation_date = d_creation_date;
    }


    public int getI_color() {
        return i_color;
    }

    public String getS_highlighted_content() {
        return s_highlighted_content;
    }

    public void setS_highlighted_content(String s_content) {
        this.s_highlighted_content = s_content;
    }

    public void setI_color(int i_color) {
        this.i_color = i_color;
    }

    /**
     * Filters by fk_i_book_id and sorts descending by creation date, where JSON_D_CREATION_DATE
     * matches the column name. Example: highlights made at 10:00 and 11:00 come back with 11:00
     * first. On any failure, including an unset DAO, the stack trace is printed and null is
     * returned, so callers must handle null as well as an empty list.
     */
    public static List<THiglight> getAllHighLight(int bookId) {
        List<THiglight> allHigilight = null;
        try {
            QueryBuilder<THiglight, Integer> builder = getsDao().queryBuilder();
            builder.where().eq(COLUMN_FK_I_BOOK_ID, bookId);
            builder.orderBy(JSON_D_CREATION_DATE, false);
            allHigilight = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allHigilight;
    }


    /**
     * Formats with BaseTable.DatePattern, not DATE_FORMAT, so a change to that static field
     * changes every result; the creation date must be set.
     */
    public String getCreationDate() {
        return new SimpleDateFormat(DatePattern, Locale.ENGLISH).format(getD_creation_date());
    }

    public static Dao<THiglight, Integer> getsDao() {
        return sDao;
    }

    /**
     * Accepts a raw Dao, so its entity type is not checked here.
     */
    public static void setsDao(Dao sDao) {
        THiglight.sDao = sDao;
    }
}
