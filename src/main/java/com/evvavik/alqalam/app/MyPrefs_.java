/*
 * Typed accessors over one private SharedPreferences file. Each getter returns a field bound to a
 * fixed key and default, and values are read and written through that field's get and put. Several
 * stored keys differ from the method names, such as "fonName", "screenBrith" and "lastBookIDEn".
 * Renaming a key strands any value already saved under the old one.
 */
package com.evvavik.alqalam.app;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_
    extends SharedPreferencesHelper
{

    public MyPrefs_(Context context) {
        // The file name comes from the Context's class, so instances share values only when built
        // from the same context class.
        super(context.getSharedPreferences(prefsName(context), (Context.MODE_PRIVATE)));
    }

    /**
     * Strips the package prefix and its dot, then appends "_MyPrefs". Example: package
     * "com.evvavik.alqalam" with class "com.evvavik.alqalam.app.MainApplication_" gives
     * "app.MainApplication__MyPrefs". A class outside the package keeps its full name.
     */
    private static String prefsName(Context context) {
        StringBuilder nameBuilder = (new StringBuilder());
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLength = packageName.length();
        if (className.startsWith(packageName)&&(className.length() > packageLength)&&(className.charAt(packageLength) == '.')) {
            className = className.substring((packageLength + 1));
        }
        nameBuilder.append(className);
        nameBuilder.append("_MyPrefs");
        return nameBuilder.toString();
    }

    public StringPrefField getSelectedLanguage() {
        // Defaults to "ar". DualPageActivity turns pages the English way only for "en", compared
        // without regard to case.
        return stringField("getSelectedLanguage", ("ar"));
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField isCategoriesRetrieved() {
        return booleanField("isCategoriesRetrieved", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField isDbCopiedSuccessfully() {
        // False on a fresh install, so AppSpiceService copies the bundled database on first start.
        return booleanField("isDbCopiedSuccessfully", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField isShelfList() {
        return booleanField("isShelfList", true);
    }

    public StringPrefField getFavoriteIds() {
        return stringField("favoriteIds", (""));
    }

    public StringPrefField getTextContentIds() {
        return stringField("textContentIds", (""));
    }

    public StringPrefField getPdf() {
        return stringField("pdf", (""));
    }

    public StringPrefField getFontName() {
        return stringField("fonName", ("golden_lotus.ttf"));
    }

    public IntPrefField getFontSizeDp() {
        return intField("fontSizeDp", 20);
    }

    public org.androidannotations.api.sharedpreferences.FloatPrefField getScreenBrightness() {
        // The default 0.5 goes straight into the window's screenBrightness in
        // BaseActivity.onResume.
        return floatField("screenBrith", 0.5F);
    }

    public IntPrefField getLastBookPageEn() {
        // -1 means nothing saved yet. The page and book id fields come in En, Ar and Fa sets, one
        // set per language.
        return intField("lastBookPageEn", (-1));
    }

    public IntPrefField getLastBookIdEn() {
        return intField("lastBookIDEn", (-1));
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField isFirstInstall() {
        return booleanField("firstInstall", true);
    }

    public IntPrefField getLastBookPageAr() {
        return intField("lastBookPageAr", (-1));
    }

    public IntPrefField getLastBookIdAr() {
        return intField("lastBookIDAr", (-1));
    }

    public IntPrefField getLastBookPageFa() {
        return intField("lastBookPageFa", (-1));
    }

    public IntPrefField getLastBookIdFa() {
        return intField("lastBookIDFa", (-1));
    }

    public StringPrefField getEnLastBookPosition() {
        return stringField("En_lastBookPosition", (""));
    }

    public StringPrefField getArLastBookPosition() {
        return stringField("Ar_lastBookPosition", (""));
    }

    public StringPrefField getFaLastBookPosition() {
        return stringField("Fa_lastBookPosition", (""));
    }

}
