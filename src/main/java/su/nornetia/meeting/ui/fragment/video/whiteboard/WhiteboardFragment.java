/*
 * Shows a shared meeting whiteboard and lets the user follow a presenter, browse and rename books,
 * present, and share a snapshot of the current page. The page is drawn as an SvgContainerView
 * inside a zoomable container, and an ImageView on top of it tracks the presenter's cursor. A
 * custom action bar holds start and stop presenting, a book-list dropdown and a close button, and
 * view-mode radio buttons are added to the host's navigation controls on each start. A
 * WhiteboardController kept in Locator does the loading and state tracking and calls back into
 * this fragment. Session model changes and comet pushes feed new whiteboard state into it and
 * refresh the title, buttons and cursor.
 */
package su.nornetia.meeting.ui.fragment.video.whiteboard;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.whiteboard.WhiteboardController;
import su.nornetia.meeting.controller.whiteboard.WhiteboardControllerImpl;
import su.nornetia.meeting.model.whiteboard.Whiteboard;
import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.model.whiteboard.WhiteboardPage;
import su.nornetia.meeting.model.whiteboard.WhiteboardState;
import su.nornetia.meeting.model.whiteboard.WhiteboardViewMode;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.media.dto.PresentationDTO;
import su.nornetia.meeting.soap.media.dto.WhiteboardPresentationDTO;
import su.nornetia.meeting.soap.media.dto.WhiteboardStateDTO;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControls;
import su.nornetia.meeting.ui.fragment.video.controls.VideoButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ArrowSide;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.WhiteboardBookItemView;
import su.nornetia.meeting.ui.view.ZoomLayout;
import su.nornetia.meeting.ui.view.whiteboard.SvgContainerView;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/**
 * Each implemented interface is one inbound path: comet pushes, session state and model changes,
 * host control slots, controller callbacks, book-item edit events and zoom-container gestures.
 */
