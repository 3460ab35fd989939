/*
 * Draws an SVG rect element as a stroked box, filled first when the style has a fill colour. The
 * element's position and size are converted from dp to pixels once, into a fixed page rect. The
 * reported bounds are that rect scaled and grown by the stroke width. The draw rect is the same
 * box in local coordinates, inset by the stroke width so it sits inside those bounds.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caverock.androidsvg.SVG;

import su.nornetia.meeting.model.whiteboard.ElementStyle;

public class SvgRectDrawable extends SvgDrawable {

    private float mScaleFactor = 1.0f;

    private Paint mStrokePaint;
    private Paint mFillPaint;
    private final float mStrokeWidth;

    private Rect mDrawRect;
    private final Rect mBoundRect;

    public SvgRectDrawable(Context context, SVG.Rect element) {

        super(context);

        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);

        ElementStyle style = new ElementStyle(element);
        float pixelsInDp = getPixelsInDp();

        mStrokeWidth = style.getStrokeWidth() * pixelsInDp;

        mStrokePaint.setStrokeWidth(mStrokeWidth);
        // The stroke colour is always black; only its alpha comes from the style.
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        if (style.hasStrokeAlpha()) {
            mStrokePaint.setAlpha(style.getStrokeAlpha());
        }

        if (style.hasFillColor()) {
            mFillPaint = new Paint();
            mFillPaint.setStyle(Paint.Style.FILL);
            mFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            mFillPaint.setColor(style.getFillColor());

            if (style.hasFillAlpha()) {
                mFillPaint.setAlpha(style.getFillAlpha());
            }
        }

        // Page rect in pixels: x 10, y 20, width 100, height 50 at pixelsInDp 1 gives (10, 20,
        // 110, 70).
        mBoundRect = new Rect(  (int)(element.x.floatValue() * pixelsInDp),
                                (int)(element.y.floatValue() * pixelsInDp),
                                (int)((element.x.floatValue() + element.width.floatValue()) * pixelsInDp),
                                (int)((element.y.floatValue() + element.height.floatValue()) * pixelsInDp));

        updateDrawRect();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFillPaint != null) {
            canvas.drawRect(mDrawRect, mFillPaint);
        }
        canvas.drawRect(mDrawRect, mStrokePaint);
    }

    @Override
    public int getMinimumHeight() {
        return getCurrentBounds().height();
    }

    @Override
    public int getMinimumWidth() {
        return getCurrentBounds().width();
    }

    /**
     * Rebuilds the local draw rect from the current bounds; for the (10, 20, 110, 70) rect with a
     * 2 px stroke the bounds are (8, 18, 112, 72), so the draw rect is (2, 2, 102, 52), the
     * original 100 by 50 box.
     */
    private void updateDrawRect() {
        if (mDrawRect == null) {
            mDrawRect = new Rect();
        }

        Rect rect = getCurrentBounds();

        float delta = mStrokeWidth * mScaleFactor;
        mDrawRect.set((int) delta, (int) delta, (int) (rect.width() - delta), (int) (rect.height() - delta));
    }

    private Rect getCurrentBounds() {
        Rect rect = new Rect(mBoundRect);
        rect.set(   (int)(rect.left * mScaleFactor),
                    (int)(rect.top * mScaleFactor),
                    (int)(rect.right * mScaleFactor),
                    (int)(rect.bottom * mScaleFactor));

        // The stroke width is cast to int before the negative inset grows the rect, so a 2.5 px
        // stroke outsets by 2 on each side.
        final int delta = (int) -(mStrokeWidth * mScaleFactor);
        rect.inset(delta, delta);

        return rect;
    }

    @Override
    public Rect getPageViewRect() {
        return new Rect(getCurrentBounds());
    }
}
