/*
 * Checks the app's first start from end to end. AppHost.start brings up CatalogServer, binds the
 * service and waits until the categories are stored, and then home is built. The catalog must hold
 * five books, while the shelf shows three of them by their cover labels.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.db.tables.TBook;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the catalog comes from the server stand-in into alqalam.db and the home shelf shows its books. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void catalogLoadsAndShelfShowsIt() throws Exception {
        AppHost.start();
        Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();

        // The result of the wait is not asserted; if the shelf never reaches three titles, the set
        // comparison below fails instead.
        AppHost.idleUntil(() -> StartApp.bookTitles(home.getWindow().getDecorView()).size() == 3, 10000);

        assertEquals(5, TBook.getDao().countOf());
        assertEquals(new HashSet<>(Arrays.asList("ديوان الحكمة (cover)", "رسالة في التاريخ (cover)", "كتاب الطهارة (cover)")),
                new HashSet<>(StartApp.bookTitles(home.getWindow().getDecorView())));
    }
}
