package com.evvavik.alqalam;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvavik.alqalam.views.RowBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: {@code mvn -q test -Dtest=StartApp} (not a test: its name keeps it out of the test run). Starts the app as Android would (the Application
 * from the manifest, then the launcher activity), with the server stand-in and AppSpiceService bound; prints the
 * books the shelf shows and writes a PNG of the screen under target/ (or -Dbuild.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        AppHost.idleUntil(() -> !bookTitles(activity.getWindow().getDecorView()).isEmpty(), 10000);
        AppHost.idleUntil(() -> false, 1500); // covers
        List<String> titles = bookTitles(activity.getWindow().getDecorView());

        System.out.println("launcher: " + launcher.getName() + ", catalog loaded");
        System.out.println("shelf shows " + titles.size() + " books:");
        for (String title : titles) {
            System.out.println("  " + title);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        System.out.println("server answered: " + AppHost.server().requests);
    }

    /** The books the RecyclerViews of the tree show: each row's book_title text, or (shelf mode: covers only) its book's name. */
    static List<String> bookTitles(View view) {
        List<String> titles = new ArrayList<>();
        collect(view, false, titles);
        return titles;
    }

    private static void collect(View view, boolean inList, List<String> titles) {
        if (inList && view instanceof RowBook) {
            TextView title = view.findViewById(R.id.book_title);
            titles.add(title != null && title.isShown() ? title.getText().toString()
                    : ReflectionHelpers.getField(view, "bookName") + " (cover)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), inList || view instanceof RecyclerView, titles);
            }
        }
    }
}
