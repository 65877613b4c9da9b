/*
 * Maps one book row of the t_book table to and from both ORMLite and Jackson JSON, so the same
 * object can be filled from a server payload and then stored locally. Each persisted field takes
 * its column name and its JSON key from the constant pairs below. Static helpers reach the table
 * through one lazily created Dao shared by all callers and run filtered queries, most of them
 * scoped to the language selected in the application preferences. Instance helpers resolve the
 * writer name and the category names through the TWriter and TCategory DAOs and cache the result
 * on the object.
 */
package com.evvavik.alqalam.db.tables;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.BaseTable;
import com.evvavik.alqalam.fragments.SearchFragment;
import com.mellevia.cache.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "t_book")
public class TBook extends BaseTable {

    /**
     * Column names used by ORMLite and by the queries in this class. The JSON_ constants below
     * give the key for the same field in server payloads, and the two names often differ: for
     * example, pk_i_id is read from key ID.
     */
    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String COLUMN_S_LANG = "s_lang";
    public static final String COLUMN_S_NAME = "s_name";
    public static final String COLUMN_I_WRITERID = "i_writerid";
    public static final String COLUMN_S_MINBODY = "s_minbody";
    public static final String COLUMN_I_SUBJECT = "i_subject";
    public static final String COLUMN_I_SUBJECT2 = "i_subject2";
    public static final String COLUMN_I_SUBJECT3 = "i_subject3";
    public static final String COLUMN_I_PARENT = "i_parent";
    public static final String COLUMN_I_PAGES = "i_pages";
    public static final String COLUMN_I_SIZE = "i_size";
    public static final String COLUMN_S_PDF_FILE = "s_pdf_file";
    public static final String COLUMN_D_ADD_DATE = "d_add_date";
    public static final String COLUMN_D_UP_DATE = "d_up_date";
    public static final String COLUMN_I_TRANS_ID = "i_trans_id";
    public static final String COLUMN_S_UPDATES = "s_updates";
    public static final String COLUMN_I_ACTIVE = "i_active";
    public static final String COLUMN_S_CONSIDERATION = "s_consideration";
    public static final String COLUMN_I_HASCONTENT = "i_hascontent";
    public static final String COLUMN_S_IMAGE = "s_img_file";
    public static final String COLUMN_B_FAVORITE = "b_favorite";
    public static final String JSON_PK_I_ID = "ID";
    public static final String JSON_S_LANG = "lang";
    public static final String JSON_S_NAME = "name";
    public static final String JSON_I_WRITERID = "writerid";
    public static final String JSON_S_MINBODY = "minbody";
    public static final String JSON_I_SUBJECT = "subject";
    public static final String JSON_I_SUBJECT2 = "subject2";
    public static final String JSON_I_SUBJECT3 = "subject3";
    public static final String JSON_I_PARENT = "parent";
    public static final String JSON_I_PAGES = "pages";
    public static final String JSON_I_SIZE = "size";
    public static final String JSON_S_PDF_FILE = "pdf_file";
    public static final String JSON_D_ADD_DATE = "add_date";
    public static final String JSON_D_UP_DATE = "up_date";
    public static final String JSON_I_TRANS_ID = "trans_id";
    public static final String JSON_S_UPDATES = "updates";
    public static final String JSON_I_ACTIVE = "active";
    public static final String JSON_S_CONSIDERATION = "consideration";
    public static final String JSON_I_HASCONTENT = "hascontent";
    public static final String JSON_S_IMAGE = "img_file";

    /**
     * Read from JSON as text in year-month-day hour:minute:second form with a US locale. It is
     * stored as a long of milliseconds (DATE_LONG), so date ordering in SQL compares plain
     * numbers.
     */
    @JsonFormat(
            shape = JsonFormat.Shape.STRING,
            pattern = "yyyy-MM-dd HH:mm:ss",
            locale = "us")
    @JsonProperty(JSON_D_ADD_DATE)
    @DatabaseField(columnName = COLUMN_D_ADD_DATE, dataType = DataType.DATE_LONG)
    private Date d_add_date;

