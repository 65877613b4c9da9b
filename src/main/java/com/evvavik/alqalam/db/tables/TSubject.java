/*
 * Maps one row of the t_subject table, and one JSON object, to a subject record that ORMLite
 * stores and Jackson reads, with column names and JSON keys kept in paired constants. A lazily
 * created Dao shared by the whole class backs the static helpers. One helper reads a book's
 * subjects in primary-key order and the other deletes every subject of a book. The class also acts
 * as a leaf DataSource, exposing its content, title and id at a fixed level of 3 with no children.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.db.BaseTable;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.textViewer.interfaces.DataSource;

import java.util.List;

/**
 * Unknown JSON keys are skipped rather than failing deserialization, so the incoming data may
 * carry fields that have no column here.
 */
@DatabaseTable(tableName = "t_subject")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TSubject extends BaseTable implements DataSource {

	public static final String	COLUMN_PK_I_ID				= "pk_i_id";
	public static final String	COLUMN_S_ACTIVE				= "s_active";
	public static final String	COLUMN_I_ORDER				= "i_order";
	public static final String	COLUMN_S_LANG				= "s_lang";
	public static final String	COLUMN_I_BOOK				= "i_book";
	public static final String	COLUMN_I_INDEX				= "i_index";
	public static final String	COLUMN_S_TITLE				= "s_title";
	public static final String	COLUMN_S_CONTENT			= "s_content";
	public static final String	COLUMN_I_CHAPTER			= "i_chapter";

	/**
	 * JSON keys differ from the column names: the primary key arrives as sid, and each key fills
	 * the field annotated with it below.
	 */
	public static final String	JSON_PK_I_ID				= "sid";
	public static final String	JSON_S_ACTIVE				= "active";
	public static final String	JSON_I_ORDER				= "order";
	public static final String	JSON_S_LANG					= "lang";
	public static final String	JSON_I_BOOK					= "book";
	public static final String	JSON_I_INDEX				= "index";
	public static final String	JSON_S_TITLE				= "title";
	public static final String	JSON_S_CONTENT				= "content";
	public static final String	JSON_I_CHAPTER				= "chapter";

	public static final String	SUBJECT_CACHE_NAME			= "Subject";

	/**
	 * The primary key, which is also returned as the DataSource content id.
	 */
	@DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
	@JsonProperty(JSON_PK_I_ID)
	private Integer				pk_i_id;
	@DatabaseField(columnName = COLUMN_S_ACTIVE)
	@JsonProperty(JSON_S_ACTIVE)
	private String				s_active;
	/**
	 * Unlike the other numeric fields this is a primitive int, so it is never null; a JSON object
	 * without this key leaves it at 0.
	 */
	@DatabaseField(columnName = COLUMN_I_ORDER)
	@JsonProperty(JSON_I_ORDER)
	private int					i_order;
	@DatabaseField(columnName = COLUMN_S_LANG)
	@JsonProperty(JSON_S_LANG)
	private String				s_lang;
	@DatabaseField(columnName = COLUMN_I_BOOK)
	@JsonProperty(JSON_I_BOOK)
	private Integer				i_book;
	@DatabaseField(columnName = COLUMN_I_INDEX)
	@JsonProperty(JSON_I_INDEX)
	private Integer				i_index;
	@DatabaseField(columnName = COLUMN_S_TITLE)
	@JsonProperty(JSON_S_TITLE)
	private String				s_title;
	@DatabaseField(columnName = COLUMN_S_CONTENT)
	@JsonProperty(JSON_S_CONTENT)
	private String				s_content;
	@DatabaseField(columnName = COLUMN_I_CHAPTER)
	@JsonProperty(JSON_I_CHAPTER)
	private Integer				i_chapter;

	/**
	 * Shared by all instances and the static helpers. It is volatile so that a Dao assigned under
	 * the lock is seen fully built by threads that read it without locking.
	 */
	private static volatile Dao<TSubject, Integer>	sDao;

	public TSubject() {
	}

	public TSubject(Integer pk_i_id) {

		this.pk_i_id = pk_i_id;
	}

	/**
	 * Double-checked lazy initialisation. The outer check skips the lock once the Dao exists, and
	 * the inner check stops two threads that both saw null from each asking the helper for one. If
	 * the helper throws, sDao stays null and the next call tries again.
	 */
	public static Dao<TSubject, Integer> getDao() throws Exception {

		if (sDao == null) {
			synchronized (TSubject.class) {
				if (sDao == null) {
					sDao = DatabaseHelper.requireInstance().getDao(TSubject.class);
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

	public Integer getI_chapter() {

		return i_chapter;
	}

	public void setI_chapter(Integer i_chapter) {

		this.i_chapter = i_chapter;
	}

	public void setS_content(String s_content) {

		this.s_content = s_content;
	}

	/**
	 * Returns the subjects of one book that have content, in ascending primary-key order; rows
	 * whose content column is NULL are left out. Any failure is printed and returns null, while a
	 * book with no matching rows returns an empty list, so callers must tell the two cases apart.
	 */
	public static List<TSubject> getSubjectsOfBookId(Integer bookId) {

		PreparedQuery<TSubject> preparedQuery;
		List<TSubject> list = null;
		try {
			QueryBuilder<TSubject, Integer> queryBuilder = getDao().queryBuilder();
			queryBuilder.where().eq(TSubject.COLUMN_I_BOOK, bookId).and().isNotNull(TSubject.COLUMN_S_CONTENT);
			queryBuilder.orderBy(TSubject.COLUMN_PK_I_ID, true);
			preparedQuery = queryBuilder.prepare();
			list = getDao().query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Removes every subject row whose book column equals bookId. Errors are printed and swallowed,
	 * so the caller gets no sign that nothing was deleted.
	 */
	public static void delete(Integer bookId) {

		DeleteBuilder<TSubject, Integer> deleteBuilder;
		try {
			deleteBuilder = getDao().deleteBuilder();
			deleteBuilder.where().eq(TSubject.COLUMN_I_BOOK, bookId);
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@JsonIgnore
	public  String getContent() {
		return s_content;
	}

	@Override
	public String getContentType() {
		// Every subject returns this same type tag, whatever its row holds.
		return "S";
	}
	
	/**
	 * Returns the boxed key as it is, so an instance built with the no-arg constructor reports
	 * null.
	 */
	@Override
	public  Integer getContentId() {
		
		return getPk_i_id();
	}
	@Override
	@JsonIgnore
	public String getTitle() {
		return s_title;
	}

	@Override
	public int getLevel() {
		// The same depth for all subjects, whatever their book or chapter.
		return 3;
	}

	/**
	 * Subjects are leaves. Null rather than an empty list means no children, so code walking the
	 * tree must check for it.
	 */
	@Override
	public List<DataSource> getChilds() {
		return null;
	}
}
