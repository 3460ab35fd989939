/*
 * Draws a bar chart with a labelled axis from a ChartAdapter. createModel snapshots the adapter
 * into an InnerModel of bars in unit coordinates (plot width and height both 1) plus an Axis, and
 * the base Renderer animates by blending two such snapshots through setAsMergeResult. Bars are
 * matched between snapshots by measure id, so a measure keeps its bar across updates. tempRect and
 * tempRectF are scratch objects shared by every model of one renderer, so a draw allocates no
 * rectangles.
 */
package su.nornetia.meeting.charts.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import su.nornetia.meeting.charts.model.ChartAdapter;

/**
 * Обеспечивает отрисовку Bar чарта для переданного адаптера
 */

public class BarRenderer extends Renderer {
    private Rect tempRect = new Rect();
    private RectF tempRectF = new RectF();

    /**
     * One bar's geometry as fractions of the plot area: relativeX and relativeWidth are fractions
     * of its width, and relativeHeight is a fraction of its height. id ties the bar to the
     * adapter's measure.
     */
    private static class Bar {
        private int id;
        private float relativeX;
        private float relativeWidth;
        private float relativeHeight;

        public Bar(int id, float x, float width, float height) {
            this.relativeHeight = height;
            this.relativeX = x;
            this.relativeWidth = width;
            this.id = id;
        }

        /**
         * Fills this bar with the blend of a (start) and b (end) at fraction k. With no start the
         * bar is new, so only its height grows from 0 at b's position. With no end it is being
         * removed, so it sinks to 0 at a's position. If both are missing it throws.
         */
        private void setAsMergeResult(Bar a, Bar b, Interpolator interpolator, float k) {
            if (a != null && b != null) {
                this.relativeHeight = interpolator.interpolate(a.relativeHeight, b.relativeHeight, k);
                this.relativeX = interpolator.interpolate(a.relativeX, b.relativeX, k);
                this.relativeWidth = interpolator.interpolate(a.relativeWidth, b.relativeWidth, k);
            } else if (a == null && b != null) {
                //new bar
                this.relativeHeight = interpolator.interpolate(0, b.relativeHeight, k);
                this.relativeX = b.relativeX;
                this.relativeWidth = b.relativeWidth;
            } else if (a != null) {
                //removed bar
                this.relativeHeight = interpolator.interpolate(a.relativeHeight, 0, k);
                this.relativeX = a.relativeX;
                this.relativeWidth = a.relativeWidth;
            } else {
                throw new NullPointerException("No way!");
            }
        }
    }

    /**
     * Snapshot of the adapter taken at creation. barsArray keeps adapter order for drawing and for
     * paint positions, and barsMap finds a bar by measure id during merges. If ids repeat, the map
     * keeps only the last bar with that id.
     */
    private class InnerModel implements Model {
        private Map<Integer, Bar> barsMap = new HashMap<>();
        private Bar[] barsArray;
        private Axis axis;

        private InnerModel(ChartAdapter adapter) {
            int actualCount = adapter.getMeasureCount();
            float maxWeight = adapter.getMaximumWeight();
            barsArray = new Bar[actualCount];
            for (int i = 0; i < actualCount; i++) {
                //ширина чарта по умолчанию равна 1, поэтому
                //расчитываем ширину бара по количеству элементов
                float relativeWidth = 1.f / actualCount;
                // Each measure gets an equal slot of 1/count, and the bar takes the middle 55% of
                // it, leaving 22.5% empty on each side. With 4 measures the slot is 0.25, so bar 1
                // starts at 0.25 + 0.05625 = 0.30625 and is 0.1375 wide.
                float relativeX = i * relativeWidth + 0.225f * relativeWidth;      //0.225f - отступ, 55% от общей ширины
                relativeWidth = 0.55f * relativeWidth;

                //высота чарта по умолчанию равна 1, поэтому
                //расчитываем относительную высоту бара
                float weight = adapter.getMeasureWeight(i);
                // Heights are relative to the adapter's maximum weight, so a measure equal to that
                // maximum reaches the top of the plot area.
                float height = weight / maxWeight;

                Bar bar = new Bar(adapter.getMeasureId(i), relativeX, relativeWidth, height);
                barsArray[i] = bar;
                barsMap.put(bar.id, bar);
            }
            axis = new Axis(adapter);
        }


