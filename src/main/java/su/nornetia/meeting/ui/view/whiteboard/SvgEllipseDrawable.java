/*
 * Draws an SVG ellipse as an anti-aliased black stroked oval with the element's stroke width and
 * alpha, without fill. The constructor turns the centre and both radii into a density-scaled
 * bounding rect. getCurrentBounds widens that rect by the stroke width on each side, and the draw
 * rect is that size in local coordinates, inset by the stroke width.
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

public class SvgEllipseDrawable extends SvgDrawable {
    private Paint mPaint;
    /**
     * Stays at 1, so the scaling in the bounds code has no effect.
     */
    private float mScaleFactor = 1f;
    private Rect mBoundRect;
    private RectF mDrawRect;
    private final float mStrokeWidth;

    public SvgEllipseDrawable(Context context, SVG.Ellipse ellipse) {
        super(context);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        ElementStyle style = new ElementStyle(ellipse);
        float density = getPixelsInDp();

        mStrokeWidth = style.getStrokeWidth() * density;
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(Color.BLACK);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        if (style.hasStrokeAlpha()) {
            // Follows setColor, which would otherwise reset this alpha.
            mPaint.setAlpha(style.getStrokeAlpha());
        }

        int centerX = (int) (ellipse.cx.floatValue() * density);
        int centerY = (int) (ellipse.cy.floatValue() * density);

        int radiusX = (int) (ellipse.rx.floatValue() * density);
        int radiusY = (int) (ellipse.ry.floatValue() * density);
        // Example: cx 100, cy 50, rx 30, ry 10, density 1.5, stroke 2 gives a 3 px stroke and
        // bounds (105, 60, 195, 90).
        mBoundRect = new Rect(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY);
        updateDrawRect();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(mDrawRect, mPaint);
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
        // For that example, the current bounds are 96 by 36 and the draw rect is (3, 3, 93, 33).
        mDrawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
    }

    private Rect getCurrentBounds() {
        Rect rect = new Rect(mBoundRect);
        rect.set((int) (rect.left * mScaleFactor),
                (int) (rect.top * mScaleFactor),
                (int) (rect.right * mScaleFactor),
                (int) (rect.bottom * mScaleFactor));
        // Negative, so the inset grows the rect outward.
        int strokeInset = (int) -(mStrokeWidth * mScaleFactor);
        rect.inset(strokeInset, strokeInset);
        return rect;
    }

    @Override
    public Rect getPageViewRect() {
        return new Rect(getCurrentBounds());
    }
}
