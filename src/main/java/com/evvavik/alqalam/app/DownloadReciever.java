/*
 * Handles a finished system download of a book file. handleDownloadIntent reads the download id
 * from the broadcast and drops RowBook's tracking of it. It then looks the download up in
 * DownloadManager and passes the cursor to handleDownloadComplete. For a successful download that
 * method reads the book id from the file name, copies the file into the PDF directory, records a
 * PdfFile and posts progress 100. It then removes the DownloadManager record, deletes the
 * temporary file and posts DownloadFinished. onReceive is empty here, so broadcasts reach this
 * code only through a subclass.
 */
package com.evvavik.alqalam.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.RowBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;

@SuppressWarnings("unused")
public class DownloadReciever extends BroadcastReceiver {
	protected final void handleDownloadIntent(final Intent intent, Context context) {
		// -1 is the fallback when the extra is missing, so such an intent is ignored.
		final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (downloadId > -1) {
			RowBook.removeDownloadId(downloadId);
			RowBook.removeDownloadTask(downloadId);

			final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cursor = downloadManager.query(query);
			// The cursor is passed on even if empty; handleDownloadComplete checks getCount and
			// closes it.
			cursor.moveToFirst();
			handleDownloadComplete(downloadId, cursor, context);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}

	protected void handleDownloadComplete(final long downloadId, Cursor cursor, final Context context) {
		int id = -1;

		if (cursor.getCount() > 0) {
			if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {

				int recordId = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				final String localTempFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				final String fileName = URI.create(localTempFilePath).getPath();

				String bookString = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());

				URI fromURI = URI.create(localTempFilePath);

				// The downloaded file name starts with the book id followed by '@'
				if (!TextUtils.isEmpty(bookString) && bookString.contains("@")) {
					String[] bookInfo = bookString.split("@");
					if (bookInfo.length > 0) {
						id = Integer.parseInt(bookInfo[0]);
					}
				}

				// With no '@' in the name id stays -1. No PdfFile is recorded, but the record is
				// still removed, the temp file deleted and DownloadFinished posted.
				if (id >= 0) {
					PdfFile pdfFile = new PdfFile();

					pdfFile.setBookId(id);
					pdfFile.setRefference(downloadId);

					try {
						String pdfFilePath = copyToDirectory(fromURI.getPath(), PdfFile.getPdfDirectory());

						if (!TextUtils.isEmpty(pdfFilePath)) {
							pdfFile.setPdfPath(pdfFilePath);
							pdfFile.setBookName(pdfFilePath.substring(pdfFilePath.lastIndexOf('/') + 1, pdfFilePath.length()));
							pdfFile.setComplete(true);
							PdfFile.addToPdfList(pdfFile);
						}

						// Posted even when the copy gave no path, as long as nothing threw.
						de.greenrobot.event.EventBus.getDefault().post(new AppEvents.DownloadProgress(100, id, downloadId));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				downloadManager.remove(recordId);

				File temp = new File(fromURI.getPath());
				if (temp.exists()) {
					temp.delete();
				}

				de.greenrobot.event.EventBus.getDefault().post(new AppEvents.DownloadFinished());
			}
		}
		// Reached for every status, so the cursor is closed also for failed or missing downloads.
		cursor.close();

	}

	private static String copyToDirectory(String srcFile, String destinationFolder) {
		if (!destinationFolder.endsWith("/")) {
			destinationFolder += "/";
		}
		File directory = new File(destinationFolder);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
		String destFilePath = destinationFolder + srcFile.substring(srcFile.lastIndexOf('/') + 1, srcFile.length());
		File destinationFile = new File(destFilePath);
		FileInputStream inputStream = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destinationFile, false);

			inputStream = new FileInputStream(srcFile);
			GeneralUtils.copy(inputStream, out);
		}

		catch (Exception e) {

			e.printStackTrace();
			// A failed copy gives no path, so the caller records no PdfFile.
			return null;
		}
		return destFilePath;
	}

}
