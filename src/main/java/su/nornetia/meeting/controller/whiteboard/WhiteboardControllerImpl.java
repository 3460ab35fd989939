/*
 * Keeps a local copy of a shared whiteboard in step with a remote whiteboard service and with the
 * meeting room's demonstration state. Each operation builds a request object, runs it on an
 * AsyncTask whose doInBackground calls the service, and gets the result back on the main thread
 * through a Callback. That callback updates mWhiteboard and the state manager, then tells the
 * listener. The controller, its state manager and the session model share the current view mode,
 * state-manager mode and book/page position. goToViewMode is the single place where these three
 * are reconciled.
 */
package su.nornetia.meeting.controller.whiteboard;

import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.model.whiteboard.Whiteboard;
import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.model.whiteboard.WhiteboardPage;
import su.nornetia.meeting.model.whiteboard.WhiteboardState;
import su.nornetia.meeting.model.whiteboard.WhiteboardViewMode;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.soap.media.dto.PresentationDTO;
import su.nornetia.meeting.soap.media.dto.WhiteboardPresentationDTO;
import su.nornetia.meeting.soap.whiteboard.dto.AddBook;
import su.nornetia.meeting.soap.whiteboard.dto.AddBookBasedOnDocument;
import su.nornetia.meeting.soap.whiteboard.dto.AddBookBasedOnDocumentResponse;
import su.nornetia.meeting.soap.whiteboard.dto.AddBookResponse;
import su.nornetia.meeting.soap.whiteboard.dto.AddMarker;
import su.nornetia.meeting.soap.whiteboard.dto.AddMarkerResponse;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboard;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboardFull;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboardFullResponse;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboardResponse;
import su.nornetia.meeting.soap.whiteboard.dto.RenameBook;
import su.nornetia.meeting.soap.whiteboard.dto.RenameBookResponse;
import su.nornetia.meeting.soap.whiteboard.dto.ResourceIdElement;
import su.nornetia.meeting.soap.whiteboard.dto.SaveChange;
import su.nornetia.meeting.soap.whiteboard.dto.SaveChangeResponse;
import su.nornetia.meeting.soap.whiteboard.dto.SetWhiteboardDemonstration;
import su.nornetia.meeting.soap.whiteboard.dto.SetWhiteboardDemonstrationResponse;
import su.nornetia.meeting.soap.whiteboard.dto.Undo;
import su.nornetia.meeting.soap.whiteboard.dto.UndoResponse;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateCursorViewState;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateCursorViewStateResponse;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateWhiteboardDemonstrationViewState;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateWhiteboardDemonstrationViewStateResponse;
import su.nornetia.meeting.soap.whiteboard.dto.WbElementChangeDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WhiteboardStateDTO;
import su.nornetia.meeting.ui.fragment.video.whiteboard.WhiteboardFragmentStateParcel;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

/**
 * Requests here run on background tasks, while everything else, including every callback, runs on
 * the main thread. mWhiteboard is therefore only read or replaced on that thread.
 */
public class WhiteboardControllerImpl implements WhiteboardController {
    private final Api mApi;
    private final SessionController mSessionController;
    private final WhiteboardStateManager mStateManager;
    private WhiteboardController.Listener mListener;
    /**
     * Null until the first full load returns, so code that reads it checks mWhiteboardIsReady
     * first.
     */
    private Whiteboard mWhiteboard;
    /**
     * Set to true on the first successful full or page load and never cleared here.
     */
    private boolean mWhiteboardIsReady;
    /**
     * Null until the constructor's first goToViewMode call, so that call never hits the same-mode
     * early return.
     */
    private WhiteboardViewMode mViewMode;
    /**
     * Last room state seen, used by mediaRoomStateChangedTo to act only on real transitions.
     */
    private MediaRoomState.Value mMediaRoomState;

