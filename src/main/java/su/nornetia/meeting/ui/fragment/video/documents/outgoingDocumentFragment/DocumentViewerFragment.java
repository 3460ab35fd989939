/*
 * Shows one document page at a time in a zoomable PhotoView and can present it to the conference.
 * Page bitmaps come through a loader. Mode moves through VIEW, STARTING_PRESENTATION, PRESENTATION
 * and STOPPING_PRESENTATION via changeMode. In PRESENTATION, page changes, throttled zoom/pan
 * matrix changes and throttled pointer pans are each sent by an async task. The visible area and
 * pointer are mapped from view to bitmap coordinates with the inverted display matrix, clamped to
 * the bitmap and divided by actualToOriginalImageRatio, then kept in documentState. Paging
 * buttons, pointer button and action bar live in the activity and are bound in onStart/onResume
 * and released in onStop/onDestroyView.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.documents.dto.DocumentStateDTO;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControls;
import su.nornetia.meeting.ui.fragment.video.documents.DocumentPageLoader;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.PanView;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.ui.view.video.controls.actionBar.VideoActivityActionBarControl;
import su.nornetia.meeting.ui.view.video.controls.actionBar.VideoActivityActionBarMode;
import su.nornetia.meeting.ui.view.video.controls.documentPaging.VideoActivityDocumentPagingButtonCode;
import su.nornetia.meeting.ui.view.video.controls.documentPaging.VideoActivityDocumentPagingControl;
import su.nornetia.meeting.ui.view.video.controls.documentPaging.VideoActivityDocumentPagingOnClickListener;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Throttler;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DocumentViewerFragment extends GeneralDisplayFragment implements LoaderManager.LoaderCallbacks<DocumentPageLoader.ScaledBitmapWrapper>,
        ExternalControls.ControlsHost, Api.CometListener, SessionController.Listener, PanView.Listener, DocumentViewerFragmentManagementInterface {
    /**
     * Keys for the saved mode ordinal and for the loader arguments built in loadPage and read in
     * onCreateLoader.
     */
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_PAGE_ID = "extra_page_id";
    private static final String EXTRA_PAGE_MAX_SIZE = "extra_page_max_size";

    private final SessionController sessionController = Locator.locate(SessionController.class);

    /**
     * Both throttlers are built with 350; matrix changes and pointer pans pass through them
     * instead of calling updateDocumentState or updatePointerState directly.
     */
    private final Throttler imageUpdateThrottler = new Throttler(350);
    private final Throttler pointerUpdateThrottler = new Throttler(350);

    private DocumentResourceDto document;
    /**
     * Holds the zero-based page index and the visible region in original-page pixels;
     * getPatchedDocumentState hands out a one-based copy.
     */
    private DocumentStateDTO documentState = new DocumentStateDTO();
    private DocumentViewerFragmentMode mode = DocumentViewerFragmentMode.VIEW;
    /**
     * Null until a page load succeeds, and again after a failed load; it decides whether the
     * loading view shows and whether setDocument starts a load.
     */
    private Drawable currentPageDrawable;

    private PhotoView photoView;

    private View pageLoadingView;
    private View pageLoadingErrorView;

    private PanView pointerPanView;

    VideoActivityDocumentPagingControl pagingButtons;
    View pointerButton;

    private VideoActivityActionBarControl actionBar;

    private final PointerButtonController pointerButtonController = new PointerButtonController(this);

    /**
     * Last rectangle reported by a matrix change; a positive width gates pointer updates, so none
     * is sent before the PhotoView has reported an image.
     */
    private RectF lastUpdatedImageRect = new RectF();
    /**
     * Size of the loaded bitmap relative to the original page; reset to 1.0 when a load fails.
     */
    private float actualToOriginalImageRatio;

    private boolean isPointerShown;

    @SuppressWarnings("unused") // Required by android
    public DocumentViewerFragment() {
        // Starts on page 0 with every side of the visible region at 0.
        documentState.mPageIndex =
                documentState.mTopSide =
                        documentState.mLeftSide =
                                documentState.mBottomSide =
                                        documentState.mRightSide = 0;
    }

    /**
     * Starts a forced load of the current page only while no page is shown, so setting a document
     * again after a page is displayed just swaps the reference.
     */
    public void setDocument(DocumentResourceDto document) {
        this.document = document;
        if (currentPageDrawable == null) {
            loadPage(documentState.mPageIndex, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so document, drawable, mode and
        // documentState persist and only the views are rebuilt in onCreateView.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Restores mode by ordinal, so the saved value depends on the order of the enum
            // constants.
            mode = DocumentViewerFragmentMode.values()[savedInstanceState.getInt(EXTRA_MODE)];
        }

        // The comet listener spans onCreate to onDestroy, the instance's lifetime, not the view's.
        Locator.locate(Api.class).addCometListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Locator.locate(Api.class).removeCometListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_outgoing_document_viewer, container, false);

        pointerPanView = (PanView) result.findViewById(R.id.viewPointer);
        pointerPanView.setListener(this);

        photoView = (PhotoView) result.findViewById(R.id.viewDocument);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                togglePanels();
            }
        });

        // The matrix changes on every zoom and pan step, so state recalculation is throttled.
        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                imageUpdateThrottler.run(new UpdateDocumentStateRunnable(rect, DocumentViewerFragment.this));
            }
        });

        pageLoadingErrorView = result.findViewById(R.id.viewPageLoadingError);
        pageLoadingErrorView.setVisibility(View.GONE);
        pageLoadingErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanels();
            }
        });

        pageLoadingView = result.findViewById(R.id.viewPageLoading);
        // The spinner shows only when there is nothing to display; INVISIBLE rather than GONE
        // keeps its layout space.
        pageLoadingView.setVisibility(currentPageDrawable != null ? View.INVISIBLE : View.VISIBLE);
        pageLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanels();
            }
        });

        // Reattaches a drawable kept by the retained instance to the freshly inflated PhotoView.
        if (currentPageDrawable != null) updatePage();
        sessionController.addWeakListener(this);

        // Forced so the saved pointer visibility and centered pan are applied to the new PanView
        // whatever the mode.
        enablePointer(isPointerShown, true);
        return result;
    }

    @Override
    public void onDestroyView() {
        sessionController.removeListener(this);

        // The action bar is put back to Normal before the reference to it is dropped.
        if (actionBar != null) actionBar.switchMode(VideoActivityActionBarMode.Normal);

        actionBar = null;
        // Clearing the matrix listener stops the detached PhotoView from queuing further state
        // updates.
        if (photoView != null) photoView.setOnMatrixChangeListener(null);
        photoView = null;
        pageLoadingErrorView = null;
        pageLoadingView = null;
        pointerPanView = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // External controls follow the start/stop cycle, so they are bound only while the fragment
        // is visible.
        onCreateExternalControls(getExternals());
    }

    @Override
    public void onStop() {
        super.onStop();

        onExternalControlsDestroyed(getExternals());
    }

    @Override
    public void onResume() {
        super.onResume();

        setupActionBar();
    }

    @Override
    public void onCreateExternalControls(ExternalControls controls) {
        // The paging control belongs to the activity layout, not to this fragment's view.
        pagingButtons = (VideoActivityDocumentPagingControl) getActivity().findViewById(R.id.documentPagingButtons);
        pagingButtons.setOnButtonClickListener(new VideoActivityDocumentPagingOnClickListener() {
            @Override
            public void onClick(VideoActivityDocumentPagingButtonCode code) {
                switch (code) {
                    case First:
                        loadPage(0, false);
                        break;
                    case Last:
                        // Uses the last valid index, size - 1; loadPage range-checks every target,
                        // so Prev on page 0 asks for -1 and is ignored.
                        loadPage(document.mConvertedPages.size() - 1, false);
                        break;
                    case Prev:
                        loadPage(documentState.mPageIndex - 1, false);
                        break;
                    case Next:
                        loadPage(documentState.mPageIndex + 1, false);
                        break;
                    default:
                        break;
                }
            }
        });
        pagingButtons.setVisibility(View.VISIBLE);

        // A fresh pointer button is inflated on each start and inserted first in the CONTROLS
        // container.
        pointerButton = View.inflate(getActivity(), R.layout.view_pointer_button_fs, null);
        pointerButtonController.attachButton((ControlWithCounterInterface) pointerButton);
        controls.addControlView(ExternalControls.Container.CONTROLS, 0, pointerButton);

        updateExternalControls();
    }

    @Override
    public void onExternalControlsDestroyed(ExternalControls controls) {
        pointerButtonController.detachAllButtons();

        pagingButtons.setVisibility(View.GONE);
        pagingButtons.setOnButtonClickListener(null);
        pagingButtons = null;

        controls.removeControlView(ExternalControls.Container.CONTROLS, pointerButton);
        pointerButton = null;
    }

    /**
     * Looked up again on each resume because the reference is cleared in onDestroyView; the close
     * button leaves document mode.
     */
    private void setupActionBar() {
        actionBar = (VideoActivityActionBarControl) getActivity().findViewById(R.id.videoActivityActionBar);
        actionBar.setStartDemonstrationButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(DocumentViewerFragmentMode.STARTING_PRESENTATION);
            }
        });
        actionBar.setStopDemonstrationButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(DocumentViewerFragmentMode.STOPPING_PRESENTATION);
            }
        });
        actionBar.setCloseDocumentButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetVideoActivityMode();
            }
        });
        updateTitleViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(EXTRA_MODE, mode.ordinal());
    }

    @Override
    public Loader<DocumentPageLoader.ScaledBitmapWrapper> onCreateLoader(int id, Bundle args) {
        // The page id and maximum size come from the bundle filled in by loadPage.
        return new DocumentPageLoader(getActivity(), args.getString(EXTRA_PAGE_ID), args.getInt(EXTRA_PAGE_MAX_SIZE));
    }

    /**
     * Null data means the load failed: the error view shows, the drawable is cleared and a dialog
     * offers a forced reload of the same page.
     */
    @Override
    public void onLoadFinished(Loader<DocumentPageLoader.ScaledBitmapWrapper> loader, DocumentPageLoader.ScaledBitmapWrapper data) {
        if (pageLoadingView != null) {
            pageLoadingView.setVisibility(View.GONE);
        }
        if (pageLoadingErrorView != null) {
            pageLoadingErrorView.setVisibility(data == null ? View.VISIBLE : View.GONE);
        }

        if (data != null) {
            currentPageDrawable = new BitmapDrawable(getResources(), data.getBitmap());
            actualToOriginalImageRatio = data.getActualToOriginalRatio();
        } else {
            currentPageDrawable = null;
            // Resetting the ratio keeps later coordinate conversions off the previous page's
            // scale.
            actualToOriginalImageRatio = 1.0f;
        }
        updatePage();
        if (data == null) {
            AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(R.string.unexpectedServerError)
                    .setNeutralButton(R.string.ok, null)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadPage(documentState.mPageIndex, true);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onLoaderReset(Loader<DocumentPageLoader.ScaledBitmapWrapper> loader) {
        // Do nothing
    }

    /**
     * Leaving the document while presenting or starting first stops the presentation and switches
     * the activity to fullscreen video; in any other mode the activity picks its own mode.
     */
    private void resetVideoActivityMode() {
        actionBar.switchMode(VideoActivityActionBarMode.Normal);
        VideoActivity activity = (VideoActivity) getActivity();
        if (activity != null) {
            switch (mode) {
                case STARTING_PRESENTATION:
                case PRESENTATION:
                    changeMode(DocumentViewerFragmentMode.STOPPING_PRESENTATION);
                    activity.doChangeMode(VideoActivity.Mode.FULLSCREEN_VIDEO, true);
                    break;
                default:
                    activity.goToAppropriateMode();
                    break;
            }
        }
    }


    /**
     * A repeat of the current mode is ignored. Entering STARTING_PRESENTATION from any mode but
     * PRESENTATION starts one, and entering STOPPING_PRESENTATION from any mode but VIEW stops
     * one. Every other change just hides the pointer and refreshes the action bar.
     * startPresentation may call back in with VIEW, which takes that last branch.
     */
    @Override
    public void changeMode(DocumentViewerFragmentMode aNewMode) {
        if (mode == aNewMode) return;
        DocumentViewerFragmentMode oldMode = mode;
        mode = aNewMode;

        if (oldMode != DocumentViewerFragmentMode.PRESENTATION &&
                mode == DocumentViewerFragmentMode.STARTING_PRESENTATION)
            startPresentation();

        else if (oldMode != DocumentViewerFragmentMode.VIEW &&
                mode == DocumentViewerFragmentMode.STOPPING_PRESENTATION)
            stopPresentation();

        else {
            // Not forced, so the pointer state changes only when the new mode is PRESENTATION;
            // otherwise only its visibility and button are refreshed.
            enablePointer(false, false);
            updateTitleViews();
        }
    }

    /**
     * Does nothing unless a document is set and the index differs or force is true; indices
     * outside 0..size-1 are skipped silently. The paging controls are refreshed in every case.
     */
    private void loadPage(int index, boolean force) {
        if (document != null && (index != documentState.mPageIndex || force)) {
            if (index >= 0 && index < document.mConvertedPages.size()) {
                documentState.mPageIndex = index;
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_PAGE_ID, document.mConvertedPages.get(index).mId);
                // The bitmap is capped at the PhotoView's maximum texture size, or 2048 when no
                // view exists yet.
                bundle.putInt(EXTRA_PAGE_MAX_SIZE, photoView != null ? photoView.getMaxTextureSize() : 2048 /*default value for max texture size*/);
                // Loader id 0 is restarted, so a newer request replaces one still running, and
                // forceLoad starts it at once.
                getLoaderManager().restartLoader(0, bundle, this).forceLoad();

                if (pageLoadingErrorView != null) pageLoadingErrorView.setVisibility(View.GONE);
                if (pageLoadingView != null)
                    pageLoadingView.setVisibility(currentPageDrawable != null ? View.INVISIBLE : View.VISIBLE);

                // Viewers are told of the new page index as soon as it changes, before the bitmap
                // has loaded.
                if (mode == DocumentViewerFragmentMode.PRESENTATION) sendPresentationUpdate();
            }
        }

        updateExternalControls();
    }

    private void updatePage() {
        if (photoView != null) {
            photoView.setImageDrawable(currentPageDrawable);
        }

        updateExternalControls();
        updateTitleViews();
    }

    /**
     * The action bar shows the page one-based: index 0 of 5 gives 1/5, with First and Prev
     * disabled and Next and Last enabled. A one-page document disables all four.
     */
    private void updateExternalControls() {
        int pageIndex = documentState.mPageIndex;

        if (actionBar != null && document != null)
            actionBar.setPages(pageIndex + 1, document.mConvertedPages.size());

        if (pagingButtons != null) {
            pagingButtons.setButtonEnabled(VideoActivityDocumentPagingButtonCode.First, document != null && pageIndex > 0);
            pagingButtons.setButtonEnabled(VideoActivityDocumentPagingButtonCode.Last, document != null && pageIndex < document.mConvertedPages.size() - 1);
            pagingButtons.setButtonEnabled(VideoActivityDocumentPagingButtonCode.Next, document != null && pageIndex < document.mConvertedPages.size() - 1);
            pagingButtons.setButtonEnabled(VideoActivityDocumentPagingButtonCode.Prev, document != null && pageIndex > 0);
        }
    }

    /**
     * Maps the fragment mode to the action bar mode; both starting and presenting show the demo
     * bar.
     */
    private void updateTitleViews() {
        if (actionBar == null) return;
        switch (mode) {
            case VIEW:
                actionBar.switchMode(VideoActivityActionBarMode.DocumentOpened);
                break;
            case STARTING_PRESENTATION:
            case PRESENTATION:
                actionBar.switchMode(VideoActivityActionBarMode.DocumentDemo);
                break;
            case STOPPING_PRESENTATION:
                actionBar.switchMode(VideoActivityActionBarMode.Normal);
                break;
        }

        if (actionBar != null && document != null) actionBar.setDocumentName(document.mName);
    }

    private boolean isCanDemonstrateDocument() {
        return sessionController.getModel() != null && sessionController.getModel().userHasPermission(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS);
    }

    /**
     * Flips the visibility of the external controls; tapping the page, the spinner or the error
     * view all call it.
     */
    private void togglePanels() {
        GeneralDisplayFragment.Interface externals = getExternals();
        if (externals != null) {
            externals.hideControls(!externals.isControlsHidden(), true);
        }
    }

    /**
     * Reacts to the first documentDeleteEvent whose nested id matches the shown document by
     * showing a toast and leaving document mode. It returns false for every comet.
     */
    @Override
    public boolean onCometArrived(Comet aComet) {
        if (document != null && getActivity() != null)
            for (Comet.Message message : aComet.getMessages())
                // if current document deleted
                if ("documentDeleteEvent".equals(message.getName()) && message.getPayload().node("id").node("id").value().equals(document.mId.mId)) {
                    Toast.makeText(getActivity(), R.string.currentDocumentDeletedToast, Toast.LENGTH_LONG).show();
                    resetVideoActivityMode();
                    break;
                }
        return false;
    }

    /**
     * Order matters: the rectangle is stored, documentState is recomputed and sent, then the
     * pointer is recomputed because the image moved under its screen position.
     */
    @Override
    public void updateDocumentState(RectF aScaledImageRect) {
        lastUpdatedImageRect.set(aScaledImageRect);
        recalcDocumentState();
        if (mode == DocumentViewerFragmentMode.PRESENTATION) sendPresentationUpdate();
        updatePointerState();
    }

    /**
     * Without a PanView the pointer is evaluated at view origin (0, 0).
     */
    private void updatePointerState() {
        if (pointerPanView != null) {
            updatePointerState(pointerPanView.getPanX(), pointerPanView.getPanY());
        } else {
            updatePointerState(0, 0);
        }
    }

    @Override
    public void updatePointerState(float aPivotX, float aPivotY) {
        // Skips the pointer until a matrix change has reported an image with positive width.
        if (lastUpdatedImageRect.width() > 0) {
            Point point = recalcPointerState(aPivotX, aPivotY);
            if (mode == DocumentViewerFragmentMode.PRESENTATION) {
                sendPointerUpdate(point);
            }
        }
    }


    /**
     * Maps the pan position into bitmap coordinates for sending.
     */
    private Point recalcPointerState(float aPivotX, float aPivotY) {
        PointF result = getPointInImage(new PointF(aPivotX, aPivotY));

        // The pointer is clamped to the bitmap bounds and then scaled to original-page pixels.
        // With ratio 0.5, x = 300 in the bitmap is sent as 600.
        if (result != null && currentPageDrawable != null) {
            // The pointer is clamped to the bitmap bounds, then scaled to original-page pixels.
            // With ratio 0.5, x = 300 in the bitmap is sent as 600. Without a page drawable the
            // fallback below is used.
            result.x = truncateValue(result.x, 0, currentPageDrawable.getIntrinsicWidth()) / actualToOriginalImageRatio;
            result.y = truncateValue(result.y, 0, currentPageDrawable.getIntrinsicHeight()) / actualToOriginalImageRatio;

            return new Point(Math.round(result.x), Math.round(result.y));
        } else {
            // Without an invertible display matrix or a page drawable, raw view coordinates are returned, truncated
            // toward zero, not image coordinates.
            return new Point((int) aPivotX, (int) aPivotY);
        }
    }

    /**
     * Maps the view's top-left and bottom-right corners into bitmap coordinates and stores a
     * scaled region. It returns early when there is no view or the matrix can't be inverted. The
     * clamps read currentPageDrawable, so a page must be loaded first.
     */
    private void recalcDocumentState() {
        PointF topLeft = getPointInImage(new PointF(0, 0));

        if (topLeft == null) return;

        //fix values to borders of image
        topLeft.x = truncateValue(topLeft.x, 0, currentPageDrawable.getIntrinsicWidth());
        topLeft.y = truncateValue(topLeft.y, 0, currentPageDrawable.getIntrinsicHeight());
        PointF bottomRight = getPointInImage(new PointF(photoView.getWidth(), photoView.getHeight()));
        bottomRight.x = truncateValue(bottomRight.x, 0, currentPageDrawable.getIntrinsicWidth());
        bottomRight.y = truncateValue(bottomRight.y, 0, currentPageDrawable.getIntrinsicHeight());


        documentState.mLeftSide = Math.round(-topLeft.x / actualToOriginalImageRatio);
        documentState.mTopSide = Math.round(-topLeft.y / actualToOriginalImageRatio);

        // With ratio 0.5, topLeft (100, 50) and bottomRight (500, 350), left = -200, top = -100,
        // right = (500 - 200) / 0.5 = 600 and bottom = (350 - 100) / 0.5 = 500.
        documentState.mRightSide = Math.round((bottomRight.x - 2 * topLeft.x) / actualToOriginalImageRatio);
        documentState.mBottomSide = Math.round((bottomRight.y - 2 * topLeft.y) / actualToOriginalImageRatio);

    }

    /**
     * When the 0x20 bit of the filter is set, titles are refreshed and a presentation is stopped
     * if the user has lost the permission to demonstrate documents. Independently, if presenting
     * while the room state is DEFAULT, the start task runs again.
     */
    @Override
    public void onModelChanged(SessionModel aModel, int aChangesFilter) {
        if ((aChangesFilter & 0x20) > 0) {
            updateTitleViews();
            if (mode == DocumentViewerFragmentMode.PRESENTATION && !isCanDemonstrateDocument())
                changeMode(DocumentViewerFragmentMode.STOPPING_PRESENTATION);
        }

        if (aModel != null && mode == DocumentViewerFragmentMode.PRESENTATION && aModel.getMediaRoomInfo() != null
                && aModel.getMediaRoomInfo().mCurrentRoomState.mValue == MediaRoomState.Value.DEFAULT)
            startPresentation();
    }

    /**
     * Falls back to VIEW when there is no model, no room info or no activity. If the room is not
     * in the DEFAULT state, the user must confirm before the start task runs; otherwise it runs at
     * once.
     */
    private void startPresentation() {
        SessionModel model = sessionController.getModel();
        if (model == null || model.getMediaRoomInfo() == null || getActivity() == null) {
            changeMode(DocumentViewerFragmentMode.VIEW);
        } else if (model.getMediaRoomInfo().mCurrentRoomState.mValue != MediaRoomState.Value.DEFAULT) {
            AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(R.string.demonstrationOverlapConfirmation)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMode(DocumentViewerFragmentMode.VIEW);
                        }
                    })
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new StartPresentationTask(DocumentViewerFragment.this, document.mId).execute();
                        }
                    })
                    .show();
        } else {
            new StartPresentationTask(this, document.mId).execute();
        }
    }

    private void sendPresentationUpdate() {
        new UpdatePresentationTask(this).execute();
    }

    /**
     * The pointer is hidden, forced, before the stop task receives documentState.
     */
    private void stopPresentation() {
        enablePointer(false, true);
        new StopPresentationTask(this, documentState).execute();
    }

    /**
     * Clamps into [min, max]: with 0 and 800, -20 gives 0, 900 gives 800 and 400 stays 400.
     */
    private float truncateValue(float aValue, float aMinValue, float aMaxValue) {
        if (aValue < aMinValue) return aMinValue;
        else if (aValue > aMaxValue) return aMaxValue;
        else return aValue;
    }

    @Override
    public void onSessionStateChanged(SessionController aController, Object aProperty) {

    }

    /**
     * Pointer state changes only in PRESENTATION or when forced. Showing it centers the pan at
     * half the display size, so 1080x1920 gives (540, 960). Visibility and the button are
     * refreshed on every call.
     */
    @Override
    public void enablePointer(boolean aEnabled, boolean force) {
        if (mode == DocumentViewerFragmentMode.PRESENTATION || force) {
            boolean oldEnabled = isPointerShown;
            if ((oldEnabled != aEnabled) || force) {
                isPointerShown = aEnabled;
                if (isPointerShown && pointerPanView != null) {
                    Point displaySize = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
                    pointerPanView.setPan(displaySize.x / 2, displaySize.y / 2);
                }
                updatePointerState();
            }
        }

        if (pointerPanView != null) {
            pointerPanView.setVisibility(isPointerShown ? View.VISIBLE : View.GONE);
        }

        pointerButtonController.update();
    }

    @Override
    public DocumentViewerFragmentMode getMode() {
        return mode;
    }

    @Override
    public boolean isPointerShown() {
        return isPointerShown;
    }

    /**
     * Pans arrive continuously while dragging, so pointer updates are throttled.
     */
    @Override
    public void onPanChanged(float aPivotX, float aPivotY) {
        pointerUpdateThrottler.run(new UpdatePointerStateRunnable(aPivotX, aPivotY, this));
    }

    private void sendPointerUpdate(Point newPointerPosition) {
        // Sends the position together with the current visibility flag.
        new UpdatePointerTask(newPointerPosition, isPointerShown).execute();
    }

    /**
     * True only in the stable modes VIEW and PRESENTATION, never while a presentation is starting
     * or stopping.
     */
    public boolean canInterrupt() {
        return mode == DocumentViewerFragmentMode.VIEW || mode == DocumentViewerFragmentMode.PRESENTATION;
    }

    /**
     * Moves to PRESENTATION; coming from STARTING_PRESENTATION this takes changeMode's last
     * branch, which hides the pointer.
     */
    public void notifyDemonstratingNow() {
        changeMode(DocumentViewerFragmentMode.PRESENTATION);
    }

    private PointF transformPoint(PointF aPoint, Matrix aMatrix) {
        float[] transformableArray = {aPoint.x, aPoint.y};
        aMatrix.mapPoints(transformableArray);
        return new PointF(transformableArray[0], transformableArray[1]);
    }

    /**
     * Inverts the PhotoView's display matrix to map a view point into bitmap coordinates; returns
     * null when there is no view or the matrix is singular.
     */
    private PointF getPointInImage(PointF aViewPoint) {
        Matrix invertedMatrix;
        if (photoView != null) {
            Matrix viewToImageMatrix = photoView.getDisplayMatrix();
            invertedMatrix = new Matrix();
            if (viewToImageMatrix.invert(invertedMatrix)) return transformPoint(aViewPoint, invertedMatrix);
        }
        return null;
    }


    /**
     * Returns a copy with a one-based page index, so index 2 is reported as 3; documentState
     * itself is unchanged.
     */
    @Override
    public DocumentStateDTO getPatchedDocumentState() {
        DocumentStateDTO result = new DocumentStateDTO();
        result.mPageIndex = documentState.mPageIndex + 1;
        result.mRightSide = documentState.mRightSide;
        result.mLeftSide = documentState.mLeftSide;
        result.mTopSide = documentState.mTopSide;
        result.mBottomSide = documentState.mBottomSide;
        return result;
    }
}
