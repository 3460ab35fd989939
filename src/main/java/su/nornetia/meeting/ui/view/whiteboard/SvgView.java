/*
 * Renders one whiteboard element as a view, building a drawable for each child of the element's
 * SVG markup. The union of the drawables' page rects becomes the view's position and size through
 * the layout params it reports. onDraw shifts each drawable by its offset from that union's
 * top-left. For callouts, drawables are reordered so the box is drawn before the text. When
 * dragging is enabled, the view follows the finger by changing its translation.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import su.nornetia.meeting.model.whiteboard.WhiteboardElement;
import su.nornetia.meeting.soap.whiteboard.dto.ElementType;
import su.nornetia.meeting.util.Debug;

public class SvgView extends View {

    private WhiteboardElement mElement;
    private SvgDrawable[] mDrawables;
    private Rect mViewRect;

    /**
     * Gates drag handling in onTouchEvent; when false, events go to the default View handling.
     */
    private boolean mCanHandleTouch = false;
    private float startX;
    private float startY;
    private boolean mHasPathElement = false;

    public SvgView(Context context, WhiteboardElement element) {
        super(context);
        init(element);
    }

    private void init(WhiteboardElement element) {
        mElement = element;

        SVG svg = createSVG(mElement.getSvg());

        if (svg == null) {
            throw new RuntimeException("SVG was not created");
        }

        // One drawable per direct child of the root; any unsupported child type aborts
        // construction with a RuntimeException.
        mDrawables = new SvgDrawable[svg.getRootElement().children.size()];

        for (int i = 0; i < svg.getRootElement().children.size(); i++) {
            SVG.SvgObject elementBase = svg.getRootElement().children.get(i);
            SvgDrawable drawable;
            if (elementBase instanceof SVG.Image) {
                drawable = new SvgImageDrawable(getContext(), (SVG.Image)elementBase);
                // Only image drawables get this view as callback, so their invalidations reach
                // invalidateDrawable.
                drawable.setCallback(this);
            } else if (elementBase instanceof SVG.Circle) {
                drawable = new SvgCircleDrawable(getContext(), (SVG.Circle)elementBase);
            } else if (elementBase instanceof SVG.Ellipse) {
                drawable = new SvgEllipseDrawable(getContext(), (SVG.Ellipse)elementBase);
            } else if (elementBase instanceof SVG.Path) {
                mHasPathElement = true;
                drawable = new SvgPathDrawable(getContext(), (SVG.Path)elementBase);
            } else if (elementBase instanceof SVG.Rect) {
                drawable = new SvgRectDrawable(getContext(), (SVG.Rect)elementBase);
            } else if (elementBase instanceof SVG.Text) {
                drawable = new SvgTextDrawable(getContext(), (SVG.Text)elementBase);
            } else {
                throw new RuntimeException("Unexpected type " + elementBase);
            }

            mDrawables[i] = drawable;
        }

        mViewRect = new Rect();
        // These extremes let the first drawable's bounds replace each edge in the min/max loop.
        mViewRect.left = Integer.MAX_VALUE;
        mViewRect.top = Integer.MAX_VALUE;
        mViewRect.right = Integer.MIN_VALUE;
        mViewRect.bottom = Integer.MIN_VALUE;
        for (SvgDrawable drawable : mDrawables) {
            Rect bounds = drawable.getPageViewRect();
            mViewRect.left = Math.min(mViewRect.left, bounds.left);
            mViewRect.top = Math.min(mViewRect.top, bounds.top);
            mViewRect.right = Math.max(mViewRect.right, bounds.right);
            mViewRect.bottom = Math.max(mViewRect.bottom, bounds.bottom);
        }

        // The last text drawable is swapped with any rect drawable after it, so [text, rect]
        // becomes [rect, text] and the box is painted under the text.
        if (element.getElementType() == ElementType.Value.CALLOUT) {
            int textDrawableIndex = -1;
            for (int i = 0; i < mDrawables.length; i++) {
                if (mDrawables[i] instanceof SvgTextDrawable) {
                    textDrawableIndex = i;
                }
            }

            if (textDrawableIndex >= 0) {
                for (int i = 0; i < mDrawables.length; i++) {
                    if (mDrawables[i] instanceof SvgRectDrawable) {
                        if (textDrawableIndex < i) {
                            SvgDrawable temp = mDrawables[textDrawableIndex];
                            mDrawables[textDrawableIndex] = mDrawables[i];
                            mDrawables[i] = temp;
                        }
                    }
                }
            }
        }

        // The software layer applies to the whole view, not only to the path drawable.
        if (mHasPathElement && Build.VERSION.SDK_INT < 16) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanHandleTouch) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    return true;
                // getX/getY are relative to the view, which moves with each translation, so the
                // difference from the down point is the movement since the previous event.
                case MotionEvent.ACTION_MOVE:
                    float endX = event.getX();
                    float endY = event.getY();
                    float deltaX = endX - startX;
                    float deltaY = endY - startY;

                    setTranslationY(getTranslationY() + deltaY);
                    setTranslationX(getTranslationX() + deltaX);

                    return true;
            }
        } else {
            // ACTION_UP and other actions also fall through to the default handling below.
            return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // postInvalidate can be called from any thread, so an image drawable may report changes
        // from a background callback.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (SvgDrawable drawable : mDrawables) {
            canvas.save();
            Rect bounds = drawable.getPageViewRect();
            // Each drawable draws at its own origin, so the canvas is moved by its page rect's
            // offset from the union's top-left.
            final int dX = bounds.left - mViewRect.left;
            final int dY = bounds.top - mViewRect.top;
            canvas.translate(dX, dY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The fragment is wrapped in a root svg element with SVG and XLink namespaces so it parses as
     * a document; on a parse error the exception is logged and null is returned.
     */
    private static SVG createSVG(String inSVG) {
        SVG svg = null;
        try{
            svg = SVG.getFromString("<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" preserveAspectRatio=\"xMidYMid\">" + inSVG + "</svg>");
        } catch (SVGParseException e) {
            Debug.log(e);
        }
        return svg;
    }

    public String getElementId() {
        return mElement.getId();
    }

    /**
     * init rebuilds the drawables and the union rect; requestLayout lets the parent pick up the
     * new size and margins.
     */
    public void updateWithElement(WhiteboardElement element) {
        init(element);
        requestLayout();
        invalidate();
    }

    /**
     * Fresh params are built from the union rect on every call, so any params passed to
     * setLayoutParams are never returned here.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mViewRect.width(), mViewRect.height());
        layoutParams.leftMargin = mViewRect.left;
        layoutParams.topMargin = mViewRect.top;
        return layoutParams;
    }
}
