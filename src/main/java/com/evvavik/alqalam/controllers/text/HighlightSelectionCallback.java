/*
 * Connects text selection in a TextView to a floating SelectionTool in place of the usual
 * action-mode menu, and saves highlights and notes for the selected range. Creating the action
 * mode shows the tool. Preparing it stores the reader activity and the current book page in static
 * fields. Destroying it hides the tool, refreshes the page and clears those fields. The static
 * applyHighlight, deleteHighlight and showNoteDialog methods read these fields, so they act on
 * whichever selection is active. The first two do nothing once the mode has ended. showNoteDialog
 * has no such check, so it needs an active mode.
 */
package com.evvavik.alqalam.controllers.text;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.ReaderController;
import com.evvavik.alqalam.db.BaseTable;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.SelectionTool;
import com.mellevia.textViewer.interfaces.IHighLight;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.THiglight;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.v.TextView;

public final class HighlightSelectionCallback implements ActionMode.Callback, View.OnLongClickListener, TextView.SelectionListener {

	SelectionTool selectionTool;
	TextView textView;
	Context context;
	/**
	 * Static so that static calls, such as those from the SelectionTool, can finish the mode that
	 * is currently open.
	 */
	static ActionMode actionMode;
	private static ReaderController activity;
	static TBookPages currentPage;
	private boolean showAll = false;

	private HighlightSelectionCallback() {
	}

	/**
	 * Registers this object as both the action-mode callback and the long-click listener, and
	 * links the tool to the text view so both sides are wired before any selection starts.
	 */
	public HighlightSelectionCallback(SelectionTool selectionTool, TextView textView, Context context) {
		this.context = context;
		this.selectionTool = selectionTool;
		this.textView = textView;
		this.textView.setCustomSelectionActionModeCallback(this);
		this.textView.setOnLongClickListener(this);
		this.selectionTool.setTextView(this.textView);
	}

	public HighlightSelectionCallback(SelectionTool selectionTool, TextView textView, Context context, boolean showAll) {
		this(selectionTool, textView, context);
		this.showAll = showAll;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The menu is emptied and replaced by an empty custom view, so the only actions offered
		// are those on the SelectionTool. Returning true lets the mode start.
		actionMode = mode;
		menu.clear();
		mode.setCustomView(View.inflate(context, R.layout.empty_action_mod, null));
		selectionTool.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The context must be a ReaderController; any other context makes this cast throw. The
		// page is fetched again on every prepare, with showAll passed through.
		activity = ((ReaderController) context);
		textView.setSelectionListener(this);
		currentPage = activity.getTextBook().getCurrentBookPage(showAll);

		// False reports that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		selectionTool.setVisibility(View.GONE);
		// After this, activity is null, so applyHighlight and deleteHighlight do nothing until the
		// next mode is prepared.
		activity.getTextBook().refreshCurrentPage();
		textView.setSelectionListener(null);
		actionMode = null;
		currentPage = null;
		activity = null;
	}

	public static void dismissActionMode() {
		// Calling finish leads to onDestroyActionMode, which clears the shared state.
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		textView.setSelectionListener(this);
		// Returning false leaves the event unconsumed, so the TextView's own long-click handling,
		// such as starting a selection, still runs.
		return false;
	}

	@Override
	public void onSelectionChanged(int offset) {
		// Called as the selection moves. It uses the line containing the moved offset to position
		// the tool.
		final int line = textView.getLayout().getLineForOffset(offset);

		// lineTop holds the top of the offset's line. The tool is placed 8 dp above it. On the
		// first line, where the top is 0, the tool stays where it is.
		int lineTop = textView.getLayout().getLineTop(line);
		if (lineTop > 0) {

			// Move the selection tool up to the line holding the offset
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectionTool.getLayoutParams();
			params.setMargins(params.leftMargin, lineTop - GeneralUtils.dpToPx(selectionTool.getContext(), 8.0F), params.rightMargin, params.bottomMargin);
			selectionTool.setLayoutParams(params);

		}
	}

