/*
 * Declares the contract for controlling a shared whiteboard view: which book and page is shown,
 * its scale and top/left offsets, the local user's role, and whether that user may steer the view.
 * The setters take a byUser flag that tells user gestures apart from programmatic changes.
 */
package su.nornetia.meeting.controller.whiteboard;

import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.model.whiteboard.WhiteboardState;
import su.nornetia.meeting.ui.view.ZoomLayout;

public interface WhiteboardStateManager
{

    void submitWhiteboardState();

    WhiteboardState getWhiteboardState();
    void setWhiteboardState(WhiteboardState state);

    void submitCursorState();

    void setMode(Mode d);
    Mode getMode();

    void setCurrentPage(WhiteboardBook page);
    int getCurrentPageIndex();
    int getCurrentBookIndex();

    void goToFirstPage();

    void goToLastPage();

    void goToNextPage();

    void goToPreviousPage();

    void goToPage(int bookIndex, int pageIndex);

    void setScale(float scale, boolean byUser);
    float getScale();

    void setTop(int y, boolean byUser);
    int getTop();

    void setLeft(int x, boolean byUser);
    int getLeft();

    boolean canManageView();
    void setCanManageView(boolean canManageView);
    void updateView();
    void setViewHolder(ZoomLayout viewHolder);

    /**
     * Role of the local user in the whiteboard session.
     */
    public enum Mode {
        IDLE,
        VIEWING,
        PRESENTING
    }
}