        @Override
        public void draw(Canvas canvas, Styler styler) {
            // Bars are clipped to the plot area, which reserves leftPadding for the y labels and
            // bottomPadding at both top and bottom. The canvas is then translated so that
            // drawBar's clip bounds start at the origin. The axis is drawn afterwards in its own
            // save/restore, shifted down by the same bottomPadding.
            canvas.save();
            int leftPadding = axis.getWidth(styler);
            int bottomPadding = axis.getHeight(styler);

            canvas.clipRect(leftPadding, bottomPadding, canvas.getWidth(), canvas.getHeight() - bottomPadding);
            canvas.translate(leftPadding, bottomPadding);

            for (int i = 0; i < barsArray.length; i++) {
                drawBar(canvas, barsArray[i], styler, i);
            }

            canvas.restore();
            canvas.save();
            canvas.translate(0, bottomPadding);
            axis.draw(canvas, styler);

            canvas.restore();
        }

        private void drawBar(Canvas canvas, Bar bar, Styler styler, int position) {
            // The plot size is read from the current clip, so this gives the plot area only when
            // called inside draw's clip and translation.
            canvas.getClipBounds(tempRect);
            int cornerSize = styler.getSize(Styler.Item.MEASURE_CORNER_SIZE);
            int drawWidth = tempRect.width();
            int drawHeight = tempRect.height();
            float left = bar.relativeX * drawWidth;
            float top = drawHeight * (1 - bar.relativeHeight);
            float right = (bar.relativeX + bar.relativeWidth) * drawWidth;
            // The bottom is pushed cornerSize below the clip, so the lower rounded corners are cut
            // off and only the top of the bar looks rounded.
            float bottom = drawHeight + cornerSize;

            //распределение бара по центру
            int maxBarWidth = styler.getSize(Styler.Item.MEASURE_MAX_WIDTH);
            float barWidth = right - left;
            // A bar wider than MEASURE_MAX_WIDTH is narrowed equally on both sides so it stays
            // centred in its slot. For example, an 80 px bar with a 50 px limit moves in 15 px
            // from each edge.
            if (barWidth > maxBarWidth) {
                float diff = (barWidth - maxBarWidth) / 2;
                left += diff;
                right -= diff;
            }

            tempRectF.set(left, top, right, bottom);
            // The paint is chosen by the bar's array position, not by its id.
            canvas.drawRoundRect(tempRectF, cornerSize, cornerSize, styler.getPaint(Styler.Item.MEASURE, position));
        }

        private Bar getBar(int id) {
            return barsMap.get(id);
        }

        @Override
        public void resetToInitialState() {
            // Zero heights make the first transition grow every bar up from the baseline.
            for (Bar aBarsArray : barsArray) {
                aBarsArray.relativeHeight = 0;
            }
            axis.resetToInitialState();
        }

        @Override
        public void setAsMergeResult(Model a, Model b, Interpolator interpolator, float k) {
            // Merging needs both endpoints; if either is missing, the model keeps its previous
            // values.
            if (a == null || b == null) {
                return;
            }
            InnerModel modelA = (InnerModel) a;
            InnerModel modelB = (InnerModel) b;
            // Only this model's bars are updated, each looked up by id in both endpoints. In the
            // Renderer's flow this model is built from the same adapter as b, so a bar whose id
            // exists only in a has no entry here and is not drawn.
            for (Bar bar : barsArray) {
                bar.setAsMergeResult(modelA.getBar(bar.id), modelB.getBar(bar.id), interpolator, k);
            }
            axis.setAsMergeResult(modelA.axis, modelB.axis, interpolator, k);
        }
    }

    /**
     * Holds the y axis with six percentage labels and the x axis that numbers measures from 1.
     * relativeHeight holds the maximum weight and relativeWidth holds the measure count as a
     * float, so both can be interpolated. The label texts are fixed at construction.
     */
    private class Axis implements Model {
        private String values[] = new String[6];
        private String[] names;
        private float relativeWidth;
        private float relativeHeight;

        private Axis(ChartAdapter adapter) {
            relativeWidth = adapter.getMeasureCount();
            relativeHeight = adapter.getMaximumWeight();

            names = new String[adapter.getMeasureCount()];

            for (int i = 0; i < names.length; i++) {
                names[i] = adapter.getMeasureName(i);
            }

            // The labels split 0 to maxWeight into five equal steps shown as percent, treating
            // weights as fractions of 1. For example, a maximum weight of 0.5 gives 0%, 10%, 20%,
            // 30%, 40% and 50%.
            double delta = relativeHeight / (values.length - 1);
            for (int i = 0; i < values.length; i++) {
                values[i] = (Math.round(i * delta * 100)) + "%";
            }
        }

