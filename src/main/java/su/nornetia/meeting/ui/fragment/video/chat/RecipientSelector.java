/*
 * Shows a drop-down list of the other online participants, anchored to a view, and writes the
 * chosen recipient id into ChatController; the header entry means everyone, sent as null. Only the
 * isShown flag is parceled, and the anchor and dialog are rebuilt after restore. sync is the
 * single place that rebuilds the dialog: it always dismisses the current one and creates a new one
 * when an anchor is attached and isShown is set. Entries are sorted by role mask, highest first,
 * then by name. attachAnchor must run before showing has any effect, and detachAnchor tears down
 * the listeners.
 */
package su.nornetia.meeting.ui.fragment.video.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.chat.ChatController;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ArrowSide;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class RecipientSelector implements Parcelable, SessionController.Listener, Comparator<ParticipantAggregator> {

    private final SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * One adapter is reused across dialog rebuilds, so updateList also refreshes an open dialog.
     */
    private final ParticipantsAdapter adapter = new ParticipantsAdapter();
    private View view;
    private ArrowSide arrowSideFirst, arrowSideSecond;
    private Dialog dialog;
    /**
     * The requested visibility, which can be true while no dialog exists because no anchor is
     * attached.
     */
    private boolean isShown = false;

    public static final Parcelable.Creator<RecipientSelector> CREATOR = new Parcelable.Creator<RecipientSelector>() {

        @Override
        public RecipientSelector[] newArray(int size) {
            return new RecipientSelector[size];
        }

        @Override
        public RecipientSelector createFromParcel(Parcel source) {
            return new RecipientSelector(source);
        }

    };

    public RecipientSelector() {}

    private RecipientSelector(Parcel source) {
        // Reads back the single int written by writeToParcel; the anchor and arrow sides stay
        // unset until attachAnchor.
        isShown = source.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isShown ? 1 : 0);
    }

    public void attachAnchor(View view, ArrowSide caretOrientationFirst, ArrowSide caretOrientationSecond) {
        // The session listener is registered on every call, even when the anchor has not changed.
        sessionController.addWeakListener(this);
        if (this.view != view) {
            // Removing before adding keeps a view from holding the layout listener twice.
            view.removeOnLayoutChangeListener(onLayoutChangeListener);
            view.addOnLayoutChangeListener(onLayoutChangeListener);
            this.view = view;
            arrowSideSecond = caretOrientationSecond;
            arrowSideFirst = caretOrientationFirst;
            sync();
        }
    }

    /**
     * With the view cleared, the sync below only dismisses the dialog.
     */
    public void detachAnchor() {
        sessionController.removeListener(this);
        if (this.view != null)
            view.removeOnLayoutChangeListener(onLayoutChangeListener);

        this.view = null;
        arrowSideFirst = ArrowSide.NO_VALUE;
        arrowSideSecond = ArrowSide.NO_VALUE;
        sync();
    }

    public void setShown(boolean showDialog) {
        if (isShown != showDialog) {
            isShown = showDialog;
            sync();
        }
    }

    public boolean isShown() {
        return isShown;
    }

    private void sync() {
        // Dismissing through dismissDialogManually clears the dismiss listener first, so a rebuild
        // does not reset isShown.
        dismissDialogManually();
        if (view != null && isShown) {
            updateList();
            boolean isPhone = view.getResources().getBoolean(R.bool.isPhone);
            // Phones and other devices get a different background and arrow parameters.
            int background = isPhone ? R.drawable.ic_nl_dropdown_bottom_left : R.drawable.ic_dropdown_bottom_left_opaque;

            dialog = new ControlsDropdown.HomogeneousDialogBuilder(view.getContext())
                    .setAdapter(adapter)
                    .setOnItemClickListener(new MyOnItemClickListener())
                    .addHeaderView(createSendToAllView())
                    .setBackground(background)
                    .setArrowParams(
                            isPhone ? 8 : 0,
                            isPhone ? 18 : 0)
                    .create(view, arrowSideFirst, arrowSideSecond);
            // Keeps the window from resizing and leaves the keyboard as it is while the drop-down
            // is open.
            dialog.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
            dialog.setOnDismissListener(new MyOnDismissListener());
            dialog.show();
        }
    }

    private void dismissDialogManually() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    private View createSendToAllView() {
        TextView view = createParticipantView(this.view.getContext());
        view.setText(R.string.sendToAll);
        return view;
    }

    /**
     * One-shot listener: on the anchor's next layout it rebuilds the dialog against the laid-out
     * view and then removes itself.
     */
    private final View.OnLayoutChangeListener onLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    sync();
                    view.removeOnLayoutChangeListener(this);
                }
            };

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // Position 0 is the send-to-all header, so list items are shifted by one; position 1
            // maps to adapter item 0.
            if (position == 0) {
                setChatRecipient(null);
            } else {
                ParticipantAggregator model = adapter.getItem(position - 1);
                setChatRecipient(model.getId());
            }
            // isShown is reset by hand because the manual dismissal skips MyOnDismissListener.
            dismissDialogManually();
            isShown = false;
        }

    }

    private class MyOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs only for dismissals not made through dismissDialogManually.
            isShown = false;
        }

    }

    private void setChatRecipient(String recipientId) {
        Locator.locate(ChatController.class).setMessageRecipientId(recipientId);
    }

    @Override
    public void onSessionStateChanged(SessionController sender, Object value) {}

    @Override
    public void onModelChanged(SessionModel model, int flags) {
        // Only the bit-4 change refreshes the list; the shared adapter updates an open dialog as
        // well.
        if ((flags & 4) > 0)
            updateList();
    }

    private List<ParticipantAggregator> getParticipants() {
        SessionModel model = sessionController.getModel();
        if (model == null) {
            // With no model the list is empty, leaving only the send-to-all header.
            return new ArrayList<ParticipantAggregator>();
        } else {
            List<ParticipantAggregator> participants = model.getVisibleOnlineParticipants();
            Iterator<ParticipantAggregator> it = participants.iterator();
            while (it.hasNext()) {
                ParticipantAggregator next = it.next();
                // Removes entries for which isCurrentParticipantId is true.
                if (model.isCurrentParticipantId(next.getId()))
                    it.remove();
            }
            Collections.sort(participants, this);
            return participants;
        }
    }

    private void updateList() {
        adapter.setItems(getParticipants());
    }

    @Override
    public int compare(ParticipantAggregator lhs, ParticipantAggregator rhs) {
        {
            int roleMaskLHS = computeRoleMask(lhs);
            int roleMaskRHS = computeRoleMask(rhs);

            if (roleMaskLHS > roleMaskRHS)
                return -1;
            if (roleMaskLHS < roleMaskRHS)
                return 1;
        }

        {
            String nameLHS = Strings.indemnify(lhs.getName());
            String nameRHS = Strings.indemnify(rhs.getName());

            return nameLHS.compareTo(nameRHS);
        }
    }

    private int computeRoleMask(ParticipantAggregator lhs) {
        List<ConferenceRoleType> roles = lhs.getRoles();
        // Participants without a role list get mask 0 and sort after everyone with a role.
        if (roles == null)
            return 0;
        int roleMask = 0; // Higher bits for more senior roles: moderator, speaker, attendee.
        for (ConferenceRoleType role : lhs.getRoles()) {
            switch (role.mValue) {
                case ATTENDEE:
                    roleMask |= 1;
                    break;
                case SPEAKER:
                    roleMask |= 2;
                    break;
                case MODERATOR:
                    roleMask |= 4;
                    break;
            }
        }
        return roleMask;
    }

    private class ParticipantsAdapter extends BaseListAdapter<ParticipantAggregator> {

        @Override
        protected View createView(View recycledView, int itemPosition) {
            return createParticipantView(recycledView.getContext());
        }

        @Override
        protected void updateView(ParticipantAggregator value, View view) {
            TextView textView = (TextView) view;
            textView.setText(value.getName());
        }

    }

    private TextView createParticipantView(Context context) {
        // Inflated without a parent, so the list view supplies the layout params.
        return (TextView) LayoutInflater.from(context).inflate(R.layout.view_list_recipient, null);
    }

}
