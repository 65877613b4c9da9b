/*
 * Maps one row of t_translator, and one JSON object, to a translator record that ORMLite stores
 * and Jackson reads, with column names and JSON keys kept in paired constants. A lazily created
 * Dao shared by the whole class serves the static lookup. That lookup lists the translators for
 * the language currently selected in the app preferences, sorted by name. The translator's name
 * and id are also exposed through the BaseTable display overrides.
 */
package com.evvavik.alqalam.db.tables;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.BaseTable;
import com.mellevia.cache.db.DatabaseHelper;

import java.util.List;

@DatabaseTable(tableName = "t_translator")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TTranslator extends BaseTable {

	public static final String	COLUMN_PK_I_ID			= "pk_i_id";
	public static final String	COLUMN_S_LANG			= "s_lang";
	public static final String	COLUMN_S_TRANS_NAME		= "s_trans_name";
	public static final String	COLUMN_S_BODY			= "s_body";

	/**
	 * The primary key arrives under the JSON key trans_id, not sid as it does for subjects.
	 */
	public static final String	JSON_PK_I_ID			= "trans_id";
	public static final String	JSON_S_LANG				= "lang";
	public static final String	JSON_S_TRANS_NAME		= "trans_name";
	public static final String	JSON_S_BODY				= "body";
	public static final String	TRANSLATOR_CACHE_NAME	= "Translator";

	@DatabaseField(columnName = COLUMN_PK_I_ID, id = true)
	@JsonProperty(JSON_PK_I_ID)
	private Integer				pk_i_id;
	@DatabaseField(columnName = COLUMN_S_LANG)
	@JsonProperty(JSON_S_LANG)
	private String				s_lang;
	@DatabaseField(columnName = COLUMN_S_TRANS_NAME)
	@JsonProperty(JSON_S_TRANS_NAME)
	private String				s_trans_name;
	@DatabaseField(columnName = COLUMN_S_BODY)
	@JsonProperty(JSON_S_BODY)
	private String				s_body;

	/**
	 * One Dao for the whole class, published by double-checked locking in getDao. It is volatile
	 * so that no thread reading it without the lock sees a half-built reference.
	 */
	private static volatile Dao<TTranslator, Integer>	sDao;

	public TTranslator() {
	}

	public TTranslator(Integer pk_i_id) {

		this.pk_i_id = pk_i_id;
	}

	/**
	 * The inner null check stops a thread that waited on the lock from creating the Dao a second
	 * time. If an exception is thrown, sDao stays null and a later call retries.
	 */
	public static Dao<TTranslator, Integer> getDao() throws Exception {

		if (sDao == null) {
			synchronized (TTranslator.class) {
				if (sDao == null) {
					sDao = DatabaseHelper.requireInstance().getDao(TTranslator.class);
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

	public String getS_rans_name() {

		return s_trans_name;
	}

	public void setS_rans_name(String s_trans_name) {

		this.s_trans_name = s_trans_name;
	}

	public String getS_body() {

		return s_body;
	}

	public void setS_body(String s_body) {

		this.s_body = s_body;
	}

	/**
	 * Reads the language from preferences on every call, so the result follows the current
	 * selection, and sorts translators by name ascending. Errors are printed and return null; a
	 * language with no translators returns an empty list.
	 */
	public static List<TTranslator> getAllTrans() {

		PreparedQuery<TTranslator> preparedQuery;
		List<TTranslator> list = null;
		try {
			QueryBuilder<TTranslator, Integer> queryBuilder = getDao().queryBuilder();
			queryBuilder.where().eq(TTranslator.COLUMN_S_LANG, AlqalamApplication.prefs.getSelectedLanguage().get());
			queryBuilder.orderBy(TTranslator.COLUMN_S_TRANS_NAME, true);
			preparedQuery = queryBuilder.prepare();
			list = getDao().query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	@JsonIgnore
	public String getDisplayName() {

		// The display name is the stored translator name.
		return getS_rans_name();
	}

	@Override
	@JsonIgnore
	public int getId() {

		// Unboxes the Integer key, so calling this before the id is set throws
		// NullPointerException.
		return getPk_i_id();
	}
}
