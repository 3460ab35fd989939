/*
 * Relays date selections and "external calendar no longer needed" signals through two separate,
 * weakly registered listener sets. It also keeps the last selected date so a component created
 * later can read it, until resetLastDateSelected clears it to null. No method synchronizes, so
 * calls are expected from one thread.
 */
package su.nornetia.meeting.controller.calendar;

import java.util.Calendar;

import su.nornetia.meeting.util.EventDispatcher;

public class CalendarControllerImpl implements CalendarController {

    private Calendar lastDateSelected;
    private EventDispatcher<DataFlowListener> dataFlowEventDispatcher = new EventDispatcher<CalendarController.DataFlowListener>();
    private EventDispatcher<ControlFlowListener> controlFlowEventDispatcher = new EventDispatcher<CalendarController.ControlFlowListener>();

    @Override
    public void addDataFlowListener(DataFlowListener listener) {
        dataFlowEventDispatcher.addWeakListener(listener);
    }

    @Override
    public void removeDataFlowListener(DataFlowListener listener) {
        dataFlowEventDispatcher.removeListener(listener);
    }

    @Override
    public void notifyDateSelected(Calendar selectedDate) {
        // Stored before notifying, so a listener calling getLastDateSelected already sees the new
        // date; the same Calendar reference is kept.
        lastDateSelected = selectedDate;
        for (DataFlowListener listener : dataFlowEventDispatcher) {
            listener.onDateSelected(selectedDate);
        }
    }

    @Override
    public void addControlFlowListener(ControlFlowListener listener) {
        controlFlowEventDispatcher.addWeakListener(listener);
    }

    @Override
    public void removeControlFlowListener(ControlFlowListener listener) {
        controlFlowEventDispatcher.removeListener(listener);
    }

    @Override
    public void notifyNoNeedInExternalCalendar() {
        // Leaves lastDateSelected untouched; only resetLastDateSelected clears it.
        for (ControlFlowListener listener : controlFlowEventDispatcher) {
            listener.onViewDisabled();
        }
    }

    @Override
    public Calendar getLastDateSelected() {
        return lastDateSelected;
    }

    @Override
    public void resetLastDateSelected() {
        this.lastDateSelected = null;
    }

}
