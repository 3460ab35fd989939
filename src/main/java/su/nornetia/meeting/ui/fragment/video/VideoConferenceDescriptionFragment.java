/*
 * Shows the active conference's name, time range or creation date, description, a running duration
 * timer and audio connection details. It also positions its fullscreen container with a phone or
 * tablet algorithm. onCreateView binds the views, registers a weak session listener and renders
 * the current state at once. After that, only the ACTIVE state or a model change carrying flag 1
 * or 2 triggers a render. onDestroyView nulls every view and unregisters, and each render section
 * skips a view that is null. Tapping or long-pressing the audio details opens a copy dialog for
 * the connection parameters.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.ui.fragment.conference.ConnectionParams;
import su.nornetia.meeting.ui.view.TimerView;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningBase;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningPhonesAlg;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningTabletAlg;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class VideoConferenceDescriptionFragment
        extends GeneralDisplayFragment
        implements SessionController.Listener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * View fields are non-null only between onCreateView and onDestroyView, and updateAllViews
     * checks each one before use.
     */
    private TextView textName;
    private TimerView textTimer;
    private TextView textDescription;
    /**
     * The two spans and the two formats are shared by every styled string this fragment builds.
     */
    private TextAppearanceSpan strongTextSpan;
    private TextAppearanceSpan dimTextSpan;
    private Format timeFormat;
    private Format dateFormat;
    private TextView textAudioInfo;
    private final SessionController sessionController = Locator.locate(SessionController.class);
    private TextView textDuration;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Spans and formats are built once per fragment instance on the first view creation and
        // reused when the view is recreated. dateFormat is assigned together with timeFormat, so
        // checking timeFormat also covers it.
        if ((strongTextSpan == null) || (dimTextSpan == null) || (timeFormat == null)) {
            strongTextSpan = new TextAppearanceSpan(getActivity(), R.style.videoDescriptionStrongTextAppearance);
            dimTextSpan = new TextAppearanceSpan(getActivity(), R.style.videoDescriptionDimTextAppearance);
            timeFormat = DateFormat.getTimeFormat(getActivity());
            dateFormat = DateFormat.getDateFormat(getActivity());
        }
        View view = inflater.inflate(R.layout.fragment_conference_video_description, container, false);
        textAudioInfo = (TextView) view.findViewById(R.id.textAudioRoomInfo);
        textAudioInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCopyDialog();
                    }
                }
        );
        textAudioInfo.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog();
                        // Returning true consumes the long press, so it opens the same dialog as a
                        // tap and nothing else handles it.
                        return true;
                    }
                }
        );
        textDuration = (TextView) view.findViewById(R.id.textTime);
        textDescription = (TextView) view.findViewById(R.id.textDescription);
        textName = (TextView) view.findViewById(R.id.textName);
        textTimer = (TimerView) view.findViewById(R.id.textDuration);
        // The formatter is a non-static inner class and so holds a reference to this fragment.
        // onDestroyView clears it from the timer.
        textTimer.setFormatter(new TimerFormatter());
        SessionController controller = Locator.locate(SessionController.class);
        controller.addWeakListener(this);
        // Renders the current state immediately, so the views are filled without waiting for the
        // next session event.
        onSessionStateChanged(controller, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        textDuration = null;
        if (textTimer != null) {
            textTimer.setFormatter(null);
        }
        textName = null;
        textTimer = null;
        textDescription = null;
        textAudioInfo = null;
        // Pairs with addWeakListener in onCreateView, so no model updates reach views that have
        // been released.
        Locator.locate(SessionController.class).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object data) {
        // Only the ACTIVE state renders. Any other state leaves the last rendered values in place.
        switch (controller.getStateType()) {
            case ACTIVE:
                updateAllViews(controller.getModel());
                break;
        }
    }

    @Override
    public void onModelChanged(SessionModel model, int what) {
        // only the change flags 1 and 2 affect the description
        if ((model != null) && ((what & 3) > 0)) {
            updateAllViews(model);
        }
    }

    /**
     * Expects a non-null model. Each section checks its own view, so a partial view set is still
     * handled.
     */
    private void updateAllViews(SessionModel model) {

        if (textName != null) {
            // Renders the bold event-name label, a line break, and then the conference name.
            textName.setText(
                    Html.fromHtml("<b>" + getString(R.string.eventName) + "</b><br/>" + model.getConference().getName())
            );
        }

        if (textDuration != null) {
            CharSequence duration = createDurationText(model);
            if (duration != null) {
                textDuration.setVisibility(View.VISIBLE);
                textDuration.setText(duration);
            } else {
                textDuration.setVisibility(View.GONE);
            }
        }

        if (textDescription != null) {
            if (!Strings.isNullOrEmpty(model.getConference().getDescription())) {
                textDescription.setVisibility(View.VISIBLE);
                textDescription.setText(createDescriptionText(model));
            } else {
                textDescription.setVisibility(View.GONE);
            }
        }

        if (textTimer != null) {
            // The running timer is shown only when extractStartTime returns a start, which happens
            // only for conferences that are not rooms.
            Calendar startTime = extractStartTime(model);
            if (startTime != null) {
                textTimer.setVisibility(View.VISIBLE);
                textTimer.setStartTime(startTime);
            } else {
                textTimer.setVisibility(View.GONE);
            }
        }

        if (textAudioInfo != null) {
            // Connection parameters are rebuilt from the conference on every render, and the whole
            // block is hidden when they are empty.
            ConnectionParams connectionParams = ConnectionParams.extract(getActivity(), model.getConference());
            if (!connectionParams.isEmpty()) {
                String connectionText = extractConnectionParameters(connectionParams);
                textAudioInfo.setVisibility(View.VISIBLE);
                textAudioInfo.setText(Html.fromHtml(connectionText));
            } else {
                textAudioInfo.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds HTML from a bold parameter-set name, a blank line, and the items joined by line
     * breaks. A LINK item adds its own spacing as "<br/>name:<br/><br/>value", and every other
     * item uses its own toString.
     */
    private String extractConnectionParameters(final ConnectionParams connectionParams) {
        return
                "<b>" + connectionParams.getName() + "</b><br/><br/>" +
                        Strings.join(
                                "<br/>",
                                connectionParams.getItems(),
                                new Strings.StringRenderer<ConnectionParams.ConnectionItem>() {
                                    @Override
                                    public String toString(ConnectionParams.ConnectionItem value) {
                                        switch (value.type) {
                                            case LINK:
                                                return "<br/>" + value.name + ":<br/><br/>" + value.value;

                                            default:
                                                return value.toString();
                                        }
                                    }
                                }
                        );
    }

    /**
     * Reads the model fresh on each click and does nothing when there is no session or the
     * fragment has no activity.
     */
    private void showCopyDialog() {
        SessionModel model = sessionController.getModel();
        FragmentActivity activity = getActivity();
        if (model != null && activity != null) {
            ConnectionParams connectionParams = ConnectionParams.extract(activity, model.getConference());
            connectionParams.showCopyDialog(activity);
        }
    }


    /**
     * Turns the timer's text into a styled string: the duration label with its first character
     * upper-cased and a trailing space in the strong span, followed by the timer text in the dim
     * span.
     */
    private class TimerFormatter implements TimerView.Formatter {

        @Override
        public CharSequence format(String text) {
            String prefix = getString(R.string.duration);
            return createComplexString(
                    Character.toUpperCase(prefix.charAt(0)) + prefix.substring(1) + " ",
                    text
            );
        }

    }

    /**
     * Returns null for rooms, and null hides the timer in updateAllViews.
     */
    private Calendar extractStartTime(SessionModel model) {
        Calendar calendar = null;
        if (!model.getConference().isRoom()) {
            calendar = model.getConference().getActualStartDate();
        }
        return calendar;
    }

    private CharSequence createDescriptionText(SessionModel model) {
        return createComplexString(
                Strings.capitaliseFirst(getString(R.string.description)) + "\n",
                model.getConference().getDescription()
        );
    }


    /**
     * For a non-room, the end time is the actual start plus getDuration added in milliseconds. For
     * example, a start at 10:00 with a duration of 5,400,000 ms shows "10:00 – 11:30" after the
     * active label. A room shows the created label with the start date instead.
     */
    private CharSequence createDurationText(SessionModel model) {
        GregorianCalendar calendar = new GregorianCalendar();
        Date start = model.getConference().getActualStartDate().getTime();
        if (!model.getConference().isRoom()) {
            calendar.setTimeInMillis(start.getTime() + model.getConference().getDuration());
            return createComplexString(
                    getString(R.string.active) + " ",
                    timeFormat.format(start) + " – " + timeFormat.format(calendar.getTime())
            );
        } else {
            return createComplexString(getString(R.string.created) + " ", dateFormat.format(start));
        }
    }

    /**
     * Styles the prefix with the strong span and the value with the dim span. For example, prefix
     * "Active " (7 characters) followed by "10:00 – 11:30" puts the strong span on 0..7 and the
     * dim span on 7 to the end.
     */
    private SpannableString createComplexString(String prefix, String value) {
        String actual = prefix + value;
        SpannableString result = new SpannableString(actual);
        result.setSpan(strongTextSpan, 0, prefix.length(), 0);
        result.setSpan(dimTextSpan, prefix.length(), actual.length(), 0);
        return result;
    }

    /**
     * Created once on first use and then reused. The phone algorithm receives the portrait flag
     * that applies at that moment.
     */
    private OptionsPositioningBase optionsPositioningAlg;

    @Override
    protected void prepareContainerToShow(View view, Activity activity) {

        if (optionsPositioningAlg == null) {

            if (isPhone()) {

                optionsPositioningAlg = new OptionsPositioningPhonesAlg(
                        R.id.actionBarOptionsButton,
                        R.id.containerDescriptionFullscreen,
                        isInPortraitMode()
                );

            } else {

                optionsPositioningAlg = new OptionsPositioningTabletAlg(
                        R.id.buttonShowMoreOptions,
                        R.id.containerDescriptionFullscreen,
                        R.id.containerDescriptionFullscreenArrow
                );
            }

        }

        // Runs on every prepare, so the container is repositioned each time it is shown.
        optionsPositioningAlg.doPositioning(view, activity);
    }


}
