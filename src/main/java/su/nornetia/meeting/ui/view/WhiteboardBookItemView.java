/*
 * Shows one whiteboard book as a list row that switches between a read-only name and an editable
 * name field. setBook fills in the name, the page-count label and the selection state. Clicks on
 * the rename and save buttons go through onClick to goToEditMode or goToViewMode, which swap the
 * two containers and report to the Listener. Leaving edit mode compares the edited text with the
 * shown name and, if they differ, notifyBookRenamed reports the new name. setBook should run
 * before any mode switch, since both modes read mBook.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.util.Strings;

public class WhiteboardBookItemView extends FrameLayout implements View.OnClickListener
{
	private TextView mBookNameView;
	private EditText mBookNameEditView;
	private TextView mBookPagesNumber;

	private View mViewModeContainer;
	private View mEditModeContainer;

	private WhiteboardBook mBook;
	private Listener mListener;

	private boolean mIsInEditMode;

	public WhiteboardBookItemView(Context context)
	{
		super(context);
		init();
	}

	public WhiteboardBookItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public WhiteboardBookItemView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public WhiteboardBookItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		View view = inflate(getContext(), R.layout.view_whiteboard_book_list_item, this);

		mBookNameView = (TextView) view.findViewById(R.id.book_name);
		mBookNameEditView = (EditText) view.findViewById(R.id.book_name_edit);
		mBookPagesNumber = (TextView) view.findViewById(R.id.book_pages_number);

		mViewModeContainer = view.findViewById(R.id.view_mode_container);
		mEditModeContainer = view.findViewById(R.id.edit_mode_container);

		view.findViewById(R.id.save_name_btn).setOnClickListener(this);
		view.findViewById(R.id.rename_book).setOnClickListener(this);
	}

	public void setBook(WhiteboardBook book, boolean isSelected)
	{
		mBook = book;

		String bookName;
		// An unnamed book gets a fallback title formatted from a string resource with the book's
		// index.
		if(Strings.isNullOrEmpty(book.getName())) {
			bookName = getResources().getString(R.string.whiteboard_UntitledPage, book.getIndex());
		} else {
			bookName = book.getName();
		}

		// Books with zero or one page hide the label and clear its text.
		if (book.getPageCount() > 1) {
			mBookPagesNumber.setVisibility(View.VISIBLE);

			String bookPagesText = getResources().getString(R.string.whiteboard_bookName_pagesPostfix, book.getPageCount());
			String bookPagesTextPostfix = getResources().getQuantityString(R.plurals.pages, book.getPageCount());
			SpannableString spannableString = new SpannableString(bookPagesText + bookPagesTextPostfix);

			// Only the plural postfix is shrunk to 75% size; e.g. a prefix of length 3 and a
			// postfix of length 5 give a span from 3 to 8.
			spannableString.setSpan(
					new RelativeSizeSpan(0.75f),
					bookPagesText.length(),
					bookPagesText.length() + bookPagesTextPostfix.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);

			mBookPagesNumber.setText(spannableString);

		} else {
			mBookPagesNumber.setText("");
			mBookPagesNumber.setVisibility(View.GONE);
		}

		mBookNameView.setText(bookName);
		mBookNameEditView.setText(bookName);

		findViewById(R.id.whiteboard_icon).setSelected(isSelected);
		mBookNameView.setSelected(isSelected);
	}

	/**
	 * With externalMessage true (the save button), the listener hears onSwitchToViewMode before
	 * any rename. The rename check runs only when a listener is set; otherwise the edited text is
	 * replaced on the next goToEditMode.
	 */
	public void goToViewMode(boolean externalMessage)
	{
		if (mListener != null)
		{
			if (externalMessage)
				mListener.onSwitchToViewMode(mBook);
			if (!mBookNameEditView.getText().toString().equals(mBookNameView.getText()))
				notifyBookRenamed();
		}

		mViewModeContainer.setVisibility(VISIBLE);
		mEditModeContainer.setVisibility(GONE);

		mIsInEditMode = false;
	}

	public void goToEditMode(boolean externalMessage)
	{
		if (mListener != null && externalMessage)
			mListener.onSwitchToEditMode(mBookNameEditView, mBook);

		// The field is reset from the displayed name on each entry, so text left from an earlier
		// edit is dropped.
		mBookNameEditView.setText(mBookNameView.getText());
		mViewModeContainer.setVisibility(GONE);
		mEditModeContainer.setVisibility(VISIBLE);

		// Focus is taken and the caret placed after the last character so typing appends.
		mBookNameEditView.requestFocusFromTouch();
		mBookNameEditView.setSelection(mBookNameEditView.getText().length());

		mIsInEditMode = true;
	}

	/**
	 * Returns the rename-mode flag kept by goToEditMode and goToViewMode, not the framework's
	 * layout-preview meaning.
	 */
	@Override
	public boolean isInEditMode() {
		return mIsInEditMode;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	private void notifyBookRenamed() {
		String newName = mBookNameEditView.getText().toString();

		// An empty stored name also counts as changed, so saving the unchanged fallback title
		// still reports a rename. The displayed name is updated only when a listener receives it.
		if (Strings.isNullOrEmpty(mBook.getName()) || !mBook.getName().equals(newName)) {
			if (mListener != null) {
				mListener.onBookRenamed(mBook, newName);
				mBookNameView.setText(newName);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.rename_book:
				goToEditMode(true);
				break;
			case R.id.save_name_btn:
				goToViewMode(true);
				break;
		}
	}

	public interface Listener {
		void onSwitchToViewMode(WhiteboardBook book);

		void onSwitchToEditMode(EditText view, WhiteboardBook book);

		void onBookRenamed(WhiteboardBook book, String newName);
	}
}
