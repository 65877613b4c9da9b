/*
 * Shows a shelf of books for a search, category, translator or writer, built from the activity's
 * parameters once the base fragments are attached. The title shows the query, optionally with an
 * info icon that opens the authors screen. In delete mode a hint is shown, and confirmDelete asks
 * before the books selected on the shelf are deleted.
 */
package com.evvavik.alqalam.activities;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.fragments.BookShelfFragment;
import com.evvavik.alqalam.fragments.ShelfFragment;

import java.util.Locale;

import nl.v.TextView;

public class SearchResultActivity extends BaseActivity {

    /**
     * Shows the delete hint and makes the shelf use its delete toolbar.
     */
    protected boolean deleteMode;

    protected String query;

    protected int categoryId;

    protected String filter;

    protected int translatorId;

    protected int writerId;

    protected String searchMode;

    protected boolean showInfoIcon;

    protected TextView searchTitleView;

    protected TextView searchHintView;

    @Override
    protected final void afterFragmentsAttached() {
        super.afterFragmentsAttached();

        if (deleteMode)
            searchHintView.setVisibility(View.VISIBLE);
        else
            searchHintView.setVisibility(View.GONE);

        // The info icon opens the authors screen for the same writer and translator.
        if (showInfoIcon) {
            // The icon sits at the right edge of the title, 30 px from the text.
            searchTitleView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_info_off, 0);
            searchTitleView.setCompoundDrawablePadding(30);
            searchTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthorsActivity_.intentBuilder(SearchResultActivity.this)
                            .writerId(writerId)
                            .translatorId(translatorId)
                            .start();
                }
            });
        }

        searchTitleView.setText(query);

        // With a non-empty searchMode, the plain query title is replaced by the query placed in the
        // search_for format.
        if (!TextUtils.isEmpty(searchMode))
            searchTitleView.setText(String.format(Locale.ENGLISH, getString(R.string.search_for), query));

        // Every search parameter is passed through to the shelf; searchMode becomes its search
        // type and filter its search statement.
        BookShelfFragment fragment = ShelfFragment.builder()
                .mIsDeleteToolBar(deleteMode)
                .mCatId(categoryId)
                .mTransID(translatorId)
                .mSearchType(searchMode)
                .mSearchStmnt(filter)
                .mWriterId(writerId)
                .build();

        // replace swaps out any shelf already in content_list instead of stacking another one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_list, fragment)
                .commit();
    }

    /**
     * Delete mode: asks before the books selected on the shelf are deleted.
     */
    protected final void confirmDelete() {
        // Yes runs DeleteBooksDialogListener; no only closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.confirm_delete_books)
                .setPositiveButton(android.R.string.yes, new DeleteBooksDialogListener(this))
                .setNegativeButton(android.R.string.no, new DismissDialogListener(this)).show();
    }

}
