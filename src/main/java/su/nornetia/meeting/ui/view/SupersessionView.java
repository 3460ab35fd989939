/*
 * Lays out, top to bottom, one condensed conference view for each session of a Supersession,
 * separated and framed by one-pixel divider rows, and forwards taps on a session to a Listener.
 * setSupersession rebuilds all children on each call. Each row's click handler reads the listener
 * at tap time, so setListener may be called before or after it.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.conferenceList.SessionWrapper;
import su.nornetia.meeting.ui.fragment.conference.Supersession;

public class SupersessionView extends LinearLayout {

    public interface Listener {
        void onSessionClicked(SessionWrapper session);
    }

    private Listener listener;

    public SupersessionView(Context context) {
        super(context);
        init();
    }

    public SupersessionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SupersessionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSupersession(Supersession supersession) {
        // Children are cleared first, so n sessions always yield 2n + 1 children: a leading
        // divider plus a divider after each session. An empty supersession leaves a single
        // divider.
        removeAllViews();
        addDivider();
        for (final SessionWrapper session : supersession.getSessions()) {
            addSession(session);
            addDivider();
        }
    }

    private void addSession(final SessionWrapper session) {
        // Left padding comes from a dimension resource, and the condensed flag is chosen for each
        // row from the current configuration.
        ConferenceViewCondensed v = new ConferenceViewCondensed(getContext(), getResources().getDimensionPixelSize(R.dimen.nlCondensedConferenceViewPaddingLeftBig), useCondencedView());
        v.setDto(session.getDto());
        // Weight 1 lets the session rows share any spare height of this vertical layout equally.
        addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSessionClicked(session);
                }
            }
        });
    }

    /**
     * True only for portrait screens narrower than 330 dp. For example, 320 dp in portrait gives
     * true, while 360 dp or any landscape screen gives false.
     */
    private boolean useCondencedView() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.screenWidthDp < 330 && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void addDivider() {
        FrameLayout v = new FrameLayout(getContext());
        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nlConferenceDividerBg));
        // A plain coloured FrameLayout one pixel high serves as the divider.
        addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
}
