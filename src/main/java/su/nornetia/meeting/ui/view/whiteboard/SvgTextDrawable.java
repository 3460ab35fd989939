/*
 * Draws the text of an SVG text element as a single line, concatenated from its text runs and
 * nested spans in document order. Only the first x and y coordinates are kept, converted to
 * pixels, and y acts as the baseline. Size comes from the measured ink height and the advance
 * width of the string. The page rect places those bounds at the anchor point.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caverock.androidsvg.SVG;

import su.nornetia.meeting.model.whiteboard.ElementStyle;

public class SvgTextDrawable extends SvgDrawable {

    private static final int PAINT_FLAGS = Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG;
    private final float mX;
    private final float mY;
    private final float mTextSize;

    private float mScaleFactor = 1.0f;

    private Paint mPaint;

    private String mText;

    public SvgTextDrawable(Context context, SVG.Text element) {
        super(context);

        mPaint = new Paint();
        ElementStyle style = new ElementStyle(element);
        float pixelsInDp = getPixelsInDp();

        // Font size comes from the style, converted from dp to pixels; the colour is fixed to
        // black.
        mTextSize = style.getFontSize() * pixelsInDp;
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(Color.BLACK);
        mPaint.setFlags(PAINT_FLAGS);

        // Only the first entry of each coordinate list is used, so per-glyph positions are
        // ignored.
        mX = element.x.get(0).floatValue() * pixelsInDp;
        mY = element.y.get(0).floatValue() * pixelsInDp;

        mText = buildString(element);
    }

    @Override
    public void draw(Canvas canvas) {
        // The baseline sits at minus the bounds' top: with top -30 and bottom 8 the glyphs cover
        // 0..38, so descenders stay within getMinimumHeight().
        canvas.drawText(mText, 0, -getTextBounds().top, mPaint);
    }

    @Override
    public int getMinimumHeight() {
        return getTextBounds().height();
    }

    @Override
    public int getMinimumWidth() {
        return getTextBounds().width();
    }

    /**
     * Ink bounds are measured relative to the baseline, with top negative. Left is then forced to
     * 0 and right to the advance width, so trailing spaces count toward the width.
     */
    private Rect getTextBounds() {
        Rect bounds = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), bounds);
        bounds.left = 0;
        bounds.right = (int) mPaint.measureText(mText);

        return bounds;
    }

    /**
     * Appends TextSequence text directly and recurses into TSpan children depth-first; any other
     * child type adds nothing.
     */
    private static String buildString(SVG.Text element) {
        StringBuilder outputBuilder = new StringBuilder(16);

        for (SVG.SvgObject child : element.children) {
            if (child instanceof SVG.TextSequence) {
                outputBuilder.append(((SVG.TextSequence) child).text);
                continue;
            }

            if (child instanceof SVG.TSpan) {
                outputBuilder.append(buildString((SVG.TSpan) child));
            }
        }

        return outputBuilder.toString();
    }

    private static String buildString(SVG.TSpan element) {
        StringBuilder outputBuilder = new StringBuilder(16);

        for (SVG.SvgObject child : element.children) {
            if (child instanceof SVG.TextSequence) {
                outputBuilder.append(((SVG.TextSequence) child).text);
                continue;
            }

            if (child instanceof SVG.TSpan) {
                outputBuilder.append(buildString((SVG.TSpan) child));
            }
        }
        return outputBuilder.toString();
    }

    @Override
    public Rect getPageViewRect() {
        // With bounds top -30 and an anchor of (50, 100), the rect's top is 70, placing the
        // baseline at y 100.
        Rect rect = new Rect(getTextBounds());
        rect.offset((int) (mX * mScaleFactor), (int) (mY * mScaleFactor));
        return rect;
    }
}
