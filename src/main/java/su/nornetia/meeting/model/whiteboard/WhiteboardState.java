/*
 * Holds the client's copy of the whiteboard view: which book and page are shown, the zoom scale,
 * the top and left offsets, and the remote cursor's position and visibility. It is filled from
 * either of two incoming state DTO types or from a presentation DTO, edited through setters, and
 * turned back into a whiteboard DTO by toDto. Value equality over all eight fields lets callers
 * tell whether anything changed.
 */
package su.nornetia.meeting.model.whiteboard;

import android.graphics.Point;

import su.nornetia.meeting.soap.media.dto.WhiteboardPresentationDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WhiteboardStateDTO;

public class WhiteboardState {
    private int mBookIndex = 1;
    private int mPageIndex = 1;
    private double mScale = 1.0;
    /**
     * -1 means the offset is unknown. toDto leaves the DTO field unset for any negative value, and
     * the media DTO update keeps the old value when the incoming one is null.
     */
    private int mTopSide = -1;
    private int mLeftSide = -1;
    private boolean mCursorVisible;
    private int mCursorX;
    private int mCursorY;

    /**
     * Copies the offsets unconditionally, so a -1 sent by the server resets them to unknown. The
     * cursor fields are left untouched.
     */
    public void updateFromStateDto(WhiteboardStateDTO dto) {
        mBookIndex = dto.mBookIndex;
        mPageIndex = dto.mPageIndex;
        mTopSide = dto.mTopSide;
        mLeftSide = dto.mLeftSide;
        mScale = dto.mZoom;
    }

    /**
     * Unlike the overload above, a null offset keeps the current value. For example, a previous
     * top of 120 stays 120 when the DTO has no top side.
     */
    public void updateFromStateDto(su.nornetia.meeting.soap.media.dto.WhiteboardStateDTO dto) {
        mBookIndex = dto.mBookIndex;
        mPageIndex = dto.mPageIndex;
        if (dto.mTopSide != null) {
            mTopSide = dto.mTopSide;
        }
        if (dto.mLeftSide != null) {
            mLeftSide = dto.mLeftSide;
        }
        mScale = dto.mZoom;
    }

    public void updateFromPresentationDto(WhiteboardPresentationDTO dto) {
        mCursorVisible = dto.mCursorVisible;
        mCursorX = dto.mCursorX;
        mCursorY = dto.mCursorY;
        // The cast assumes the presentation's state is the media DTO type. A different runtime
        // type throws ClassCastException after the cursor fields have already been written.
        updateFromStateDto((su.nornetia.meeting.soap.media.dto.WhiteboardStateDTO) dto.mState);
    }

    public WhiteboardStateDTO toDto() {
        WhiteboardStateDTO dto = new WhiteboardStateDTO();
        dto.mBookIndex = mBookIndex;
        dto.mPageIndex = mPageIndex;
        // Only non-negative offsets are copied, so an unknown -1 is sent as an absent field rather
        // than as -1.
        if (mTopSide >= 0) {
            dto.mTopSide = mTopSide;
        }
        if (mLeftSide >= 0) {
            dto.mLeftSide = mLeftSide;
        }
        dto.mZoom = mScale;
        return dto;
    }

    public int getBookIndex() {
        return mBookIndex;
    }

    public void setBookIndex(int bookIndex) {
        mBookIndex = bookIndex;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public int getTopSide() {
        return mTopSide;
    }

    public void setTopSide(int topSide) {
        mTopSide = topSide;
    }

    public int getLeftSide() {
        return mLeftSide;
    }

    public void setLeftSide(int leftSide) {
        mLeftSide = leftSide;
    }

    public double getScale() {
        return mScale;
    }

    public void setScale(double scale) {
        mScale = scale;
    }

    public boolean isCursorVisible() {
        return mCursorVisible;
    }

    public void setCursorVisible(boolean cursorVisible) {
        mCursorVisible = cursorVisible;
    }

    public void setCursorPoint(int cursorX, int cursorY) {
        mCursorX = cursorX;
        mCursorY = cursorY;
    }

    public Point getCursorPoint() {
        return new Point(mCursorX, mCursorY);
    }

    /**
     * Compares the scale with Double.compare, so NaN equals NaN and 0.0 differs from -0.0. This
     * matches hashCode's use of doubleToLongBits.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WhiteboardState that = (WhiteboardState) o;

        if (mBookIndex != that.mBookIndex) return false;
        if (mPageIndex != that.mPageIndex) return false;
        if (mTopSide != that.mTopSide) return false;
        if (mLeftSide != that.mLeftSide) return false;
        if (Double.compare(that.mScale, mScale) != 0) return false;
        if (mCursorVisible != that.mCursorVisible) return false;
        if (mCursorX != that.mCursorX) return false;
        //noinspection RedundantIfStatement
        if (mCursorY != that.mCursorY) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = mBookIndex;
        result = 31 * result + mPageIndex;
        result = 31 * result + mTopSide;
        result = 31 * result + mLeftSide;
        // Folds the 64-bit pattern of the scale into 32 bits by xoring its high and low halves.
        temp = Double.doubleToLongBits(mScale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mCursorVisible ? 1 : 0);
        result = 31 * result + mCursorX;
        result = 31 * result + mCursorY;
        return result;
    }
}
