/*
 * Draws an SVG circle as an anti-aliased light-gray stroked oval, filled first when the element's
 * style has a fill colour. The constructor scales the circle's centre, radius and stroke width by
 * screen density into a bounding rect. getCurrentBounds grows that rect by the stroke width on
 * each side. The oval is drawn in local coordinates inset by the same width, so the stroke stays
 * within the reported size.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;

import su.nornetia.meeting.model.whiteboard.ElementStyle;

public class SvgCircleDrawable extends SvgDrawable {
    private Paint mStrokePaint;
    private Paint mFillPaint;
    /**
     * Only ever 1 here, so the scaling in the bounds code leaves values unchanged.
     */
    private float mScaleFactor = 1f;
    private Rect mBoundRect;
    private RectF mDrawRect;
    private final float mStrokeWidth;

    public SvgCircleDrawable(Context context, SVG.Circle circle) {
        super(context);
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        ElementStyle style = new ElementStyle(circle);
        float density = getPixelsInDp();

        mStrokeWidth = style.getStrokeWidth() * density;
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(Color.LTGRAY);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        if (style.hasStrokeAlpha()) {
            // Alpha is set after the colour because setColor also replaces the alpha.
            mStrokePaint.setAlpha(style.getStrokeAlpha());
        }

        int centerX = (int) (circle.cx.floatValue() * density);
        int centerY = (int) (circle.cy.floatValue() * density);
        int radius = (int) (circle.r.floatValue() * density);
        // Example: cx 50, cy 40, r 10, density 2, stroke 1 gives a 2 px stroke and bounds (80, 60,
        // 120, 100).
        mBoundRect = new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        updateDrawRect();

        if (style.hasFillColor()) {
            mFillPaint = new Paint();
            mFillPaint.setAntiAlias(true);
            mFillPaint.setColor(style.getFillColor());
            if (style.hasFillAlpha()) {
                mFillPaint.setAlpha(style.getFillAlpha());
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFillPaint != null) {
            canvas.drawOval(mDrawRect, mFillPaint);
        }
        canvas.drawOval(mDrawRect, mStrokePaint);
    }

    @Override
    public int getMinimumWidth() {
        return getCurrentBounds().width();
    }

    @Override
    public int getMinimumHeight() {
        return getCurrentBounds().height();
    }

    private void updateDrawRect() {
        if (mDrawRect == null) {
            mDrawRect = new RectF();
        }
        Rect bounds = getCurrentBounds();
        float inset = mStrokeWidth * mScaleFactor;
        // For that example, the current bounds are 44 wide and the draw rect is (2, 2, 42, 42).
        mDrawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
    }

    private Rect getCurrentBounds() {
        Rect rect = new Rect(mBoundRect);
        rect.set((int) (rect.left * mScaleFactor),
                (int) (rect.top * mScaleFactor),
                (int) (rect.right * mScaleFactor),
                (int) (rect.bottom * mScaleFactor));
        // A negative inset grows the rect, making room for the stroke.
        int strokeInset = (int) -(mStrokeWidth * mScaleFactor);
        rect.inset(strokeInset, strokeInset);
        return rect;
    }

    @Override
    public Rect getPageViewRect() {
        // Rect in page pixels where the drawable sits, including the stroke margin.
        return new Rect(getCurrentBounds());
    }
}