    @JsonFormat(
            shape = JsonFormat.Shape.STRING,
            pattern = "yyyy-MM-dd HH:mm:ss",
            locale = "us")
    @JsonProperty(JSON_D_UP_DATE)
    @DatabaseField(columnName = COLUMN_D_UP_DATE, dataType = DataType.DATE_LONG)
    private Date d_up_date;

    @DatabaseField(columnName = COLUMN_I_ACTIVE)
    @JsonProperty(JSON_I_ACTIVE)
    private int i_active;

    @DatabaseField(columnName = COLUMN_S_CONSIDERATION)
    @JsonProperty(JSON_S_CONSIDERATION)
    private String i_consideration;

    @DatabaseField(columnName = COLUMN_I_HASCONTENT)
    @JsonProperty(JSON_I_HASCONTENT)
    private int s_hascontent;

    @DatabaseField(columnName = COLUMN_S_IMAGE)
    @JsonProperty(JSON_S_IMAGE)
    private String s_img_file;

    @DatabaseField(columnName = COLUMN_S_LANG)
    @JsonProperty(JSON_S_LANG)
    private String s_lang;

    @DatabaseField(columnName = COLUMN_S_NAME)
    @JsonProperty(JSON_S_NAME)
    private String s_name;

    @DatabaseField(columnName = COLUMN_S_MINBODY)
    @JsonProperty(JSON_S_MINBODY)
    private String s_minbody;

    @DatabaseField(columnName = COLUMN_S_PDF_FILE)
    @JsonProperty(JSON_S_PDF_FILE)
    private String s_pdf_file;

    /**
     * The parent, subject, trans and writer ids are boxed Integer, so a missing JSON value or a
     * NULL column stays null instead of turning into 0.
     */
    @DatabaseField(columnName = COLUMN_I_PARENT)
    @JsonProperty(JSON_I_PARENT)
    private Integer i_parent;

    @DatabaseField(columnName = COLUMN_S_UPDATES)
    @JsonProperty(JSON_S_UPDATES)
    private String s_updates;

    @DatabaseField(columnName = COLUMN_I_SUBJECT)
    @JsonProperty(JSON_I_SUBJECT)
    private Integer i_subject;

    @DatabaseField(columnName = COLUMN_I_SUBJECT2)
    @JsonProperty(JSON_I_SUBJECT2)
    private Integer i_subject2;

    @DatabaseField(columnName = COLUMN_I_SUBJECT3)
    @JsonProperty(JSON_I_SUBJECT3)
    private Integer i_subject3;

    @DatabaseField(columnName = COLUMN_I_TRANS_ID)
    @JsonProperty(JSON_I_TRANS_ID)
    private Integer i_trans_id;

    @DatabaseField(columnName = COLUMN_I_WRITERID)
    @JsonProperty(JSON_I_WRITERID)
    private Integer i_writerid;

    @DatabaseField(columnName = COLUMN_I_PAGES)
    @JsonProperty(JSON_I_PAGES)
    private int i_pages;

    @DatabaseField(columnName = COLUMN_I_SIZE)
    @JsonProperty(JSON_I_SIZE)
    private int i_size;


    /**
     * Primary key. equals, hashCode, getById and the Dao key type all depend on it.
     */
    @DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
    @JsonProperty(JSON_PK_I_ID)
    private Integer pk_i_id;


    /**
     * Kept only in memory: it has no DatabaseField and Jackson skips it, so the value is lost
     * whenever a book is reloaded from the table or from a payload.
     */
    @JsonIgnore
    private boolean b_favorite;

