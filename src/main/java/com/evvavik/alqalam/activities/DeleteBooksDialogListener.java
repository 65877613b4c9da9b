package com.evvavik.alqalam.activities;

import android.content.DialogInterface;

import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.fragments.BookShelfFragment;

import java.util.ArrayList;

final class DeleteBooksDialogListener implements DialogInterface.OnClickListener {

    final SearchResultActivity activity;

    DeleteBooksDialogListener(SearchResultActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A copy of the selection is passed, so later changes to selectedIds do not affect this
        // call. Any button triggers it, since which is not checked.
        // With nothing selected there is nothing to delete.
        if (BookShelfFragment.selectedIds == null) return;
        AlqalamApplication.deleteBooks(new ArrayList<>(BookShelfFragment.selectedIds), false);
    }
}