        @Override
        public void draw(Canvas canvas, Styler styler) {

            int bottomPadding = getHeight(styler);
            int leftPadding = getWidth(styler);

            canvas.getClipBounds(tempRect);
            int w = tempRect.width();
            // h excludes the bottom strip used for x labels. The horizontal axis sits at h -
            // bottomPadding, and the y ticks run from 0 down to that line.
            int h = tempRect.height() - bottomPadding;
            Paint paint = styler.getPaint(Styler.Item.AXIS, 0);

            float width = w - paint.getStrokeWidth() - leftPadding;
            // This is the width of one measure slot along x. It divides by the interpolated count,
            // so slots resize smoothly when the number of measures changes.
            double halfWidth = width / relativeWidth;
            float height = h - bottomPadding;

            //horizontal
            canvas.drawLine(leftPadding, height, w, height, paint);
            //vertical
            canvas.drawLine(leftPadding + paint.getStrokeWidth() / 2, 0, leftPadding + paint.getStrokeWidth() / 2, height, paint);

            //draw x labels
            Paint textPaint = styler.getPaint(Styler.Item.AXIS_TEXT, 0);
            final int mark = styler.getSize(Styler.Item.AXIS_MARK);
            for (int i = 0; i < names.length; i++) {
                String text = String.valueOf(i + 1);
                float textWidth = textPaint.measureText(text);
                // Each x label is its measure's 1-based position, centred in its slot and placed
                // below the axis line, offset by the mark size.
                int x = (int) (i * halfWidth + halfWidth / 2f - (textWidth / 2)) + leftPadding;
                float y = h - textPaint.getFontMetrics().descent + mark;
                canvas.drawText(text, x, y, textPaint);
            }

            //draw y labels
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float stubHeight = (h - bottomPadding) / (float) (values.length - 1);
            int textPadding = styler.getSize(Styler.Item.AXIS_TEXT);
            for (int i = 0; i < values.length; i++) {
                // The labels are taken in reverse, so the largest percentage sits at the top tick
                // (y = 0) and 0% at the axis line. Each label is vertically centred on its tick
                // and right-aligned before the tick mark.
                String text = values[values.length - 1 - i];
                float textWidth = textPaint.measureText(text);
                float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
                float y = i * stubHeight - textHeight / 2 + Math.abs(fontMetrics.ascent);
                float x = leftPadding - textWidth - textPadding - mark;
                canvas.drawText(text, x, y, textPaint);

                //draw marks
                canvas.drawLine(leftPadding - mark, i * stubHeight, leftPadding + paint.getStrokeWidth(), i * stubHeight, paint);
            }
        }

        @Override
        public void resetToInitialState() {
            relativeHeight = 1;
        }

        @Override
        public void setAsMergeResult(Model a, Model b, Interpolator interpolator, float k) {
            if (a == null || b == null) {
                return;
            }
            Axis sourceA = (Axis) a;
            Axis sourceB = (Axis) b;
            relativeHeight = interpolator.interpolate(sourceA.relativeHeight, sourceB.relativeHeight, k);
            relativeWidth = interpolator.interpolate(sourceA.relativeWidth, sourceB.relativeWidth, k);
        }

        /**
         * Height of the x-label strip: one line of AXIS_TEXT plus the AXIS_TEXT and AXIS_MARK
         * sizes. The bar plot also uses it as its top and bottom margin.
         */
        public int getHeight(Styler styler) {
            Paint.FontMetricsInt fm = styler.getPaint(Styler.Item.AXIS_TEXT, 0).getFontMetricsInt();

            int textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            int textPadding = styler.getSize(Styler.Item.AXIS_TEXT);
            int markHeight = styler.getSize(Styler.Item.AXIS_MARK);
            return textHeight + textPadding + markHeight;
        }

        /**
         * Width reserved left of the plot: the widest percentage label plus text padding and mark
         * length. It is computed from the fixed labels, so it does not change during a transition.
         */
        public int getWidth(Styler styler) {
            Paint paint = styler.getPaint(Styler.Item.AXIS_TEXT, 0);
            int max = 0;
            for (int i = 0; i < values.length; i++) {
                max = Math.max(max, (int) paint.measureText(values[i]));
            }
            int textPadding = styler.getSize(Styler.Item.AXIS_TEXT);
            int markWidth = styler.getSize(Styler.Item.AXIS_MARK);
            return max + textPadding + markWidth;
        }
    }

    @Override
    public Model createModel(ChartAdapter adapter) {
        // The base Renderer calls this for each snapshot, and every call reads the adapter afresh.
        return new InnerModel(adapter);
    }
}
