/*
 * Sets up the local database behind the spice service. It names the classes to register and opens
 * "alqalam.db" at schema version 3. On startup it copies the bundled database from the assets when
 * the file is missing or the last copy was not marked successful. The isDbCopiedSuccessfully
 * preference links these steps: the upgrade listener clears it, and the copy sets it only after a
 * full write.
 */
package com.evvavik.alqalam.app;

import android.app.Application;

import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TCategory;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TNews;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.db.tables.TTranslator;
import com.evvavik.alqalam.db.tables.TWriter;
import com.mellevia.net.BaseApplication;
import com.mellevia.cache.db.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AppSpiceService extends BaseApplication {

	@Override
	public final List<Class<?>> getRegisteredClasses() {
		// If the list from super is empty, the nine table classes and ResponseData are added to
		// it. Otherwise super is asked again and that list is returned.
		List<Class<?>> classes = super.getRegisteredClasses();

		if (!classes.isEmpty()) {
			classes = super.getRegisteredClasses();
		} else {

			classes.add(TCategory.class);
			classes.add(TTranslator.class);
			classes.add(TWriter.class);
			classes.add(TNews.class);
			classes.add(TBook.class);
			classes.add(TIndex.class);
			classes.add(TChapter.class);
			classes.add(TSubject.class);
			classes.add(TReference.class);
			classes.add(ResponseData.class);

		}

		return classes;
	}

	@Override
	protected final DatabaseHelper createLoaderConfig() {

		return DatabaseHelper.getInstance(getApplication(), "alqalam.db", 3, new DatabaseHelper.UpgradeListener() {
			@Override
			public final void onVersionChanged(int version) {
				// Databases older than version 3 must be copied again from the assets
				if (version < 3) {
					// Clearing the flag makes the check in onApplicationReady overwrite the file
					// with the asset copy.
					AlqalamApplication.prefs.isDbCopiedSuccessfully().put(false);

				}
			}

		});

	}

	@Override
	protected final void onApplicationReady(Application application) {

		// Example: the file exists and the flag is true, so nothing happens. After an upgrade from
		// version 2 the flag is false, and the file is copied again.
		if (!application.getDatabasePath("alqalam.db").exists() || !AlqalamApplication.prefs.isDbCopiedSuccessfully().get()) {
			InputStream inputStream = null;
			OutputStream out = null;
			try {

				String targetPath = application.getDatabasePath("alqalam.db").getPath();
				inputStream = application.getResources().getAssets().open("alqalam.db");
				File file = new File(targetPath);
				if (file.exists()) {
					file.delete();
				}
				// mkdir creates only the last missing directory level.
				file.getParentFile().mkdir();
				file.setWritable(true);
				file.setReadable(true);
				file.setExecutable(true);

				out = new FileOutputStream(file);

				byte buf[] = new byte[4096];

				int len;

				// read returns -1 at end of stream, which ends the loop. Each pass moves at most
				// 4096 bytes.
				while ((len = inputStream.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
				out.close();
				inputStream.close();

				// Set true only after flush and close succeed. Any exception stores false, so the
				// next start tries again.
				AlqalamApplication.prefs.isDbCopiedSuccessfully().put(true);

			} catch (Exception e) {
				e.printStackTrace();
				AlqalamApplication.prefs.isDbCopiedSuccessfully().put(false);
			} finally {
				// The streams are closed also when the copy throws midway.
				try {
					if (inputStream != null)
						inputStream.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
