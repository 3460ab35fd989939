/*
 * Keeps two whiteboard states, one steered by the local user and one mirrored from the presenter,
 * and sends every page, scale and offset read or write to one of them according to mCanManageView.
 * Presenter updates arrive through setWhiteboardState, which loads a changed page and pushes a
 * changed scale or offset into the attached ZoomLayout. Page navigation switches the controller to
 * CUSTOM view mode before it asks for a page load. In PRESENTING mode each zoom or pan change is
 * sent out through submitWhiteboardState.
 */
package su.nornetia.meeting.controller.whiteboard;

import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.model.whiteboard.WhiteboardState;
import su.nornetia.meeting.model.whiteboard.WhiteboardViewMode;
import su.nornetia.meeting.soap.media.dto.WhiteboardPresentationDTO;
import su.nornetia.meeting.ui.view.ZoomLayout;

public class WhiteboardStateManagerImpl implements WhiteboardStateManager, ZoomLayout.Listener
{
    private WhiteboardController mWhiteboardController;
    /**
     * True while the custom state is active; the constructor clears it only when a presentation is
     * running and the current user is not the one presenting.
     */
    private boolean mCanManageView = true;
    private Mode mMode = Mode.IDLE;

    /**
     * State driven by the local user; it is seeded from the presentation and re-synced to the
     * presenter's state when control returns in setCanManageView.
     */
    private WhiteboardState mCustomWhiteboardState = new WhiteboardState();
    /**
     * State last received for the presenter; setWhiteboardState replaces it wholesale while the
     * view is locked.
     */
    private WhiteboardState mPresenterWhiteboardState = new WhiteboardState();

    private ZoomLayout mViewHolder;

    /**
     * With a null presentation both states keep their defaults, the mode stays IDLE and the user
     * may steer the view. The controller is read through the parameter here, because the field is
     * assigned only at the end.
     */
    public WhiteboardStateManagerImpl(WhiteboardController whiteboardController, WhiteboardPresentationDTO presentation)
    {
        if (presentation != null)
        {
            mCustomWhiteboardState.updateFromPresentationDto(presentation);
            mPresenterWhiteboardState.updateFromPresentationDto(presentation);
            if (whiteboardController.isCurrentUserPresent())
            {
                mMode = Mode.PRESENTING;
            } else if (whiteboardController.isPresentationRunning())
            {
                mMode = Mode.VIEWING;
                mCanManageView = false;
            }
        }

        mWhiteboardController = whiteboardController;
    }

    @Override
    public WhiteboardState getWhiteboardState()
    {
        if (mCanManageView)
        {
            return mCustomWhiteboardState;
        }
        return mPresenterWhiteboardState;
    }

    @Override
    public void setWhiteboardState(WhiteboardState whiteboardState)
    {
        if (mCanManageView)
        {
            mCustomWhiteboardState = whiteboardState;
        } else
        {
            // Both flags are computed before the presenter state is replaced, since they compare
            // the incoming state with the old one.
            boolean pageChanged = whiteboardState.getPageIndex() != mPresenterWhiteboardState.getPageIndex() || whiteboardState.getBookIndex() != mPresenterWhiteboardState.getBookIndex();
            // Scale uses a 0.001 tolerance, so 1.0 against 1.0005 is no change but 1.0 against
            // 1.002 is; offsets must match exactly.
            boolean viewChanged = Math.abs(whiteboardState.getScale() - mPresenterWhiteboardState.getScale()) > 0.001 || mPresenterWhiteboardState.getLeftSide() != whiteboardState.getLeftSide() || mPresenterWhiteboardState.getTopSide() != whiteboardState.getTopSide();
            mPresenterWhiteboardState = whiteboardState;
            if (pageChanged && !mWhiteboardController.isCurrentUserPresent())
            {
                mWhiteboardController.loadPage(mPresenterWhiteboardState.getBookIndex(), mPresenterWhiteboardState.getPageIndex(), true, true);
            }
            if (viewChanged)
            {
                // Pushes the new scale and offsets to the view unless the user is in CUSTOM view
                // mode.
                updateViewFromComet();
            }
        }
    }

