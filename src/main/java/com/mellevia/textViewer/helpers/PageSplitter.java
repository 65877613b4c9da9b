/*
 * Parses HTML into spanned text with the given tag handler and lays it out with a StaticLayout at
 * the view's paint and text width. It then cuts the text into pages of linesPerPage lines,
 * returned as half-open [start, end) character offsets into that spanned text. Each getPages call
 * replaces both the page list and the stored content, and getSpanedContent returns that content.
 */
package com.mellevia.textViewer.helpers;

import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import java.util.LinkedList;

public final class PageSplitter {

	private LinkedList<Pair<Integer, Integer>> pages = new LinkedList<Pair<Integer, Integer>>();
	private TextPaint paint;
	private CharSequence content;
	private StaticLayout layout;
	private int width;
	private int linesPerPage;

	private String html;

	private int lineCount;
	private int height;
	private int lineHeight;

	/**
	 * The view must already be measured. linesPerPage keeps two lines spare: a height of 800 with
	 * a line height of 40 gives 18. It is at least 1, so a view too short for that still pages.
	 */
	public PageSplitter(TextView textView) {
		this.paint = textView.getPaint();
		// Text width excludes the compound paddings, and it is only correct once the view has been
		// laid out.
		this.width = textView.getRight() - textView.getLeft()
				- textView.getCompoundPaddingLeft()
				- textView.getCompoundPaddingRight();
		height = textView.getMeasuredHeight();
		lineHeight = textView.getLineHeight();
		linesPerPage = Math.max(1, height / lineHeight - 2);

	}

	public LinkedList<Pair<Integer, Integer>> getPages(String html,
			CTagHandler tagHandler) {
		pages.clear();
		this.html = html;
		content = Html.fromHtml(html, null, tagHandler);
		layout = new StaticLayout(content, 0, content.length(), paint, width,
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true, TextUtils.TruncateAt.END, width);
		lineCount = layout.getLineCount();
		splitPages();
		return pages;
	}

	private void splitPages() {
		int start = 0;
		int end = 0;
		// For example, 40 lines at 18 per page give the pages [start(0), start(18)) and
		// [start(18), start(36)), and then, with only 4 lines left, a last page from start(36) to
		// the end of the content.
		if (lineCount > linesPerPage) {
			for (int i = 0; i < lineCount; i += linesPerPage) {
				if (lineCount - i <= linesPerPage) {
					start = layout.getLineStart(i);
					end = content.length();
					pages.add(new Pair<Integer, Integer>(start, end));
					break;
				} else {
					start = layout.getLineStart(i);
					end = layout.getLineStart(i + linesPerPage);
					// Two equal line starts would make an empty page, so that page is skipped.
					if (start < end) {
						pages.add(new Pair<Integer, Integer>(start, end));
					}
				}
			}
		} else {
			// Text that fits in one page becomes a single range covering all of it, even when the
			// content is empty.
			pages.add(new Pair<Integer, Integer>(0, content.length()));
		}

	}

	public void printPages() {

		for (Pair<Integer, Integer> pair : pages) {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getClass().getSimpleName());
			sb.append(pair.first).append(",").append(pair.second);
			sb.append("content:");
			sb.append(content.toString().substring(pair.first, pair.second));
		}
	}

	public CharSequence getSpanedContent() {
		return content;
	}
}
