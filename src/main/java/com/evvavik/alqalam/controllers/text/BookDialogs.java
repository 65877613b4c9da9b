/*
 * Two full-screen dialogs built around one book, which each loads by id through TBook's DAO in its
 * constructor. The summary dialog shows the book's short HTML body as plain text and shares a
 * composed message through ShareHelper. The list dialog fills a ReadyListView with ListItem rows
 * chosen by the ListType code passed in: INDEX and SUBJECT flatten the index, chapter and subject
 * tree into a table of contents, while MARK and HIGHLIGHT list saved marks or highlights. Page
 * numbers for every row come from the caller's map of page number to TBookPages, matched by
 * content type, id and offsets. Both dialogs apply the saved screen brightness and widen to full
 * width once shown.
 */
package com.evvavik.alqalam.controllers.text;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.ShareHelper;
import com.evvavik.alqalam.controllers.ShareHelper.ShareType;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TSubject;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.THiglight;
import com.mellevia.textViewer.models.TMark;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import nl.v.ImageView;
import nl.v.TextView;
import nl.v.noghteh.JustifiedTextView;

public final class BookDialogs {

	public static final class BookSummaryDialog extends Dialog implements
			OnClickListener {
		/**
		 * Loaded once in the constructor and read by onCreate and onClick; it stays null if the
		 * query throws.
		 */
		TBook book;
		public Activity activity;
		int bookId;

		public BookSummaryDialog(Activity activity, int bookId) {
			super(activity, R.style.full_screen_dialog);
			this.bookId = bookId;
			this.activity = activity;
			// A failed lookup is only printed, so the dialog object is still created.
			try {
				book = TBook.getDao().queryForId(bookId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Window features must be requested before setContentView adds content, so this call
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_dialoge_summary);
			getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

			android.view.WindowManager.LayoutParams layoutpars = getWindow().getAttributes();

			// The brightness from preferences applies to this dialog's window only.
			layoutpars.screenBrightness = AlqalamApplication.prefs.getScreenBrightness().get();
			// Writing the attributes back makes the window apply the changed brightness.
			getWindow().setAttributes(layoutpars);

			final JustifiedTextView body = (JustifiedTextView) findViewById(R.id.body);

			// Html.fromHtml turns the markup into styled text, and String.valueOf drops the
			// styling so the justified view gets plain characters.
			String chapterBody = String.valueOf(Html
					.fromHtml(book.getS_minbody()));

			body.setText(chapterBody);
			body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			body.setLineSpacing(30);

			Typeface face = Typeface.createFromAsset(activity.getAssets(),
					"fonts/arial.ttf");

			body.getTextPaint().setTypeface(face);
			body.setTextColor(Color.BLACK);

			// Only English switches the paint to left alignment; every other language keeps the
			// paint's existing alignment. invalidate redraws the text with the new setting.
			if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
				body.getTextPaint().setTextAlign(Align.LEFT);
				body.invalidate();
			}

			ImageView face_but = (ImageView) findViewById(R.id.face);
			ImageView twit_but = (ImageView) findViewById(R.id.twitter);
			ImageView sms_but = (ImageView) findViewById(R.id.sms);
			ImageView wats_but = (ImageView) findViewById(R.id.whats);

			TextView title = (TextView) findViewById(R.id.title);

			TextView back = (TextView) findViewById(R.id.back);

			title.setText(book.getS_name());

			face_but.setOnClickListener(this);
			twit_but.setOnClickListener(this);
			sms_but.setOnClickListener(this);
			wats_but.setOnClickListener(this);
			back.setOnClickListener(this);
			body.setText("" + Html.fromHtml(book.getS_minbody()));

		}

		@Override
		public void onClick(View view) {
			// Every click builds the same title and message: the formatted book label, the
			// plain-text summary and the share tag, separated by blank lines.
			String title = String.format(Locale.ENGLISH,
					activity.getString(R.string.share_email_title),
					book.getS_name());
			StringBuilder share = new StringBuilder();
			share.append(String.format(Locale.ENGLISH,
					activity.getString(R.string.share_book_label),
					book.getS_name()));
			share.append("\n\n");
			share.append(Html.fromHtml(book.getS_minbody()));
			share.append("\n\n");
			share.append(activity.getString(R.string.share_tag));
			switch (view.getId()) {
			case R.id.face:
				ShareHelper.share(activity, ShareType.FACEBOOK, title,
						share.toString());
				break;
			case R.id.twitter:
				ShareHelper.share(activity, ShareType.TWITTER, title,
						share.toString());
				break;
			case R.id.sms:
				ShareHelper.share(activity, ShareType.EMAIL, title,
						share.toString());
				break;
			case R.id.whats:
				ShareHelper.share(activity, ShareType.WHATSAPP, title,
						share.toString());
				break;
			case R.id.back:
				dismiss();
				break;

			default:
				break;
			}
			// Reached after every branch, so any click, including a share or an unknown id, closes
			// the dialog.
			dismiss();
		}

		@Override
		public void show() {
			super.show();
			// Runs after super.show() so the size is set on the window that is now showing: full
			// width, height that wraps the content.
			getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public static final class BookListDialog extends Dialog {
		ReadyListView listView;
		public Activity activity;
		int bookId;
		TBook book;
		int listType;
		/**
		 * Maps page number to the content range on that page, as supplied by the caller; findPage
		 * treats null as no pages loaded.
		 */
		Map<Integer, TBookPages> pages;
		/**
		 * One shared row list that each loader clears and refills before it is passed to the list
		 * view.
		 */
		List<ListItem> items = new LinkedList<BookDialogs.ListItem>();

		/**
		 * These three lists are filled by loadBook and linked into a tree there.
		 */
		List<TChapter> chapters;
		List<TIndex> indexes;
		List<TSubject> subjects;

		public BookListDialog(Activity activity, int bookId,
				Map<Integer, TBookPages> pages, int listType) {
			super(activity, R.style.full_screen_dialog);
			this.activity = activity;
			this.pages = pages;
			this.bookId = bookId;
			this.listType = listType;
			try {
				book = TBook.getDao().queryForId(bookId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Must run before setContentView, which is called below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			android.view.WindowManager.LayoutParams layoutpars = getWindow().getAttributes();

			layoutpars.screenBrightness = AlqalamApplication.prefs.getScreenBrightness().get();
			getWindow().setAttributes(layoutpars);

			setContentView(R.layout.view_list_view);
			getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			// Horizontal fill gravity with zero margins lets the dialog span the full screen
			// width.
			getWindow().getAttributes().gravity=Gravity.FILL_HORIZONTAL;
			getWindow().getAttributes().verticalMargin = 0.0f; // no vertical margin
			getWindow().getAttributes().horizontalMargin = 0.0f;
			listView = (ReadyListView) findViewById(R.id.list);
			listView.setEmptyLayout(R.layout.empty_view);

			TextView title = (TextView) findViewById(R.id.title);

			TextView back = (TextView) findViewById(R.id.back);

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			// Default two-line row layout, which MARK and HIGHLIGHT keep; both table-of-contents
			// branches replace it.
			listView.setItemLayout(R.layout.view_text_2_row);
			
			listView.addItemDecoration(new LinearDividerItemDecoration(activity.getResources()
					.getDrawable(R.drawable.shape_gray_line)));

			// INDEX and SUBJECT load the same table of contents and differ only in row layout: one
			// line for INDEX, two for SUBJECT.
			if (listType == ListType.INDEX) {
				title.setText(book.getS_name());
				loadBook(bookId);
				loadTableOfContents();
				listView.setItemLayout(R.layout.view_text_1_row);
				listView.setItems(items);
				listView.refresh();
			} else if (listType == ListType.SUBJECT) {
				title.setText(book.getS_name());
				loadBook(bookId);
				loadTableOfContents();
				listView.setItemLayout(R.layout.view_text_2_row);
				listView.setItems(items);
				listView.refresh();
			} else if (listType == ListType.MARK) {
				title.setText(R.string.menu_pause);

				List<TMark> marks = TMark.getAllMArks(bookId);
				items.clear();
				String page = activity.getString(R.string.page);

				for (TMark m : marks) {
					ListItem l = new ListItem();
					l.type = ListType.MARK;
					l.date = m.getCreationDate();
					// Stays 0 when no page contains the mark.
					int pageNumber = 0;

					// keeps the last page whose range contains the mark
					for (Entry<Integer, TBookPages> e : pages.entrySet()) {
						TBookPages p = e.getValue();

						// Only the mark's start offset is tested against the page's inclusive
						// range. For example, a page spanning 100..250 contains a mark starting at
						// 250 but not one starting at 251.
						pageNumber = p.getI_type_id().equals(m.getI_content_id())
								&& p.getS_type().equalsIgnoreCase(
										m.getS_content_type())
								&& p.getI_start_offset().intValue() <= m
										.getI_start_offset().intValue()
								&& p.getI_end_offset().intValue() >= m
										.getI_start_offset().intValue() ? e
								.getKey() : pageNumber;

					}
					l.pageNumber = pageNumber;
					// The row label is the localized page word followed by the number, so an
					// unmatched mark reads as page 0.
					l.text = page + " " + pageNumber;
					items.add(l);
				}

				listView.setItems(items);
				listView.refresh();
			} else if (listType == ListType.HIGHLIGHT) {
				title.setText(R.string.menu_notes);

				loadHighlights(THiglight.getAllHighLight(bookId));

				listView.setItems(items);
				listView.refresh();
			}

		}

		/**
		 * Unlike a mark, a highlight must lie wholly inside one page: its start at or after the
		 * page start and its end at or before the page end. The first such page in map iteration
		 * order wins. For example, with a page spanning 100..250, a highlight at 240..260 matches
		 * no page and gets 0.
		 */
		private void loadHighlights(List<THiglight> highlights) {
			items.clear();

			for (THiglight h : highlights) {
				ListItem l = new ListItem();
				l.type = ListType.HIGHLIGHT;
				l.date = h.getCreationDate();
				l.text = h.getS_highlighted_content();
				int pageNumber = 0;

				for (Entry<Integer, TBookPages> e : pages.entrySet()) {
					TBookPages p = e.getValue();

					if (p.getI_type_id().equals(h.getI_content_id())
							&& p.getS_type().equalsIgnoreCase(
									h.getS_content_type())
							&& p.getI_start_offset().intValue() <= h
									.getI_start_offset().intValue()
							&& p.getI_end_offset().intValue() >= h
									.getI_end_offset().intValue()) {
						pageNumber = e.getKey();
						break;
					}

				}
				l.pageNumber = pageNumber;
				items.add(l);
			}

		}

		/**
		 * Flattens the tree depth-first, so each index row is followed by its chapters and each
		 * chapter by its subjects. The rows get levels 1, 2 and 3 and zero, three or six leading
		 * spaces. Pages are resolved with type codes I, C and S. It relies on loadBook having
		 * attached the chapters and subjects; with null indexes the list stays empty.
		 */
		private void loadTableOfContents() {
			items.clear();

			if (indexes != null)
			for (TIndex index : indexes) {
				ListItem l = new ListItem();
				l.text = index.getS_title();
				l.type = ListType.INDEX;
				l.pageNumber = findPage("I", index.getPk_i_id());
				// The second text field carries the page number as text, such as -1 when no pages
				// map was given.
				l.date = "" + l.pageNumber;
				l.level = 1;
				items.add(l);
				for (TChapter chapter : index.getChapters()) {

					ListItem lc = new ListItem();
					lc.text = "   " + chapter.getS_title();
					lc.type = ListType.INDEX;
					lc.pageNumber = findPage("C", chapter.getPk_i_id());
					lc.date = "" + lc.pageNumber;
					lc.level = 2;
					items.add(lc);
					for (TSubject subject : chapter.getSubjects()) {

						ListItem ls = new ListItem();
						ls.text = "      " + subject.getS_title();
						ls.type = ListType.INDEX;
						ls.level = 3;
						ls.pageNumber = findPage("S", subject.getPk_i_id());
						ls.date = "" + ls.pageNumber;
						items.add(ls);

					}

				}

			}

		}

		/**
		 * Returns the page whose content matches the given type and id, 0 if
		 * none matches, or -1 when no pages are loaded.
		 */
		private int findPage(String type, int contentId) {
			if (pages != null) {

				for (Entry<Integer, TBookPages> e : pages.entrySet()) {
					// Offsets are ignored here: the first entry in map iteration order whose id
					// and case-insensitive type both match is returned.
					if (contentId == e.getValue().getI_type_id().intValue()) {
						if (e.getValue().getS_type().equalsIgnoreCase(type)) {

							return e.getKey();
						}
					}

				}

				return 0;

			}
			return -1;
		}

		/**
		 * Links subjects to chapters by I_chapter and chapters to indexes by I_index using nested
		 * scans, so the cost grows with indexes times chapters plus chapters times subjects.
		 */
		private void loadBook(int bookId) {
			indexes = TIndex.getIndexOfBookId(bookId);
			chapters = TChapter.getChaptersOfBookId(bookId);

			subjects = TSubject.getSubjectsOfBookId(bookId);

			// With no indexes, nothing is linked, and loadTableOfContents then adds no rows.
			if (indexes != null && !indexes.isEmpty()) {
				for (TChapter chapter : chapters) {

					List<TSubject> chapterSubjects = new LinkedList<TSubject>();

					for (TSubject s : subjects) {
						if (s.getI_chapter().equals(chapter.getPk_i_id())) {

							chapterSubjects.add(s);
						}
					}

					chapter.setSubjects(chapterSubjects);
				}

				for (TIndex i : indexes) {

					List<TChapter> indexChapters = new LinkedList<TChapter>();
					for (TChapter c : chapters) {
						if (c.getI_index().equals(i.getPk_i_id())) {

							indexChapters.add(c);
						}
					}

					i.setChapters(indexChapters);
				}

			}
		}

		@Override
		public void show() {
			super.show();
			// Set after super.show() so full width and wrapped height apply to the shown window.
			getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * One list row. text is the label, and date is the second value: a creation date for marks and
	 * highlights, or the page number for contents. pageNumber is 0 when no page matched and -1
	 * when no pages were loaded, level is the depth from 1 to 3, and type holds a ListType code.
	 */
	public static final class ListItem {
		public String text;
		public String date;
		public int pageNumber;
		public int level = 1;
		public int type;
	}

	/**
	 * Plain int codes that select what BookListDialog loads; the protected constructor keeps it
	 * from being created outside the package and subclasses.
	 */
	public static final class ListType {
		protected ListType() {
		}

		public static final int INDEX = 1;
		public static final int MARK = 2;
		public static final int HIGHLIGHT = 3;
		public static final int SUBJECT = 4;

		@SuppressWarnings("unused")
		private static final int[] VALUES = new int[] { INDEX, MARK, HIGHLIGHT,SUBJECT };

	}
}
