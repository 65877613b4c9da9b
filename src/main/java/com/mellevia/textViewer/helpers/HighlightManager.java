/*
 * Keeps text highlights and their notes in the THiglight table through its ORMLite DAO. Stored
 * offsets are absolute within one content item, identified by book id, content type and content
 * id; the page-relative offsets from callers are converted by adding the page's start offset.
 * setHighLight merges every overlapping highlight into a single row, and deleteHighLight removes
 * overlapping rows. For display, handleHighLight paints background colors on a page's text, and
 * checkNote places note icons in an overlay. Database exceptions are printed and swallowed, so a
 * failed query returns null and a failed write still lets the caller carry on.
 */
package com.mellevia.textViewer.helpers;

import android.app.AlertDialog;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.mellevia.textViewer.R;
import com.mellevia.textViewer.interfaces.IHighLight;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.THiglight;

import java.util.Calendar;
import java.util.List;

public final class HighlightManager {
	/**
	 * Deletes every stored highlight that overlaps the range, even one that only partly overlaps
	 * it. For example, with a page start of 1000, from 5 and to 9 search the range 1005 to 1009.
	 */
	public final void deleteHighLight(final TBookPages page, final int from,
			final int to) {
		final int f = from + page.getI_start_offset();
		final int t = f + (to - from);
		final List<THiglight> hl = getHighLightRangeFor(
				page.getFk_i_book_id(), page.getS_type(),
				page.getI_type_id(), f, t);
		if (hl != null && !hl.isEmpty()) {
			try {
				THiglight.getsDao().delete(hl);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setHighLight(final TBookPages page, int from, int to,
			int color, final String highlightedText) {
		setHighLight(page, from, to, color, highlightedText, "", false, null);
	}

	/**
	 * Merges into the union of the new range and every overlapping highlight. For example, an
	 * existing 1000–1020 plus a new 1010–1030 is stored as 1000–1030. The new color and text are
	 * used. The notes are preNote followed by each old note and a newline, unless clearNote is
	 * set. The old rows are deleted before the new one is saved.
	 */
	public final void setHighLight(final TBookPages page, int from, int to,
			int color, final String highlightedText, String preNote, boolean clearNote,
			IHighLight callBack) {
		String oldNotes = preNote;
		int f = from + page.getI_start_offset();
		int t = f + (to - from);
		final List<THiglight> hl = getHighLightRangeFor(
				page.getFk_i_book_id(), page.getS_type(),
				page.getI_type_id(), f, t);
		if (hl != null && !hl.isEmpty()) {
			try {
				for (final THiglight h : hl) {
					// Each overlapping highlight can only widen the range, never shrink it.
					if (h.getI_start_offset() < f) {
						f = h.getI_start_offset();
					}
					if (h.getI_end_offset() > t) {
						t = h.getI_end_offset();
					}
					if (!clearNote && !TextUtils.isEmpty(h.getS_note())) {
						oldNotes += h.getS_note() + "\n";
					}
				}
				THiglight.getsDao().delete(hl);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		// Only the start is clamped at 0. The highlighted text is stored as the highlighted
		// content, and the merged notes are stored as the note.
		saveHighLight(f < 0 ? 0 : f, t, color, page.getFk_i_book_id(),
				page.getS_type(), page.getI_type_id(), highlightedText,
				oldNotes, callBack);
	}



	/**
	 * The overlap test is strict on both ends, so ranges that only touch do not count: an existing
	 * 1000–1010 and a new 1010–1020 stay separate rows. Returns null if the query throws.
	 */
	public final List<THiglight> getHighLightRangeFor(int fkIBookId,
			String sType, int typeId, int f, int t) {
		List<THiglight> hl = null;
		try {
			QueryBuilder<THiglight, Integer> query = THiglight
					.getsDao().queryBuilder();
			query.where().eq("fk_i_book_id", fkIBookId)
					.and().eq("s_content_type", sType)
					.and().eq("i_content_id", typeId)
					.and().lt("i_start_offset", t)
					.and().gt("i_end_offset", f);
			query.prepareStatementString();
			hl = query.query();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return hl;
	}

	/**
	 * The creation date is set to the current time. The callback runs whether or not the write
	 * succeeded.
	 */
	public final void saveHighLight(final int f, final int t,
			final int color, final int fkIBookId, String sType,
			final int typeId, String highlightMsg, final String note,
			final IHighLight callBack) {
		final THiglight hl = new THiglight();
		hl.setFk_i_book_id(fkIBookId);
		hl.setS_content_type(sType);
		hl.setI_content_id(typeId);
		hl.setI_start_offset(f);
		hl.setI_end_offset(t);
		hl.setI_color(color);
		hl.setD_creation_date(Calendar.getInstance().getTime());
		hl.setS_highlighted_content(highlightMsg);
		hl.setS_note(note);
		try {
			THiglight.getsDao().createOrUpdate(hl);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (callBack != null) {
			callBack.done();
		}
	}



	/**
	 * Uses inclusive bounds, unlike getHighLightRangeFor, so a highlight that ends exactly at the
	 * page start or begins exactly at the page end is also returned.
	 */
	public final List<THiglight> getHighLightForPage(
		final TBookPages page) {
		List<THiglight> hl = null;
		try {
			QueryBuilder<THiglight, Integer> query = THiglight
					.getsDao().queryBuilder();
			query.where()
					.eq("fk_i_book_id", page.getFk_i_book_id())
					.and()
					.eq("s_content_type", page.getS_type())
					.and()
					.eq("i_content_id", page.getI_type_id())
					.and()
					.le("i_start_offset", page.getI_end_offset())
					.and()
					.ge("i_end_offset", page.getI_start_offset());
			query.prepareStatementString();
			hl = query.query();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return hl;
	}


	/**
	 * Returns sp unchanged when the page is null or has no highlights. Otherwise each highlight
	 * either starts at or before the page and is colored from 0 up to its end relative to the
	 * page, or it starts inside the page and is colored from its relative start for its full
	 * length. highlightRange clips the result to the text. For example, with a page of 1000–2000,
	 * a highlight of 950–1030 colors 0–30, and 1500–2600 colors from 500 to the end of the text.
	 */
	public final CharSequence handleHighLight(final CharSequence sp,
			TBookPages page) {
		if (page != null) {
			// get highlight list & color each
			final List<THiglight> hl = getHighLightForPage(page);
			final int len = sp.length();
			if (hl != null && !hl.isEmpty()) {
				CharSequence retSp = sp;
				// Each pass wraps the previous result in a new builder, which keeps the spans
				// already set, so all highlights build up in retSp.
				for (final THiglight h : hl) { // single color now
					if (h.getI_start_offset() <= page.getI_start_offset()
							&& h.getI_end_offset() >= page
									.getI_start_offset()) {
						// color highlight to ed
						retSp = highlightRange(retSp, 0,
								h.getI_end_offset()
										- page.getI_start_offset(),
								h.getI_color());
						if (!TextUtils.isEmpty(h.getS_note())) {
							// need to show note
							// TODO Draw
						}
					} else if (h.getI_start_offset() > page
							.getI_start_offset()
							&& page.getI_end_offset() > h
									.getI_start_offset()) {
						// highlight h.i_start to page.i_end
						int st = h.getI_start_offset()
								- page.getI_start_offset();
						retSp = highlightRange(retSp, st,
								st
										+ h.getI_end_offset()
										- h.getI_start_offset(),
								h.getI_color());
						// draw note
						if (!TextUtils.isEmpty(h.getS_note())) {
							// need to show note
							// TODO Draw
						}
					}
				}
				return retSp;
			}
		}
		return sp;
	}

	// hightlight & change span
	public final void checkNote(TBookPages page,
			ViewGroup  overlay, TextView tView) {
		if (overlay == null) {
			return;
		}
		if (page != null) {
			// get highlight list & color each
			overlay.removeAllViews();
			overlay.setVisibility(View.VISIBLE);
			final List<THiglight> hl = getHighLightForPage(page);
			if (hl != null && !hl.isEmpty()) {
				for (final THiglight h : hl) { // single color now
					if (TextUtils.isEmpty(h.getS_note())) {
						continue;
					}
					if (h.getI_start_offset() <= page.getI_start_offset()
							&& h.getI_end_offset() >= page
									.getI_start_offset()) {

						addNoteIcon(0, overlay, tView, h.getS_note());

					} else if (h.getI_start_offset() > page
							.getI_start_offset()
							&& page.getI_end_offset() > h
									.getI_start_offset()) {
						addNoteIcon(h.getI_start_offset()
								- page.getI_start_offset(), overlay, tView,
								h.getS_note());
					}
				}
			}
		}
	}

	// add a note icon
	private void addNoteIcon(final int offset, ViewGroup layout, TextView textView,
		final String note) {
		// Shows a full-width, one-line-tall icon, pushed down by a top margin to the line that
		// holds the offset. Clicking it shows the note in a cancelable pop_view dialog that uses
		// the text view's typeface.
		final TextView tView = textView;
		Layout lay = textView.getLayout();
		int line = lay.getLineForOffset(offset);
		lay.getLineStart(line);
		// The ascent is negative, so this gives the top of the line: for example, a baseline of
		// 120 and an ascent of -30 put the icon at 90.
		int lineTop = tView.getLayout().getLineBaseline(line) + tView
				.getLayout().getLineAscent(line);
		ImageView iv = new ImageView(layout.getContext());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater.from(tView
						.getContext());
				View popView = li.inflate(R.layout.pop_view,
						null);
				TextView text = (TextView) popView.findViewById(R.id.content);
				text.setTypeface(tView.getTypeface());
				AlertDialog dlg = new AlertDialog.Builder(
						tView.getContext()).setView(popView)
						.setCancelable(true).create();
				text.setText(note);
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
			}
		});
		iv.setImageResource(R.drawable.ic_tool_note);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, tView.getLineHeight());
		lp.setMargins(0, lineTop, 0, 0);
		layout.addView(iv, lp);
	}


	/**
	 * Copies the content with its spans into a new builder and adds one background span. The start
	 * is clamped to 0 and the end to the length, so ranges that run past the page are cut to the
	 * visible text.
	 */
	private static Spannable highlightRange(final CharSequence content,
			final int from, final int to, final int color) {
		int f = from < 0 ? 0 : from;
		int t = to > content.length() ? content.length() : to;
		Spannable span = new SpannableStringBuilder(content, 0,
				content.length());
		BackgroundColorSpan bgSpan = new BackgroundColorSpan(color);

		span.setSpan(bgSpan, f, t, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return span;
	}

	public HighlightManager() {

	}
}
