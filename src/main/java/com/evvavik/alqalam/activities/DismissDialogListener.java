/*
 * Dialog button listener that only dismisses its dialog, used for the "no" button of
 * SearchResultActivity's delete confirmation.
 */
package com.evvavik.alqalam.activities;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final SearchResultActivity activity;

    DismissDialogListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