    @Override
    public void setCanManageView(boolean canManageView)
    {
        // Only the locked-to-unlocked transition copies the presenter's book, page, offsets, scale
        // and cursor point into the custom state, so the view starts where the presenter was, with
        // the cursor hidden. Locking leaves the custom state untouched.
        if (canManageView && !mCanManageView)
        {
            mCustomWhiteboardState.setBookIndex(mPresenterWhiteboardState.getBookIndex());
            mCustomWhiteboardState.setPageIndex(mPresenterWhiteboardState.getPageIndex());
            mCustomWhiteboardState.setLeftSide(mPresenterWhiteboardState.getLeftSide());
            mCustomWhiteboardState.setTopSide(mPresenterWhiteboardState.getTopSide());
            mCustomWhiteboardState.setScale(mPresenterWhiteboardState.getScale());
            mCustomWhiteboardState.setCursorVisible(false);
            mCustomWhiteboardState.setCursorPoint(mPresenterWhiteboardState.getCursorPoint().x, mPresenterWhiteboardState.getCursorPoint().y);
        }
        mCanManageView = canManageView;
    }

    @Override
    public void goToNextPage()
    {
        // Switching to CUSTOM view mode comes first, so later presenter updates no longer move
        // this view (see updateViewFromComet).
        mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, true);
        int bookIndex = getWhiteboardState().getBookIndex();
        int pageIndex = getWhiteboardState().getPageIndex();
        // Pages run from 1 to getPageCount, as goToFirstPage loads 1 and goToLastPage loads the
        // count. On page 4 of 5 this loads page 5; on page 5 it does nothing.
        if (pageIndex < mWhiteboardController.getWhiteboard().getBook(bookIndex).getPageCount())
        {
            mWhiteboardController.loadPage(bookIndex, pageIndex + 1, true, true);
        }
    }

    @Override
    public void goToPreviousPage()
    {
        mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, true);
        int bookIndex = getWhiteboardState().getBookIndex();
        int pageIndex = getWhiteboardState().getPageIndex();
        // Stops at page 1: from page 2 this loads page 1, and from page 1 nothing happens.
        if (pageIndex > 1)
        {
            mWhiteboardController.loadPage(bookIndex, pageIndex - 1, true, true);
        }
    }

    @Override
    public void goToFirstPage()
    {
        mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, true);
        int bookIndex = getWhiteboardState().getBookIndex();
        mWhiteboardController.loadPage(bookIndex, 1, true, true);
    }

    @Override
    public void goToLastPage()
    {
        mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, true);
        int bookIndex = getWhiteboardState().getBookIndex();
        mWhiteboardController.loadPage(bookIndex, mWhiteboardController.getWhiteboard().getBook(bookIndex).getPageCount(), true, true);
    }

    @Override
    public void goToPage(int bookIndex, int pageIndex)
    {
        mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, true);
        mWhiteboardController.loadPage(bookIndex, pageIndex, true, true);
    }

    @Override
    public void setMode(Mode mode)
    {
        mMode = mode;
    }

    @Override
    public Mode getMode()
    {
        return mMode;
    }

    @Override
    public void submitCursorState()
    {
        updateWhiteboardState();
        WhiteboardState whiteboardState = getWhiteboardState();
        mWhiteboardController.updateCursorState(whiteboardState);
    }

    @Override
    public void submitWhiteboardState()
    {
        // The demonstration state is sent first. The cursor state follows only while the cursor is
        // visible, and submitCursorState calls updateWhiteboardState again before it reads the
        // state.
        updateWhiteboardState();
        WhiteboardState whiteboardState = getWhiteboardState();
        mWhiteboardController.updateDemonstrationState(whiteboardState);
        if (whiteboardState.isCursorVisible())
        {
            submitCursorState();
        }
    }

    public void updateWhiteboardState()
    {
    }

    @Override
    public boolean canManageView()
    {
        return mCanManageView;
    }

    @Override
    public void setCurrentPage(WhiteboardBook page)
    {
        // Writes into whichever state is active, so while the view is locked this changes the
        // presenter state.
        WhiteboardState whiteboardState = getWhiteboardState();
        whiteboardState.setBookIndex(page.getIndex());
        whiteboardState.setPageIndex(page.getPage().getIndex());
    }

    @Override
    public int getCurrentPageIndex()
    {
        return getWhiteboardState().getPageIndex();
    }

    @Override
    public int getCurrentBookIndex()
    {
        return getWhiteboardState().getBookIndex();
    }

    @Override
    public float getScale()
    {
        return (float) getWhiteboardState().getScale();
    }

    @Override
    public void setScale(float scale, boolean byUser)
    {
        // Only user gestures switch the controller to CUSTOM view mode; programmatic calls keep
        // the current view mode.
        if (byUser)
        {
            mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, false);
        }
        getWhiteboardState().setScale(scale);
        if (mMode == Mode.PRESENTING)
        {
            submitWhiteboardState();
        }
    }

    @Override
    public int getTop()
    {
        return getWhiteboardState().getTopSide();
    }

    @Override
    public void setTop(int top, boolean byUser)
    {
        if (byUser)
        {
            mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, false);
        }
        getWhiteboardState().setTopSide(top);
        if (mMode == Mode.PRESENTING)
        {
            submitWhiteboardState();
        }
    }

    @Override
    public int getLeft()
    {
        return getWhiteboardState().getLeftSide();
    }

    @Override
    public void setLeft(int left, boolean byUser)
    {
        if (byUser)
        {
            mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, false);
        }
        getWhiteboardState().setLeftSide(left);
        if (mMode == Mode.PRESENTING)
        {
            submitWhiteboardState();
        }
    }

    /**
     * Applies presenter updates to the view only outside CUSTOM view mode, so a user who zoomed or
     * navigated on their own is not pulled back.
     */
    private void updateViewFromComet()
    {
        if (mWhiteboardController.getViewMode() != WhiteboardViewMode.CUSTOM)
        {
            updateView();
        }
    }

    @Override
    public void updateView()
    {
        if (mViewHolder != null)
        {
            // Deferred through the view's post. The values are read from the active state when the
            // task runs, not when it is posted.
            mViewHolder.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again because setViewHolder(null) may run between posting the task
                    // and running it.
                    if (mViewHolder != null)
                    {
                        mViewHolder.setScale((float) getWhiteboardState().getScale());
                        mViewHolder.setLeftSide(getWhiteboardState().getLeftSide());
                        mViewHolder.setTopSide(getWhiteboardState().getTopSide());
                    }
                }
            });
        }
    }

    @Override
    public void setViewHolder(ZoomLayout view)
    {
        // Unregistering from the previous view stops its callbacks from reaching this manager once
        // it is replaced.
        if (mViewHolder != null)
        {
            mViewHolder.removeListener(this);
        }
        mViewHolder = view;
        if (mViewHolder != null)
        {
            mViewHolder.addListener(this);
        }
    }

    /**
     * Receives the view's parameters in zoom, y, x order, and the offsets are truncated to int, so
     * x 12.7 becomes 12. All three fields are written before a single submit, whereas calling
     * setScale, setLeft and setTop would submit three times.
     */
    @Override
    public void onViewParametersChanged(float zoom, float y, float x, boolean byUser)
    {
        if (byUser)
        {
            mWhiteboardController.goToViewMode(WhiteboardViewMode.CUSTOM, false);
        }
        getWhiteboardState().setScale(zoom);
        getWhiteboardState().setLeftSide((int) x);
        getWhiteboardState().setTopSide((int) y);
        if (mMode == Mode.PRESENTING)
        {
            submitWhiteboardState();
        }
    }

    @Override
    public void onClick()
    {
    }

}
