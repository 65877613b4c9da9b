/*
 * Provides the action bar shown over a text selection: it copies, shares, highlights, annotates or
 * deletes the selected range of the attached TextView. Every action that needs the selected text
 * reads it through getSelectedText. That method turns zero-width-joiner glyph codes into their
 * full phrases and NFKD-normalizes the result before it is copied, shared or stored. Highlight and
 * note actions pass the raw selection offsets and a color to HighlightSelectionCallback, and most
 * actions then close the action mode. setTextView must be called before any action runs, and both
 * button groups must be assigned before visibility changes, since neither is null-checked.
 */
package com.evvavik.alqalam.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.controllers.ShareHelper;
import com.evvavik.alqalam.controllers.text.HighlightSelectionCallback;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import nl.v.FrameLayout;
import nl.v.LinearLayout;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class SelectionTool extends FrameLayout {

    /**
     * Copy and share buttons; this class never assigns it, and SelectionTool_ sets it in
     * onViewChanged.
     */
    LinearLayout shareGroup;
    /**
     * Color palette for highlighting, assigned the same way as shareGroup; only one of the two
     * groups is shown at a time.
     */
    RelativeLayout highlightGroup;
    /**
     * Substituted into the share subject and label through String.format; it stays null until
     * setReference is called.
     */
    private String reference;

	/**
	 * Source of both the selection offsets and the text, and every selection action dereferences
	 * it.
	 */
	TextView textView;

	// Regex patterns for glyph codes (prefixed with a zero-width joiner) and the phrases they stand for
	Map<String, String> replacements = new LinkedHashMap<String, String>() {{
		// Keys are regular expressions handed to replaceAll, so metacharacters are escaped where
		// needed. Values carry their own surrounding spaces, so a code between two words becomes
		// the phrase with a space on each side. Iteration follows insertion order because the map
		// is a LinkedHashMap, and a repeated key keeps its first position.
		put("\u200dص", " صلى الله عليه و آله و سلم ");

		put("\u200d\""," رضي الله عنه ");

		put("\u200d,"," حمدا لله على السلامة ");
		// The dot is escaped because a bare '.' would match any character after the joiner and
		// swallow it.
		put("\u200d\\."," تحية طيبة و بعد ");
		put("\u200d/", " رحمه الله ");
		put("\u200d:", " رحمه الله ");

		put("\u200d<", " صلى الله عليه و سلم ");
		put("\u200d>", " صلى الله عليه و سلم ");
		put("\u200d\\[", " تمت ");
		// The Java literal yields two backslashes, which the regex reads as one literal backslash.
		put("\u200d\\\\", " محمد رسول الله ");
		put("\u200d]", " تم بحمد الله ");
		put("\u200d\\{", " مع خالص الشكر ");
		put("\u200d\\}", " بارك الله فيكم ");
		put("\u200d~"," مع أطيب التمنيات ");
		put("\u200d¢"," بالتوفيق ");
		put("\u200d£"," مع تحياتي ");
		put("\u200d¥"," ولكم جزيل الشكر ");
		put("\u200d§"," مع أرق التحيات ");
		put("\u200d©", " مرحبا بكم ");
		put("\u200d×", " عليه السلام ");
		put("\u200d÷", " عليه السلام ");
		put("\u200d،", " الله ");
		put("\u200d؛", " عليه السلام ");
		put("\u200d؟", " السلام عليكم و رحمة الله ");

		put("\u200dء", " بسم الله الرحمن الرحيم ");
		put("\u200dآ", " سدد الله خطاكم ");
		put("\u200dأ", " جل جلاله ");
		put("\u200dؤ", " بسم الله الرحمن الرحيم ");
		put("\u200dإ", " عليهما السلام ");
		put("\u200dئ", " قرآن كريم ");
		put("\u200dا", " رضي الله عنه ");
		put("\u200dب", " رضي الله عنهما ");
		put("\u200dة", " فهرس ");
		put("\u200dت","رضي الله عنه ");
		put("\u200dث", " صلى الله عليه و سلم ");
		put("\u200dج", " صلى الله عليه و سلم ");
		put("\u200dح", " صلى الله عليه و سلم ");
		put("\u200dخ", " صلى الله عليه و سلم ");
		put("\u200dد", " صلى الله عليه وسلم ");
		put("\u200dر", " بسم الله الرحمن الرحيم ");
		put("\u200dز", " تمهيد ");
		put("\u200dس", " رضي الله عنه ");
		put("\u200dش", " رضي الله عنهم ");
		put("\u200dص", " صلى الله عليه و آله و سلم ");
		put("\u200dض", " صلى الله عليه و آله و سلم ");
		put("\u200dط", " رضي الله عنه ");
		put("\u200dظ", " مقدمة ");
		put("\u200dع", " صلى الله عليه و سلم ");
		put("\u200dغ", " صلى الله عليه و سلم ");
		put("\u200dـ"," سبحانه و تعالى ");
		put("\u200dف", " صلى الله عليه و سلم ");
		put("\u200dق", " صلى الله عليه و سلم ");
		put("\u200dك", " رضي الله عنها ");
		put("\u200dل", " رضي الله عنها ");
		put("\u200dم", " رضي الله عنهما ");
		put("\u200dن", " رضي الله عنهم ");
		put("\u200dه", " صلى الله عليه و سلم ");
		put("\u200dو", " تمهيد ");
		put("\u200dى", " المحتويات ");
		put("\u200dي", " رضي الله عنهم ");

		put("\u200d‘", " عليها السلام ");
		put("\u200d†", " عليهم السلام ");
		put("\u200d‡", " عليهم السلام ");

		// These keys use Arabic presentation-form characters and are matched here, before the
		// final NFKD step would decompose them.
		put("\u200d\ufdf2", " لله ");
		put("\u200dﻵ", " و الله يحفظكم و يرعاكم ");
		put("\u200dﻷ", " عز و جل ");
		put("\u200dﻹ", " عليهم السلام ");
		put("\u200dﻻ", " بسم الله الرحمن الرحيم ");
	}};

    public SelectionTool(Context context) {
		super(context);
	}

	public SelectionTool(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectionTool(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Copies the cleaned selection to the system clipboard as plain text. On API level 10 and
	 * below nothing is copied and the action mode stays open, since ClipData and this
	 * ClipboardManager exist only from API 11.
	 */
	protected final void copyText() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("", getSelectedText());
			clipboard.setPrimaryClip(clipData);
            HighlightSelectionCallback.dismissActionMode();
		}
    }

	/**
	 * The body is the formatted label, the selection and share_tag, separated by blank lines.
	 * Html.fromHtml parses any markup in the selection, so only its rendered text is shared.
	 */
	protected final void shareByEmail() {
        String msgSubject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), reference);
        String msgContent = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), reference) + "\n\n" + Html.fromHtml(getSelectedText()) + "\n\n" + getContext().getString(R.string.share_tag);

        ShareHelper.share(getContext(), ShareHelper.ShareType.EMAIL, msgSubject, msgContent);
        HighlightSelectionCallback.dismissActionMode();
    }

	/**
	 * Builds the same message as shareByEmail; only the ShareType differs.
	 */
	protected final void shareOnFacebook() {
        String msgSubject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), reference);
        String msgContent = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), reference) + "\n\n" + Html.fromHtml(getSelectedText()) + "\n\n" + getContext().getString(R.string.share_tag);

        ShareHelper.share(getContext(), ShareHelper.ShareType.FACEBOOK, msgSubject, msgContent);
        HighlightSelectionCallback.dismissActionMode();
    }

	/**
	 * Builds the same message as shareByEmail, sent with the TWITTER share type.
	 */
	protected final void shareOnTwitter() {
        String msgSubject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), reference);
        String msgContent = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), reference) + "\n\n" + Html.fromHtml(getSelectedText()) + "\n\n" + getContext().getString(R.string.share_tag);

        ShareHelper.share(getContext(), ShareHelper.ShareType.TWITTER, msgSubject, msgContent);
        HighlightSelectionCallback.dismissActionMode();
    }

    /**
     * Builds the same message as shareByEmail, sent with the WHATSAPP share type.
     */
    protected final void shareOnWhatsApp() {
        String msgSubject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), reference);
        String msgContent = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), reference) + "\n\n" + Html.fromHtml(getSelectedText()) + "\n\n" + getContext().getString(R.string.share_tag);

        ShareHelper.share(getContext(), ShareHelper.ShareType.WHATSAPP, msgSubject, msgContent);
        HighlightSelectionCallback.dismissActionMode();
    }

    /**
     * Opens the note dialog with pink and the selection range; unlike the highlight actions it
     * leaves the action mode open.
     */
    protected final void markWithPen() {
        HighlightSelectionCallback.showNoteDialog(textView.getSelectionStart(), textView.getSelectionEnd(), getResources().getColor(R.color.pink), "" + getSelectedText(), getContext());
    }

    /**
     * The offsets are raw TextView positions, while the text is the expanded, normalized copy. Its
     * length can therefore exceed end minus start: a two-character joiner code becomes a
     * multi-word phrase.
     */
    protected final void highlightPink() {
        HighlightSelectionCallback.applyHighlight(textView.getSelectionStart(), textView.getSelectionEnd(), getResources().getColor(R.color.pink), "" + getSelectedText());
        HighlightSelectionCallback.dismissActionMode();
    }

    /**
     * Identical to highlightPink except for the color resource.
     */
    protected final void highlightGreen() {
        HighlightSelectionCallback.applyHighlight(textView.getSelectionStart(), textView.getSelectionEnd(), getResources().getColor(R.color.green), "" + getSelectedText());
        HighlightSelectionCallback.dismissActionMode();
    }

    protected final void highlightOrange() {
        HighlightSelectionCallback.applyHighlight(textView.getSelectionStart(), textView.getSelectionEnd(), getResources().getColor(R.color.orange), "" + getSelectedText());
        HighlightSelectionCallback.dismissActionMode();
    }

    protected final void highlightBlue() {
        HighlightSelectionCallback.applyHighlight(textView.getSelectionStart(), textView.getSelectionEnd(), getResources().getColor(R.color.blue), "" + getSelectedText());
        HighlightSelectionCallback.dismissActionMode();
    }

    protected final void highlightYellow() {
        HighlightSelectionCallback.applyHighlight(textView.getSelectionStart(), textView.getSelectionEnd(), getResources().getColor(R.color.yellow), "" + getSelectedText());
        HighlightSelectionCallback.dismissActionMode();
    }

    /**
     * Shows the share buttons and hides the palette, which is the default state whenever the tool
     * becomes visible.
     */
    public final void showShareGroup() {
        shareGroup.setVisibility(View.VISIBLE);
        highlightGroup.setVisibility(View.GONE);
    }

	/**
	 * Equal offsets mean an empty selection, which returns "" without reading the text. Otherwise
	 * the text between the offsets is expanded through replacements and then normalized.
	 */
	private String getSelectedText() {
		int startPos = textView.getSelectionStart();
		int endPos = textView.getSelectionEnd();

		if (startPos == endPos) {
			return "";
		}

		String selection = textView.getText().subSequence(startPos, endPos).toString();
		// The replacement pass is skipped unless a joiner is present, since every key begins with
		// one.
		if (selection.contains("\u200d")) {
			for (Map.Entry<String, String> entry : replacements.entrySet()) {
				// Each replaceAll is guarded separately, so a pattern that fails is logged and
				// skipped while the remaining entries still run.
				try {
					selection = selection.replaceAll(entry.getKey(), entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// NFKD decomposes compatibility characters, such as presentation-form ligatures that had
		// no joiner before them, into base letters and separate marks.
		return Normalizer.normalize(selection, Normalizer.Form.NFKD);
	}

	public final void setTextView(TextView textView) {
		this.textView = textView;
	}

    /**
     * Hiding the tool hides both groups. VISIBLE or INVISIBLE resets it to the share group, so
     * reopening never starts on the palette.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.GONE) {
            shareGroup.setVisibility(View.GONE);
            highlightGroup.setVisibility(View.GONE);
        } else {
            showShareGroup();
        }
    }

    /**
     * Stored only for the share messages; it does not affect copying or highlighting.
     */
    public final void setReference(String reference) {
        this.reference = reference;
    }
}