public class WhiteboardFragment extends GeneralDisplayFragment implements
        Api.CometListener,
        SessionController.Listener,
        ExternalControls.ControlsHost,
        WhiteboardController.Listener,
        WhiteboardBookItemView.Listener,
        ZoomLayout.Listener {

    /**
     * Resolved once when the fragment object is built; with retained instances the same reference
     * serves every recreated view.
     */
    private final SessionController mSessionController = Locator.locate(SessionController.class);
    private ProgressContainerView mProgressContainerView;
    private RadioButton mViewAsPresenter;
    private RadioButton mViewAsCustom;
    private View mStartPresentationBtn;
    private View mStopPresentationBtn;
    private TextView mCloseWhiteboard;
    /**
     * Stays null until onWhiteboardReady supplies it, so the comet, cursor and title code all
     * check it before use.
     */
    private Whiteboard mWhiteboard;
    private WhiteboardController mWhiteboardController;
    private ZoomLayout mDataContainer;
    private View viewModeSelector;
    private ImageView cursorView;
    private View mPageTitleContainer;
    /**
     * Non-null only while the book dropdown exists; its dismiss listener sets it back to null, and
     * onSaveInstanceState saves whether it is set so the dropdown can be reopened.
     */
    private Dialog mBookListPopup;
    /**
     * True when this user opened the board while no presentation was running, or when restored as
     * such; tapping close clears it, and canInterrupt returns its negation.
     */
    private boolean mWasOpenedByMe;
    /**
     * Filled from savedInstanceState or written during save; it seeds a newly registered
     * controller and tells onWhiteboardReady whether to reopen the dropdown.
     */
    private WhiteboardFragmentStateParcel mStateParcel;
    private static final String EXTRA_STATE_PARCEL = "state_parcel";
    /**
     * Caps the dropdown at the header plus five book rows, and is also the current-book index
     * above which the list is scrolled to that book.
     */
    private static final int MAX_BOOK_POPUP_LIST_SIZE = 5;
    /**
     * -1 means no book name is being edited; any other value is the index of the one book whose
     * item is in edit mode, which locks the dropdown against outside taps.
     */
    private int mEditNameBookIndex = -1;
    /**
     * Holds the most recent dialog so onDestroyView can dismiss it together with the view.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, so fields such as mWhiteboard and
        // mWasOpenedByMe keep their values while views are recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whiteboard_viewer, container, false);

        mProgressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        PageNavigator pageNavigator = new PageNavigator();
        mDataContainer = (ZoomLayout) view.findViewById(R.id.container);
        // Taps in the container toggle the panels, and touch pans or zooms switch the radio to
        // free mode, both through the ZoomLayout.Listener methods below.
        mDataContainer.addListener(this);
        cursorView = (ImageView) view.findViewById(R.id.imageCursor);
        // Phone layouts use their own pointer drawable; all others use the default arrow.
        if (getResources().getBoolean(R.bool.isPhone))
            cursorView.setImageResource(R.drawable.ic_nl_pointer_arrow);
        else
            cursorView.setImageResource(R.drawable.ic_pointer_arrow);
        // Both registrations are paired with removals in onDestroyView, so callbacks only arrive
        // while views exist.
        Locator.locate(Api.class).addCometListener(this);
        mSessionController.addWeakListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undo the registrations made in onCreateView so comet and session callbacks stop reaching
        // views that are gone.
        Locator.locate(Api.class).removeCometListener(this);
        mSessionController.removeListener(this);

        if (mWhiteboardController != null) {
            // The controller stays registered in Locator after this view dies, so its links to the
            // container and to this fragment are cut before the local reference is dropped.
            mWhiteboardController.getStateManager().setViewHolder(null);
            mWhiteboardController.setListener(null);
            mWhiteboardController = null;
        }

        if (mDataContainer != null) {
            mDataContainer.removeListener(this);
            mDataContainer = null;
        }
        mProgressContainerView = null;
        // A dialog still showing would otherwise outlive the view it was opened from.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        cursorView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The low-SDK warning is shown only on a fresh start, not again when the view is restored
        // from saved state.
        if (savedInstanceState != null) {
            mStateParcel = savedInstanceState.getParcelable(EXTRA_STATE_PARCEL);
        } else {
            checkSdkVersion();
        }

        // The controller is built only the first time; later views reuse it, so the saved parcel
        // seeds only that first instance.
        if (!Locator.isRegistered(WhiteboardController.class)) {
            Locator.register(WhiteboardController.class, new WhiteboardControllerImpl(
                    Locator.locate(Api.class),
                    mSessionController,
                    mStateParcel));
        }

        mWhiteboardController = Locator.locate(WhiteboardController.class);
        mWhiteboardController.setListener(this);

        // A restored view keeps its opener flag and rename index; a fresh one counts the user as
        // opener only when no presentation is running at that moment.
        if (mStateParcel != null) {
            mWasOpenedByMe = mStateParcel.isFragmentOpenedByMe();
            mEditNameBookIndex = mStateParcel.getBookInEditModeIndex();
        } else {
            mWasOpenedByMe = !mWhiteboardController.isPresentationRunning();
        }

        // The state manager gets the zoom container it works on; onDestroyView sets this back to
        // null.
        mWhiteboardController.getStateManager().setViewHolder(mDataContainer);

        // A load is requested on every view creation, whether or not the controller was reused.
        mWhiteboardController.requestWhiteboardLoad();
        // Runs after the controller is assigned, so the updateActionBarButtons call at its end can
        // choose the close button style.
        setupActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fresh parcel is built on each save; whether the dropdown was open is read before it is
        // dismissed, because its dismiss listener clears mBookListPopup.
        mStateParcel = new WhiteboardFragmentStateParcel();
        mStateParcel.setBookListPopupShown(mBookListPopup != null);
        if (mBookListPopup != null)
            mBookListPopup.dismiss();
        mStateParcel.setFragmentOpenedByMe(mWasOpenedByMe);
        // The controller writes its own state into the same parcel the fragment uses.
        mWhiteboardController.saveState(mStateParcel);
        mStateParcel.setBookInEditMode(mEditNameBookIndex);
        outState.putParcelable(EXTRA_STATE_PARCEL, mStateParcel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Controls are added on every start and removed on every stop, so they exist only while
        // the fragment is started.
        onCreateExternalControls(getExternals());
        // Passing -1 sets every bit of field, so the (field & 1) test below passes: -1 & 1 = 1 >
        // 0, and all buttons and the cursor refresh.
        onModelChanged(mSessionController.getModel(), -1);
    }

    @Override
    public void onStop() {
        super.onStop();
        onExternalControlsDestroyed(getExternals());
    }

    private void checkSdkVersion() {
        // API level 16 and lower gets a one-time warning; it is kept in alertDialog so
        // onDestroyView can dismiss it.
        if (Build.VERSION.SDK_INT <= 16) {
            alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(R.string.whiteboard_lowSdkMessage)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void showRetryAlert() {
        alertDialog = AlertDialogsHelper.createBuilder(getContext())
                .setMessage(R.string.unexpectedServerError)
                .setNeutralButton(R.string.ok,  null)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLoaderManager().getLoader(0).reset();
                    }
                })
                .show();
    }

    @Override
    public boolean onCometArrived(Comet response) {
        if (mWhiteboard != null) {
            if (mWhiteboard.updateFromComet(response) == Whiteboard.CometUpdateResult.CONSUMED) {
                WhiteboardBook book = mWhiteboard.getBook(mWhiteboardController.getStateManager().getCurrentBookIndex());
                if (book != null) {
                    syncBookAndPage(book, book.getPage(), false);
                }
            }
        }
        return false;
    }

    @Override
    public void onSessionStateChanged(SessionController sessionController, Object cause) {
        // A load is repeated only when the session has become ACTIVE and the controller still
        // reports the whiteboard as not ready.
        if (sessionController.getStateType() == SessionController.State.ACTIVE &&
                !mWhiteboardController.isWhiteboardReady()) {
            mWhiteboardController.requestWhiteboardLoad();
        }
    }

    @Override
    public void onModelChanged(SessionModel model, int field) {
        // The mode check runs first; then any whiteboard state carried by the presentation is
        // converted into a WhiteboardState and handed to the state manager.
        checkForModeChange(model);
        WhiteboardStateDTO state = getWhiteboardPresentationState(model);
        if (state != null) {
            WhiteboardState wb = new WhiteboardState();
            wb.updateFromStateDto(state);
            mWhiteboardController.getStateManager().setWhiteboardState(wb);
        }
        // Bit 0 of field gates the UI refresh: field 3 gives 3 & 1 = 1 and refreshes, while field
        // 2 gives 0 and skips it.
        if ((field & 1) > 0) {
            updateActionBarButtons();
            updateViewModeButtons();
            updateCursorViewVisibility();
        }
    }

    private void checkForModeChange(SessionModel model) {
        if (model != null && mWhiteboardController != null) {
            // Passes the media room's current state value to the controller, which decides whether
            // the view mode changes.
            mWhiteboardController.mediaRoomStateChangedTo(model.getMediaRoomInfo().mCurrentRoomState.mValue);
        }
    }

    private void updateViewModeButtons() {
        if (mViewAsPresenter != null && mWhiteboardController != null) {
            // Following the presenter is possible only when a presentation runs and someone else
            // is presenting.
            mViewAsPresenter.setEnabled(mWhiteboardController.isPresentationRunning() && !mWhiteboardController.isCurrentUserPresent());
            mViewAsPresenter.setSelected(mWhiteboardController.getViewMode() == WhiteboardViewMode.PRESENTER);
        }
        if (mViewAsCustom != null && mWhiteboardController != null) {
            // Free mode is also shown as selected while the current user is the presenter.
            mViewAsCustom.setSelected(mWhiteboardController.getViewMode() == WhiteboardViewMode.CUSTOM ||
                    mWhiteboardController.isCurrentUserPresent());
        }
    }

    @Override
    public void onWhiteboardModeChanged(WhiteboardViewMode viewMode) {
        updateViewModeButtons();
        updateCursorViewVisibility();
    }

    @Override
    public void onToggleLoadingView(boolean isLoading) {
        if (mProgressContainerView != null)
            mProgressContainerView.setProgress(isLoading);
    }

    private void updateActionBarButtons() {
        if (mCloseWhiteboard != null && mWhiteboardController != null) {
            // When someone else presents, the close button shows only a back arrow with no text;
            // otherwise it shows the close label and close icon, matching what goToAppropriateMode
            // does.
            boolean viewAsCurrentUser = mWhiteboardController.isPresentationRunning() && !mWhiteboardController.isCurrentUserPresent();
            if (viewAsCurrentUser) {
                mCloseWhiteboard.setText("");
                mCloseWhiteboard.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.selector_back_arrow), null, null, null);
            } else {
                mCloseWhiteboard.setText(R.string.whiteboard_close);
                mCloseWhiteboard.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.selector_action_close), null, null, null);
            }
        }
    }

    private static WhiteboardStateDTO getWhiteboardPresentationState(
            SessionModel model) {
        // Both instanceof tests are false for null, so a missing presentation or state, or one of
        // another type, returns null.
        if (model != null && model.getMediaRoomInfo().mPresentation instanceof WhiteboardPresentationDTO) {
            WhiteboardPresentationDTO presentation
                    = (WhiteboardPresentationDTO) model.getMediaRoomInfo().mPresentation;
            if (presentation.mState instanceof WhiteboardStateDTO) {
                return (WhiteboardStateDTO) presentation.mState;
            }
        }
        return null;
    }

    public void togglePanels() {
        GeneralDisplayFragment.Interface externals = getExternals();
        if (externals != null) {
            // Flips the host's controls between hidden and shown.
            externals.hideControls(!externals.isControlsHidden(), true);
        }
    }

    @Override
    public void onCreateExternalControls(ExternalControls externalControls) {
        // A new selector is inflated on each start and inserted at index 0 of the navigation
        // container.
        viewModeSelector = LayoutInflater.from(getActivity()).inflate(R.layout.view_document_view_mode_selector, null);
        externalControls.addControlView(ExternalControls.Container.NAVIGATION, 0, viewModeSelector);
        mViewAsPresenter = (RadioButton) viewModeSelector.findViewById(R.id.radioFollowPresenter);
        mViewAsPresenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWhiteboardController.goToViewMode(WhiteboardViewMode.PRESENTER, true);
            }
        });
        mViewAsCustom = (RadioButton) viewModeSelector.findViewById(R.id.radioFreeMode);
        mViewAsCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, false);
            }
        });
        // The initial checked radio follows the controller's current view mode.
        if (mWhiteboardController.getViewMode() == WhiteboardViewMode.PRESENTER)
            mViewAsPresenter.setChecked(true);
        else
            mViewAsCustom.setChecked(true);
        updateViewModeButtons();
    }

    @Override
    public void onExternalControlsDestroyed(ExternalControls externalControls) {
        // Removes the exact view instance added on start, then drops the reference.
        externalControls.removeControlView(ExternalControls.Container.NAVIGATION, viewModeSelector);
        viewModeSelector = null;
    }

    @Override
    public void onWhiteboardReady(Whiteboard whiteboard) {
        // Keeps the loaded board, shows the title area and rebuilds the page view for the current
        // book.
        mWhiteboard = whiteboard;
        if (mPageTitleContainer != null) {
            mPageTitleContainer.setVisibility(View.VISIBLE);
        }
        updateActionBarButtons();

        WhiteboardBook book = mWhiteboard.getBook(mWhiteboardController.getStateManager().getCurrentBookIndex());
        if (book != null) {
            syncBookAndPage(book, book.getPage(), true);
        }

        // Reopens the dropdown if it was showing at save time; posted so it runs in a later
        // UI-thread message rather than inside this callback.
        if (mStateParcel != null && mStateParcel.isBookListPopupShown() && mPageTitleContainer != null) {
            mPageTitleContainer.post(new Runnable() {
                @Override
                public void run() {
                    createAndShowBookListPopup(mPageTitleContainer);
                }
            });
        }
    }

    @Override
    public void onPageChanged(WhiteboardBook book, WhiteboardPage page) {
        // A page change from the controller always rebuilds the displayed page.
        syncBookAndPage(book, page, true);
    }

    private void syncBookAndPage(WhiteboardBook book, WhiteboardPage page, boolean syncView) {
        // syncView is false only on the comet path; every other caller rebuilds the page view.
        updateNavigation(book, page);
        updateActionBarTitle(book);
        if (syncView)
            syncPageWithView(book, page);
    }

    private void updateCursorViewVisibility() {
        if (cursorView != null) {
            SessionModel model = mSessionController.getModel();
            PresentationDTO presentation = (model != null) ? model.getMediaRoomInfo().mPresentation : null;
            // The cursor shows only in PRESENTER mode with a loaded board and a presentation whose
            // cursor flag is true; a null flag counts as hidden.
            if (mWhiteboardController.getViewMode() == WhiteboardViewMode.PRESENTER &&
                    mWhiteboard != null &&
                    presentation != null &&
                    presentation.mCursorVisible != null &&
                    presentation.mCursorVisible) {
                cursorView.setVisibility(View.VISIBLE);
                updateCursorPosition();
            } else {
                cursorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the presenter's cursor from page units to container pixels: factor = displayed page
     * width / page width, then x = cursorX * factor / scale + left.
     */
    private void updateCursorPosition() {
        WhiteboardState wbState = mWhiteboardController.getStateManager().getWhiteboardState();
        SessionModel model = mSessionController.getModel();
        PresentationDTO presentation = (model != null) ? model.getMediaRoomInfo().mPresentation : null;
        if (cursorView != null) {
            if (mWhiteboard != null &&
                    presentation != null &&
                    presentation.mCursorVisible != null &&
                    presentation.mCursorVisible) {
                WhiteboardBook book = mWhiteboard.getBook(mWhiteboardController.getStateManager().getCurrentBookIndex());
                if (book != null) {
                    WhiteboardPage page = book.getPage();
                    double scale = wbState.getScale();
                    Rect pageRect = mDataContainer.getChildViewRect();
                    if (pageRect != null) {
                        // Example: rect left 100, right 900 gives a width of 800; a page width of
                        // 1600 gives a factor of 0.5; cursorX 400 at scale 1 gives 400 * 0.5 / 1 +
                        // 100 = 300.
                        float pageScaleFactor = (float) (pageRect.right - pageRect.left) / page.getWidth();
                        cursorView.setX((float) (presentation.mCursorX * pageScaleFactor / scale + pageRect.left));
                        cursorView.setY((float) (presentation.mCursorY * pageScaleFactor / scale + pageRect.top));
                        return;
                    }
                }
            }
            // Any missing piece (board, presentation, flag, book or child rect) hides the cursor
            // instead of moving it.
            cursorView.setVisibility(View.GONE);
        }
    }

    private void syncPageWithView(WhiteboardBook book, WhiteboardPage page) {
        // The old page view is replaced by a new SvgContainerView for the book, and the state
        // manager then applies the stored state to the container.
        mDataContainer.removeAllViews();
        mDataContainer.addView(new SvgContainerView(getActivity(), book));
        mWhiteboardController.getStateManager().updateView();
        // Posted so the cursor is placed later on the UI thread, after the child swap, since its
        // position depends on the container's child rectangle.
        mDataContainer.post(new Runnable() {
            @Override
            public void run() {
                updateCursorViewVisibility();
            }
        });
    }

    @Override
    public void onSwitchToEditMode(EditText editBookName, WhiteboardBook book) {
        // Only one book may be in rename mode, so the previously edited item, found in the popup
        // list, is returned to view mode first.
        if (mEditNameBookIndex != -1) {
            ListView listViewFromBooksPopup = getListViewFromBooksPopup();
            if (listViewFromBooksPopup != null) {
                View editedBookView = getViewByPosition(mEditNameBookIndex, listViewFromBooksPopup);
                if (editedBookView instanceof WhiteboardBookItemView) {
                    ((WhiteboardBookItemView) editedBookView).goToViewMode(false);
                }
            }
        }

        mEditNameBookIndex = book.getIndex();
        // While a name is being edited, outside taps do not close the dropdown, and the keyboard
        // is forced open for the edit field.
        if (mBookListPopup != null && mEditNameBookIndex != -1) {
            mBookListPopup.setCanceledOnTouchOutside(false);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editBookName, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Rows on screen are ListView children; any other position gets a new, unattached view from
     * the adapter. Example: first visible 3 with 4 children covers 3 to 6, so pos 5 is child 2 and
     * pos 8 comes from the adapter.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onSwitchToViewMode(WhiteboardBook book) {
        // The index is cleared only if this book was the one being edited.
        if (book.getIndex() == mEditNameBookIndex)
            mEditNameBookIndex = -1;
        if (mEditNameBookIndex == -1 && mBookListPopup != null)
            mBookListPopup.setCanceledOnTouchOutside(true);
        if (mEditNameBookIndex == -1) {
            // Hiding the keyboard is posted and checks the index again, so if another item entered
            // edit mode in the meantime the keyboard stays up.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mEditNameBookIndex == -1 && mBookListPopup != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mBookListPopup.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        }
    }

    @Override
    public void onBookRenamed(WhiteboardBook book, String newName) {
        // The rename goes to the controller by book index; the list is not refreshed here.
        mWhiteboardController.renameBook(book.getIndex(), newName);
    }

    @Override
    public void onClick() {
        // A single tap on the board shows or hides the host's panels.
        togglePanels();
    }

    @Override
    public void onViewParametersChanged(float scaleChange, float dx, float dy, boolean byTouch) {
        // Only touch-driven pan or zoom checks the free-mode radio; setChecked does not fire its
        // OnClickListener, so the controller's view mode is not changed here.
        if (byTouch && mViewAsCustom != null && !mViewAsCustom.isChecked()) {
            mViewAsCustom.setChecked(true);
        }
    }

    private static class WhiteboardPointerButtonController extends VideoButtonController {

        @Override
        public void onClick(float v) {

        }
    }

    private static class PageNavigator implements
            View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Each bind marks the current book, sets edit or view mode from mEditNameBookIndex and wires
     * the item's events back to this fragment.
     */
    private class BookListAdapter extends BaseListAdapter<WhiteboardBook> {
        @Override
        protected View createView(View container, int position) {
            return new WhiteboardBookItemView(getActivity());
        }

        @Override
        protected void updateView(WhiteboardBook item, View view) {
            WhiteboardBookItemView bookView = (WhiteboardBookItemView) view;
            bookView.setBook(item, item.getIndex() ==
                    mWhiteboardController.getStateManager().getCurrentBookIndex());
            // Edit mode is set again from the index on each bind, so recycled rows and rebuilt
            // lists show the right state.
            if (mEditNameBookIndex == item.getIndex())
                bookView.goToEditMode(false);
            else
                bookView.goToViewMode(false);
            bookView.setListener(WhiteboardFragment.this);
        }

    }

    private void setupActionBar() {
        Activity activity = getActivity();
        // The inflated bar replaces the title and home views, and the bar background is set to a
        // transparent drawable.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_whiteboard_demonstration_action_bar, null);

        final ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(view, layoutParams);
            actionBar.setBackgroundDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.action_bar_bg_transparent));
        }

        // Start and stop buttons are created hidden.
        mStartPresentationBtn = view.findViewById(R.id.buttonStartDemonstration);
        mStartPresentationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPresenting();
            }
        });
        mStartPresentationBtn.setVisibility(View.GONE);

        mStopPresentationBtn = view.findViewById(R.id.buttonStopDemonstration);
        mStopPresentationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWhiteboardController.stopPresenting();
                // The stop button is disabled after one tap while the request is handled.
                mStopPresentationBtn.setEnabled(false);
            }
        });
        mStopPresentationBtn.setVisibility(View.GONE);

        mPageTitleContainer = view.findViewById(R.id.page_title_container);
        mPageTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAndShowBookListPopup(v);
            }
        });
        mCloseWhiteboard = (TextView) view.findViewById(R.id.closeWhiteboard);
        mCloseWhiteboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing clears the opener flag first, so canInterrupt returns true from then on.
                mWasOpenedByMe = false;
                goToAppropriateMode();
            }
        });
        updateActionBarButtons();
    }

    private void startPresenting() {
        // If a presentation is already running the user must confirm before taking over; the start
        // button is disabled only on the direct path.
        if (mWhiteboardController.isPresentationRunning()) {
            alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(R.string.demonstrationOverlapConfirmation)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mWhiteboardController.startPresenting();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            mWhiteboardController.startPresenting();
            if (mStartPresentationBtn != null)
                mStartPresentationBtn.setEnabled(false);
        }
    }

    private void updateNavigation(WhiteboardBook book, WhiteboardPage page) {
    }

    private void goToAppropriateMode() {
        final VideoActivity activity = (VideoActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Порядок условий важен.
        if (!mWhiteboardController.isPresentationRunning()) {
            activity.doChangeMode(VideoActivity.Mode.FULLSCREEN_VIDEO, true);
        } else if (mWhiteboardController.isCurrentUserPresent()) {
            mWhiteboardController.stopPresenting();
            activity.doChangeMode(VideoActivity.Mode.FULLSCREEN_VIDEO, true);
        } else {
            // Someone else is presenting, so the user is sent back to the lists.
            activity.goBackToLists();
        }
    }

    private void updateActionBarTitle(WhiteboardBook book) {
        if (mWhiteboard != null) {
            // The title area is visible only once the board is loaded.
            mPageTitleContainer.setVisibility(View.VISIBLE);
            String pageTitle = getBookTitle(book);
            TextView pageNumView = (TextView) mPageTitleContainer.findViewById(R.id.page_number_title);
            TextView pageTitleView = (TextView) mPageTitleContainer.findViewById(R.id.page_title);
            pageTitleView.setText(pageTitle);
            if (book.getPageCount() > 1) {
                pageNumView.setText(getResources().getString(R.string.whiteboard_pageNumber,
                        book.getPage().getIndex(), book.getPageCount()));
                pageNumView.setVisibility(View.GONE);
            } else {
                pageNumView.setText("");
                pageNumView.setVisibility(View.GONE);
            }
        } else {
            mPageTitleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the book's name, or a formatted untitled string containing the book index when the name
     * is null or empty.
     */
    private String getBookTitle(WhiteboardBook book) {
        String pageTitle;
        String title = book.getName();
        if (Strings.isNotNullOrEmpty(title)) {
            pageTitle = title;
        } else {
            pageTitle = getResources().getString(R.string.whiteboard_UntitledPage, book.getIndex());
        }
        return pageTitle;
    }

    /**
     * Builds the book dropdown under the anchor: a header with add and save actions, one row per
     * book, and taps that switch books.
     */
    private void createAndShowBookListPopup(View anchor) {
        if (anchor == null) {
            return;
        }
        ControlsDropdown.HomogeneousDialogBuilder builder =
                new ControlsDropdown.HomogeneousDialogBuilder(getActivity());
        BookListAdapter bookAdapter = new BookListAdapter();
        bookAdapter.setItems(mWhiteboard.getBooks());
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_whiteboard_book_list_header, null);
        header.findViewById(R.id.addBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBookListPopup();
                addBook();
            }
        });
        header.findViewById(R.id.savePage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBookListPopup();
                savePage();
            }
        });
        mBookListPopup = builder
                .addHeaderView(header)
                .setAdapter(bookAdapter)
                .setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View itemView, int position, long id) {
                        WhiteboardBook book = (WhiteboardBook) parent.getItemAtPosition(position);
                        // Tapping another book opens its page 1; tapping the current book only
                        // closes the dropdown.
                        if (book != null && book.getIndex() != mWhiteboardController.getStateManager().getCurrentBookIndex())
                            mWhiteboardController.getStateManager().goToPage(book.getIndex(), 1);
                        dismissBookListPopup();
                    }
                })
                .setWidth(getResources().getDimensionPixelSize(R.dimen.whiteboard_bookListPopup_width))
                .create(anchor, ArrowSide.TOP, ArrowSide.CENTER_HORIZONTAL);

        // Above five books the window height is capped at header plus five rows: a 60 px header
        // and 48 px rows give 60 + 48 * 5 = 300.
        int size = mWhiteboard.getBooks().size();
        if (size > MAX_BOOK_POPUP_LIST_SIZE) {
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mBookListPopup.getWindow().getDecorView().getWidth(), View.MeasureSpec.AT_MOST);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.AT_MOST);
            header.measure(widthMeasureSpec, heightMeasureSpec);
            int headerHeight = header.getMeasuredHeight();
            View bookView = bookAdapter.getView(0, null, null);
            bookView.measure(widthMeasureSpec, heightMeasureSpec);
            int bookViewHeight = bookView.getMeasuredHeight();
            WindowManager.LayoutParams attributes = mBookListPopup.getWindow().getAttributes();
            attributes.height = headerHeight + bookViewHeight * MAX_BOOK_POPUP_LIST_SIZE;
        }
        // Any dismissal ends rename mode and clears the dropdown reference.
        mBookListPopup.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mEditNameBookIndex = -1;
                mBookListPopup = null;
            }
        });
        mBookListPopup.show();
        // Set after show; a dropdown reopened with a rename in progress stays open on outside
        // taps.
        mBookListPopup.setCanceledOnTouchOutside(mEditNameBookIndex == -1);
        // Only a current-book index above five scrolls the list to that book.
        if (mWhiteboardController.getStateManager().getCurrentBookIndex() > MAX_BOOK_POPUP_LIST_SIZE) {
            ListView listViewFromBooksPopup = getListViewFromBooksPopup();
            if (listViewFromBooksPopup != null) {
                listViewFromBooksPopup.setSelection(mWhiteboardController.getStateManager().getCurrentBookIndex());
            }
        }
    }

    /**
     * The list is looked up by its view tag in the dropdown window; null when no dropdown is
     * showing.
     */
    private ListView getListViewFromBooksPopup() {
        if (mBookListPopup == null)
            return null;
        return (ListView) mBookListPopup.getWindow().getDecorView().findViewWithTag("listContentView");
    }

    /**
     * Without storage write permission this call only requests it with code 2 and returns; saving
     * happens on a later call once permission is granted.
     */
    private void savePage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        // The first child of the container, the page view, is drawn into an ARGB bitmap at its
        // current size.
        View contentView = mDataContainer.getChildAt(0);
        if (contentView == null)
            return;

        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        contentView.draw(bitmapCanvas);

        File path = Environment.getExternalStorageDirectory();
        File fileName;
        OutputStream outputStream = null;
        // The name carries a timestamp to the second; a second save within the same second
        // overwrites the earlier file.
        String filename = "whiteboard_shot_"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()) + ".jpg";
        try {
            fileName = new File(path, filename);
            outputStream = new FileOutputStream(fileName);
            // Written as JPEG at quality 85, then offered through a share chooser as a file URI.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            outputStream.flush();
            Uri uri = Uri.fromFile(fileName);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send)));
        } catch (IOException e) {
            Debug.log(e);
        } finally {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Debug.log(e);
                }
        }
    }

    private void addBook() {
        mWhiteboardController.addBook();
    }

    private void dismissBookListPopup() {
        if (mBookListPopup != null)
            mBookListPopup.dismiss();
    }

    /**
     * True unless this user opened the board and has not yet closed it.
     */
    public boolean canInterrupt() {
        return !mWasOpenedByMe;
    }
}
