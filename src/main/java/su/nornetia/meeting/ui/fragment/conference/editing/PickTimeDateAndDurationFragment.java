/*
 * Edits the start date, duration, schedule and automatic-start flag of a conference, working on a
 * deep clone of the model passed to create. The views are filled from the clone in
 * onCreateCardView. The checkbox writes its run type into the clone's template at once, while the
 * pickers are read back only in setupModel. On OK, the schedule is validated and start times in
 * the past are rejected; a valid form copies the picker values into the clone, calls commitModel
 * and goes back, and an invalid one shows the note in an alert. The date listener keeps the
 * schedule view's day of month in step with the picker.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Calendar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRunType;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.DateTimePicker;
import su.nornetia.meeting.ui.view.DurationPicker;
import su.nornetia.meeting.ui.view.ScheduleSelectionView;
import su.nornetia.meeting.util.IVCSCalendar;

/**
 * Shows date, time and duration pickers and allows user to set up conference date, time and
 * duration.
 */
public class PickTimeDateAndDurationFragment extends BaseConferenceEditFragment
        implements DateTimePicker.OnDateChangeListener {
    private DateTimePicker dateTimePicker;
    private ScheduleSelectionView scheduleSelectionView;

    private DurationPicker durationPicker;
    private CheckBox startAutomaticallyCheckbox;

    public static PickTimeDateAndDurationFragment create(ConferenceModel model) {
        PickTimeDateAndDurationFragment fragment = new PickTimeDateAndDurationFragment();
        // Edits go to the clone returned by deepClone, and cancel just goes back without calling
        // commitModel.
        fragment.setModel(model.deepClone());
        return fragment;
    }

    @Override
    public View onCreateCardView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle
    ) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_pick_date_time_and_duration, null);

        initDatePicker(view);
        initDurationPicker(view);
        initScheduleView(view);
        initStartTypeCheckbox(view);

        return view;
    }

    @Override
    protected void onModelChanged(ConferenceModel model) {
    }

    @Override
    public void onSetupButtons() {
        getPositiveButton().setText(R.string.ok)
                .setOnClickListener(new OkButtonListener());

        getNegativeButton()
                .setText(R.string.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.time);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the current picker values into the cloned model; the pickers must exist, because
        // collectDuration and collectDate throw when they are null.
        setupModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dateTimePicker = null;
        durationPicker = null;
        scheduleSelectionView = null;
        startAutomaticallyCheckbox = null;
    }

    private void initScheduleView(View view) {
        ConferenceModel model = getModel();
        if (model != null) {
            scheduleSelectionView = (ScheduleSelectionView) view.findViewById(R.id.viewSchedule);

            // The start date is read through IVCSCalendar.fromSoapTime to get the day of month the
            // schedule view is given as its current day.
            int day = IVCSCalendar.fromSoapTime(model.getStartDate()).get(Calendar.DAY_OF_MONTH);
            scheduleSelectionView.setCurrentDayOfMonth(day);

            scheduleSelectionView.setSchedule(model.getSchedule());

            updateScheduleView();
        }
    }

    private void updateScheduleView() {
        ScheduleSelectionView scheduleView = scheduleSelectionView;
        if (scheduleView == null)
            return;

        // ENABLED shows the view with the non-periodical choice allowed, DISABLED and the
        // date-and-duration-only type hide it, and the periodical-only type shows it with the
        // non-periodical choice disabled; any other value leaves the view as it is.
        switch (getModel().getScheduleType()) {
            case ENABLED:
                scheduleSelectionView.setVisibility(View.VISIBLE);
                scheduleSelectionView.setNonPeriodicalEnabled(true);
                break;

            case DISABLED:
            case ENABLED_START_DATE_AND_DURATION_ONLY:
                scheduleSelectionView.setVisibility(View.GONE);
                scheduleSelectionView.setNonPeriodicalEnabled(true);
                break;

            case ENABLED_START_DATE_AND_DURATION_AND_PERIODICAL_TYPES_ONLY:
                scheduleSelectionView.setVisibility(View.VISIBLE);
                scheduleSelectionView.setNonPeriodicalEnabled(false);
                break;

            default:
                break;
        }
    }

    private void initDurationPicker(View view) {
        durationPicker = (DurationPicker) view.findViewById(R.id.pickerDuration);
        durationPicker.setTime(getModel().getDuration());
    }

    private void initDatePicker(View view) {
        dateTimePicker = (DateTimePicker) view.findViewById(R.id.pickerDateTime);

        dateTimePicker.setSelectedDateTime(Utils.convertStringToCalendar(getModel().getStartDate()));
        dateTimePicker.setListener(this);
    }

    private void initStartTypeCheckbox(View view) {
        startAutomaticallyCheckbox = (CheckBox) view.findViewById(R.id.checkBoxStartAutomatically);
        ConferenceTemplateDTO template = getModel().getConferenceTemplate();
        // Checked only when the template and its run type both exist and the run type is AUTO; a
        // null template or a null run type shows the box unchecked.
        boolean isAuto = template != null && template.mRunType != null
                && template.mRunType.mValue == ConferenceRunType.Value.AUTO;
        startAutomaticallyCheckbox.setChecked(isAuto);
        startAutomaticallyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ConferenceModel model = getModel();
                ConferenceTemplateDTO template = model.getConferenceTemplate();

                // Without a template the toggle changes nothing in the model.
                if (template != null) {
                    ConferenceRunType.Value val =
                            b ? ConferenceRunType.Value.AUTO : ConferenceRunType.Value.MANUALLY;
                    template.mRunType = new ConferenceRunType(val);
                }
            }
        });
    }

    private Calendar collectDate(ScheduleDTO schedule) {
        IVCSCalendar date = null;

        // Throws NullPointerException unless both the date picker and the schedule view exist, so
        // callers need a live view.
        if (dateTimePicker != null && scheduleSelectionView != null) {
            date = dateTimePicker.getSelectedDateTime();
        } else {
            throw new NullPointerException("DateTimePicker");
        }

        // With a schedule, the schedule view shifts the picked start date; without one, the picked
        // date is used as it is.
        return schedule != null ?
                scheduleSelectionView.getShiftedStartDate(date, schedule) : date;
    }

    private int collectDuration() {
        if (durationPicker == null)
            throw new NullPointerException("DurationPicker");

        // Example: 1 h 30 min gives 90 min, then 5,400 s, then 5,400,000 ms; an int holds up to
        // about 596 hours in milliseconds.
        int dur = durationPicker.getHours() * 60;
        dur += durationPicker.getMinutes();
        dur *= 60; // to seconds
        dur *= 1000; // to milliseconds
        return dur;
    }

    @Override
    public void onDateChanged(Calendar calendar) {
        ScheduleSelectionView scheduleSelectionView = this.scheduleSelectionView;
        if (scheduleSelectionView != null) {
            scheduleSelectionView.setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    private ScheduleDTO collectSchedule() {
        ScheduleSelectionView scheduleSelectionView = this.scheduleSelectionView;
        // Null when there is no schedule view, which setupModel records as non-periodical.
        return (scheduleSelectionView != null) ? scheduleSelectionView.getSchedule() : null;
    }

    /**
     * Returns null when the input is valid. A note from the schedule view wins; otherwise the
     * collected, possibly shifted, start date is compared with now, so a start even one minute in
     * the past is rejected.
     */
    private String getValidationNote() {
        ScheduleSelectionView selection = scheduleSelectionView;
        if (selection != null) {
            String validationNote = selection.validate();
            if (validationNote != null)
                return validationNote;
        }

        Calendar date = collectDate(collectSchedule());

        return date.before(Calendar.getInstance()) ?
                getString(R.string.cannotCreateConferenceInPast) : null;
    }

    private void setupModel() {
        ConferenceModel model = getModel();

        model.setDuration(collectDuration());

        ScheduleDTO schedule = collectSchedule();
        model.setSchedule(schedule);
        // The periodical flag follows only from whether a schedule was collected.
        model.setPeriodical(schedule != null);
        model.setStartDate(Utils.convertDateToString(collectDate(schedule)));
    }

    @Override
    public boolean isModal() {
        return true;
    }

    private class OkButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Does nothing once the view is gone, because validation and setupModel read the
            // pickers.
            if (dateTimePicker != null) {
                String validationNote = getValidationNote();

                if (validationNote == null) {
                    setupModel();
                    commitModel();
                    goBack();
                } else {
                    // show error
                    AlertDialogsHelper.createBuilder(getActivity())
                            .setTitle(R.string.mistypeError)
                            .setMessage(validationNote)
                            .setNeutralButton(R.string.ok, null)
                            .show();
                }
            }
        }
    }
}
