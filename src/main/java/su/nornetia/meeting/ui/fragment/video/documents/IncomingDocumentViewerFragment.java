/*
 * Every session model change runs onModelChanged, which turns the presenter's page number into a
 * page id and, only when the id differs from pageId, restarts the page loader. onLoadFinished
 * stores the decoded bitmap and its scale ratio, and updatePointer maps the presenter's cursor
 * through that ratio and PhotoView's display matrix. pageId, currentPageDrawable and
 * actualToOriginalImageRatio live on the retained instance, while the views are dropped in
 * onDestroyView and rebuilt in onCreateView. Every method that touches a view first checks it for
 * null, because loads and model changes can arrive while no views exist.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.media.dto.DocumentPresentationDTO;
import su.nornetia.meeting.soap.media.dto.PresentationDTO;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.PanView;
import su.nornetia.meeting.util.Locator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the document another participant presents: the presented page and the presenter's
 * pointer, both followed through the session model. The viewer can zoom and pan on its own but
 * cannot change the page.
 */
public class IncomingDocumentViewerFragment extends GeneralDisplayFragment implements
        LoaderManager.LoaderCallbacks<DocumentPageLoader.ScaledBitmapWrapper>, SessionController.Listener {
    /**
     * Keys of the argument bundle that loadPage builds and onCreateLoader reads.
     */
    private static final String EXTRA_PAGE_ID = "extra_page_id";
    private static final String EXTRA_PAGE_MAX_SIZE = "extra_page_max_size";

    private final SessionController sessionController = Locator.locate(SessionController.class);

    /**
     * The resource id of the page that is shown or being loaded.
     */
    private String pageId;
    /**
     * Last loaded page, or null after a failed load; onCreateView puts it straight back into a
     * rebuilt PhotoView.
     */
    private Drawable currentPageDrawable;
    /**
     * Size of the loaded bitmap relative to the original page, as reported by DocumentPageLoader.
     * For example, a page decoded at half size gives 0.5, so a cursor at original x=800 lands on
     * bitmap x=400.
     */
    private float actualToOriginalImageRatio = 1.0f;

    private PhotoView photoView;
    private View pageLoadingView;
    private View pageLoadingErrorView;
    private PanView pointerPanView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loaded page survives configuration changes; only the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_outgoing_document_viewer, container, false);

        pointerPanView = (PanView) result.findViewById(R.id.viewPointer);
        // Stays hidden until updatePointer finds a visible cursor and a loaded page.
        pointerPanView.setVisibility(View.GONE);

        photoView = (PhotoView) result.findViewById(R.id.viewDocument);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                togglePanels();
            }
        });
        // The pointer is given in page coordinates, so it moves with zoom and pan.
        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                updatePointer(sessionController.getModel());
            }
        });

        pageLoadingErrorView = result.findViewById(R.id.viewPageLoadingError);
        pageLoadingErrorView.setVisibility(View.GONE);
        pageLoadingView = result.findViewById(R.id.viewPageLoading);
        // With a retained page the spinner is kept out of sight; otherwise it shows until the
        // first load finishes.
        pageLoadingView.setVisibility(currentPageDrawable != null ? View.INVISIBLE : View.VISIBLE);

        if (currentPageDrawable != null) {
            photoView.setImageDrawable(currentPageDrawable);
        }
        // This weak listener is removed in onDestroyView.
        sessionController.addWeakListener(this);
        // Applies the current model at once, so the presented page and pointer appear without
        // waiting for the next change.
        onModelChanged(sessionController.getModel(), -1);
        return result;
    }

    @Override
    public void onDestroyView() {
        // Must be undone here, since the model listener touches views that are about to be
        // released.
        sessionController.removeListener(this);
        if (photoView != null) photoView.setOnMatrixChangeListener(null);
        photoView = null;
        pageLoadingErrorView = null;
        pageLoadingView = null;
        pointerPanView = null;
        super.onDestroyView();
    }

    @Override
    public void onModelChanged(SessionModel model, int changedFields) {
        DocumentPresentationDTO presentation = getPresentation(model);
        // Without a document or converted pages, whatever page is already shown stays.
        if (presentation == null || presentation.mDocument == null || presentation.mDocument.mConvertedPages.isEmpty()) {
            return;
        }
        // The presenter sends 1-based page numbers.
        int pageIndex = 0;
        if (presentation.mState != null && presentation.mState.mPageIndex != null) {
            pageIndex = presentation.mState.mPageIndex - 1;
        }
        // Clamps into the page list. For example, page 5 of a 3-page document gives index 4,
        // clamped to 2; a page number of 0 gives -1, clamped to 0.
        pageIndex = Math.max(0, Math.min(pageIndex, presentation.mDocument.mConvertedPages.size() - 1));
        String newPageId = presentation.mDocument.mConvertedPages.get(pageIndex).mId;
        // The same page is not reloaded, but the pointer below is still updated because only the
        // cursor may have moved.
        if (newPageId != null && !newPageId.equals(pageId)) {
            loadPage(newPageId);
        }
        updatePointer(model);
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object property) {
    }

    @Override
    public Loader<DocumentPageLoader.ScaledBitmapWrapper> onCreateLoader(int id, Bundle args) {
        // args is the bundle built in loadPage, so both keys are always present.
        return new DocumentPageLoader(getActivity(), args.getString(EXTRA_PAGE_ID), args.getInt(EXTRA_PAGE_MAX_SIZE));
    }

    @Override
    public void onLoadFinished(Loader<DocumentPageLoader.ScaledBitmapWrapper> loader, DocumentPageLoader.ScaledBitmapWrapper data) {
        if (pageLoadingView != null) {
            pageLoadingView.setVisibility(View.GONE);
        }
        if (pageLoadingErrorView != null) {
            // A null result means the page could not be loaded; the error view replaces the
            // spinner.
            pageLoadingErrorView.setVisibility(data == null ? View.VISIBLE : View.GONE);
        }
        if (data != null) {
            currentPageDrawable = new BitmapDrawable(getResources(), data.getBitmap());
            actualToOriginalImageRatio = data.getActualToOriginalRatio();
        } else {
            currentPageDrawable = null;
            actualToOriginalImageRatio = 1.0f;
        }
        if (photoView != null) {
            photoView.setImageDrawable(currentPageDrawable);
        }
        // The pointer depends on the drawable and the ratio just changed, so it is placed again.
        updatePointer(sessionController.getModel());
        if (data == null && getActivity() != null) {
            // Captured at failure time, so Retry asks again for the page that failed even if
            // pageId changes before the button is pressed.
            final String failedPageId = pageId;
            AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(R.string.unexpectedServerError)
                    .setNeutralButton(R.string.ok, null)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadPage(failedPageId);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onLoaderReset(Loader<DocumentPageLoader.ScaledBitmapWrapper> loader) {
        // Do nothing
    }

    private static DocumentPresentationDTO getPresentation(SessionModel model) {
        if (model != null && model.getMediaRoomInfo() != null
                && model.getMediaRoomInfo().mPresentation instanceof DocumentPresentationDTO) {
            return (DocumentPresentationDTO) model.getMediaRoomInfo().mPresentation;
        }
        return null;
    }

    private void loadPage(String newPageId) {
        // Set before the load starts, so onModelChanged does not request the same page again while
        // it is loading.
        pageId = newPageId;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PAGE_ID, newPageId);
        // 2048 is used as the size limit when no view exists to query.
        bundle.putInt(EXTRA_PAGE_MAX_SIZE, photoView != null ? photoView.getMaxTextureSize() : 2048);
        // Loader id 0 is reused, so a new page replaces any earlier request.
        getLoaderManager().restartLoader(0, bundle, this).forceLoad();

        // A new request clears the error left by an earlier failed load.
        if (pageLoadingErrorView != null) pageLoadingErrorView.setVisibility(View.GONE);
        // A page already shown stays visible while the next one loads.
        if (pageLoadingView != null)
            pageLoadingView.setVisibility(currentPageDrawable != null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Places the pointer over the page point the presenter points at (original page pixels), or
     * hides it.
     */
    private void updatePointer(SessionModel model) {
        // Between onDestroyView and the next onCreateView there is nothing to place.
        if (pointerPanView == null || photoView == null) {
            return;
        }
        PresentationDTO presentation = getPresentation(model);
        // The cursor fields are boxed and may be absent; any null one, or no loaded page, hides
        // the pointer.
        boolean isVisible = presentation != null && currentPageDrawable != null
                && presentation.mCursorVisible != null && presentation.mCursorVisible
                && presentation.mCursorX != null && presentation.mCursorY != null;
        pointerPanView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            float[] point = {presentation.mCursorX * actualToOriginalImageRatio, presentation.mCursorY * actualToOriginalImageRatio};
            // The display matrix carries the current zoom and pan, turning bitmap pixels into view
            // coordinates for the pointer.
            Matrix imageToViewMatrix = photoView.getDisplayMatrix();
            imageToViewMatrix.mapPoints(point);
            pointerPanView.setPan(point[0], point[1]);
        }
    }

    private void togglePanels() {
        // Null when the fragment has no host to toggle, in which case taps do nothing.
        GeneralDisplayFragment.Interface externals = getExternals();
        if (externals != null) {
            externals.hideControls(!externals.isControlsHidden(), true);
        }
    }
}