    public WhiteboardControllerImpl(Api api, SessionController controller, WhiteboardFragmentStateParcel state) {
        mApi = api;
        mSessionController = controller;
        // A restored parcel takes priority over the live session, so the user's view survives
        // recreation.
        if (state != null) {
            // The state manager is created before goToViewMode because every branch of that method
            // calls into it.
            mStateManager = new WhiteboardStateManagerImpl(this, null);
            // The listener is not set yet and nothing is loaded, so this only fixes the modes
            // without notifying or loading.
            goToViewMode(state.getViewMode(), true);
            // The saved state is applied after the mode switch, so it replaces whatever position
            // the mode switch copied from the presentation.
            mStateManager.setWhiteboardState(state.getWhiteboardState());
        } else {
            PresentationDTO presentationInfo = mSessionController.getModel() != null
                    && mSessionController.getModel().getMediaRoomInfo() != null
                    ? mSessionController.getModel().getMediaRoomInfo().mPresentation : null;

            // A whiteboard presentation that the current user is not shown as presenting puts the
            // user in PRESENTER view, seeded from that presentation. Otherwise the user gets a
            // free CUSTOM view.
            if (presentationInfo != null && presentationInfo instanceof WhiteboardPresentationDTO && !isCurrentUserPresent()) {
                mStateManager = new WhiteboardStateManagerImpl(this, (WhiteboardPresentationDTO) presentationInfo);
                goToViewMode(WhiteboardViewMode.PRESENTER, true);
            } else {
                mStateManager = new WhiteboardStateManagerImpl(this, null);
                goToViewMode(WhiteboardViewMode.CUSTOM, true);
            }
        }
        // Records the room state at creation so the first mediaRoomStateChangedTo compares against
        // it. Without a model this falls back to DEFAULT.
        if (mSessionController.getModel() != null && mSessionController.getModel().getMediaRoomInfo() != null) {
            mMediaRoomState = mSessionController.getModel().getMediaRoomInfo().mCurrentRoomState.mValue;
        } else {
            mMediaRoomState = MediaRoomState.Value.DEFAULT;
        }
    }

    @Override
    public void requestWhiteboardLoad() {
        // Fetches the full whiteboard, then checks whether the book and page the state manager
        // points at came with it. If not, the controller is marked ready only after that page
        // arrives through loadPage.
        new LoadWhiteboardTask(mApi, new Callback<LoadWhiteboardFullResponse>() {
            @Override
            public void onResultReady(LoadWhiteboardFullResponse result) {
                mWhiteboard = new Whiteboard(result.mReturn);
                int bookIndex = mStateManager.getWhiteboardState().getBookIndex();
                int pageIndex = mStateManager.getWhiteboardState().getPageIndex();
                if (!mWhiteboard.hasPage(bookIndex, pageIndex)) {
                    // isPresentation and isCurrentPage are both true here, so the fetched book
                    // also becomes the state manager's current page and the listener hears about
                    // it.
                    loadPage(bookIndex, pageIndex, true, true);
                } else {
                    notifyWhiteboardIsReady();
                    hideLoadingView();
                }
            }
        }).execute();
        // The task's callback is posted to the main thread, which is busy running this method, so
        // the loading view is shown before any callback can hide it.
        showLoadingView();
    }

    /**
     * Marks the board usable and hands it to the listener, which may be absent if set later.
     */
    private void notifyWhiteboardIsReady() {
        mWhiteboardIsReady = true;
        if (mListener != null) {
            mListener.onWhiteboardReady(mWhiteboard);
        }
    }

    @Override
    public Whiteboard getWhiteboard() {
        return mWhiteboard;
    }

    @Override
    public void loadPage(int bookIndex, int pageNumbers, final boolean isPresentation, final boolean isCurrentPage) {
        new LoadPageTask(mApi, new Callback<LoadWhiteboardResponse>() {
            @Override
            public void onResultReady(LoadWhiteboardResponse result) {
                Whiteboard whiteboard = new Whiteboard(result.mReturn);
                // The page response carries a whiteboard whose first book is the requested one,
                // and that book is merged into the local board.
                WhiteboardBook book = whiteboard.getBooks().get(0);
                mWhiteboard.updateBook(book);
                // The first page load after a full load that lacked the current page completes
                // readiness.
                if (!mWhiteboardIsReady) {
                    notifyWhiteboardIsReady();
                }
                if (isPresentation) {
                    // Only presentation-driven loads move the state manager's current position to
                    // the fetched book.
                    mStateManager.setCurrentPage(book);
                }
                // While presenting, the new position is sent out so viewers follow it.
                if (mStateManager.getMode() == WhiteboardStateManager.Mode.PRESENTING) {
                    mStateManager.submitWhiteboardState();
                }
                // isCurrentPage controls whether the listener is told the visible page changed.
                if (mListener != null && isCurrentPage) {
                    mListener.onPageChanged(book, book.getPage());
                }
                hideLoadingView();
            }
        }).execute(new LoadWhiteboard(bookIndex, pageNumbers));
        showLoadingView();
    }

