/*
 * Holds the four repeat providers (not repeating, daily, weekly, monthly) and tracks which one is
 * current; getSchedule, validate and calculateFirstDate all delegate to that provider. With a
 * container it binds the radio buttons and the weekly and monthly settings panels from that
 * layout, and each button reports through its provider. With a null container it works as a pure
 * model, and selection goes through an id map keyed by the same radio ids. In both modes
 * construction ends with the not-repeating option selected.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Hashtable;
import java.util.Map;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.util.IVCSCalendar;

public class ScheduleProvidersSet {
    private       ViewGroup                 container;
    private       RadioButton               radioNonPeriodical;
    private       RadioButton               radioDaily;
    private       RadioButton               radioWeekly;
    private       RadioButton               radioMonthly;
    /**
     * Order is fixed as none, daily, weekly, monthly and must match the button array order in
     * check.
     */
    private       ScheduleProvider[]        allProviders;
    private       ScheduleProvider          currentScheduleProvider;
    private       RadioGroup                radioGroup;
    /**
     * Filled only in pure-model mode, where there are no buttons to match ids against.
     */
    private final Map<Integer, ScheduleProvider> providersIdMap = new Hashtable<>();

    public ScheduleProvidersSet(ViewGroup container) {
        this.container = container;
        if (container != null) {
            allProviders = new ScheduleProvider[]{
                    new NonPeriodicalScheduleProvider(this),
                    new DailyScheduleProvider(this),
                    new WeeklyScheduleProvider(this, container.findViewById(R.id.periodSettingsWeekly)),
                    new MonthlyScheduleProvider(this, container.findViewById(R.id.periodSettingsMonthly))
            };

            radioNonPeriodical = (RadioButton) container.findViewById(R.id.radioRepeatNot);
            radioDaily = (RadioButton) container.findViewById(R.id.radioRepeatDaily);
            radioWeekly = (RadioButton) container.findViewById(R.id.radioRepeatWeekly);
            radioMonthly = (RadioButton) container.findViewById(R.id.radioRepeatMonthly);

            radioNonPeriodical.setOnCheckedChangeListener(allProviders[0]);
            radioDaily.setOnCheckedChangeListener(allProviders[1]);
            radioWeekly.setOnCheckedChangeListener(allProviders[2]);
            radioMonthly.setOnCheckedChangeListener(allProviders[3]);

            radioGroup = (RadioGroup) container.findViewById(R.id.radioRepeatType);
        } else {// Pure model
            allProviders = new ScheduleProvider[]{
                    new NonPeriodicalScheduleProvider(this),
                    new DailyScheduleProvider(this),
                    new WeeklyScheduleProvider(this, null),
                    new MonthlyScheduleProvider(this, null)
            };

            providersIdMap.put(R.id.radioRepeatNot, allProviders[0]);
            providersIdMap.put(R.id.radioRepeatDaily, allProviders[1]);
            providersIdMap.put(R.id.radioRepeatWeekly, allProviders[2]);
            providersIdMap.put(R.id.radioRepeatMonthly, allProviders[3]);
        }

        // Makes sure a current provider exists before any delegating call.
        this.check(R.id.radioRepeatNot);
    }

    /**
     * Needs view mode: the radio fields are assigned only when a container is given, and the same
     * holds for setNonPeriodicalEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.radioGroup.setEnabled(enabled);
        this.radioDaily.setEnabled(enabled);
        this.radioWeekly.setEnabled(enabled);
        this.radioNonPeriodical.setEnabled(enabled);
        this.radioMonthly.setEnabled(enabled);
    }

    public void setDayOfMonth(int day) {
        for (ScheduleProvider provider : allProviders) {
            provider.setDayOfMonth(day);
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public ScheduleDTO getSchedule() {
        return currentScheduleProvider.getSchedule();
    }

    public void setSchedule(ScheduleDTO value) {
        // Every provider receives the schedule, not only the current one.
        for (ScheduleProvider scheduleProvider : allProviders) {
            scheduleProvider.setSchedule(value);
        }
    }

    /**
     * Delegates to the current provider and passes the schedule argument through unchanged.
     */
    public IVCSCalendar calculateFirstDate(IVCSCalendar from, ScheduleDTO schedule) {
        return currentScheduleProvider.calculateFirstDate(from, schedule);
    }

    public String validate() {
        return currentScheduleProvider.validate();
    }

    public void setNonPeriodicalEnabled(boolean enabled) {
        boolean wasSelected = radioNonPeriodical.isChecked();
        radioNonPeriodical.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Hiding a previously selected non-periodical button moves the selection to daily, so the
        // selection and the current provider stay in step.
        if (wasSelected && !enabled) {
            check(R.id.radioRepeatDaily);
        }
    }

    void check(int checkedId) {
        check(checkedId, false);
    }

    void check(int checkedId, boolean forceDirectSelection) {
        RadioButton[] buttons = {radioNonPeriodical, radioDaily, radioWeekly, radioMonthly};
        // Normal view-mode path: the radio group checks the button, and the resulting
        // checked-state changes reach the providers' listeners. Then the provider at the matching
        // index becomes current; for example, radioRepeatWeekly matches index 2, the weekly
        // provider.
        if (radioGroup != null && !forceDirectSelection) {
            radioGroup.check(checkedId);

            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].getId() == checkedId) {
                    currentScheduleProvider = allProviders[i];
                }
            }
        } else {
            // Forced path used by provider listeners: each button is set by hand, and unchecking a
            // checked button fires its listener, which hides its panel.
            if (radioNonPeriodical != null) {
                for (int i = 0; i < buttons.length; i++) {
                    RadioButton b = buttons[i];
                    if (b.getId() == checkedId) {
                        b.setChecked(true);
                        currentScheduleProvider = allProviders[i];
                    } else {
                        b.setChecked(false);
                    }
                }
            } else {
                // Pure-model path; an id missing from the map leaves no current provider.
                currentScheduleProvider = providersIdMap.get(checkedId);
            }
        }
    }
}
