/*
 * Base list-row view for a conference entry. It inflates a layout into itself, looks up the name,
 * time, people-count, timer and icon views, and offers protected setters for subclasses to call
 * from setDto. The look is driven by State: setState picks the main and secondary text colours and
 * pushes the state's ordinal as a level into the status, arrow, type, background and people-count
 * drawables. Clicks on this view are routed to the inner container.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;

abstract class AbstractConferenceView extends FrameLayout {
    private View container;
    private ImageView typeImage;
    private TextView textName;
    private TextView textDuration;
    private TextView textPeopleCount;
    private TimerView timer;
    private ImageView arrowImage;
    private ImageView statusImage;

    protected AbstractConferenceView(Context context, int layoutResource) {
        super(context);
        // Inflates with this view as parent, so the ids below are found among its children; every
        // one except imageArrow is used later without a null check.
        LayoutInflater.from(getContext()).inflate(layoutResource, this);

        container = findViewById(R.id.container);
        textName = (TextView) findViewById(R.id.textName);
        textDuration = (TextView) findViewById(R.id.textDuration);
        timer = (TimerView) findViewById(R.id.timer);
        textPeopleCount = (TextView) findViewById(R.id.textPeopleCount);
        typeImage = (ImageView) findViewById(R.id.imageType);
        arrowImage = (ImageView) findViewById(R.id.imageArrow);
        statusImage = (ImageView) findViewById(R.id.imageStatus);
    }

    protected AbstractConferenceView(Context context) {
        this(context, R.layout.view_list_conference);
    }

    /**
     * Uses the duration field to show a label taken from the eventName string array. The index
     * must lie within that array, or an ArrayIndexOutOfBoundsException is thrown.
     */
    protected void setNameType(int nameType) {
        setTimeEnabled(true);
        String nameTypes[] = AbstractConferenceView.this.getResources().getStringArray(R.array.eventName);
        String text = nameTypes[nameType];
        textDuration.setText(text);
    }

    protected void setName(String name) {
        textName.setText(name);
    }

    protected void setTypeEnabled(boolean enabled) {
        typeImage.setVisibility(enabled ? VISIBLE : GONE);
    }

    protected void setType(Utils.EventType eventType) {
        int icon;

        switch (eventType) {
            case AUDIOCONFERENCE:
                icon = R.drawable.selector_audio;
                break;
            case VIDEOCONFERENCE:
                icon = R.drawable.selector_video;
                break;
            case WEBINAR:
                icon = R.drawable.selector_webinar;
                break;
            default:
                // Any event type other than the three handled above throws here.
                throw new IllegalArgumentException("Should not reach here");
        }

        typeImage.setImageResource(icon);
    }

    protected void setTimeEnabled(boolean enabled) {
        textDuration.setVisibility(enabled ? VISIBLE : GONE);
    }

    protected void setTime(String time, Long duration) {
        String formattedTime = formatDate(Utils.convertStringToDate(time), duration);
        textDuration.setText(formattedTime);
    }

    /**
     * Formats a start-end range in the device time format; with a 9:00 start and a duration of
     * 5400000 ms, the result is "9:00 - 10:30" (12-hour style). The given Date object is left
     * holding the end time.
     */
    protected String formatDate(Date date, Long duration) {
        java.text.DateFormat f = android.text.format.DateFormat.getTimeFormat(getContext());
        String s1 = f.format(date);
        date.setTime(date.getTime()+duration);
        String s2 = f.format(date);
        return s1 + " - " + s2;
    }

    protected void setOnAirTimeEnabled(boolean enabled) {
        if (enabled) {
            timer.setVisibility(VISIBLE);
        } else {
            timer.setVisibility(GONE);
            // We need to reset timer
            timer.setStartTime(null);
        }
    }

    protected void setOnAirTime(String time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Utils.convertStringToDate(time).getTime());
        timer.setStartTime(cal);
    }

    protected void setPeopleCountEnabled(boolean enabled) {
        textPeopleCount.setVisibility(enabled ? VISIBLE : GONE);
    }

    protected void setPeopleCount(int count) {
        textPeopleCount.setText(formatPeopleCount(count));
    }

    protected String formatPeopleCount(int count) {
        return String.valueOf(count);
    }

    protected void setPeopleCount(int total, int current) {
        textPeopleCount.setText(formatPeopleCount(total, current));
    }

    /**
     * With total 10 and current 3, the result is "3/10".
     */
    protected String formatPeopleCount(int total, int current) {
        return current + "/" + total;
    }

    /**
     * Colours come first, then the drawable levels; the drawables' level lists are indexed by
     * ordinal, so reordering State changes which level every drawable shows.
     */
    protected void setState(State state) {
        setAllTextColorResource(getMainColorResource(state), getSlaveColorResource(state));

        // Notify drawables about state
        int stateNumber = state.ordinal();
        // Ordinals run IN_FUTURE 0, ACTIVE 1, PAUSE 2, IN_PAST 3, OVERDUE 4, BAD_SUBSCRIPTION 5.
        statusImage.setImageLevel(stateNumber);
        // The arrow view can be absent from a layout, so it is the only one checked for null.
        if (arrowImage != null) arrowImage.setImageLevel(stateNumber);
        container.getBackground().setLevel(stateNumber);
        typeImage.setImageLevel(stateNumber);
        setLevelForCompoundDrawables(textPeopleCount, stateNumber);
    }

    /**
     * Each of the four compound drawable slots may be null; only the slots that are present get
     * the level.
     */
    private void setLevelForCompoundDrawables(TextView view, int level) {
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }

    protected int getMainColorResource(State state) {
        int color;
        switch (state) {
            case IN_PAST:
                color = R.color.selector_nl_conference_fg_in_past;
                break;
            case ACTIVE:
            case PAUSE:
                color = R.color.selector_nl_conference_fg_active;
                break;
            case IN_FUTURE:
                color = R.color.selector_nl_conference_fg_in_future;
                break;
            case OVERDUE:
            case BAD_SUBSCRIPTION:
                color = R.color.selector_nl_conference_fg_warning;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return color;
    }

    /**
     * Past and future rows dim the secondary text; every other state reuses the main colour. For
     * example, IN_PAST gives the in-past colour to the name and the dim colour to the rest.
     */
    protected int getSlaveColorResource(State state) {
        int slaveFgColor;
        switch (state) {
            case IN_PAST:
            case IN_FUTURE:
                slaveFgColor = R.color.selector_nl_conference_fg_dim;
                break;
            case ACTIVE:
            case PAUSE:
            case OVERDUE:
            case BAD_SUBSCRIPTION:
                slaveFgColor = getMainColorResource(state);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return slaveFgColor;
    }

    private void setAllTextColorResource(int mainTextColorResource, int slaveTextColorResource) {
        ColorStateList mainTextColor = ContextCompat.getColorStateList(getContext(), mainTextColorResource);
        ColorStateList slaveTextColor = ContextCompat.getColorStateList(getContext(), slaveTextColorResource);

        textName.setTextColor(mainTextColor);
        textDuration.setTextColor(slaveTextColor);
        textPeopleCount.setTextColor(slaveTextColor);
        timer.setTextColor(slaveTextColor);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    protected TextView getNameTextView() {
        return textName;
    }

    public abstract void setDto(MobileConferenceSessionInfoDTO dto);

    public enum State {
        IN_FUTURE,
        ACTIVE,
        PAUSE,
        IN_PAST,
        OVERDUE,
        BAD_SUBSCRIPTION;

        /**
         * Only four of the six states can come from a session state; OVERDUE and BAD_SUBSCRIPTION
         * must be set directly, and any other session value throws.
         */
        public static State fromConferenceState(ConferenceSessionState.Value confState) {
            State state;
            switch (confState) {
                case NO_STARTED:
                    state = IN_FUTURE;
                    break;
                case ACTIVE:
                    state = ACTIVE;
                    break;
                case PAUSE:
                    state = PAUSE;
                    break;
                case STOPPED:
                    state = IN_PAST;
                    break;
                default:
                    throw new IllegalArgumentException("Should not reach here");
            }
            return state;
        }
    }
}