    /**
     * Creates a book that holds only its key, which is enough for equals and hashCode comparisons.
     */
    public TBook(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    /**
     * No-argument constructor that ORMLite and Jackson use to build an instance before filling its
     * fields.
     */
    public TBook() {
    }

    /**
     * Returns the shared Dao, creating it once under a class lock. The second null check stops two
     * threads that both saw null from creating two Daos, and because sDao is volatile the finished
     * Dao is visible to other threads. Any failure to get the helper or the Dao propagates to the
     * caller.
     */
    public static Dao<TBook, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (TBook.class) {
                if (sDao == null) {
                    sDao = DatabaseHelper.requireInstance().getDao(TBook.class);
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

    public int getI_active() {
        return i_active;
    }

    public void setI_active(int i_active) {
        this.i_active = i_active;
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

    public Integer getI_writerid() {
        return i_writerid;
    }

    public void setI_writerid(Integer i_writerid) {
        this.i_writerid = i_writerid;
    }

    public String getS_minbody() {
        return s_minbody;
    }

    public void setS_minbody(String s_minbody) {
        this.s_minbody = s_minbody;
    }

    public Integer getI_subject() {
        return i_subject;
    }

    public void setI_subject(Integer i_subject) {
        this.i_subject = i_subject;
    }

    public Integer getI_subject2() {
        return i_subject2;
    }

    public void setI_subject2(Integer i_subject2) {
        this.i_subject2 = i_subject2;
    }

    public Integer getI_subject3() {
        return i_subject3;
    }

    public void setI_subject3(Integer i_subject3) {
        this.i_subject3 = i_subject3;
    }

    public Integer getI_parent() {
        return i_parent;
    }

    public void setI_parent(Integer i_parent) {
        this.i_parent = i_parent;
    }

    public int getI_pages() {
        return i_pages;
    }

    public void setI_pages(int i_pages) {
        this.i_pages = i_pages;
    }

    public int getI_size() {
        return i_size;
    }

    public void setI_size(int i_size) {
        this.i_size = i_size;
    }

    public String getS_pdf_file() {
        return s_pdf_file;
    }

    public void setS_pdf_file(String s_pdf_file) {
        this.s_pdf_file = s_pdf_file;
    }

    public Date getD_add_date() {
        return d_add_date;
    }

    public void setD_add_date(Date d_add_date) {
        this.d_add_date = d_add_date;
    }

    public Date getD_up_date() {
        return d_up_date;
    }

    public void setD_up_date(Date d_up_date) {
        this.d_up_date = d_up_date;
    }

    public Integer getI_trans_id() {
        return i_trans_id;
    }

    public void setI_trans_id(Integer i_trans_id) {
        this.i_trans_id = i_trans_id;
    }

    public String getS_updates() {
        return s_updates;
    }

    public void setS_updates(String s_updates) {
        this.s_updates = s_updates;
    }


    /**
     * Builds the download URL by placing the stored PDF file name between a fixed prefix and a
     * trailing slash. A null name is concatenated as the text null.
     */
    public String getPdfFile() {
        return "http://www.books.example/down/type/pdf/file/" + getS_pdf_file() + "/";
    }

    /**
     * Follows the same pattern for the cover image file name, but without a trailing slash.
     */
    public String getImgFull() {
        return "http://www.books.example/img_book_files/" + getS_img_file();
    }

    public String getI_consideration() {
        return i_consideration;
    }

    public void setI_consideration(String i_consideration) {
        this.i_consideration = i_consideration;
    }

    public int getS_hascontent() {
        return s_hascontent;
    }

    public void setS_hascontent(int s_hascontent) {
        this.s_hascontent = s_hascontent;
    }

    public String getS_img_file() {
        return s_img_file;
    }

    public void setS_img_file(String s_img_file) {
        this.s_img_file = s_img_file;
    }

    /**
     * Two books are equal when their primary keys are equal, whatever their other fields hold.
     * pk_i_id must be set before calling, because it is dereferenced directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TBook tBook = (TBook) o;

        return pk_i_id.equals(tBook.pk_i_id);

    }

    public boolean isB_favorite() {
        return b_favorite;
    }

    public void setB_favorite(boolean b_favorite) {
        this.b_favorite = b_favorite;
    }

    /**
     * Hashes only the key, to match equals, so books behave by id as set members and map keys.
     */
    @Override
    public int hashCode() {
        return pk_i_id.hashCode();
    }

    /**
     * Finds the book with the latest d_up_date by sorting descending and taking one row. Returns
     * null when the table is empty or the query fails, so callers must check for null.
     */
    public static TBook getLastUpdateBookDate() {
        TBook lastUpdateBook = null;
        try {
            QueryBuilder<TBook, Integer> bookQueryBuilder = getDao().queryBuilder();
            bookQueryBuilder.orderBy(COLUMN_D_UP_DATE, false);
            bookQueryBuilder.limit(1);
            lastUpdateBook = bookQueryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastUpdateBook;
    }

    /**
     * Lists books in the selected language, adding at most one further filter, tried in this
     * order: a positive subject id, a positive trans id, a positive writer id, and otherwise a
     * name search when both the query and the mode are non-empty. Results are sorted by id,
     * highest first. On any failure the stack trace is printed and an empty list is returned.
     */
    public static List<TBook> getBooks(int i_subject, int i_trans_id, int i_writerid, String likeQuery, String searchMode) {
        List<TBook> books = null;
        try {
            QueryBuilder<TBook, Integer> bookQueryBuilder = getDao().queryBuilder();
            // The Where keeps a stack of clauses. The language test pushed next is later joined
            // with the extra filter, either by and(2) or by a chained and().
            Where where = bookQueryBuilder.where();
            where.eq(COLUMN_S_LANG, AlqalamApplication.prefs.getSelectedLanguage().get());
            // The three eq calls push three clauses, and or() folds them into one. and(2) then
            // joins that clause with the language test, giving lang = ? AND (subject = ? OR
            // subject2 = ? OR subject3 = ?), so a book matches on any of its three subject slots.
            if (i_subject > 0) {
                where.or(where.eq(COLUMN_I_SUBJECT, i_subject), where.eq(COLUMN_I_SUBJECT2, i_subject), where.eq(COLUMN_I_SUBJECT3, i_subject));
                where.and(2);
            } else if (i_trans_id > 0) {
                where
                        .and()
                        .eq(COLUMN_I_TRANS_ID, i_trans_id);
            } else if (i_writerid > 0) {
                where
                        .and()
                        .eq(COLUMN_I_WRITERID, i_writerid);
            } else if (!TextUtils.isEmpty(likeQuery) && !TextUtils.isEmpty(searchMode)) {
                // Split on runs of whitespace after trimming, so doubled or leading spaces give
                // no empty token, whose "%%" pattern would match every name.
                String[] words = likeQuery.trim().split("\\s+");
                int i;
                // EXACT matches the whole untrimmed query as a single substring of the name.
                if (searchMode.equalsIgnoreCase(SearchFragment.SearchMode.EXACT.name())) {

                    where
                            .and()
                            .like(COLUMN_S_NAME, "%" + likeQuery + "%");

                } else if (searchMode.equalsIgnoreCase(SearchFragment.SearchMode.ANY_WORD.name())) {
                    // Each like pushes one clause; or(words.length) folds them into one clause,
                    // and and(2) joins that with the language test. For the query "war peace" this
                    // gives lang = ? AND (name LIKE %war% OR name LIKE %peace%).
                    for (i = 0; i < words.length; i++) {
                        where.like(COLUMN_S_NAME, "%" + words[i] + "%");
                    }
                    where.or(words.length);
                    where.and(2);
                } else if (searchMode.equalsIgnoreCase(SearchFragment.SearchMode.ALL_WORD.name())) {
                    // A chained and() before each like requires every word to appear: for "war
                    // peace" the query becomes lang = ? AND name LIKE %war% AND name LIKE %peace%.
                    // A mode that matches none of the three branches leaves only the language
                    // filter.
                    for (i = 0; i < words.length; i++) {
                        where.and();
                        where.like(COLUMN_S_NAME, "%" + words[i] + "%");
                    }
                }

            }

            bookQueryBuilder.prepareStatementString();
            bookQueryBuilder.orderBy(COLUMN_PK_I_ID, false);

            books = bookQueryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
            books = new ArrayList<>();
        }

        return books;
    }

    /**
     * Cache for getAuthorName. It is ignored by Jackson and is not a column, so it lives only on
     * this instance.
     */
    @JsonIgnore
    public String mAuthorName = null;

    /**
     * Returns the cached writer name; otherwise looks up the writer by i_writerid and caches its
     * name. If the lookup throws or finds no row, the exception is printed and the current value,
     * possibly null, is returned. An empty name is treated as not cached, so it triggers a new
     * lookup on every call.
     */
    public String getAuthorName() {
        if (!TextUtils.isEmpty(mAuthorName)) {
            return mAuthorName;
        }
        try {

            TWriter writer = TWriter.getDao().queryForId(getI_writerid());
            mAuthorName = writer.getS_name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAuthorName;
    }

    /**
     * Cache for getCats, where an empty string means not yet loaded.
     */
    @JsonIgnore
    public String mCats = "";

    /**
     * Loads every category whose id matches any of the three subject ids and joins their names
     * with an Arabic comma and a space: for names A and B the result is "A، B". The separator is
     * two characters long, so cutting the last two removes the trailing one. With no matching
     * category the cache stays empty and the query runs again on the next call. Failures are
     * printed, and the current cache is returned.
     */
    public String getCats() {

        if (!TextUtils.isEmpty(mCats)) {
            return mCats;
        }
        try {
            List<TCategory> categories = TCategory.getDao()
                    .queryBuilder()
                    .where()
                    .eq(TCategory.COLUMN_PK_I_ID, getI_subject())
                    .or()
                    .eq(TCategory.COLUMN_PK_I_ID, getI_subject2())
                    .or()
                    .eq(TCategory.COLUMN_PK_I_ID, getI_subject3())
                    .query();

            if (categories != null && !categories.isEmpty()) {
                mCats = "";
                for (TCategory category : categories) {
                    mCats += category.getS_name() + "، ";
                }
                if (!TextUtils.isEmpty(mCats)) {
                    mCats = mCats.substring(0, mCats.length() - 2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCats;
    }

    /**
     * Removes one trailing charToRemove if present, e.g. trim("a,b,", ',') gives "a,b". Only a
     * single character is removed, an empty string is returned unchanged, and s must not be null.
     */
    public String trim(String s, char charToRemove) {
        if (s.length() > 0)
            return (s.charAt(s.length() - 1) == charToRemove) ? s.substring(0, s.length() - 1) : s;
        return s;
    }


    /**
     * Looks up a book by key. ORMLite returns null when no row has that id, while a failure
     * returns a new empty TBook, so a missing row and a failed query give different results.
     */
    public static TBook getById(int id) {
        TBook book = null;
        try {
            book = getDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            book = new TBook();
        }
        return book;
    }

    /**
     * Counts all rows in every language. A result of 0 means either the table is empty or the
     * query failed.
     */
    public static long getCount() {
        long count = 0;
        try {
            count = getDao().queryBuilder().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public enum Type {
        I, C, S
    }


    /**
     * Unlike getBooks, this uses the given language instead of the selected one and applies no
     * other filter. Results are sorted by id descending, and an empty list is returned on failure.
     */
    public static List<TBook> getBooksByLang(String lang) {
        List<TBook> books = null;
        try {
            QueryBuilder<TBook, Integer> bookQueryBuilder = getDao().queryBuilder();
            bookQueryBuilder.where().eq(COLUMN_S_LANG, lang);
            bookQueryBuilder.orderBy(COLUMN_PK_I_ID, false);
            books = bookQueryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            books = new ArrayList<TBook>();
        }

        return books;
    }

    /**
     * Reads every key with a raw query, which returns each row as an array of strings, then parses
     * the first column to int. A failed query yields an empty list, but a parse failure propagates
     * to the caller.
     */
    public static List<Integer> getIds() {
        List<String[]> ids = null;
        List<Integer> idList = new ArrayList<>();

        try {
            ids = getDao().queryRaw("select " + TBook.COLUMN_PK_I_ID + " from t_book").getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ids != null) {
            for (String[] id : ids) {
                idList.add(Integer.parseInt(id[0]));
            }
        }

        return idList;
    }

    /**
     * Shared Dao for all TBook helpers, filled lazily by getDao and declared volatile for the
     * double-checked locking there.
     */
    private static volatile Dao<TBook, Integer> sDao;

}
