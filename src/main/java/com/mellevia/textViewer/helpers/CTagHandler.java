/*
 * Turns HTML tags named in a configured map into spans while Html.fromHtml parses text: a font
 * face, a blue clickable message, or centered alignment. For each such feature an opening tag
 * leaves a zero-length marker span at the current end of the output, flagged SPAN_MARK_MARK. The
 * closing tag calls replaceSpan, which finds the newest such marker of the same class, removes it,
 * and sets the real span from the marker's position to the current end. setTags must be called
 * before parsing. setTextViewContent must be called before a message is clicked, because the
 * message popup copies that view's typeface.
 */
package com.mellevia.textViewer.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellevia.textViewer.R;
import com.mellevia.textViewer.interfaces.ITag;

import java.util.Map;

import org.xml.sax.XMLReader;

// Custom TagHandler to support font faces, clickable messages and centered text
public class CTagHandler implements Html.TagHandler {
	/**
	 * Keyed by the tag string that Html passes in; when null or empty, every tag is ignored and
	 * the output gets no spans.
	 */
	Map<String, ITag> tags;
	/**
	 * Only read when a clickable message is clicked, to give the popup text the same typeface.
	 */
	TextView textView;
	Context context;
	/**
	 * Sets the supported tags
	 */
	public void setTags(Map<String, ITag> tags) {
		this.tags = tags;
	}

	/**
	 * Constructor
	 */
	public CTagHandler(Context context) {
		this.context = context;
	}

	// parsed tags
	@Override
	public void handleTag(final boolean opening, final String tag,
			final Editable output, final XMLReader xmlReader) {
		if (tags == null || tags.isEmpty()) {
			return;
		}
		final ITag tagConfig = tags.get(tag);
		if (tagConfig == null) {
			return;
		}

		// An opening tag with several features set leaves one marker per feature, each of a
		// different span class, so each closing replaceSpan call finds its own marker.
		if (opening) {
			if (tagConfig.getFontFace() != null) {
				// The empty family name is never used for drawing, because CustomTypefaceSpan
				// applies the Typeface object itself.
				output.setSpan(new CustomTypefaceSpan("",
						tagConfig.getFontFace()), output.length(), output.length(),
						Spannable.SPAN_MARK_MARK);
			}
			if (!TextUtils.isEmpty(tagConfig.getClickableMsg())) {
				// This span only holds the place: its flag is what replaceSpan looks for, and the
				// closing tag replaces it with the span that opens the popup.
				output.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.BLUE);
					}

					@Override
					public void onClick(View widget) {
						String msgContent = tagConfig.getClickableMsg();
					}

				}, output.length(), output.length(),
						Spannable.SPAN_MARK_MARK);
			}
			// center
			if(tagConfig.getTagName().equalsIgnoreCase("center")) {
				// Centering depends on the configured tag name, compared without case, and not on
				// which map key matched.
				output.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
						output.length(), output.length(),
					Spannable.SPAN_MARK_MARK);
			}
		} else {
			 // handle Closing span
			if (tagConfig.getFontFace() != null) {
				// Replacing the marker gives the span a real range, from where the opening tag was
				// seen to the current end of the output.
				replaceSpan(output, CustomTypefaceSpan.class,
						new CustomTypefaceSpan("", tagConfig.getFontFace()),
						false);

			}
			
			if (!TextUtils.isEmpty(tagConfig.getClickableMsg())) {
				
				// The span that stays in the text: clicking it shows the tag's message in a
				// cancelable dialog built from the pop_view layout.
				replaceSpan(output, ClickableSpan.class, new ClickableSpan() {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.BLUE);
					}

					@Override
					public void onClick(final View widget) {
						String msgContent = tagConfig.getClickableMsg();
						
						msgContent =  tagConfig.getClickableMsg();
						LayoutInflater li = LayoutInflater.from(context);
						View popView = li.inflate(R.layout.pop_view,
								null);
						TextView text = (TextView) popView.findViewById(R.id.content);
						// This reads the textView field, so setTextViewContent must have run
						// before any click.
						text.setTypeface(textView.getTypeface());
						AlertDialog dlg = new AlertDialog.Builder(
								widget.getContext()).setView(popView).setCancelable(true)
								.create();
						// Parsing the message with this same handler means configured tags inside
						// the message get their spans too, including further clickable messages.
						Spanned msg = Html.fromHtml(msgContent, null, CTagHandler.this);
						text.setText(msg);
						dlg.setCanceledOnTouchOutside(true);
						dlg.show();
						
						
					}
				}, false);
			}
			// center
			if(tagConfig.getTagName().equalsIgnoreCase("center")) {
				   replaceSpan(output, AlignmentSpan.Standard.class,
						   new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
						   false);
			}
		}
	}
	/**
	 * Walks the spans of the given class from the end of the array back to the start and picks the
	 * first one still flagged SPAN_MARK_MARK. Spans that were already replaced carry
	 * SPAN_EXCLUSIVE_EXCLUSIVE, so they are skipped, and for nested tags of the same kind the
	 * innermost open marker is closed first.
	 */
	private void replaceSpan(Editable editable,
			@SuppressWarnings("rawtypes") Class spanClass,
			Object newSpan,
			boolean spanNeighbor) {
		int len = editable.length();
		Object[] reps = editable.getSpans(0, len, spanClass);
		Object span = null;
		int where = 0;

		// find the last span still marked by the opening tag
		if (reps.length != 0) {
			for (int k = reps.length; k > 0; k--) {
				if (editable.getSpanFlags(reps[k - 1]) == Spannable.SPAN_MARK_MARK) {
					span = reps[k - 1];
					break;
				}
			}
		}

		where = editable.getSpanStart(span);
		len = editable.length();

		// Remove the span
		editable.removeSpan(span);

		// To reflect font type or color change, add it back
		if (where != len) {
			editable.setSpan(newSpan, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}
	/**
	 * Stores the view whose typeface the message popups copy.
	 */
	public void setTextViewContent( TextView textView)
	 {
	     this.textView = textView;
	 }
}
