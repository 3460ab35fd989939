/*
 * Shows the time elapsed since a start instant as HH:MM:SS, measured against
 * IVCSCalendar.serverTime(). The text refreshes on each tick of one Ticker shared by every
 * instance. Views subscribe while attached to a window and unsubscribe when detached, so detached
 * views don't update. Each tick reformats the text through the current Formatter and passes the
 * hour, minute and second parts to the OnTickListener, whereas setStartTime renders at once
 * without notifying it.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

import su.nornetia.meeting.controller.ticker.Ticker;
import su.nornetia.meeting.controller.ticker.TickerImpl;
import su.nornetia.meeting.util.IVCSCalendar;

public class TimerView extends TextView implements Ticker.Listener {

    /**
     * Static, so all TimerViews share a single ticker; each view adds itself on attach and removes
     * itself on detach.
     */
    private static final Ticker TICKER = new TickerImpl(1000);
    private static final Formatter DEFAULT_FORMATTER = new DefaultFormatter();

    private Calendar timerTime;

    private Formatter formatter = DEFAULT_FORMATTER;

    private OnTickListener listener;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TICKER.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TICKER.removeListener(this);
    }

    @Override
    public void onTick() {
        // Until a start time is set, or after it is cleared, ticks are ignored and the last text
        // stays on screen.
        if (timerTime != null) {
            updateText(listener);
        }
    }

    public void setOnTickListener(OnTickListener listener) {
        this.listener = listener;
    }

    public void setFormatter(Formatter formatter) {
        if (formatter == null) {
            this.formatter = DEFAULT_FORMATTER;
        } else {
            this.formatter = formatter;
        }
    }

    /**
     * Any non-null calendar replaces the start time and redraws immediately, without an
     * OnTickListener callback. Null only clears it, leaving the current text shown.
     */
    public void setStartTime(Calendar calendar) {
        if (calendar != null && timerTime == null) {
            this.timerTime = calendar;
            updateText(null);
        } else if (calendar != null) {
            timerTime = calendar;
            updateText(null);
        } else {
            timerTime = null;
        }
    }

    private void updateText(OnTickListener listener) {
        setText(formatter.format(computeOnlineTimerText(listener)));
    }

    /**
     * Splits server time minus start into whole hours, then minutes, then seconds. Integer
     * division truncates toward zero, and absolute values are taken only afterwards, so a future
     * start counts down as a positive figure. For example, a start 90500 ms ahead gives delta
     * -90500, hours 0, minutes -1, remainder -30500 and seconds -30, shown as 00:01:30.
     */
    private String computeOnlineTimerText(OnTickListener listener) {
        long startTimeStamp = timerTime.getTime().getTime();
        long serverTimestamp = IVCSCalendar.serverTime().getTimeInMillis();
        long delta = serverTimestamp - startTimeStamp;
        int hours = (int) (delta / (1000 * 60 * 60));
        // The 60L keeps this product in long arithmetic.
        delta -= hours * 60L * 60 * 1000;
        int minutes = (int) (delta / (1000 * 60));
        delta -= minutes * 1000 * 60;
        int seconds = (int) (delta / (1000));
        hours = Math.abs(hours);
        minutes = Math.abs(minutes);
        seconds = Math.abs(seconds);
        if (listener != null) {
            listener.onTick(hours, minutes, seconds);
        }
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns the text unchanged, and is used whenever setFormatter gets null or no formatter has
     * been set.
     */
    private static class DefaultFormatter implements Formatter {

        @Override
        public CharSequence format(String text) {
            return text;
        }
    }

    public interface Formatter {

        CharSequence format(String text);
    }

    public interface OnTickListener {

        void onTick(int hours, int minutes, int seconds);
    }
}
