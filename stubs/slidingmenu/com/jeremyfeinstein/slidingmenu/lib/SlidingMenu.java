// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, in the form of the fork the app was
// built with (State and StateChangeListener instead of the open/close listeners): a view that holds a
// menu behind the content, slides the content aside to show the menu and back to hide it, by calls
// or by a sideways drag, and reports each change of state.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends RelativeLayout {
    /**
     * attachToActivity: the menu slides the whole window, action bar included.
     */
    private static final int SLIDING_WINDOW = 0;
    /**
     * setTouchModeAbove: a drag anywhere on the content opens the menu.
     */
    private static final int TOUCHMODE_FULLSCREEN = 1;
    private static final int ANIMATION_DURATION = 250;

    public enum State {
        CLOSED,
        OPEN
    }

    public interface StateChangeListener {
        void onSlidingMenuStateChanged(SlidingMenu slidingMenu, State prevState, State newState);
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private View mMenu;
    private View mContent;

    private State mState = State.CLOSED;
    private StateChangeListener mStateChangeListener;

    private int mMode;
    private int mTouchModeAbove;
    private int mBehindWidth;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private final List<View> mIgnoredViews = new ArrayList<>();

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragIgnored;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Only the left menu (0) is supported.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * How much the menu is dimmed while it is only partly shown, from 0 to 1.
     */
    public void setFadeDegree(float degree) {
        // This stub stores any value, whereas the public SlidingMenu throws when the fade degree
        // is below 0 or above 1.
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /**
     * Puts this view in place of the activity's window content (SLIDING_WINDOW, 0) or of its
     * content view (SLIDING_CONTENT, 1); the replaced view becomes the content above the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContent(content);
    }

    private void setContent(View content) {
        mAbove.removeAllViews();
        mContent = content;
        if (content != null) {
            mAbove.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Inflates the layout as the menu behind the content.
     */
    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
        mBehind.addView(mMenu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return mMenu;
    }

    public void setBehindWidthRes(int resId) {
        mBehindWidth = getResources().getDimensionPixelSize(resId);
        mBehind.getLayoutParams().width = mBehindWidth;
        mBehind.requestLayout();
        if (mState == State.OPEN) {
            mAbove.setTranslationX(mBehindWidth);
        }
    }

    public void setStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public boolean isMenuShowing() {
        return mState == State.OPEN;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        setState(State.OPEN, animate);
    }

    public void showContent() {
        showContent(true);
    }

    private void showContent(boolean animate) {
        setState(State.CLOSED, animate);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * A drag that starts on an ignored view does not move the menu.
     */
    public void addIgnoredView(View view) {
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        mIgnoredViews.remove(view);
    }

    private void setState(State state, boolean animate) {
        final State prevState = mState;
        mState = state;
        final float target = state == State.OPEN ? mBehindWidth : 0;
        mAbove.animate().cancel();
        if (state == State.OPEN) {
            mBehind.setVisibility(View.VISIBLE);
        }
        if (animate) {
            mAbove.animate().translationX(target).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    onSlideEnded();
                }
            });
        } else {
            mAbove.setTranslationX(target);
            onSlideEnded();
        }
        if (prevState != state && mStateChangeListener != null) {
            mStateChangeListener.onSlidingMenuStateChanged(this, prevState, state);
        }
    }

    private void onSlideEnded() {
        if (mState == State.CLOSED) {
            mBehind.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        getLocationOnScreen(location);
        final int x = (int) ev.getX() + location[0];
        final int y = (int) ev.getY() + location[1];
        for (View view : mIgnoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragIgnored = isInIgnoredView(ev);
                // While the menu is open, a touch on the content closes it.
                if (isMenuShowing() && mDownX >= mBehindWidth) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragIgnored) {
                    return false;
                }
                final float dx = ev.getX() - mDownX;
                final float dy = ev.getY() - mDownY;
                // A sideways drag past the touch slop here opens or closes the menu in one
                // animated step, and opens it only in full-screen touch mode (1); the public
                // SlidingMenu moves the content with the finger during the drag and, in its margin
                // touch mode (0), also opens the menu from a drag that starts at the content's
                // edge.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && !isMenuShowing() && mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
                        showMenu();
                        return true;
                    }
                    if (dx < 0 && isMenuShowing()) {
                        showContent();
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isMenuShowing() && ev.getX() >= mBehindWidth) {
            showContent();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The menu fades in as the content slides away, and the shadow runs along the content's
        // left edge.
        final float offset = mAbove.getTranslationX();
        if (offset <= 0 || mBehindWidth <= 0) {
            return;
        }
        final float openness = Math.min(1f, offset / mBehindWidth);
        final int fadeAlpha = (int) (mFadeDegree * 255 * (1f - openness));
        if (fadeAlpha > 0) {
            canvas.save();
            canvas.clipRect(0, 0, offset, getHeight());
            canvas.drawARGB(fadeAlpha, 0, 0, 0);
            canvas.restore();
        }
        if (mShadowDrawable != null && mShadowWidth > 0) {
            final int left = (int) offset - mShadowWidth;
            mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
