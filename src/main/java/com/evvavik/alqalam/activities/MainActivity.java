/*
 * Builds the home shelf through the base activity's hooks. initPages starts the deleted-book check
 * and inflates the toolbar. attachFragments needs that toolbar: it adds it to the screen and
 * builds the sliding menus and the language dialog. afterFragmentsAttached then fills
 * R.id.container with a side panel and R.id.main_content with the shelf. Later changes arrive
 * through the onEventMainThread handlers and onNewIntent. Each of these rewrites the filter fields
 * and rebuilds the shelf, and refreshMainContent rebuilds it from those fields alone. updateDialog
 * links the book-update handler to onStart, which skips a book sync while that dialog is showing.
 */
package com.evvavik.alqalam.activities;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.activities.base.PageTextListener;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.fragments.AuthorsSearchFragment;
import com.evvavik.alqalam.fragments.BookSearchFragment;
import com.evvavik.alqalam.fragments.BookShelfFragment;
import com.evvavik.alqalam.fragments.MenuSettingsFragment;
import com.evvavik.alqalam.fragments.ShelfFragment;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.evvavik.alqalam.fragments.base.RootFragment;
import com.evvavik.alqalam.requests.catalog.RequestFactory;
import com.evvavik.alqalam.views.BottomBar;
import com.evvavik.alqalam.views.RowBook;
import com.evvavik.alqalam.views.ToolBar;
import com.mellevia.net.requests.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

 /**
  * Main shelf screen. The toolbar drives two sliding menus. categoryId, searchQuery and searchMode are
  * the current shelf filter.
  */
 public class MainActivity extends BaseActivity implements PageTextListener {

	/**
	 * onNewIntent matches this action ignoring case and reads "catId" and "catName" extras with
	 * it.
	 */
	public static String actionCatList = "action_cat_list";

	protected ToolBar toolBar;
	protected SlidingMenu slidingMenu;




	/**
	 * The dialog is created at the end of attachFragments. The language button's listener only
	 * reads it on a click, which comes after that point.
	 */
	AlertDialog languageDialog;


	String searchQuery, categoryName, searchMode;
	public Integer selectedId;

	@Override
	protected final boolean initPages() {
		// The deleted-book check is started before the base class sets up its pages.
		syncBookIds();

		super.initPages();

		// The toolbar is inflated with no parent, so it is not on screen until attachFragments
		// adds it.
		toolBar = (ToolBar) getLayoutInflater().inflate(R.layout.toolbar, null);
		toolBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSearch();
			}
		});
		setSupportActionBar(toolBar);

		return true;
	}

	@Override
	public final void setPageText(int categoryId, String categoryName) {
	}

	@Override
	public final void setLoading(boolean loading) {
		// The flag is ignored. Every call closes any open menu and hides the toolbar overlays.
		slidingMenu.showContent(true);
		toolBar.hideOverlays();
	}

	@Override
	public final void setPageTitle(String query, String searchMode) {
		// -1 means no category filter; the shelf is filtered by query and search mode only.
		categoryId = -1;
		toolBar.showTitle(String.format(Locale.ENGLISH, getString(R.string.search_for), query));
		this.searchMode = searchMode;
		this.searchQuery = query;

		// -1 is passed for category, trans and writer ids, so only the query and search mode
		// filter this shelf.
		RootFragment fragment = ShelfFragment.builder().mIsDeleteToolBar(false)
				.mCatId(-1).mTransID(-1).mSearchStmnt(query).mSearchType(searchMode).mWriterId(-1).build();
		replaceMainContent(fragment);
		setLoading(true);

	}

	 /**
	  * refreshMainContent shows the category title only for ids above 0. Both the default -1 and 0
	  * mean no category.
	  */
	 int categoryId = -1;

	/**
	 * This stays null until the first book-update dialog is built, and onStart checks for that.
	 */
	AlertDialog updateDialog = null;



	@Override
	protected final void attachFragments() {
		super.attachFragments();
		// The toolbar inflated in initPages joins the screen's toolbar container.
		((ViewGroup) findViewById(R.id.toolbar_container)).addView(toolBar);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadowleft);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
		slidingMenu.setMenu(R.layout.screen_search_fragment);
		slidingMenu.setSecondaryMenu(R.layout.screen_menu_container);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);

		// Swipes that start on the toolbar do not drag the menus open.
		slidingMenu.addIgnoredView(toolBar);

		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				toolBar.showOverlay(R.id.search_overlay, false);
			}

		});

		slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {

				BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);

				// On tablets the author panel is always shown. The handler is called directly, and
				// it replaces the container only if it does not already hold an
				// AuthorsSearchFragment.
				if(getResources().getBoolean(R.bool.isTablet)){
					toolBar.showOverlay(R.id.author_overlay, true);
					onEventMainThread(new AppEvents.PanelRequested(R.id.toolbar_author));
				}
				else{

					// On phones the overlay follows whatever fragment is in R.id.container.
					// Whenever that is not the settings menu, it must be a BookSearchFragment to
					// take the focus restart.
					if (baseFragment instanceof MenuSettingsFragment) {
						toolBar.showOverlay(R.id.menu_overlay, true);

					} else {
						toolBar.showOverlay(R.id.author_overlay, true);
						((BookSearchFragment) baseFragment).restartSearchFocus();
					}
				}



			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener(){
			@Override
			public void onClosed() {
				toolBar.hideOverlays();
				BaseFragment baseFragment = ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container));
				if(baseFragment instanceof AuthorsSearchFragment){
					((BookSearchFragment)baseFragment).cancelSearchFocus();
				}

			}});

		toolBar.findViewById(R.id.toolbar_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolBar.setLanguageOverlayVisible(true);
				// This guard keeps an open dialog from being shown and wired a second time.
				if(!languageDialog.isShowing()){
					languageDialog.show();
					RadioGroup group = (RadioGroup) languageDialog.findViewById(R.id.rg);
					languageDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toolBar.setLanguageOverlayVisible(false);
							languageDialog.dismiss();
						}
					});

					// The stored language picks the radio button that starts checked. Anything
					// other than "ar" or "fa", null included, checks English.
					String language = AlqalamApplication.prefs.getSelectedLanguage().get();

					if("ar".equals(language)){
						group.check(R.id.ar);
					}else if ("fa".equals(language)) {
						group.check(R.id.fa);
					}else {
						group.check(R.id.en);
					}


					// The listener is attached after group.check, so the initial check does not
					// count as a user choice and restart the app.
					group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
							// Each choice stores a language code together with the font file used
							// for that language.
							if (checkedId == R.id.ar) {
								AlqalamApplication.prefs.getSelectedLanguage().put("ar");
								AlqalamApplication.prefs.getFontName().put("golden_lotus.ttf");

							} else if (checkedId == R.id.fa) {
								AlqalamApplication.prefs.getSelectedLanguage().put("fa");
								AlqalamApplication.prefs.getFontName().put("IRLotus.ttf");
							} else {
								AlqalamApplication.prefs.getSelectedLanguage().put("en");
								AlqalamApplication.prefs.getFontName().put("literata-regular.otf");
							}

							languageDialog.dismiss();
							((AlqalamApplication)getApplication()).updateLocale();
							HomeActivity_.intentBuilder(MainActivity.this).start();
							finish();

						}
					});



				}
			}
		});

		// Since the dialog is not cancelable, it closes only through its cancel button or a
		// language choice.
		languageDialog = new AlertDialog.Builder(this).setView(R.layout.view_language).setCancelable(false).create();
		toolBar.setSlidingMenu(slidingMenu);

	}

	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();

		// Tablets start with the authors search panel in the container, phones with the settings
		// menu.
		BaseFragment panelFragment = MainActivity.this.getResources()
				.getBoolean(R.bool.isTablet) ? AuthorsSearchFragment.builder()
				.build() : MenuSettingsFragment.builder()
				.build();
		replaceContainer(panelFragment);

		refreshMainContent();

	}

	private void refreshMainContent() {

		// Example: categoryId 5 shows categoryName. With categoryId -1 and query "x", the search
		// title for "x" is shown. With no category and an empty query the title is left as it is,
		// which is why resetSearch hides it first.
		if (categoryId > 0)
			toolBar.showTitle(categoryName);
		else if(!TextUtils.isEmpty(searchQuery)){

			toolBar.showTitle(String.format(Locale.ENGLISH, getString(R.string.search_for), searchQuery));
		}

		// After resetSearch this builds a shelf with category -1, an empty query and an empty
		// mode: the unfiltered shelf.
		BookShelfFragment fragment = ShelfFragment.builder().mType(BottomBar.BottomBarMode.MAIN.name()).mSearchStmnt(searchQuery).mSearchType(searchMode)
				.mCatId(categoryId).build();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragment)
				.commit();
	}

	private void replaceContainer(BaseFragment fragment) {

		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Each button id is checked on its own. A request for the panel already in the container
	 * returns early without rebuilding it. Other ids do nothing.
	 */
	public void onEventMainThread(AppEvents.PanelRequested event) {
		BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (event.buttonId == R.id.toolbar_menu) {
			if (baseFragment instanceof MenuSettingsFragment)
				return;
			replaceContainer(MenuSettingsFragment.builder().build());
		}
		if (event.buttonId == R.id.toolbar_author) {
			if (baseFragment instanceof AuthorsSearchFragment)
				return;
			replaceContainer(AuthorsSearchFragment.builder().build());
		}
	}


	protected void onStop() {
		super.onStop();
	}

	private void replaceMainContent(RootFragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	/**
	 * Back to the unfiltered shelf: no category (-1) and empty query, search mode and category name.
	 */
	protected final void resetSearch() {
		toolBar.hideTitle();
		categoryId = -1;
		searchQuery = "";
		searchMode = "";
		categoryName = "";
		refreshMainContent();
	}

	public void onEventMainThread(AppEvents.ShelfRefreshRequested event) {
		refreshMainContent();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// Back first clears an active category or search filter. Only with no title shown does it
		// ask about pending downloads, and only with none does it leave.
		if (toolBar.isTitleShown()) {
			resetSearch();
		} else if (RowBook.downloadIds != null && !RowBook.downloadIds.isEmpty()) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.exit_from_app))
					.setMessage(getString(R.string.confirm_stop_all_downloads))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
							// Each pending download is removed from DownloadManager by its id.
							// Both static maps are cleared before the screen finishes.
							for (Map.Entry<Integer, Long> entry : RowBook.downloadIds.entrySet()) {
								downloadManager.remove(entry.getValue());
							}
							RowBook.downloadIds.clear();
							RowBook.downloadTasks.clear();
							finish();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			super.onBackPressed();
		}
	}

	public void onEventMainThread(final AppEvents.BookUpdatesFound event) {
		// Builds one "- name" line per updated book for the dialog text.
		String value ="";

		for (TBook book : AlqalamApplication.updatedBooks) {
			value+="- "+book.getS_name()+"\n";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View dialogView = getLayoutInflater().inflate(R.layout.view_update_new_books, null);

		final nl.v.TextView content = dialogView.findViewById(R.id.content);

		final nl.v.TextView ok = dialogView.findViewById(R.id.ok);

		final nl.v.TextView cancel = dialogView.findViewById(R.id.cacell);

		View.OnClickListener onClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {

				// Both buttons share this listener and only ok saves. Either button clears the
				// pending list and closes the dialog.
				if(view ==ok){
					List<Integer> deletedBooks = new LinkedList<Integer>();
					for(TBook book: AlqalamApplication.updatedBooks){
						try{
							// Each book is written with createOrUpdate. Only the ids of books that
							// saved are collected; a failing book is logged and skipped.
							TBook.getDao().createOrUpdate(book);
							deletedBooks.add(book.getPk_i_id());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					if(!deletedBooks.isEmpty()){
						// The saved ids are passed to deleteBooks with false, whereas syncBookIds
						// passes true.
						AlqalamApplication.deleteBooks(deletedBooks, false);
					}



					// A single background thread hands the application's responseData, with
					// TBook.class as the excluded class, to saveAllArraiesBut, then clears the
					// field.
					ExecutorService saver = Executors.newSingleThreadExecutor();
					saver.execute(new Runnable() {
						@Override
						public void run() {
							ResponseData.saveAllArraiesBut(((AlqalamApplication) getApplication()).responseData, TBook.class);
							((AlqalamApplication) getApplication()).responseData = null;
						}
					});
					// The executor's thread ends once that one task is done.
					saver.shutdown();
                    // BooksChanged is posted right away, without waiting for the background save
                    // to end.
                    de.greenrobot.event.EventBus.getDefault().post(new AppEvents.BooksChanged());
				}
                AlqalamApplication.updatedBooks.clear();
				updateDialog.dismiss();
			}
		};

		content.setText(value);
		ok.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
		builder.setView(dialogView);
		// The dialog is kept in a field so onStart can tell whether it is still open.
		updateDialog = builder.create();
		updateDialog.show();
	}

	 public void syncBookIds() {
		// Deletes local books whose ids are missing from the server's list. Example: local {1,2,3}
		// and server {2,3,4} leave [1], which is passed to deleteBooks with true. A null or empty
		// list on either side deletes nothing.
		spiceManager.execute(RequestFactory.deletedRequest(), new RequestListener() {
			@Override
			public void onRequestSuccess(Object result) {
				ResponseData response = (ResponseData) result;
				super.onRequestSuccess(response);
				if (response.getmIds() != null && !response.getmIds().isEmpty()) {
					Set<Integer> localIds = new HashSet<>(TBook.getIds());
					Set<Integer> serverIds = new HashSet<>(response.getmIds());
					if (!localIds.isEmpty() && !serverIds.isEmpty()) {
						localIds.removeAll(serverIds);
						List<Integer> differences = new ArrayList<Integer>(localIds);
						if (!differences.isEmpty()) {
							AlqalamApplication.deleteBooks(differences, true);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// No new book sync is started while the update dialog is on screen.
		if(updateDialog== null || !updateDialog.isShowing())
		((AlqalamApplication)getApplication()).syncBooks();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the launch intent.
		setIntent(intent);
		String action = intent.getAction();
		if (actionCatList.equalsIgnoreCase(action)) {
			// A missing catId extra gives -1. The search fields are cleared so only the category
			// filters the new shelf.
			categoryId = intent.getIntExtra("catId", -1);
			categoryName = intent.getStringExtra("catName");
			searchMode = searchQuery = "";
			toolBar.showTitle(categoryName);

			RootFragment fragment = ShelfFragment.builder().mType(BottomBar.BottomBarMode.MAIN.name())
					.mIsDeleteToolBar(false).mCatId(categoryId).mTransID(-1).mSearchStmnt("").mSearchType("")
					.mWriterId(-1).build();
			replaceMainContent(fragment);
			setLoading(true);
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);


		// One flag is saved per open menu. The left menu is checked first, and for the right menu
		// the flag depends on which fragment fills the container.
		if (slidingMenu.getMenu().isShown()) {
			outState.putBoolean("mSearchMenuState", true);
		} else if (slidingMenu.getSecondaryMenu().isShown()) {
			if (baseFragment instanceof MenuSettingsFragment)
				outState.putBoolean("mSettingMenue", true);
			if (baseFragment instanceof AuthorsSearchFragment){
				outState.putBoolean("mAuthorMenuState", true);

			}
		}


		if(languageDialog!=null && languageDialog.isShowing()){
			outState.putBoolean("mLanguageDialgoeState", true);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null ) {
			// Each key must match the one written in onSaveInstanceState. The right-menu panels
			// are recreated in the container before the secondary menu is shown.
			if (savedInstanceState.getBoolean("mLanguageDialgoeState") && languageDialog!=null && !languageDialog.isShowing())
				languageDialog.show();
			if (savedInstanceState.getBoolean("mSearchMenuState"))
				slidingMenu.showMenu();
			if (savedInstanceState.getBoolean("mSettingMenue")) {
				replaceContainer(MenuSettingsFragment.builder().build());
				slidingMenu.showSecondaryMenu();
			}

			if (savedInstanceState.getBoolean("mAuthorMenuState")) {
				replaceContainer(AuthorsSearchFragment.builder().build());
				slidingMenu.showSecondaryMenu();
			}
		}
	}

}
