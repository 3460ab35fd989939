/*
 * Callback that a ChartAdapter invokes from notifyChanged when its data changes.
 */
package su.nornetia.meeting.charts.model;

public interface ChartModelChangeListener {
    void onChartModelChanged();
}
