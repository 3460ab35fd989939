/*
 * Declares the contract for driving a meeting whiteboard: querying its state, loading pages,
 * starting and stopping a presentation, editing books and markers, and switching view modes.
 * Outcomes come back through the nested Listener passed to setListener.
 */
package su.nornetia.meeting.controller.whiteboard;

import su.nornetia.meeting.model.whiteboard.Whiteboard;
import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.model.whiteboard.WhiteboardPage;
import su.nornetia.meeting.model.whiteboard.WhiteboardState;
import su.nornetia.meeting.model.whiteboard.WhiteboardViewMode;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.soap.whiteboard.dto.WbElementChangeDTO;
import su.nornetia.meeting.ui.fragment.video.whiteboard.WhiteboardFragmentStateParcel;

public interface WhiteboardController {

    WhiteboardStateManager getStateManager();
    Whiteboard getWhiteboard();
    boolean isPresentationRunning();
    boolean isCurrentUserPresent();
    WhiteboardViewMode getViewMode();

    boolean canStartPresentation();

    boolean isWhiteboardReady();

    /**
     * Pages are addressed by book id plus page number, and the two flags are independent.
     */
    void loadPage(int bookId, int pageNumber, boolean forceReload, boolean showLoading);

    void startPresenting();

    void stopPresenting();

    void updateCursorState(WhiteboardState whiteboardState);

    void updateDemonstrationState(WhiteboardState whiteboardState);

    void setListener(Listener listener);

    void requestWhiteboardLoad();

    void addBook();

    void addBookBasedOnDocument(String documentId);

    void renameBook(int book, String name);

    /**
     * Argument order here is page number before book id, the reverse of loadPage and
     * undoLastAction, so swapped ints still compile.
     */
    void addMarker(int pageNumber, int bookId, WbElementChangeDTO wbElementChangeDTO);

    void undoLastAction(int bookId, int pageNumber);

    /**
     * The boolean decides whether remote participants are told of the mode change.
     */
    void goToViewMode(WhiteboardViewMode viewMode, boolean notifyRemotes);

    void saveState(WhiteboardFragmentStateParcel state);

    void mediaRoomStateChangedTo(MediaRoomState.Value state);

    /**
     * Callbacks for page changes, readiness, view-mode changes and loading-view toggling.
     */
    interface Listener {

        void onPageChanged(WhiteboardBook whiteboardBook, WhiteboardPage page);

        void onWhiteboardReady(Whiteboard whiteboard);

        void onWhiteboardModeChanged(WhiteboardViewMode viewMode);

        void onToggleLoadingView(boolean show);
    }
}
