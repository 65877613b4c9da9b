/*
 * Keeps the user's downloaded PDFs as a static list cached in memory and persisted as JSON in a
 * preference. Each change rewrites the whole stored list. The list is loaded lazily from
 * preferences whenever the in-memory copy is empty. Lookups also drop entries whose file has
 * vanished, and removing an entry deletes its file from disk. openPdf opens a complete PDF through
 * a FileProvider URI together with the book's details screen.
 */
package com.evvavik.alqalam.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.evvavik.alqalam.activities.PagerBookDetails_;
import com.evvavik.alqalam.app.AlqalamApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A downloaded PDF entry. All entries live in a static list that is persisted as JSON in
 * prefs.getPdf().
 */
public class PdfFile {
    int bookId;
    String pdfPath;
    boolean isComplete;
    boolean isOpenedBefore;
    String bookName;
    long pdfSize;
    long refference;

    public PdfFile() {
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isOpenedBefore() {
        return isOpenedBefore;
    }

    public void setOpenedBefore(boolean isOpenedBefore) {
        this.isOpenedBefore = isOpenedBefore;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getPdfSize() {
        return pdfSize;
    }

    public void setPdfSize(long pdfSize) {
        this.pdfSize = pdfSize;
    }

    public long getRefference() {
        return refference;
    }

    public void setRefference(long refference) {
        this.refference = refference;
    }

    /**
     * Marked ignored so Jackson does not treat the shared list as part of each entry. The
     * synchronized wrapper covers single calls but not iteration.
     */
    @JsonIgnore
    private static List<PdfFile> mPdfFiles =
            Collections.synchronizedList(new ArrayList<PdfFile>());

    @JsonIgnore
    private static List<PdfFile> getPdfList() {
        // An empty list counts as not loaded, so preferences are read again each time it is empty.
        // This is harmless because an empty list is also what gets stored.
        if (!mPdfFiles.isEmpty()) {
            return mPdfFiles;
        }

        List<PdfFile> files = null;
        String filesString = AlqalamApplication.prefs.getPdf().get();

        // Besides blank text, the two forms that mean no entries are skipped: an empty JSON array
        // and the quoted empty string that updateStorage writes for an empty list.
        if (!TextUtils.isEmpty(filesString) &&
                !filesString.equalsIgnoreCase("[]")
                && !filesString.equalsIgnoreCase("\"\"")) {
            try {
                files = AlqalamApplication.getObjectMapper().readValue(
                        filesString, new TypeReference<ArrayList<PdfFile>>(
                        ) {
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (files != null) {
            mPdfFiles.addAll(files);
        }

        return mPdfFiles;
    }

    @JsonIgnore
    public synchronized static void addToPdfList(PdfFile file) {
        removeFromPdfList(file.bookId);
        getPdfList().add(file);
        updateStorage();
    }

    @JsonIgnore
    public static void removeFromPdfList(int bookId) {
        PdfFile file = getPdfById(bookId);
        if (file != null) {
            File pdf = new File(file.getPdfPath());
            if (pdf.exists()) {
                pdf.delete();
            }
            getPdfList().remove(file);
        }
        updateStorage();
    }

    @JsonIgnore
    public static boolean isInMyPdfList(int bookId) {
        PdfFile file = getPdfById(bookId);
        if (file != null) {
            File pdf = new File(file.getPdfPath());
            if (pdf.exists()) {
                return true;
            } else {
                removeFromPdfList(bookId);
            }
        }
        return false;
    }

    @JsonIgnore
    private static void updateStorage() {

        try {
            // For an empty list a string is serialized instead of the list, which yields the
            // quoted empty string that getPdfList skips.
            String filesString = AlqalamApplication.getObjectMapper()
                    .writeValueAsString(mPdfFiles.isEmpty() ? "" : mPdfFiles);
            AlqalamApplication.prefs.getPdf().put(filesString);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

    }

    @JsonIgnore
    public static PdfFile getPdfById(int bookId) {
        for (PdfFile f : getPdfList()) {
            if (f.bookId == bookId) {
                return f;
            }
        }
        return null;
    }

    @JsonIgnore
    public static void setOpened(int bookId) {
        for (PdfFile f : getPdfList()) {
            if (f.bookId == bookId) {
                f.setOpenedBefore(true);
                break;
            }
        }
        updateStorage();
    }

    @JsonIgnore
    public static String getPdfDirectory() {
        // The external files directory is concatenated to turn the File into its path string.
        return "" + AlqalamApplication.context.getExternalFilesDir("Documents");
    }

    @JsonIgnore
    public static List<Integer> getIdsList() {
        List<Integer> ids = new ArrayList<>();
        for (PdfFile file : getPdfList()) {
            ids.add(file.getBookId());
        }
        return ids;
    }

    public static boolean openPdf(int bookId, Context context) {
        if (isInMyPdfList(bookId)) {
            PdfFile pdfFile = PdfFile.getPdfById(bookId);
            // An incomplete entry is treated as a broken download. It is removed and its partial
            // file is deleted, and the method returns false.
            if (pdfFile.isComplete()) {
                File file = new File(
                        pdfFile.getPdfPath());

                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // The authority must match the FileProvider declared under the package name plus
                // .fileprovider. The read grant lets the external viewer open the private file.
                pdfIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                LinkedList<Integer> arr = new LinkedList<>();
                arr.add(bookId);
                // The details screen for this single book is started before the PDF viewer, with a
                // one-element ids list.
                PagerBookDetails_.intent(context).bookId(bookId).extra("ids", arr).start();

                context.startActivity(pdfIntent);

                // setOpened also rewrites storage, so the entry stays opened after a restart.
                setOpened(bookId);

                return true;
            } else {
                removeFromPdfList(bookId);
            }
        }
        return false;
    }
}
