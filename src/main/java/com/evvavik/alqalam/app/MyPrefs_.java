package com.evvavik.alqalam.app;

import android.content.Context;

import org.a.a.b.d;
import org.a.a.b.f;
import org.a.a.b.g;

public final class MyPrefs_
    extends f
{

    public MyPrefs_(Context context) {
        super(context.getSharedPreferences(prefsName(context), (Context.MODE_PRIVATE)));
    }

    /**
     * The file name is the Context class name with the package prefix removed, plus "_MyPrefs".
     * For package "com.x" and class "com.x.app.Main", it gives "app.Main_MyPrefs".
     */
    private static String prefsName(Context context) {
        StringBuilder nameBuilder = (new StringBuilder());
        String root = context.getPackageName();
        String packageName = context.getClass().getName();
        int packageLength = root.length();
        // The '.' check stops stripping when the class name only shares leading characters. For
        // example, "com.xy.A" keeps its full name under package "com.x".
        if (packageName.startsWith(root)&&(packageName.length() > packageLength)&&(packageName.charAt(packageLength) == '.')) {
            packageName = packageName.substring((packageLength + 1));
        }
        nameBuilder.append(packageName);
        nameBuilder.append("_MyPrefs");
        return nameBuilder.toString();
    }

    public g getSelectedLanguage() {
        // Key strings are the stored names. Renaming a key, such as "fonName" or "screenBrith",
        // orphans values already saved.
        return a("getSelectedLanguage", ("ar"));
    }

    public org.a.a.b.b_2 isCategoriesRetrieved() {
        return a("isCategoriesRetrieved", false);
    }

    public org.a.a.b.b_2 isDbCopiedSuccessfully() {
        return a("isDbCopiedSuccessfully", false);
    }

    public org.a.a.b.b_2 isShelfList() {
        return a("isShelfList", true);
    }

    public g getFavoriteIds() {
        return a("favoriteIds", (""));
    }

    public g getTextContentIds() {
        return a("textContentIds", (""));
    }

    public g getPdf() {
        return a("pdf", (""));
    }

    public g getFontName() {
        return a("fonName", ("golden_lotus.ttf"));
    }

    public d getFontSizeDp() {
        return a("fontSizeDp", 20);
    }

    public org.a.a.b.c getScreenBrightness() {
        // Defaults to 0.5F. It becomes WindowManager.LayoutParams.screenBrightness in
        // BaseActivity.onResume.
        return a("screenBrith", 0.5F);
    }

    /**
     * Defaults to -1 when nothing has been stored for that language.
     */
    public d getLastBookPageEn() {
        return a("lastBookPageEn", (-1));
    }

    public d getLastBookIdEn() {
        return a("lastBookIDEn", (-1));
    }

    public org.a.a.b.b_2 isFirstInstall() {
        return a("firstInstall", true);
    }

    public d getLastBookPageAr() {
        return a("lastBookPageAr", (-1));
    }

    public d getLastBookIdAr() {
        return a("lastBookIDAr", (-1));
    }

    public d getLastBookPageFa() {
        return a("lastBookPageFa", (-1));
    }

    public d getLastBookIdFa() {
        return a("lastBookIDFa", (-1));
    }

    public g getEnLastBookPosition() {
        return a("En_lastBookPosition", (""));
    }

    public g getArLastBookPosition() {
        return a("Ar_lastBookPosition", (""));
    }

    public g getFaLastBookPosition() {
        return a("Fa_lastBookPosition", (""));
    }

}
