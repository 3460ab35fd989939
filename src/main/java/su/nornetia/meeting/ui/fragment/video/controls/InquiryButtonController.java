/*
 * Drives the session button that opens the poll list and shows how many polls are still
 * unanswered. Whether polls are allowed is read once, in the constructor, from the conference's
 * HIDE_POLL feature; with no session model yet, polls count as allowed. Each model change that
 * carries the inquiries bit refreshes the counter, the lock and the highlight. A click snapshots
 * the visible polls into an array and hands it to InquiryActivity through Crossroad under the
 * extra key "extra_inquiry_array".
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;

import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.ui.InquiryActivity;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;
import su.nornetia.meeting.util.Locator;

public class InquiryButtonController extends SessionButtonController {

    private boolean inquiriesAllowed;
    private Context context;

    public InquiryButtonController() {
        setSupportsCounting(true);

        SessionModel sessionModel = Locator.locate(SessionController.class).getModel();
        this.inquiriesAllowed = sessionModel == null || !sessionModel.getConference().hasFeature(ConferenceFeatureType.Value.HIDE_POLL);
    }

    public void setContext(Context context) {
        this.context = context;

        // Icon and label need resources, so they are applied only once a non-null context arrives.
        if (context != null) {
            setIconResId(R.drawable.selector_inquiries_dropdown);
            setText(context.getString(R.string.inquiries));
        }
    }

    @Override
    public void onClick(float touchSize) {
        Inquiry[] inquiries = getInquiryArray();
        // Nothing opens until setContext has supplied a context and a session model exists.
        if (context != null && inquiries != null) {
            Locator.locate(Crossroad.class).from(context).
                    toActivity(InquiryActivity.class).
                    withExtra("extra_inquiry_array", inquiries).
                    go();
        }
    }

    private Inquiry[] getInquiryArray() {
        SessionModel model = getSessionController().getModel();
        if (model == null) return null;

        List<Inquiry> inquiryList = model.getVisibleInquiries();
        return inquiryList.toArray(new Inquiry[inquiryList.size()]);
    }

    @Override
    public void onModelChanged(SessionModel model, int changemask) {
        // 0x10: inquiries changed
        if ((changemask & 0x10) > 0) {
            // With no model the counter falls back to zero, which also clears the highlight.
            // Example: 3 unanswered polls give count 3 and selected true.
            int i = model != null ? model.getUnansweredInquiryCount() : 0;
            setCount(i);
            // The lock is re-applied on every inquiries change but only ever reflects the value
            // fixed at construction.
            setLocked(!inquiriesAllowed);
            setSelected(i > 0);
        }
    }


    @Override
    public void onSessionStateChanged(SessionController source, Object oldState) {

    }
}
