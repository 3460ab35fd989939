/*
 * Hosts one SvgView child per element of a whiteboard book's page and keeps the children in step
 * with page changes. Children are added in page order, with an image document element first so it
 * is drawn beneath the rest. The view's size is the page size times screen density plus padding,
 * and getLayoutParams always hands back centred params of that size. The view registers itself as
 * the page's listener and clears that on detach. Each change is applied as adds, then updates,
 * then removes.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.Collections;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.whiteboard.ImageWhiteboardElement;
import su.nornetia.meeting.model.whiteboard.WhiteboardBook;
import su.nornetia.meeting.model.whiteboard.WhiteboardElement;
import su.nornetia.meeting.model.whiteboard.WhiteboardPage;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.Debug;

public class SvgContainerView extends FrameLayout implements WhiteboardPage.Listener {
    /**
     * Page read once from the book at construction; every later call works on that page.
     */
    private WhiteboardPage mPage;
    private int mWidth;
    private int mHeight;

    public SvgContainerView(Context context, WhiteboardBook book) {
        super(context);
        mPage = book.getPage();
        init(mPage);
    }

    private void init(WhiteboardPage page) {

        if (page.getDocumentElement()!= null && page.getDocumentElement() instanceof ImageWhiteboardElement) {
            addElements (Collections.singletonList(page.getDocumentElement()));
        }
        addElements(page.getElements());

        // setBackground is only available from API 16
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_whiteboard_shadow));
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_whiteboard_shadow));
        }
        // Padding is read after the background is set, since a background drawable with padding
        // sets the view's padding; the shadow margin is thus added to the page size.
        mWidth  = (int) (AndroidUtils.getPixelsInDip(getContext()) * mPage.getWidth())  + getPaddingLeft() + getPaddingRight();
        mHeight = (int) (AndroidUtils.getPixelsInDip(getContext()) * mPage.getHeight()) + getPaddingTop() + getPaddingBottom();

        mPage.setListener(this);
    }

    private void addElements(Collection<WhiteboardElement> elementsToAdd) {
        for (WhiteboardElement element : elementsToAdd) {
            try {
                addView(new SvgView(getContext(), element));
            } catch (Exception e) {
                Debug.log(e);
            }
        }
    }

    private void removeElements(Collection<WhiteboardElement> elementsToRemove) {
        for (WhiteboardElement element : elementsToRemove) {
            for (int i = 0; i < getChildCount(); i++) {
                // Every child is cast to SvgView, so only SvgViews may be added to this container.
                SvgView view = (SvgView) getChildAt(i);
                if (view.getElementId().equals(element.getId())) {
                    removeViewAt(i);
                }
            }
        }
    }

    private void updateElements(Collection<WhiteboardElement> elementsToUpdate) {
        for (WhiteboardElement element : elementsToUpdate) {
            for (int i = 0; i < getChildCount(); i++) {
                SvgView view = (SvgView) getChildAt(i);
                if (view.getElementId().equals(element.getId())) {
                    // Each child whose id matches is updated, so children sharing an id all
                    // change.
                    view.updateWithElement(element);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach the page no longer calls this view. The listener is set again when the view
        // is reattached.
        mPage.setListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPage.setListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Built fresh on each call, so params set from outside are not kept.
        LayoutParams lp = new LayoutParams(mWidth, mHeight);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    @Override
    public void onPageChanged(WhiteboardPage page, Collection<WhiteboardElement> elementsToAdd, Collection<WhiteboardElement> elementsToUpdate, Collection<WhiteboardElement> elementsToRemove) {
        addElements(elementsToAdd);
        updateElements(elementsToUpdate);
        removeElements(elementsToRemove);
    }
}
