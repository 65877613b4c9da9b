package com.evvavik.alqalam.activities;

/**
 * The name the book details screen opens the book index under (with FragmentHolderActivity_ and
 * FragmentHolderActivity.ViewMode): it is BookIndexActivity.
 */
public class FragmentHolderActivity extends BookIndexActivity {
}
