/*
 * Saves the whiteboard fragment's state so it can be restored later through Android's Parcelable
 * mechanism. writeToParcel and the protected constructor must handle the fields in the same order:
 * view mode by name, then book, page, left, top, scale, the cursor x and y, a flag array, and
 * finally the book-in-edit-mode index. The three boolean flags go together in one
 * SparseBooleanArray, keyed by the constants below. The getters and setters let the fragment fill
 * in the state before writing and read it back after restoring.
 */
package su.nornetia.meeting.ui.fragment.video.whiteboard;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import su.nornetia.meeting.controller.whiteboard.WhiteboardStateManager;
import su.nornetia.meeting.model.whiteboard.WhiteboardState;
import su.nornetia.meeting.model.whiteboard.WhiteboardViewMode;

public class WhiteboardFragmentStateParcel implements Parcelable {

    /**
     * Keys into the shared flag array; each key must be distinct, and the same key must be used
     * when writing and reading a flag.
     */
    private static final int BOOK_LIST_KEY = 1;
    private static final int FRAGMENT_OPENED_BY_ME_KEY = 2;
    private static final int WHITEBOARD_CURSOR_VISIBLE_KEY = 3;

    /**
     * Stored by enum name, so a parcel written before a constant is renamed fails in valueOf with
     * IllegalArgumentException.
     */
    private WhiteboardViewMode mViewMode;

    private WhiteboardState mWhiteboardState;

    private int mBookInEditMode;

    private WhiteboardStateManager.Mode mWhiteboardStateManagerMode;

    private boolean mRestoreBookListPopup;

    private boolean mFragmentOpenedByMe;

    /**
     * This leaves mViewMode and mWhiteboardState null, and writeToParcel dereferences both, so
     * their setters must be called before the object is written.
     */
    public WhiteboardFragmentStateParcel() {
    }

    /**
     * Builds a new WhiteboardState rather than reusing any existing instance, and restores the
     * cursor visibility from the flag array instead of from its own slot.
     */
    protected WhiteboardFragmentStateParcel(Parcel in) {
        mViewMode = WhiteboardViewMode.valueOf(in.readString());
        mWhiteboardState = new WhiteboardState();
        mWhiteboardState.setBookIndex(in.readInt());
        mWhiteboardState.setPageIndex(in.readInt());
        mWhiteboardState.setLeftSide(in.readInt());
        mWhiteboardState.setTopSide(in.readInt());
        mWhiteboardState.setScale(in.readDouble());
        Point cursor = new Point(in.readInt(), in.readInt());
        mWhiteboardState.setCursorPoint(cursor.x, cursor.y);
        // A key that is absent reads as false.
        SparseBooleanArray booleans = in.readSparseBooleanArray();
        mRestoreBookListPopup = booleans.get(BOOK_LIST_KEY);
        mFragmentOpenedByMe = booleans.get(FRAGMENT_OPENED_BY_ME_KEY);
        mWhiteboardState.setCursorVisible(booleans.get(WHITEBOARD_CURSOR_VISIBLE_KEY));
        // This is read last because writeToParcel writes it last.
        mBookInEditMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mViewMode.name());
        dest.writeInt(mWhiteboardState.getBookIndex());
        dest.writeInt(mWhiteboardState.getPageIndex());
        dest.writeInt(mWhiteboardState.getLeftSide());
        dest.writeInt(mWhiteboardState.getTopSide());
        dest.writeDouble(mWhiteboardState.getScale());
        // The whiteboard state must return a non-null cursor point here.
        Point cursor = mWhiteboardState.getCursorPoint();
        dest.writeInt(cursor.x);
        dest.writeInt(cursor.y);
        // The keys are appended in ascending order (1, 2, 3), which is the order that append
        // expects.
        SparseBooleanArray booleans = new SparseBooleanArray();
        booleans.append(BOOK_LIST_KEY, mRestoreBookListPopup);
        booleans.append(FRAGMENT_OPENED_BY_ME_KEY, mFragmentOpenedByMe);
        booleans.append(WHITEBOARD_CURSOR_VISIBLE_KEY, mWhiteboardState.isCursorVisible());
        dest.writeSparseBooleanArray(booleans);
        dest.writeInt(mBookInEditMode);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<WhiteboardFragmentStateParcel> CREATOR = new Creator<WhiteboardFragmentStateParcel>() {
        @Override
        public WhiteboardFragmentStateParcel createFromParcel(Parcel in) {
            return new WhiteboardFragmentStateParcel(in);
        }

        @Override
        public WhiteboardFragmentStateParcel[] newArray(int size) {
            return new WhiteboardFragmentStateParcel[size];
        }
    };

    /**
     * This value is stored as the restore flag and travels under BOOK_LIST_KEY.
     */
    public void setBookListPopupShown(boolean bookListPopupShown) {
        this.mRestoreBookListPopup = bookListPopupShown;
    }

    public boolean isBookListPopupShown() {
        return mRestoreBookListPopup;
    }

    public boolean isFragmentOpenedByMe() {
        return mFragmentOpenedByMe;
    }

    public void setFragmentOpenedByMe(boolean fragmentOpenedByMe) {
        this.mFragmentOpenedByMe = fragmentOpenedByMe;
    }

    public void setViewMode(WhiteboardViewMode viewMode) {
        this.mViewMode = viewMode;
    }

    public WhiteboardViewMode getViewMode() {
        return mViewMode;
    }

    public void setWhiteboardState(WhiteboardState whiteboardState) {
        this.mWhiteboardState = whiteboardState;
    }

    public WhiteboardState getWhiteboardState() {
        return mWhiteboardState;
    }

    public void setBookInEditMode(int bookInEditMode) {
        this.mBookInEditMode = bookInEditMode;
    }

    public int getBookInEditModeIndex() {
        return mBookInEditMode;
    }
}
