/*
 * Draws a pie chart from a ChartAdapter. Each PieModel snapshot turns measure weights into sweep
 * angles that add up to 360°. The base Renderer animates by blending the angles of two snapshots,
 * matching slices by measure id. Slices are drawn clockwise from the top, and each is labelled
 * with its 1-based position when the label fits.
 */
package su.nornetia.meeting.charts.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import su.nornetia.meeting.charts.model.ChartAdapter;

/**
 * Обеспечивает отображение данных на чарте в виде диаграммы
 */

public class PieRenderer extends Renderer {
    private RectF tempRect = new RectF();

    /**
     * One slice of the pie. Only angle changes during animation, and name holds the label text.
     */
    private class Pie {
        private int id;
        private float angle;
        private String name;

        private Pie(int id, String name, float angle) {
            this.id = id;
            this.angle = angle;
            this.name = name;
        }

        public void draw(Canvas canvas, Styler styler, float startAngle, int index) {
            Paint paint = styler.getPaint(Styler.Item.MEASURE, index);

            int w2 = canvas.getWidth() / 2;
            int h2 = canvas.getHeight() / 2;
            // The circle is centred and sized to the smaller canvas dimension, with a 2 px margin.
            int radius = Math.min(w2, h2) - 2;
            tempRect.left = w2 - radius;
            tempRect.right = w2 + radius;
            tempRect.top = h2 - radius;
            tempRect.bottom = h2 + radius;

            canvas.drawArc(tempRect, startAngle, angle, true, paint);

            paint = styler.getPaint(Styler.Item.MEASURE_TEXT, 0);

            //текст рисуем в центре получившегося сектора
            float textAngle = startAngle + angle / 2;
            // The label sits halfway along the radius at the slice's middle angle, converted to
            // radians. Android canvas angles run clockwise from 3 o'clock, which matches cos and
            // sin with y pointing down.
            double angleRadian = textAngle * 2 * Math.PI / 360;
            int textRadius = radius / 2;
            int x = (int) (textRadius * Math.cos(angleRadian) + tempRect.centerX());
            int y = (int) (textRadius * Math.sin(angleRadian) + tempRect.centerY());

            if (!isTextWillFit(name, textRadius, paint)) {
                return;
            }

            drawTextWithCenterGravity(canvas, name, x, y, paint);
        }

        /**
         * Проверяет поместится текст в пределах сектора или нет
         * Расчитывается примерная (с запасом в 20%) длина дуги элементарного
         * сектора, где дуга проходит через центр блока текста.
         */
        private boolean isTextWillFit(String text, int radius, Paint paint) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            float textWidth = paint.measureText(text);
            // Compares the squared arc length at the label radius with 1.2 times the squared
            // diagonal of the text box. For a radius of 100 and a 36° slice, the arc is about 62.8
            // and its square about 3944. A 40 by 12 text has a squared diagonal of 1744, about
            // 2093 after the 1.2 factor, so it fits.
            float arcLength = (float) (2 * Math.PI * radius * angle / 360);
            return arcLength * arcLength > (textHeight * textHeight + textWidth * textWidth) * 1.2f;
        }

        private void drawTextWithCenterGravity(Canvas canvas, String text, int x, int y, Paint paint) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int textHeight = (int) Math.abs(fontMetrics.ascent);
            textHeight += (int) Math.abs(fontMetrics.descent);
            // Shifts the baseline so that the text box, rather than its baseline, is centred on
            // (x, y).
            canvas.drawText(text, x - (int) paint.measureText(text) / 2, y - textHeight / 2 + (int) Math.abs(fontMetrics.ascent), paint);
        }

        public void resetToInitialState() {
            angle = 0;
        }

        public void setAsMergeResult(Pie a, Pie b, Interpolator interpolator, float k) {
            // A slice absent from an endpoint counts as 0°, so a new slice opens from nothing and
            // a removed one closes.
            float aValue = a != null ? a.angle : 0;
            float bValue = b != null ? b.angle : 0;
            angle = interpolator.interpolate(aValue, bValue, k);
        }
    }

    private class PieModel implements Model {
        /**
         * pieMap finds slices by id while merging, and pieArray keeps adapter order for drawing
         * and paint positions.
         */
        private SparseArray<Pie> pieMap = new SparseArray<>();
        private Pie pieArray[];

        private PieModel(ChartAdapter adapter) {
            float sum = 0;
            pieArray = new Pie[adapter.getMeasureCount()];
            int amount = adapter.getMeasureCount();
            for (int i = 0; i < amount; i++) {
                sum += adapter.getMeasureWeight(i);
            }
            for (int i = 0; i < amount; i++) {
                float angle = adapter.getMeasureWeight(i);
                int id = adapter.getMeasureId(i);
                // The angle is the weight's share of 360°: weights 1 and 3 give 90° and 270°.
                pieArray[i] = new Pie(id, String.valueOf(i + 1), (angle / sum * 360));
                pieMap.append(id, pieArray[i]);
            }
        }


        @Override
        public void draw(Canvas canvas, Styler styler) {
            float currentAngle = -90;
            // The added and subtracted half degree cancel, so each slice starts at -90° (the top)
            // plus the sweeps of the slices before it.
            currentAngle += 0.5f;
            for (int i = 0; i < pieArray.length; i++) {
                Pie pie = pieArray[i];
                pie.draw(canvas, styler, currentAngle - 0.5f, i);
                currentAngle += pie.angle;
            }
        }

        @Override
        public void resetToInitialState() {
            for (Pie p : pieArray) {
                p.resetToInitialState();
            }
        }

        @Override
        public void setAsMergeResult(Model a, Model b, Interpolator strategy, float k) {
            if (a == null || b == null) {
                return;
            }
            PieModel pieA = (PieModel) a;
            PieModel pieB = (PieModel) b;
            // Only this model's slices are updated, each looked up by id in both endpoints.
            for (Pie pie : pieArray) {
                int id = pie.id;
                pie.setAsMergeResult(pieA.pieMap.get(id), pieB.pieMap.get(id), strategy, k);
            }
        }
    }

    @Override
    public Model createModel(ChartAdapter adapter) {
        return new PieModel(adapter);
    }
}
