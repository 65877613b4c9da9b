/*
 * Keeps the ids of books whose text content is stored, cached in memory after the first read from
 * the text content ids preference.
 */
package com.evvavik.alqalam.controllers;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.evvavik.alqalam.app.AlqalamApplication;

import java.io.IOException;
import java.util.ArrayList;

public final class BookIdList {

    private static ArrayList<Integer> bookIds;


    /**
     * The returned list is the live cache, and callers change it and write it back themselves. If
     * the stored JSON cannot be parsed, the cache stays an empty list.
     */
    public static ArrayList<Integer> getBookIds() {
        if (bookIds != null) {
            return bookIds;
        }

        bookIds = new ArrayList<>();
        String idsList = AlqalamApplication.prefs.getTextContentIds().get();
        if(!TextUtils.isEmpty(idsList)){
            try {
                bookIds = AlqalamApplication.getObjectMapper()
                        .readValue(idsList,new TypeReference<ArrayList<Integer>>(){});

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bookIds;
    }

    public static boolean containsBookId(int id) {
        return getBookIds().contains(id);
    }


}
