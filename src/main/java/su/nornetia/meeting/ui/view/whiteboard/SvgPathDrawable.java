/*
 * Turns one SVG path element into a drawable that paints the outline and, when the style has a
 * fill colour, the filled interior. The path data is parsed by the renderer's path converter and
 * scaled from dp to pixels. Bounds are the path's exact extent grown by the stroke width on every
 * side. The draw path is shifted so those bounds start at the origin, which means the caller must
 * translate the canvas to the page rect's top-left before calling draw.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGAndroidRenderer;

import su.nornetia.meeting.model.whiteboard.ElementStyle;

public class SvgPathDrawable extends SvgDrawable {

    /**
     * Extra multiplier applied to the path and to the stroke outset whenever a draw path or bounds
     * rect is derived.
     */
    private float mScaleFactor = 1.0f;

    private Paint mStrokePaint;
    private Paint mFillPaint;
    private final float mStrokeWidth;

    private Path mPath;
    private Path mDrawPath;

    public SvgPathDrawable(Context context, SVG.Path element) {
        super(context);

        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);

        ElementStyle style = new ElementStyle(element);
        final float pixelsInDp = getPixelsInDp();

        // Stroke width in pixels; it is also the outset that keeps the stroke inside the reported
        // bounds.
        mStrokeWidth = style.getStrokeWidth() * pixelsInDp;

        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(style.getStrokeColor());
        // Makes the stroke fully opaque after setColor, so any alpha in the style colour is
        // dropped unless the style carries its own stroke alpha.
        mStrokePaint.setAlpha(255);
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

        SVGAndroidRenderer.PathConverter pathConverter = new SVGAndroidRenderer.PathConverter(element.d);
        mPath = pathConverter.getPath();

        Matrix mat = new Matrix();
        // With pixelsInDp of 2, a path point at (10, 5) lands at (20, 10) px.
        mat.postScale(pixelsInDp, pixelsInDp);
        mPath.transform(mat);

        mDrawPath = getScaledPath(mPath);
        Rect rect = getCurrentBounds();
        // Shifting by the bounds' top-left makes drawing at the origin cover exactly
        // getPageViewRect, with the path starting one stroke width in from the edges.
        mDrawPath.offset(-rect.left, -rect.top);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFillPaint != null) {
            // The fill uses the non-zero winding rule for overlapping regions and is painted
            // before the stroke so the outline stays on top.
            mDrawPath.setFillType(Path.FillType.WINDING);
            canvas.drawPath(mDrawPath, mFillPaint);
        }

        canvas.drawPath(mDrawPath, mStrokePaint);
    }

    @Override
    public int getMinimumHeight() {
        return getCurrentBounds().height();
    }

    @Override
    public int getMinimumWidth() {
        return getCurrentBounds().width();
    }

    private Path getScaledPath(Path path) {
        Path bound = new Path(path);
        Matrix mat = new Matrix();
        mat.postScale(mScaleFactor, mScaleFactor);
        bound.transform(mat);

        return bound;
    }

    private Rect getCurrentBounds() {
        // Bounds are recomputed from the unshifted path on each call, so they are page coordinates
        // rather than draw coordinates.
        Path scaledPath = getScaledPath(mPath);
        RectF rectF = new RectF();

        scaledPath.computeBounds(rectF, true);
        // A negative inset grows the rect; path x from 10 to 50 with a 4 px stroke gives a rect
        // from 6 to 54, and the int casts truncate any fractional edges.
        final float delta = -(mStrokeWidth * mScaleFactor);
        rectF.inset(delta, delta);

        Rect rect = new Rect();
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

        return rect;
    }

    @Override
    public Rect getPageViewRect() {
        return new Rect(getCurrentBounds());
    }
}
