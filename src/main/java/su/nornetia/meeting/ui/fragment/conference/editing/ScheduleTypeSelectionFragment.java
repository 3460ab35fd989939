/*
 * Lets the user pick how a conference repeats, working on a deep copy of the model. It builds a
 * view-backed ScheduleProvidersSet over its layout and refreshes it from the model on resume and
 * whenever the model changes. Done checks the chosen schedule, writes it into the model and
 * commits. Back leaves without committing, although onDestroyView still copies the schedule into
 * this fragment's own copy.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Strings;

public class ScheduleTypeSelectionFragment extends BaseConferenceEditFragment
{
	private ScheduleProvidersSet scheduleProvider;

	public static ScheduleTypeSelectionFragment create(ConferenceModel model)
	{
		ScheduleTypeSelectionFragment fragment = new ScheduleTypeSelectionFragment();
		fragment.setModel(model.deepClone());
		return fragment;
	}

	@Override
	public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_schedule_type_selection, container, false);
		scheduleProvider = new ScheduleProvidersSet(root);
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
				goBack();
			}
		});

		getPositiveButton().setText(R.string.done).displayAsAction(0).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkValidity())
				{
					commitSchedule();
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
		updateScheduleView(getModel());
		setTitle(R.string.repeat);
	}

	@Override
	public void onDestroyView()
	{
		commitSchedule();
		scheduleProvider = null;
		super.onDestroyView();
	}

	@Override
	protected void onModelChanged(ConferenceModel model)
	{
		updateScheduleView(getModel());
	}

	private void updateScheduleView(ConferenceModel model)
	{
		if (scheduleProvider != null)
		{
			// The start date's day of month, for example 15 for a start on the 15th, is given to
			// every provider.
			scheduleProvider.setDayOfMonth(IVCSCalendar.fromSoapTime(model.getStartDate()).get(Calendar.DATE));
			scheduleProvider.setSchedule(model.getSchedule());
			// The not-repeating option is offered only for schedule type ENABLED.
			scheduleProvider.setNonPeriodicalEnabled(model.getScheduleType() == ConferenceModel.ScheduleType.ENABLED);
		}
	}

	/**
	 * Must run while the view exists, since onDestroyView drops the provider set right after
	 * calling this.
	 */
	protected void commitSchedule()
	{
		getModel().setSchedule(scheduleProvider.getSchedule());
	}

	private boolean checkValidity()
	{
		// A null or empty message means the schedule is valid; any other text is shown to the user
		// as it is.
		String error = scheduleProvider.validate();
		if (Strings.isNullOrEmpty(error))
		{
			return true;
		}

		AlertDialogsHelper.createBuilder(getActivity())
				.setMessage(error)
				.setNeutralButton(R.string.ok, null)
				.show();

		return false;
	}
}
