/*
 * Drives the participants button. The label shows how many visible participants are online, and
 * the counter shows raised hands. The counter is nonzero only for a moderator or speaker, and it
 * never counts the user's own hand. Both values are refreshed on model changes that carry bit 4.
 * They are also primed when the first button attaches, so the button never appears blank. A click
 * opens SessionParticipantsActivity from the current activity.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.ui.SessionParticipantsActivity;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;

public class ParticipantsButtonController extends SessionButtonController {

    public ParticipantsButtonController() {
        super();
        setSupportsCounting(true);
    }

    @Override
    public void onClick(float touchSize) {
        Activity source = getActivity();
        if (source != null) {
            Intent intent = new Intent(source, SessionParticipantsActivity.class);
            source.startActivity(intent);
        }
    }

    @Override
    public void attachButton(ControlWithCounterInterface newButton) {
        if (newButton != null && !isAnyButtonAttached()) {
            // Runs before the base attach so the first button gets the current label and counter,
            // with flag 4 faking a participants change.
            onModelChanged(getSessionController().getModel(), 4);
        }
        super.attachButton(newButton);
    }

    @Override
    public void onModelChanged(SessionModel model, int changeFlags) {
        super.onModelChanged(model, changeFlags);
        if (model != null) {
            // 4: participants changed
            if ((changeFlags & 4) > 0) {
                setText(String.valueOf(model.getVisibleOnlineParticipants().size()));

                // Example: 5 online, 2 raised hands, one of them the user's own; a moderator sees
                // label "5" and count 1.
                int counter = countParticipantsWithRisedHands(model.getVisibleOnlineParticipants(), model.getUserParticipant());
                setCount(counter);
            }

        }
    }

    private int countParticipantsWithRisedHands(List<ParticipantAggregator> participants, ParticipantAggregator user) {
        int counter = 0;
        if (user.isModerator() || user.isSpeaker()) {
            for (ParticipantAggregator participant : participants) {
                // mHandState is a nullable Boolean, so a null hand state counts as not raised
                // rather than failing on unboxing.
                if (participant.getWebInfo() != null
                        && participant.getWebInfo().mHandState != null
                        && participant.getWebInfo().mHandState
                        && !participant.isMatchesWith(user)) {
                    counter++;
                }
            }
        }
        return counter;
    }
}
