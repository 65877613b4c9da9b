/*
 * Keeps the reading list of book ids, cached in memory after the first read from preferences.
 * Every add or remove rewrites the stored JSON array in full.
 */
package com.evvavik.alqalam.controllers;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.evvavik.alqalam.app.AlqalamApplication;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Persisted list of book ids, stored as a JSON array in prefs.getFavoriteIds().
 */
public final class ReadingList {

    private static ArrayList<Integer> bookIds;


    /**
     * A null cache means not yet loaded. A blank preference or unparsable JSON leaves the cache as
     * an empty list, and the same instance is then reused.
     */
    public static ArrayList<Integer> getBookIds() {
        if (bookIds != null) {
            return bookIds;
        }

        bookIds = new ArrayList<>();
        String idsList = AlqalamApplication.prefs.getFavoriteIds().get();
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

    /**
     * Appends without checking for an existing copy, then saves the whole list.
     */
    public static void addBookId(int id){
        ArrayList<Integer> list = getBookIds();
        list.add(id);
        try {
            String idsList = AlqalamApplication.getObjectMapper().writeValueAsString(list);
            AlqalamApplication.prefs.getFavoriteIds().put(idsList);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Taking an Integer makes list.remove match by value. Passing a plain int would call
     * remove(int) and remove by position. An id that is not present leaves the list unchanged, but
     * the list is still saved.
     */
    public static void removeBookId(Integer id){
        ArrayList<Integer> list = getBookIds();
        list.remove(id);
        try {
            String idsList = AlqalamApplication.getObjectMapper().writeValueAsString(list);
            AlqalamApplication.prefs.getFavoriteIds().put(idsList);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static boolean containsBookId(int id) {
        return getBookIds().contains(id);
    }


}
