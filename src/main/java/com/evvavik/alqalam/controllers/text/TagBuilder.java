/*
 * Builds the ordered tag-name to ITag map given to the text viewer. Fixed entries map tag names to
 * fonts loaded from assets, plus a centering tag. addNotes then adds one entry per reference note,
 * whose message is the note's HTML. formatBody rewrites elements identified by class or style into
 * custom tags and wrappers.
 */
package com.evvavik.alqalam.controllers.text;

import android.content.Context;
import android.graphics.Typeface;

import com.evvavik.alqalam.db.tables.TReference;
import com.mellevia.textViewer.interfaces.ITag;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TagBuilder {
	/**
	 * Insertion order is kept, and putting an existing key replaces its earlier tag.
	 */
	Map<String, ITag>	tags		= new LinkedHashMap<String, ITag>();
	Context				context;

	public boolean		cancelled	= false;

	public TagBuilder(final Context context) {

		this.context = context;
		this.cancelled = false;

		// The fonts are loaded from assets each time a TagBuilder is built.
		tags.put("aya", new TextTag("aya", Typeface.createFromAsset(this.context.getResources().getAssets(), "fonts/UthmanicHafsVer09.otf"), null));

		tags.put("symbol", new TextTag("symbol", Typeface.createFromAsset(this.context.getResources().getAssets(), "fonts/C_saud5.ttf"), null));
		// Stored under the lower-cased name.
		tags.put("KFGQPC1".toLowerCase(), new TextTag("KFGQPC1".toLowerCase(), Typeface.createFromAsset(this.context.getResources().getAssets(), "fonts/UthmanTN1_Ver07.otf"), null));

		tags.put("center", new TextTag("center", null, null));

	}

	public final void addNotes(List<TReference> notes) {
		// Null or empty lists add nothing.
		if (notes == null || notes.isEmpty()) {
			return;
		}
		for (TReference note : notes) {
			// cancelled is checked before each note. Setting it stops the loop, and notes already
			// added stay in the map.
			if (!cancelled) {
				// The key is "notebody" followed by the reference id. For example, id 42 gives
				// "notebody42", and a repeated id replaces the earlier note.
				String noteTag = "notebody" + note.getI_reference_id();
				// The formatted HTML is stored with all newline characters removed.
				tags.put(noteTag, new TextTag(noteTag, null, formatBody(note.getS_content()).html().replaceAll("\\n", "")));
			} else {
				return;
			}

		}
	}

	public final Map<String, ITag> getTags() {
		return tags;
	}

	public static Document formatBody(String body) {

		Document doc = Jsoup.parseBodyFragment(body);

		// Matches on the whole attribute value, so an element with several classes in one
		// attribute is not selected here.
		Elements matnEles = doc.getElementsByAttributeValue("class", "matn");
		matnEles.removeAttr("class");
		matnEles.tagName("matn");

		Elements ayaElms = doc.getElementsByAttributeValue("class", "aya");
		ayaElms.removeAttr("class");
		ayaElms.tagName("aya");
		// Each aya element is wrapped in a font element with its own color; KFGQPC1 elements get a
		// different color below.
		ayaElms.wrap("<font color=\"#780000\"></font>");

		Elements quranElms = doc.getElementsByAttributeValue("class", "KFGQPC1");
		quranElms.removeAttr("class");
		quranElms.tagName("KFGQPC1");
		quranElms.wrap("<font color=\"#007304\"></font>");

		Elements symbolElms = doc.getElementsByAttributeValue("class", "symbol");
		symbolElms.removeAttr("class");
		symbolElms.tagName("symbol");

		// Elements whose text passes the check get a zero-width joiner (U+200D) added before their
		// text.
		for (Element element : symbolElms) {
			if (!element.text().contains("?") && !element.text().contains("?")) {
				element.prependText("\u200d");
			}
		}

		Elements titleElms = doc.getElementsByAttributeValue("class", "title1");
		titleElms.wrap("<center></center>");

		// Only this exact style string is matched; other spellings of centered text are left
		// unwrapped.
		Elements centeredElms = doc.getElementsByAttributeValue("style", "text-align: center;");

		centeredElms.wrap("<center></center>");

		Elements footnoteElms = doc.getElementsByAttributeValue("class", "footnote");
		for (Element e : footnoteElms) {
			// Each footnote element is renamed to its name attribute. For example, name="fn3"
			// becomes an fn3 element, and jsoup rejects an empty tag name.
			e.tagName(e.attr("name"));
			e.removeAttr("class");
			e.removeAttr("name");
		}

		body = doc.html();
		return doc;
	}

	/**
	 * Holds a tag name, an optional font and an optional clickable message, all fixed at
	 * construction.
	 */
	public static final class TextTag implements ITag {

		private String	tagName;
		private Typeface fontFace;
		private String clickableMsg;

		@Override
		public final String getTagName() {
			return tagName;
		}

		@Override
		public final Typeface getFontFace() {
			return fontFace;
		}

		@Override
		public final String getClickableMsg() {
			return clickableMsg;
		}

		public TextTag(String tagName, Typeface fontFace, String clickableMsg) {
			this.tagName = tagName;
			this.fontFace = fontFace;
			this.clickableMsg = clickableMsg;
		}

	}
}
