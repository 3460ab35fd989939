/*
 * Supplies the Paint and pixel size for each chart element listed in Item. The position argument
 * of getPaint lets each measure have its own paint.
 */
package su.nornetia.meeting.charts.view;

import android.graphics.Paint;

/**
 * Интерфейс для получения стилей при отрисовки
 */

public interface Styler {
    Paint getPaint(Item item, int position);

    int getSize(Item item);

    enum Item {
        AXIS,
        AXIS_TEXT,
        AXIS_MARK,
        MEASURE,
        MEASURE_TEXT,
        MEASURE_CORNER_SIZE,
        MEASURE_MAX_WIDTH,
    }
}
