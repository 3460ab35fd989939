package su.nornetia.meeting.controller.calendar;

import java.util.Calendar;

public interface CalendarController {

    /**
     * Листенер выбора даты.
     */
    public interface DataFlowListener {

        /**
         * Вызывается при выборе даты.
         */
        void onDateSelected(Calendar calendar);

    }

    /**
     * Листенер управления отображением календаря.
     */
    public interface ControlFlowListener {

        /**
         * Вызывается, когда внешний календарь больше не нужен.
         */
        void onViewDisabled();

    }


    /**
     * Добавляет листенер выбора даты
     */
    void addDataFlowListener(DataFlowListener listener);

    /**
     * Снимает листенер выбора даты
     */
    void removeDataFlowListener(DataFlowListener listener);

    /**
     * Нотификация о выборе даты.
     */
    void notifyDateSelected(Calendar data);

    /**
     * Добавляет листенер управления отображением
     */
    void addControlFlowListener(ControlFlowListener listener);

    /**
     * Снимает листенер управления отображением
     */
    void removeControlFlowListener(ControlFlowListener listener);

    /**
     * Нотификация о том, что внешний календарь больше не нужен.
     */
    void notifyNoNeedInExternalCalendar();

    /**
     * Returns the date from the most recent notifyDateSelected call. It is null if no date has
     * been selected since creation or since resetLastDateSelected.
     */
    Calendar getLastDateSelected();

    void resetLastDateSelected();

}
