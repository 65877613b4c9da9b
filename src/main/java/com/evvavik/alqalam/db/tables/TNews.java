/*
 * Maps a news item between JSON, where the date is a formatted string, and the t_News table, where
 * it is stored as a long. It adds helpers that build image URLs from the stored file name. Two
 * query methods list news in the user's selected language, newest id first, either all at once or
 * one page at a time; both read the preference at call time and return null on failure. Equality
 * and hashing use only the primary key, so two copies of the same item compare equal even if their
 * other fields differ.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.BaseTable;
import com.mellevia.cache.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "t_News")
public class TNews extends BaseTable {

    public static final String TNEWS_CACHE_NAME = "TNews";

    public static final String COLUMN_PK_I_ID = "pk_i_id";
    public static final String COLUMN_B_ACTIVE = "b_active";
    public static final String COLUMN_S_LANG = "s_lang";
    public static final String COLUMN_S_FEATURE = "s_feature";
    public static final String COLUMN_S_TITLE = "s_title";
    public static final String COLUMN_D_ADDDATE = "d_adddate";
    public static final String COLUMN_S_BODY = "s_body";
    public static final String COLUMN_S_IMG_FILE = "s_img_file";
    public static final String COLUMN_I_PLACE = "i_place";
    public static final String COLUMN_S_SHORT = "s_short";

    /**
     * JSON field names come from the server payload; note that the id key is the upper-case "ID".
     */
    public static final String JSON_PK_I_ID = "ID";
    public static final String JSON_B_ACTIVE = "active";
    public static final String JSON_S_LANG = "lang";
    public static final String JSON_S_FEATURE = "feature";
    public static final String JSON_S_TITLE = "title";
    public static final String JSON_D_ADDDATE = "adddate";
    public static final String JSON_S_BODY = "body";
    public static final String JSON_S_IMG_FILE = "img_file";
    public static final String JSON_I_PLACE = "place";
    public static final String JSON_S_SHORT = "short";

    @JsonProperty(JSON_PK_I_ID)
    @DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
    private Integer pk_i_id;

    /**
     * Kept as an int rather than a boolean, so JSON must supply a number, and the raw value is
     * stored unchanged.
     */
    @JsonProperty(JSON_B_ACTIVE)
    @DatabaseField(columnName = COLUMN_B_ACTIVE)
    private int b_active;

    @JsonProperty(JSON_S_LANG)
    @DatabaseField(columnName = COLUMN_S_LANG)
    private String s_lang;

    @JsonProperty(JSON_S_FEATURE)
    @DatabaseField(columnName = COLUMN_S_FEATURE)
    private String s_feature;

    @JsonProperty(JSON_S_TITLE)
    @DatabaseField(columnName = COLUMN_S_TITLE)
    private String s_title;

    /**
     * Parsed from and written to JSON as a "yyyy-MM-dd HH:mm:ss" string in the "us" locale.
     * DATE_LONG stores it in the database as epoch milliseconds, so the column sorts numerically.
     */
    @JsonFormat(locale = "us", shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty(JSON_D_ADDDATE)
    @DatabaseField(columnName = COLUMN_D_ADDDATE, dataType = DataType.DATE_LONG)
    private Date d_adddate;

    @JsonProperty(JSON_S_BODY)
    @DatabaseField(columnName = COLUMN_S_BODY)
    private String s_body;

    @JsonProperty(JSON_S_IMG_FILE)
    @DatabaseField(columnName = COLUMN_S_IMG_FILE)
    private String s_img_file;

    @JsonProperty(JSON_I_PLACE)
    @DatabaseField(columnName = COLUMN_I_PLACE)
    private int i_place;

    @JsonProperty(JSON_S_SHORT)
    @DatabaseField(columnName = COLUMN_S_SHORT)
    private String s_short;

    public TNews(Integer pk_i_id) {
        this.pk_i_id = pk_i_id;
    }

    public TNews() {
    }

    private static volatile Dao<TNews, Integer> sDao;

    public static Dao<TNews, Integer> getDao() throws Exception{
        if(sDao == null){
            synchronized (TNews.class){
                if(sDao == null){
                    sDao = DatabaseHelper.requireInstance().getDao(TNews.class);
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

    public int getB_active() {
        return b_active;
    }

    public void setB_active(int b_active) {
        this.b_active = b_active;
    }

    public String getS_lang() {
        return s_lang;
    }

    public void setS_lang(String s_lang) {
        this.s_lang = s_lang;
    }

    public String getS_feature() {
        return s_feature;
    }

    public void setS_feature(String s_feature) {
        this.s_feature = s_feature;
    }

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
    }

    public Date getD_adddate() {
        return d_adddate;
    }

    public void setD_adddate(Date d_adddate) {
        this.d_adddate = d_adddate;
    }

    /**
     * Builds the image address by inserting s_img_file into a fixed URL. With crop true, it
     * appends w=180, h=210 and zc=1; otherwise it uses the bare file path. A null file name is
     * formatted as the text "null".
     */
    public String getS_img_file(boolean crop) {
        return crop ? String.format(Locale.ENGLISH,"http://www.newsimages.example/@image=/img_news_files/%s&w=180&h=210&zc=1", s_img_file)
                : String.format(Locale.ENGLISH,"http://www.newsimages.example/@image=/img_news_files/%s", s_img_file);
    }

    /**
     * Same URL as the cropped form, but with caller-chosen size. For example, width 300 and height
     * 200 give "&w=300&h=200&zc=1" after the file name.
     */
    public String getS_img_file(int width,int height) {
        return String.format(Locale.ENGLISH,"http://www.newsimages.example/@image=/img_news_files/%s&w=%s&h=%s&zc=1", s_img_file, width, height);
    }

    public String getS_body() {
        return s_body;
    }

    public void setS_body(String s_body) {
        this.s_body = s_body;
    }

    /**
     * Returns the cropped 180×210 URL, not the raw file name, so anything that reads this getter
     * receives a full address.
     */
    public String getS_img_file() {
        return getS_img_file(true);
    }

    public void setS_img_file(String s_img_file) {
        this.s_img_file = s_img_file;
    }

    public Integer getI_place() {
        return i_place;
    }

    public void setI_place(Integer i_place) {
        this.i_place = i_place;
    }

    public String getS_short() {
        return s_short;
    }

    public void setS_short(String s_short) {
        this.s_short = s_short;
    }

    /**
     * Equal only when the classes match and the ids match. pk_i_id must be non-null, or the call
     * throws a NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TNews tNews = (TNews) o;

        return pk_i_id.equals(tNews.pk_i_id);

    }

    /**
     * Formats d_adddate with the same pattern as the JSON field, but in the device's default
     * locale. A new formatter is made on each call, and a null date throws.
     */
    public String getAddedDate(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d_adddate);
    }

    /**
     * Hashes the id alone, consistent with equals, so items can be used in sets and maps keyed by
     * id. Requires a non-null id.
     */
    @Override
    public int hashCode() {
        return pk_i_id.hashCode();
    }

    /**
     * Returns all news in the currently selected language, highest id first. The language is read
     * from the application preferences on every call. Errors print a stack trace and return null.
     */
    public static List<TNews> getAllNews(){
        List<TNews> news = null;
        try {
            QueryBuilder<TNews, Integer> builder = getDao().queryBuilder();
            builder.where().eq(COLUMN_S_LANG, AlqalamApplication.prefs.getSelectedLanguage().get());
            builder.orderBy(COLUMN_PK_I_ID, false);
            news = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return news;
    }

    /**
     * Zero-based paging over the same filter and order as getAllNews. For example, page 2 with
     * pageSize 10 skips 20 rows and returns rows 21–30. A page past the end gives an empty list,
     * and errors give null.
     */
    public static List<TNews> getByPAge(int page,int pageSize){
        List<TNews> news = null;
        try {
            QueryBuilder<TNews, Integer> builder = getDao().queryBuilder();
            builder.where().eq(COLUMN_S_LANG, AlqalamApplication.prefs.getSelectedLanguage().get());
            builder.orderBy(COLUMN_PK_I_ID, false);
            builder.offset(page * pageSize);
            builder.limit(pageSize);
            news = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return news;
    }
}
