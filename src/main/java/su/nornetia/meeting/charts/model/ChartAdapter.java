/*
 * Abstract data source for a chart: subclasses report how many measures there are and each one's
 * weight, name and id, and call notifyChanged after their data changes.
 */
package su.nornetia.meeting.charts.model;

/**
 * Класс-адаптер для чарта
 * предоставляет специальные методы для доступа к данным
 */

public abstract class ChartAdapter {
    /**
     * Only one listener is held; setListener replaces it, and null stops notifications.
     */
    private ChartModelChangeListener listener;

    public void setListener(ChartModelChangeListener l) {
        listener = l;
    }

    public abstract int getMeasureCount();

    public abstract float getMaximumWeight();

    public abstract float getMeasureWeightSum();

    public abstract float getMeasureWeight(int position);

    public abstract String getMeasureName(int position);

    public abstract int getMeasureId(int position);

    public void notifyChanged() {
        if (listener != null) {
            listener.onChartModelChanged();
        }
    }
}