	public static void deleteHighlight(int start, int end) {
		if (activity != null) {
			activity.getTextBook().deleteHighLight(currentPage, start, end);
		}
	}

	public static void applyHighlight(final int start, final int end, final int color, final String selectedText) {
		if (activity != null) {
			activity.getTextBook().setHighLight(currentPage, start, end, color, selectedText);
		}
	}

	public static void showNoteDialog(final int start, final int end, final int color, final String selectedText, Context context) {
		// Converts page-relative offsets into book offsets. For example, a page starting at 1000
		// with start 5 and end 12 queries the range 1005 to 1012.
		int noteStart = currentPage.getI_start_offset() + start;
		List<THiglight> notes = activity.getTextBook().getHighLightRangeFor(currentPage.getFk_i_book_id(), currentPage.getS_type(), currentPage.getI_type_id(),noteStart, noteStart + (end-start));
		if (notes != null && !notes.isEmpty()) {
			String text = "";

			// Joins all overlapping notes, each followed by a newline. For example, notes "a" and
			// "b" become "a\nb\n", and that text becomes the dialog's starting body.
			for (THiglight note : notes) {
				text += note.getS_note() + "\n";
			}
			final String existingNote = text;

			NoteDialog dialog = new NoteDialog(context, text, new NoteDialog.NoteSaveListener() {

				@Override
				public void onNoteSaved(String body) {
					// existingNote ends with a newline and so is never empty. As a result, an
					// empty body is saved, and a non-empty body is skipped only when it equals the
					// joined text, ignoring case.
					if ((TextUtils.isEmpty(existingNote) && TextUtils.isEmpty(body)) || (!TextUtils.isEmpty(body) && body.equalsIgnoreCase(existingNote))) {
						return;
					}
					activity.getTextBook().setHighLight(currentPage, start, end, color, selectedText, body,true,new IHighLight() {
						@Override
						public void done() {
							// Once the highlight with its note is stored, the selection mode is
							// closed.
							dismissActionMode();
						}
					});
				}
			});

			dialog.show();
		} else {
			// With no earlier notes, the dialog opens blank, and only a non-empty body is saved.
			NoteDialog dialog = new NoteDialog(context, "", new NoteDialog.NoteSaveListener() {

				@Override
				public void onNoteSaved(String body) {
					if (!TextUtils.isEmpty(body)) {
						activity.getTextBook().setHighLight(currentPage, start, end, color, selectedText, body,true,new IHighLight() {
							@Override
							public void done() {
								dismissActionMode();
							}
						});
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Note editor dialog. Any dismissal, whether from the back control or another route, hands the
	 * current text to the listener, and the listener decides whether to save.
	 */
	static final class NoteDialog extends Dialog implements DialogInterface.OnDismissListener {

		public NoteDialog(Context context, String text, NoteSaveListener saveListener) {
			super(context);
			this.noteText = text;
			this.context = context;
			this.saveListener = saveListener;

			setOnDismissListener(this);
		}

		EditText			noteBody;
		NoteSaveListener	saveListener;

		String				noteText;
		public Context		context;

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_note_dialog);

			android.widget.TextView date = (android.widget.TextView) findViewById(R.id.date);
			Date dt = Calendar.getInstance().getTime();
			// Shows the current time, formatted with the database date pattern in an English
			// locale, not a stored note date.
			SimpleDateFormat fmt = new SimpleDateFormat(BaseTable.DatePattern, Locale.ENGLISH);
			date.setText(fmt.format(dt));

			noteBody = (EditText) findViewById(R.id.note_body);
			noteBody.setText(noteText);

			TextView back = (TextView) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// noteBody is assigned in onCreate, so this relies on the dialog having been created
			// before it is dismissed.
			String body = noteBody.getText().toString();
			saveListener.onNoteSaved(body);
		};

		@Override
		public void show() {
			super.show();
		}

		interface NoteSaveListener {
			void onNoteSaved(String body);
		}

	}

}
