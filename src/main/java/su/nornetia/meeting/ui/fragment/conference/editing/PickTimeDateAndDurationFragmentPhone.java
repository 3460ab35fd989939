/*
 * Edits a conference's start time and duration on phones, working on a deep-copied model while
 * keeping a second untouched copy for Back. Tapping the start-time or duration row toggles an
 * inline picker and hides the other one. Picker changes write straight into the working model and
 * refresh only the matching row. The start-type and schedule-type rows open their own selection
 * fragments, and onModelChanged refreshes every row when the model comes back changed. Done first
 * runs the start date through the model's schedule to find the first real occurrence. It refuses
 * that date if it lies in the past, and otherwise stores it and commits.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.DateTimePicker;
import su.nornetia.meeting.ui.view.DurationPicker;
import su.nornetia.meeting.util.IVCSCalendar;

public class PickTimeDateAndDurationFragmentPhone extends BaseConferenceEditFragment
        implements View.OnClickListener, NumberPicker.OnValueChangeListener, DateTimePicker.OnDateChangeListener

{

	private ScheduleTypeSettingView scheduleTypeSettingView;

	private StartTypeSettingView startTypeSettingView;

	private View durationPickerContainer;

	private DurationPicker durationPicker;

	private DateTimePicker dateTimePicker;

	private StartTimeSettingView startTimeSettingView;

	private DurationSettingView durationSettingView;

	/**
	 * Both copies are separate deep clones, so edits to the working model change neither the
	 * initial copy nor the caller's object.
	 */
	public static PickTimeDateAndDurationFragmentPhone create(ConferenceModel model)
	{
		PickTimeDateAndDurationFragmentPhone fragment = new PickTimeDateAndDurationFragmentPhone();
		fragment.setInitialModel(model.deepClone());
		fragment.setModel(model.deepClone());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_pick_date_time_and_duration_phone, container, false);

		startTypeSettingView = (StartTypeSettingView) root.findViewById(R.id.settingStartType);
		scheduleTypeSettingView = (ScheduleTypeSettingView) root.findViewById(R.id.settingScheduleType);
		startTimeSettingView = (StartTimeSettingView) root.findViewById(R.id.settingStartTime);
		durationSettingView = (DurationSettingView) root.findViewById(R.id.settingDuration);

		startTypeSettingView.setOnClickListener(this);
		scheduleTypeSettingView.setOnClickListener(this);
		startTimeSettingView.setOnClickListener(this);
		durationSettingView.setOnClickListener(this);

		durationPickerContainer = root.findViewById(R.id.containerDurationPicker);
		durationPicker = (DurationPicker) root.findViewById(R.id.pickerDuration);
		// The picker counts half-hour steps: a 90-minute duration of 5,400,000 ms divided by
		// 1,800,000 gives 3, and any remainder under 30 minutes is dropped.
		durationPicker.setValue((int) (getModel().getDuration() / (1000 * 60 * 30)));
		durationPicker.setOnValueChangedListener(this);

		dateTimePicker = (DateTimePicker) root.findViewById(R.id.pickerDateTime);
		dateTimePicker.setSelectedDateTime(IVCSCalendar.fromSoapTime(getModel().getStartDate()));
		dateTimePicker.setListener(this);
		updateSettingViews();

		return root;
	}

	@Override
	public void onSetupButtons()
	{
		getNegativeButton().setText(R.string.back).displayAsHome().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Restoring and committing the initial copy discards every change made on this
				// screen, including those that came back from child screens.
				setModel(getInitialModel());
				commitModel();
				goBack();
			}
		});

		getPositiveButton().setText(R.string.done).displayAsAction(0).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Validation and the stored start both use the schedule-adjusted date, so the date
				// checked against now is the same date that is saved.
				if (validateParams())
				{
					adjustEventStartTimeAccordingSchedule();
					commitModel();
					goBack();
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setTitle(R.string.time);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView()
	{
		startTypeSettingView = null;
		scheduleTypeSettingView = null;
		startTimeSettingView = null;
		durationSettingView = null;
		durationPickerContainer = null;
		durationPicker = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.settingStartType:
			{
				showFragment(StartTypeSelectionFragment.create(getModel()));
				break;
			}
			case R.id.settingScheduleType:
			{
				showFragment(ScheduleTypeSelectionFragment.create(getModel()));
				break;
			}
			case R.id.settingStartTime:
			{
				// Opening the date picker closes the duration picker, and the reverse, so at most
				// one picker is open at a time.
				toggleViewVisibility(dateTimePicker, durationPickerContainer);
				break;
			}
			case R.id.settingDuration:
			{
				toggleViewVisibility(durationPickerContainer, dateTimePicker);
				break;
			}
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		if (picker == durationPicker)
		{
			ConferenceModel model = getModel();
			// Reverses the half-hour mapping: value 3 gives 3 × 1,800,000 = 5,400,000 ms.
			model.setDuration(newVal * 30 * 60 * 1000);
			updateDuration(model);
		}
	}

	@Override
	public void onDateChanged(Calendar calendar)
	{
		ConferenceModel model = getModel();
		// Only the start-time row is refreshed here; the pickers are not reset from the model.
		model.setStartDate(Utils.convertDateToString(calendar));
		updateStartTime(model);
	}

	@Override
	protected void onModelChanged(ConferenceModel model)
	{
		updateSettingViews();
	}

	/**
	 * Each update method checks its view for null because onDestroyView releases the views, so
	 * model changes delivered without a view are ignored.
	 */
	private void updateSettingViews()
	{
		ConferenceModel model = getModel();
		updateStartType(model);
		updateScheduleType(model);
		updateStartTime(model);
		updateDuration(model);
	}

	private void updateStartType(ConferenceModel model)
	{
		if (startTypeSettingView != null)
		{
			startTypeSettingView.setValue(model);
		}
	}

	private void updateScheduleType(ConferenceModel model)
	{
		if (scheduleTypeSettingView != null)
		{
			// Schedule types DISABLED and ENABLED_START_DATE_AND_DURATION_ONLY hide the repeat
			// row; any other type shows the current schedule in it.
			switch (model.getScheduleType())
			{
				case DISABLED:
				case ENABLED_START_DATE_AND_DURATION_ONLY:
				{
					scheduleTypeSettingView.setVisibility(View.GONE);
					break;
				}
				default:
				{
					scheduleTypeSettingView.setValue(model);
					break;
				}
			}
		}
	}

	private void updateStartTime(ConferenceModel model)
	{
		if (startTimeSettingView != null)
		{
			startTimeSettingView.setValue(model);
		}
	}

	private void updateDuration(ConferenceModel model)
	{
		if (durationSettingView != null)
		{
			durationSettingView.setValue(model);
		}
	}

	private void toggleViewVisibility(View viewToManipulate, View... otherViews)
	{
		// On API 19 and later the visibility changes below animate together over 200 ms; on older
		// versions they change at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			AutoTransition transition = new AutoTransition();
			transition.setDuration(200);
			TransitionManager.beginDelayedTransition((ViewGroup) getView(), transition);
		}

		if (viewToManipulate != null)
		{
			// A visible view is simply hidden; a hidden view is shown and the other views are
			// hidden, so closing a picker touches nothing else.
			boolean visible = viewToManipulate.getVisibility() == View.VISIBLE;
			viewToManipulate.setVisibility(visible ? View.GONE : View.VISIBLE);
			if (!visible)
			{
				for (View v : otherViews)
				{
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	private boolean validateParams()
	{
		IVCSCalendar startDate = getAdjustedStartDate();
		// The check uses the first occurrence the schedule yields from the stored start, not the
		// raw stored start.
		if (startDate.before(IVCSCalendar.now()))
		{
			AlertDialogsHelper.createBuilder(getActivity())
					.setMessage(R.string.cannotCreateConferenceInPast)
					.setNeutralButton(R.string.ok, null)
					.setCancelable(true)
					.create().show();

			return false;
		}

		return true;
	}

	private void adjustEventStartTimeAccordingSchedule()
	{
		ConferenceModel model = getModel();

		IVCSCalendar startDate = getAdjustedStartDate();

		model.setStartDate(startDate.toSoapString());
		// A conference counts as periodical exactly when the model carries a schedule.
		model.setPeriodical(model.getSchedule() != null);
	}

	private IVCSCalendar getAdjustedStartDate()
	{
		ConferenceModel model = getModel();

		// A null container gives a view-free set whose current provider starts as not repeating,
		// chosen through the id map. setSchedule hands the model's schedule to every provider
		// before the first date is computed from the stored start.
		ScheduleProvidersSet scheduleProvidersSet = new ScheduleProvidersSet(null);
		scheduleProvidersSet.setSchedule(model.getSchedule());
		return scheduleProvidersSet.calculateFirstDate(IVCSCalendar.fromSoapTime(model.getStartDate()), model.getSchedule());
	}
}