    @Override
    public boolean isWhiteboardReady() {
        return mWhiteboardIsReady;
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void updateCursorState(WhiteboardState wbState) {
        UpdateCursorViewState state = new UpdateCursorViewState(wbState.getLeftSide(),
                wbState.getTopSide(), wbState.isCursorVisible());
        new UpdateCursorViewStateTask(mApi, null).execute(state);
    }

    @Override
    public void updateDemonstrationState(WhiteboardState wbState) {
        UpdateWhiteboardDemonstrationViewState demonstrationViewState =
                new UpdateWhiteboardDemonstrationViewState(wbState.toDto());
        new UpdateWhiteboardDemonstrationViewStateTask(mApi, null).execute(demonstrationViewState);
    }

    @Override
    public void startPresenting() {
        WhiteboardStateDTO stateDto = mStateManager.getWhiteboardState().toDto();
        SetWhiteboardDemonstration request = new SetWhiteboardDemonstration(true, stateDto);
        new SetWhiteboardDemonstrationTask(mApi, new Callback<SetWhiteboardDemonstrationResponse>() {
            @Override
            public void onResultReady(SetWhiteboardDemonstrationResponse result) {
                // If the view is already CUSTOM, goToViewMode returns at once. Otherwise its
                // CUSTOM branch picks a mode from a session model that may not yet show the
                // demonstration. Either way, the explicit setMode that follows is what puts the
                // manager in PRESENTING.
                goToViewMode(WhiteboardViewMode.CUSTOM, false);
                mStateManager.setMode(WhiteboardStateManager.Mode.PRESENTING);
            }
        }).execute(request);
    }

    @Override
    public void stopPresenting() {
        // Stopping sends false with an empty state DTO, since no position needs to be shared.
        SetWhiteboardDemonstration request =
                new SetWhiteboardDemonstration(false, new WhiteboardStateDTO());
        new SetWhiteboardDemonstrationTask(mApi, new Callback<SetWhiteboardDemonstrationResponse>() {
            @Override
            public void onResultReady(SetWhiteboardDemonstrationResponse result) {
                goToViewMode(WhiteboardViewMode.CUSTOM, false);
                // As in startPresenting, IDLE is set explicitly rather than left to goToViewMode.
                mStateManager.setMode(WhiteboardStateManager.Mode.IDLE);
            }
        }).execute(request);
    }

    @Override
    public boolean isPresentationRunning() {
        SessionModel model = mSessionController.getModel();
        return model != null && model.getMediaRoomInfo() != null
                && model.getMediaRoomInfo().mCurrentRoomState.mValue == MediaRoomState.Value.WHITEBOARD_DEMONSTRATION;
    }

    @Override
    public void renameBook(int bookIndex, String name) {
        new RenameBookTask(mApi, null).execute(new RenameBook(bookIndex, name));
    }

    @Override
    public void goToViewMode(WhiteboardViewMode viewMode, boolean notifyListener) {
        if (mViewMode == viewMode) {
            return;
        }
        switch (viewMode) {
            case DRAWING:
                return;
            // Follows a remote presenter: the user may not move the view, and the position is
            // copied from the live presentation. This branch reads the session model's media room
            // info and presentation without null checks, so it expects a WhiteboardPresentationDTO
            // to be present.
            case PRESENTER:
                mStateManager.setCanManageView(false);
                WhiteboardPresentationDTO presentation = (WhiteboardPresentationDTO) mSessionController.getModel()
                        .getMediaRoomInfo().mPresentation;
                mStateManager.getWhiteboardState().updateFromPresentationDto(presentation);
                mStateManager.setMode(WhiteboardStateManager.Mode.PRESENTING);
                break;
            case CUSTOM:
                mStateManager.setCanManageView(true);
                // Example: a demonstration is running and the presentation owner's id equals this
                // participant's id. isCurrentUserPresent is then true, so the first test fails and
                // the manager goes to PRESENTING. If the owner is someone else, the manager goes
                // to VIEWING, and with no demonstration it goes to IDLE.
                if (isPresentationRunning() && !isCurrentUserPresent()) {
                    mStateManager.setMode(WhiteboardStateManager.Mode.VIEWING);
                } else if (isCurrentUserPresent()) {
                    mStateManager.setMode(WhiteboardStateManager.Mode.PRESENTING);
                } else {
                    mStateManager.setMode(WhiteboardStateManager.Mode.IDLE);
                }
                break;
        }
        mViewMode = viewMode;
        notifyViewModeChanged(viewMode);
        // Before the first load there is no board to check, and the load path itself fetches the
        // current page.
        if (mWhiteboardIsReady) {
            int bookIndex = mStateManager.getCurrentBookIndex();
            int pageIndex = mStateManager.getCurrentPageIndex();
            if (!mWhiteboard.hasPage(bookIndex, pageIndex)) {
                // A missing page is fetched and reported through loadPage's callback, so no
                // notification is sent here.
                loadPage(bookIndex, pageIndex, true, true);
            } else {
                // When the page is already local, the listener is told only if the caller asked.
                if (notifyListener) {
                    WhiteboardBook book = mWhiteboard.getBook(bookIndex);
                    notifyPageChanged(book, book.getPage());
                }
            }
        }
    }

    private void notifyPageChanged(WhiteboardBook book, WhiteboardPage page) {
        if (mListener != null) {
            mListener.onPageChanged(book, page);
        }
    }

    private void notifyViewModeChanged(WhiteboardViewMode viewMode) {
        if (mListener != null) {
            mListener.onWhiteboardModeChanged(viewMode);
        }
    }

    @Override
    public WhiteboardViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public boolean isCurrentUserPresent() {
        WhiteboardPresentationDTO presentationDto = getPresentationDto();
        SessionModel model = mSessionController.getModel();
        return presentationDto != null && (model != null && isPresentationRunning()
                && presentationDto.mOwnerId.mId.equals(model.getMediaRoomInfo().mCurrentConferenceSessionParticipantId.mId));
    }

    /**
     * Returns the room's presentation only when it is a whiteboard presentation. Any other kind,
     * or a missing model, gives null.
     */
    private WhiteboardPresentationDTO getPresentationDto() {
        SessionModel model = mSessionController.getModel();
        if (model != null && model.getMediaRoomInfo() != null) {
            PresentationDTO presentation = model.getMediaRoomInfo().mPresentation;
            if (presentation != null && presentation instanceof WhiteboardPresentationDTO) {
                return (WhiteboardPresentationDTO) presentation;
            }
        }
        return null;
    }

    @Override
    public boolean canStartPresentation() {
        SessionModel model = mSessionController.getModel();
        return model != null && model.userHasPermission(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS);
    }

    @Override
    public void addBook() {
        // The response's return value is used as the new book's index, and its page 1 is then
        // loaded as the current presentation page.
        new AddBookTask(mApi, new Callback<AddBookResponse>() {
            @Override
            void onResultReady(AddBookResponse result) {
                loadPage(result.mReturn, 1, true, true);
            }
        }).execute();
    }

    @Override
    public void addBookBasedOnDocument(String documentId) {
        ResourceIdElement resourceId = new ResourceIdElement();
        resourceId.mId = documentId;
        // The new book is not fetched here. The reply's result is ignored, and a failure only
        // hides the loading view.
        new AddBookBasedOnDocumentTask(mApi, new Callback<AddBookBasedOnDocumentResponse>() {
            @Override
            void onResultReady(AddBookBasedOnDocumentResponse result) {
                // do nothing
            }
        }).execute(new AddBookBasedOnDocument(resourceId));
    }

    @Override
    public void undoLastAction(int bookIndex, int pageNumber) {
        // The local board is not changed here. Only a failure has an effect, which is hiding the
        // loading view.
        new UndoTask(mApi, new Callback<UndoResponse>() {
            @Override
            void onResultReady(UndoResponse result) {
                // do nothing
            }
        }).execute(new Undo(bookIndex, pageNumber));
    }

    @Override
    public void addMarker(int bookIndex, int pageNumber, WbElementChangeDTO wbElementChange) {
        // As with undo, success changes nothing locally and failure only hides the loading view.
        new AddMarkerTask(mApi, new Callback<AddMarkerResponse>() {
            @Override
            void onResultReady(AddMarkerResponse result) {
                // do nothing
            }
        }).execute(new AddMarker(bookIndex, pageNumber, wbElementChange));
    }

    @Override
    public void mediaRoomStateChangedTo(MediaRoomState.Value value) {
        if (mMediaRoomState == value) {
            return;
        }
        if (mMediaRoomState != MediaRoomState.Value.WHITEBOARD_DEMONSTRATION
                && value == MediaRoomState.Value.WHITEBOARD_DEMONSTRATION && !isCurrentUserPresent()) {
            goToViewMode(WhiteboardViewMode.PRESENTER, true);
        }
        // The new value is stored in every case that gets past the early return, so the next call
        // compares against it.
        mMediaRoomState = value;
    }

    @Override
    public void saveState(WhiteboardFragmentStateParcel state) {
        state.setWhiteboardState(mStateManager.getWhiteboardState());
        state.setViewMode(mViewMode);
    }

    @Override
    public WhiteboardStateManager getStateManager() {
        return mStateManager;
    }

    /**
     * Also called by Callback.onError, so a failed request does not leave the spinner showing.
     */
    private void hideLoadingView() {
        if (mListener != null) {
            mListener.onToggleLoadingView(false);
        }
    }

    private void showLoadingView() {
        if (mListener != null) {
            mListener.onToggleLoadingView(true);
        }
    }

    /**
     * Static, so a running task holds no reference to the controller. Only its callback does.
     * doInBackground runs off the main thread, and onPostExecute runs on it.
     */
    private static abstract class WhiteboardTask<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {
        private final Api mApi;
        private final Callback<Result> mCallback;

        WhiteboardTask(Api api, Callback<Result> callback) {
            mApi = api;
            mCallback = callback;
        }

        protected Callback<Result> getCallback() {
            return mCallback;
        }

        protected Api getApi() {
            return mApi;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (getCallback() != null) {
                Callback<Result> callback = getCallback();
                if (result != null) {
                    callback.onResultReady(result);
                } else {
                    callback.onError();
                }
            }
        }
    }

    private static class LoadWhiteboardTask extends
            WhiteboardTask<Void, Void, LoadWhiteboardFullResponse> {
        LoadWhiteboardTask(Api api, Callback<LoadWhiteboardFullResponse> callback) {
            super(api, callback);
        }
        @Override
        protected LoadWhiteboardFullResponse doInBackground(Void... params) {
            Api api = getApi();
            try {
                return api.getWhiteboardService().loadWhiteboardFull(new LoadWhiteboardFull());
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class LoadPageTask extends
            WhiteboardTask<LoadWhiteboard, Void, LoadWhiteboardResponse> {
        LoadPageTask(Api api, Callback<LoadWhiteboardResponse> callback) {
            super(api, callback);
        }
        @Override
        protected LoadWhiteboardResponse doInBackground(LoadWhiteboard... params) {
            LoadWhiteboard request = params[0];
            try {
                return getApi().getWhiteboardService().loadWhiteboard(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class SetWhiteboardDemonstrationTask extends
            WhiteboardTask<SetWhiteboardDemonstration, Void, SetWhiteboardDemonstrationResponse> {
        SetWhiteboardDemonstrationTask(Api api, Callback<SetWhiteboardDemonstrationResponse> callback) {
            super(api, callback);
        }
        @Override
        protected SetWhiteboardDemonstrationResponse doInBackground(SetWhiteboardDemonstration... params) {
            SetWhiteboardDemonstration request = params[0];
            try {
                return getApi().getWhiteboardService().setWhiteboardDemonstration(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class UpdateWhiteboardDemonstrationViewStateTask extends
            WhiteboardTask<UpdateWhiteboardDemonstrationViewState, Void, UpdateWhiteboardDemonstrationViewStateResponse> {
        UpdateWhiteboardDemonstrationViewStateTask(Api api, Callback<UpdateWhiteboardDemonstrationViewStateResponse> callback) {
            super(api, callback);
        }
        @Override
        protected UpdateWhiteboardDemonstrationViewStateResponse doInBackground(UpdateWhiteboardDemonstrationViewState... params) {
            UpdateWhiteboardDemonstrationViewState request = params[0];
            try {
                return getApi().getWhiteboardService().updateWhiteboardDemonstrationViewState(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class UpdateCursorViewStateTask extends
            WhiteboardTask<UpdateCursorViewState, Void, UpdateCursorViewStateResponse> {
        UpdateCursorViewStateTask(Api api, Callback<UpdateCursorViewStateResponse> callback) {
            super(api, callback);
        }
        @Override
        protected UpdateCursorViewStateResponse doInBackground(UpdateCursorViewState... params) {
            UpdateCursorViewState request = params[0];
            try {
                return getApi().getWhiteboardService().updateCursorViewState(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class SaveChangeTask extends
            WhiteboardTask<SaveChange, Void, SaveChangeResponse> {
        SaveChangeTask(Api api, Callback<SaveChangeResponse> callback) {
            super(api, callback);
        }
        @Override
        protected SaveChangeResponse doInBackground(SaveChange... params) {
            SaveChange request = params[0];
            try {
                return getApi().getWhiteboardService().saveChange(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class RenameBookTask extends
            WhiteboardTask<RenameBook, Void, RenameBookResponse> {
        RenameBookTask(Api api, Callback<RenameBookResponse> callback) {
            super(api, callback);
        }
        @Override
        protected RenameBookResponse doInBackground(RenameBook... params) {
            RenameBook request = params[0];
            try {
                return getApi().getWhiteboardService().renameBook(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class UndoTask extends
            WhiteboardTask<Undo, Void, UndoResponse> {
        UndoTask(Api api, Callback<UndoResponse> callback) {
            super(api, callback);
        }
        @Override
        protected UndoResponse doInBackground(Undo... params) {
            Undo request = params[0];
            try {
                return getApi().getWhiteboardService().undo(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class AddMarkerTask extends
            WhiteboardTask<AddMarker, Void, AddMarkerResponse> {
        AddMarkerTask(Api api, Callback<AddMarkerResponse> callback) {
            super(api, callback);
        }
        @Override
        protected AddMarkerResponse doInBackground(AddMarker... params) {
            AddMarker request = params[0];
            try {
                return getApi().getWhiteboardService().addMarker(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class AddBookTask extends
            WhiteboardTask<AddBook, Void, AddBookResponse> {
        AddBookTask(Api api, Callback<AddBookResponse> callback) {
            super(api, callback);
        }
        @Override
        protected AddBookResponse doInBackground(AddBook... params) {
            AddBook request = new AddBook();
            try {
                return getApi().getWhiteboardService().addBook(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    private static class AddBookBasedOnDocumentTask extends
            WhiteboardTask<AddBookBasedOnDocument, Void, AddBookBasedOnDocumentResponse> {
        AddBookBasedOnDocumentTask(Api api, Callback<AddBookBasedOnDocumentResponse> callback) {
            super(api, callback);
        }
        @Override
        protected AddBookBasedOnDocumentResponse doInBackground(AddBookBasedOnDocument... params) {
            AddBookBasedOnDocument request = params[0];
            try {
                return getApi().getWhiteboardService().addBookBasedOnDocument(request);
            } catch (ApiException | InterruptedException e) {
                CrashlyticsService.logException(e);
                return null;
            }
        }
    }

    /**
     * Non-static, so callbacks can reach the controller's state. By default an error only hides
     * the loading view, and no callback here overrides onError.
     */
    private abstract class Callback<T> {
        abstract void onResultReady(T result);
        void onError() {
            hideLoadingView();
        }
    }
}
