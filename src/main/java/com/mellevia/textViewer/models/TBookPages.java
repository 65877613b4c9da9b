/*
 * Stores a book's pre-split pages: each row holds one page's text and its start and end offsets
 * for either portrait or landscape layout. The static DAO must be set by DataBaseHelper.init
 * before any query. getPagesOfBookId then reads one book's pages for one orientation in page
 * order, and clearTable wipes the whole table.
 */
package com.mellevia.textViewer.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "t_book_pages")
public class TBookPages extends BaseTable implements Serializable {
    /**
     * Generated by the database on insert, so a row not yet saved leaves it null.
     */
    @DatabaseField(columnName = "pk_i_id", generatedId = true)
    @JsonProperty("pk_i_id")
    private Integer pk_i_id;

    public static final String COLUMN_FK_BOOK_ID = "fk_i_book_id";
    @DatabaseField(columnName = COLUMN_FK_BOOK_ID)
    @JsonProperty(COLUMN_FK_BOOK_ID)
    private Integer fk_i_book_id;

    @DatabaseField(columnName = "i_page_number")
    @JsonProperty("i_page_number")
    private Integer i_page_number;

    @DatabaseField(columnName = "s_type")
    @JsonProperty("s_type")
    private String s_type;

    @DatabaseField(columnName = "i_type_id")
    @JsonProperty("i_type_id")
    private Integer i_type_id;

    @DatabaseField(columnName = "i_start_offset")
    @JsonProperty("i_start_offset")
    private Integer i_start_offset;


    @DatabaseField(columnName = "i_end_offset")
    @JsonProperty("i_end_offset")
    private Integer i_end_offset;


    @DatabaseField(columnName = "s_content")
    @JsonProperty("s_content")
    private String s_content;

    /**
     * Defaults to true, so a row saved without setting it counts as a portrait page.
     */
    @DatabaseField(columnName = "b_portrait")
    @JsonProperty("b_portrait")
    private boolean b_portrait = true;

    /**
     * Shared by all instances and static methods; null until DataBaseHelper.init sets it.
     */
    private static Dao<TBookPages, Integer> sDao;

    public String getS_content() {
        return s_content;
    }

    public void setS_content(String s_content) {
        this.s_content = s_content;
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

    public Integer getI_page_number() {
        return i_page_number;
    }

    public void setI_page_number(Integer i_page_number) {
        this.i_page_number = i_page_number;
    }

    public String getS_type() {
        return s_type;
    }

    public void setS_type(String s_type) {
        this.s_type = s_type;
    }

    public Integer getI_type_id() {
        return i_type_id;
    }

    public void setI_type_id(Integer i_type_id) {
        this.i_type_id = i_type_id;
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

    /**
     * Returns pages matching both the book id and the orientation, ascending by page number; e.g.
     * book 7 in landscape gives its landscape pages 1, 2, 3 in that order. Any failure, including
     * an unset DAO, is printed and yields null rather than an empty list, so callers must check
     * for null.
     */
    public static List<TBookPages> getPagesOfBookId(Integer book_id, boolean b_portrait) {
        List<TBookPages> lstBookPages = null;
        try {
            QueryBuilder<TBookPages, Integer> builder = getsDao().queryBuilder();
            builder.where().eq(COLUMN_FK_BOOK_ID, book_id).and().eq("b_portrait", b_portrait);
            builder.orderBy("i_page_number", true);
            lstBookPages = builder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstBookPages;
    }

    /**
     * Deletes rows of every book and both orientations while keeping the table itself; failures
     * are only printed.
     */
    public static void clearTable() {
        try {
            TableUtils.clearTable(getsDao().getConnectionSource(), TBookPages.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getB_portrait() {
        return b_portrait;
    }

    public void setB_portrait(boolean b_portrait) {
        this.b_portrait = b_portrait;
    }


    public static Dao<TBookPages, Integer> getsDao() {
        return sDao;
    }

    /**
     * Takes a raw Dao, so its entity type is not checked when it is stored.
     */
    public static void setsDao(Dao sDao) {
        TBookPages.sDao = sDao;
    }

}
