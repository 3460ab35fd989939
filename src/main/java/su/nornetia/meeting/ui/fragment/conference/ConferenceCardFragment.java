/*
 * Shows the card for one conference session or room: a loader fetches the session info and
 * participant list from the conference SOAP service and wraps them in a ConferenceSessionModel.
 * updateViews then pushes that model into the header texts, an expandable
 * description-and-participants list, the start/join button and the options menu. Layout-specific
 * work goes to a PhoneAgent or TabletAgent chosen in onAttach, and the agent's createView is also
 * what starts the loader, so the agent must exist before the view is built. Comet messages named
 * conferenceSession* restart the loader. A main-thread handler re-renders when the early-start
 * window opens. Edit opens the editing fragment, while remove and hide run background tasks that
 * pause the loader and comet listening, then either leave the card or restore both on failure.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.ConferenceType;
import su.nornetia.meeting.soap.conference.dto.DeleteConference;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceSession;
import su.nornetia.meeting.soap.conference.dto.DeletePlannedConferenceSession;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById2;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants2;
import su.nornetia.meeting.soap.conference.dto.MobileAbstractParticipantDTO;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionParticipantDTO;
import su.nornetia.meeting.soap.conference.dto.MobileFullConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.conference.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConference;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceSession;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceId;
import su.nornetia.meeting.soap.newMobileApp.dto.HasConferenceRecord;
import su.nornetia.meeting.soap.newMobileApp.dto.HasConferenceRecordResponse;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.fragment.AggregatedProfileFragment;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferenceCreateOrEditFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.ConferenceCardGroupItemView;
import su.nornetia.meeting.ui.view.ParticipantView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Receives its data both as LoaderCallbacks, for the one session loader, and as a comet listener,
 * which triggers reloads. The view fields below belong to whichever agent built the layout and are
 * nulled in onDestroyView, so every method that touches them checks for null first.
 */
public class ConferenceCardFragment extends CardFragment
        implements LoaderManager.LoaderCallbacks<ConferenceCardFragment.ConferenceSessionModel>,
        Api.CometListener {

    /**
     * The only loader this fragment uses. The delete and hide tasks destroy and re-create it by
     * this id, so it must match what the agents pass to initLoader.
     */
    private static final int LOADER_ID = 0;
    /**
     * Argument key for the session id string, read by onCreateLoader through the arguments bundle.
     */
    public static final String EXTRA_CONFERENCE_SESSION_ID = "conference_id";
    /**
     * Optional argument: when this key is absent the loader asks for a plain session, and when
     * present it asks for a planned session with this number.
     */
    public static final String EXTRA_SESSION_NUMBER = "conference_session_number";
    /**
     * Read only by the phone agent's updateTitle, so the title can be chosen before any data has
     * loaded.
     */
    public static final String EXTRA_ROOM = "extra_room";

    /**
     * Null until the first load finishes, and replaced on every reload. Menu building, editing,
     * hiding, copying and the video jump all read it, and most of them do nothing while it is
     * null.
     */
    private ConferenceSessionModel model;

    private ExpandableListView participantsList;
    /**
     * Created once per fragment instance rather than per view, so it outlives view recreation and
     * keeps its last data between onDestroyView and the next load.
     */
    private ParticipantsExpandableAdapter participantsAdapter = new ParticipantsExpandableAdapter();
    private TextView textWarning;
    private TextView textDuration;
    private TextView textType;
    private ImageView imageWarning;
    private ImageView imageDuration;
    private ImageView imageType;
    private ProgressContainerView progressContainerView;
    /**
     * Created lazily by setRefreshTimerIfNeedToBeRefreshed on the main looper. onPause clears
     * everything queued on it, and onResume queues the refresh again.
     */
    private Handler uiHandler;
    /**
     * Set in onAttach and cleared in onDetach. Every view-building and rendering step goes through
     * it, so it is only usable while the fragment is attached.
     */
    private Agent agent;

    /**
     * The session number is written only when non-null, because onCreateLoader uses the key's
     * presence, not a sentinel value, to pick between plain and planned session requests.
     */
    public static ConferenceCardFragment newInstance(String id, Integer sessionNumber, boolean room) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONFERENCE_SESSION_ID, id);
        if (sessionNumber != null) {
            args.putInt(EXTRA_SESSION_NUMBER, sessionNumber);
        }
        args.putBoolean(EXTRA_ROOM, room);
        ConferenceCardFragment fragment = new ConferenceCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers for comets here and unregisters in onDetach, so pushes are received for the whole
     * attached lifetime. The agent must be chosen before onCreateCardView, because createView is
     * delegated to it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Locator.locate(Api.class).addCometListener(this);
        agent = context.getResources().getBoolean(R.bool.isPhone)
                ? new PhoneAgent() : new TabletAgent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below would never be called.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates nothing until a model has loaded. Once it has, agent.updateButtons(data) calls
     * invalidateOptionsMenu, so this runs again with the model. Since isHideable is the negation
     * of isDeletable, the outer condition holds whenever a model exists, and hide is offered
     * exactly when remove is not. Periodical sessions get a menu with dropdown item ids (this only
     * / all); others get single items. Items the model forbids are then hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (model != null &&
                (model.isEditable() || model.isDeletable() || model.isHideable())) {
            if (model.isPeriodical()) {
                inflater.inflate(agent.getMenuResId(true), menu);
                if (!model.isEditable()) {
                    menu.findItem(R.id.action_edit_dropdown).setVisible(false);
                }
                if (!model.isDeletable()) {
                    menu.findItem(R.id.action_remove_dropdown).setVisible(false);
                }
                if (!model.isHideable()) {
                    menu.findItem(R.id.action_hide_conference_dropdown).setVisible(false);
                }
            } else {
                inflater.inflate(agent.getMenuResId(false), menu);
                if (!model.isEditable()) {
                    menu.findItem(R.id.action_edit).setVisible(false);
                }
                if (!model.isDeletable()) {
                    menu.findItem(R.id.action_remove).setVisible(false);
                }
                if (!model.isHideable()) {
                    menu.findItem(R.id.action_hide).setVisible(false);
                }
            }
        }
    }

    /**
     * The phone agent only sets a close button here. The tablet agent also sets the join button
     * from the current model, hidden while the model is still null.
     */
    @Override
    public void onSetupButtons() {
        agent.updateButtons();
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return agent.createView(inflater, container, savedInstanceState);
    }

    /**
     * thisOnly is true for the plain items and the "this only" items, and false for the "all"
     * items. Plain and this-only variants of edit, remove and hide therefore act the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit: {
                editConference(true);
                return true;
            }
            case R.id.action_edit_this_only: {
                editConference(true);
                return true;
            }
            case R.id.action_edit_all: {
                editConference(false);
                return true;
            }
            case R.id.action_remove: {
                askForRemoveConference(true);
                return true;
            }
            case R.id.action_remove_this_only: {
                askForRemoveConference(true);
                return true;
            }
            case R.id.action_remove_all: {
                askForRemoveConference(false);
                return true;
            }
            case R.id.action_hide: {
                askForHideConference(true);
                return true;
            }
            case R.id.action_hide_all: {
                askForHideConference(false);
                return true;
            }
            case R.id.action_hide_this_only: {
                askForHideConference(true);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Re-arms the refresh timer that onPause cancelled. The title is set on every resume, whether
     * or not data has arrived.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (model != null) {
            setRefreshTimerIfNeedToBeRefreshed(model);
        }
        agent.updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiHandler != null) {
            // Passing null removes every pending callback and message on the handler, including a
            // queued refresh.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clearing these lets rendering calls that arrive after the view is gone, such as a late
     * refresh or load, skip the views instead of touching detached ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        participantsList = null;
        textWarning = null;
        textDuration = null;
        textType = null;
        imageWarning = null;
        imageDuration = null;
        imageType = null;
        progressContainerView = null;
    }

    @Override
    public void onDetach() {
        // Cleared before unregistering. A comet that still triggers reload would go through the
        // loader, not the agent.
        agent = null;
        Locator.locate(Api.class).removeCometListener(this);
        super.onDetach();
    }

    @Override
    public boolean isModal() {
        return false;
    }

    //Loader
    @Override
    public Loader<ConferenceSessionModel> onCreateLoader(int id, Bundle args) {
        // args is the fragment arguments bundle passed by initLoader or restartLoader. A missing
        // session number becomes null, which selects the plain-session requests in the loader.
        return new FullConferenceInfoLoader(getActivity(),
                args.getString(EXTRA_CONFERENCE_SESSION_ID),
                args.containsKey(EXTRA_SESSION_NUMBER) ? args.getInt(EXTRA_SESSION_NUMBER) : null);
    }

    @Override
    public void onLoadFinished(Loader<ConferenceSessionModel> loader, ConferenceSessionModel data) {
        // A null result means the loader caught an ApiException, and the card then closes itself
        // instead of showing empty data.
        model = data;
        if (model != null) {
            updateViews(data);
        } else {
            goBack();
        }
    }

    /**
     * Nothing to release: the model stays referenced until the next load replaces it.
     */
    @Override
    public void onLoaderReset(Loader<ConferenceSessionModel> loader) {
    }

    /**
     * thisOnly tells the editing fragment whether to change just this occurrence or the whole
     * series. Nothing happens before the first load.
     */
    private void editConference(boolean thisOnly) {
        if (model != null) {
            showFragment(ConferenceCreateOrEditFragment.createForExistingConference(model.getSessionInfo(), thisOnly));
        }
    }

    /**
     * A room always gets the room question, whatever thisOnly is. Otherwise thisOnly picks between
     * the session question and the whole-conference question. The task captures the model current
     * at the moment of confirmation.
     */
    private void askForHideConference(final boolean thisOnly) {
        int message;

        if (model.isRoom()) {
            message = R.string.hideRoomQuestion;
        } else if (thisOnly) {
            message = R.string.hideSessionQuestion;
        } else {
            message = R.string.hideConferenceQuestion;
        }
        AlertDialogsHelper.createBuilder(getActivity())
                .setMessage(message)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new HideConferenceTask(thisOnly, model, ConferenceCardFragment.this)
                                .execute();
                    }
                })
                .show();
    }

    /**
     * Builds the confirmation dialog on a background thread because, for whole-conference removal,
     * it may first ask the server whether the conference has records. An ApiException or
     * interruption yields null, and the card then closes instead of showing a dialog. Either
     * dialog's yes button leads to postRemoveConference with the same thisOnly.
     */
    private void askForRemoveConference(final boolean thisOnly) {
        new AsyncTask<ConferenceSessionModel, Void, AlertDialog.Builder>() {
            @Override
            protected AlertDialog.Builder doInBackground(ConferenceSessionModel... params) {
                final ConferenceSessionModel model = params[0];

                Api api = Locator.locate(Api.class);
                DomainDTO domainInfo = api.getDomainInfo();

                // The record check is made only when removing the whole conference and the domain
                // info is missing or does not allow record deletion. Removing a single session
                // never checks.
                if (!thisOnly && (domainInfo == null || !domainInfo.mRecordDeletionEnabled)) {
                    ConferenceId conferenceId = new ConferenceId();
                    conferenceId.mId = model.getSessionInfo().mConferenceId.mId;
                    try {
                        HasConferenceRecordResponse conferenceResponse =
                                api.getNewMobileAppService().hasConferenceRecord(
                                        new HasConferenceRecord(conferenceId));
                        // mReturn is a Boolean: null and false both fall through to the ordinary
                        // deletion message.
                        if (conferenceResponse != null && conferenceResponse.mReturn != null
                                && conferenceResponse.mReturn) {
                            return AlertDialogsHelper.createBuilder(getActivity())
                                    .setMessage(R.string.conferenceHasRecordsQuestion)
                                    .setTitle(R.string.deleting)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    postRemoveConference(thisOnly);
                                                }
                                            });
                        }
                    } catch (ApiException | InterruptedException e) {
                        return null;
                    }
                }
                // Same choice as in askForHideConference: the room message wins over the thisOnly
                // distinction.
                int message;
                if (model.isRoom()) {
                    message = R.string.roomDeletingMessage;
                } else if (thisOnly) {
                    message = R.string.sessionDeletingMessage;
                } else {
                    message = R.string.eventDeletingMessage;
                }
                return AlertDialogsHelper.createBuilder(getActivity())
                        .setMessage(message)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        postRemoveConference(thisOnly);
                                    }
                                });
            }

            @Override
            protected void onPostExecute(AlertDialog.Builder builder) {
                // builder is null only after a failed record check, in which case the card is
                // left.
                if (builder != null) {
                    builder.show();
                } else {
                    goBack();
                }
            }
        }.execute(model);
    }

    /**
     * Runs the delete task with the model field as it is when the user confirms.
     */
    private void postRemoveConference(final boolean thisOnly) {
        new DeleteConferenceTask(thisOnly, model, ConferenceCardFragment.this).execute();
    }

    /**
     * Holds the fragment only weakly so that a slow request does not keep a finished fragment
     * alive. onPostExecute checks the reference before acting.
     */
    private static class DeleteConferenceTask extends AsyncTask<ConferenceSessionModel, Void, Object> {
        private final boolean mThisOnly;
        private final ConferenceSessionModel mModel;
        private final WeakReference<ConferenceCardFragment> mHost;

        public DeleteConferenceTask(boolean thisOnly,
                                    ConferenceSessionModel model, ConferenceCardFragment host) {
            mThisOnly = thisOnly;
            mModel = model;
            mHost = new WeakReference<>(host);
        }

        /**
         * Stops the loader and comet listening before the request, so no reload can replace the
         * model or redraw the card while the delete is pending. onPostExecute restores both if the
         * delete fails.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ConferenceCardFragment fragment = mHost.get();
            fragment.getLoaderManager().destroyLoader(LOADER_ID);
            Api api = Locator.locate(Api.class);
            api.removeCometListener(fragment);
        }

        @Override
        protected Object doInBackground(ConferenceSessionModel... models) {
            // The task reads its model from the constructor, not from the execute arguments, which
            // are not passed.
            if (mModel == null) {
                return null;
            }
            // The server's non-null response object counts as success. Any ApiException or
            // interruption is turned into null, which onPostExecute treats as failure.
            try {
                Api api = Locator.locate(Api.class);
                ConferenceWebServiceSoapBinding service = api.getConferenceService();
                boolean isSosmEnabled = Locator.locate(Application.class)
                        .getResources().getBoolean(R.bool.enableSosm);

                // Three cases: a single planned occurrence (id plus session number), a single
                // ordinary session, or the whole conference by its conference id.
                if (mThisOnly) {
                    if (mModel.isPlanned()) {
                        PlannedConferenceSessionId id = new PlannedConferenceSessionId();
                        id.mId = mModel.getSessionInfo().mId.mId;
                        id.mSessionNumber = mModel.getSessionNumber();
                        // Tags the id element with an explicit type attribute, and the body
                        // declares the matching ns namespace prefix, so the server can read the
                        // planned-session id.
                        id.putAttribute("type", "ns:planned_conference_session_id");
                        DeletePlannedConferenceSession body
                                = new DeletePlannedConferenceSession(id);
                        body.putAttribute("xmlns:ns", "http://vendor.example/videoconference");
                        // The SOSM header is set or cleared on every call, because the service
                        // object is shared. Leaving it unset would reuse whatever an earlier
                        // request put there.
                        service.setSosmHeaderContent(isSosmEnabled ?
                                SosmDataBuilder.getHeaderForDeleteConference(id.mId) : null);
                        // The cookie header is set right before each request, after the SOSM
                        // header.
                        service.setCookieHeader();
                        return service.deletePlannedConferenceSession(body);
                    } else {
                        ConferenceSessionId id = new ConferenceSessionId();
                        id.mId = mModel.getSessionInfo().mId.mId;
                        service.setSosmHeaderContent(isSosmEnabled ?
                                SosmDataBuilder.getHeaderForDeleteConference(id.mId) : null);
                        service.setCookieHeader();
                        return service.deleteConferenceSession(new DeleteConferenceSession(id));
                    }
                } else {
                    su.nornetia.meeting.soap.conference.dto.ConferenceId id = mModel.getSessionInfo().mConferenceId;
                    service.setSosmHeaderContent(isSosmEnabled ?
                            SosmDataBuilder.getHeaderForDeleteConference(id.mId) : null);
                    service.setCookieHeader();
                    return service.deleteConference(new DeleteConference(id));
                }
            } catch (ApiException | InterruptedException e) {
                return null;
            }
        }

        /**
         * On success the model is flagged deleted, so any later reload is rejected, and the card
         * closes. On failure, and only if the fragment is still added, comet listening and the
         * loader are restored, undoing onPreExecute. If the fragment is gone, nothing is done.
         */
        @Override
        protected void onPostExecute(Object o) {
            ConferenceCardFragment fragment = mHost.get();
            if (o != null && fragment != null) {
                mModel.setDeleted();
                fragment.goBack();
            } else if (fragment != null && fragment.isAdded()) {
                Locator.locate(Api.class).addCometListener(fragment);
                fragment.getLoaderManager().initLoader(LOADER_ID, fragment.getArguments(), fragment);
            }
        }

    }

    /**
     * Follows the same sequence as DeleteConferenceTask, but unsubscribes the current user instead
     * of deleting: one session when thisOnly, otherwise the whole conference. Unlike the delete
     * task, it sets no SOSM or cookie header before calling.
     */
    private static class HideConferenceTask extends AsyncTask<Void, Void, Object> {

        private final boolean mThisOnly;
        private final ConferenceSessionModel mModel;
        private final WeakReference<ConferenceCardFragment> mHost;

        public HideConferenceTask(boolean thisOnly,
                                  ConferenceSessionModel model, ConferenceCardFragment host) {
            mThisOnly = thisOnly;
            mModel = model;
            mHost = new WeakReference<>(host);
        }

        @Override
        protected void onPreExecute() {
            // Pauses the loader and comet listening for the duration of the request, in the same
            // way as the delete task.
            ConferenceCardFragment fragment = mHost.get();
            fragment.getLoaderManager().destroyLoader(LOADER_ID);
            Api api = Locator.locate(Api.class);
            api.removeCometListener(fragment);
        }

        @Override
        protected Object doInBackground(Void... params) {
            // As in the delete task, the model comes from the constructor. A null model yields
            // null, which onPostExecute treats as failure.
            if (mModel == null) {
                return null;
            }
            try {
                Api api = Locator.locate(Api.class);
                ConferenceWebServiceSoapBinding service = api.getConferenceService();
                if (mThisOnly) {
                    ConferenceSessionId id = new ConferenceSessionId();
                    id.mId = mModel.getSessionInfo().mId.mId;
                    return service.unsubscribeConferenceSession(new UnsubscribeConferenceSession(id));
                } else {
                    su.nornetia.meeting.soap.conference.dto.ConferenceId id = mModel.getSessionInfo().mConferenceId;
                    return service.unsubscribeConference(new UnsubscribeConference(id));
                }
            } catch (ApiException | InterruptedException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Success flags the model hidden and closes the card. Failure restores the comet
            // listener and loader only while the fragment is still added.
            ConferenceCardFragment fragment = mHost.get();
            if (fragment != null && o != null) {
                mModel.setHidden();
                fragment.goBack();
            } else if (fragment != null && fragment.isAdded()) {
                Locator.locate(Api.class).addCometListener(fragment);
                fragment.getLoaderManager().initLoader(LOADER_ID, fragment.getArguments(), fragment);
            }
        }

    }

    /**
     * Passes the session id and its display name to the video screen. Does nothing before the
     * first load.
     */
    private void goToVideo() {
        if (model != null) {
            MainActivity.goToVideo(getActivity(), model.getSessionInfo().mId.mId, model.getSessionInfo().mName);
        }
    }

    /**
     * Renders one model in a fixed order. The refresh timer is queued first, and the spinner is
     * hidden before the buttons. Updating the buttons invalidates the options menu, so the menu is
     * rebuilt from this model.
     */
    private void updateViews(ConferenceSessionModel data) {
        setRefreshTimerIfNeedToBeRefreshed(data);
        setTypeText(data);
        setOnlineTimeText(data);
        setParticipantsList(data);
        setProgress(false);
        updateButtons(data);
        updateWarningAndTitle();
    }

    /**
     * Only for non-room sessions that cannot be started yet: it queues a re-render for the moment
     * the early-start window opens. Example: start 10:00, threshold 30 minutes, so the window
     * opens at 09:30. With server time 09:10 the delay is 20 minutes, 1,200,000 ms. If the window
     * is already open, for instance because the user is not a moderator, nothing is queued.
     */
    private void setRefreshTimerIfNeedToBeRefreshed(final ConferenceSessionModel data) {
        if (!data.isStartable() && !data.isRoom()) {
            if (uiHandler == null) {
                uiHandler = new Handler(Looper.getMainLooper());
            }

            IVCSCalendar calendar = IVCSCalendar.fromSoapTime(data.getSessionInfo().mStartDate);
            // Moves the start time back by CONFERENCE_EARLY_START_THRESHOLD minutes, the same
            // window isItTimeToStartConference checks.
            calendar.add(Calendar.MINUTE, -ConferenceSessionModel.CONFERENCE_EARLY_START_THRESHOLD);
            IVCSCalendar now = IVCSCalendar.serverTime();
            if (now.after(calendar)) {
                return;
            }
            // The runnable re-renders with the same data, not fresh data. Only the time-dependent
            // checks, such as isStartable, change on that pass.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViews(data);
                }
            }, calendar.getTimeInMillis() - now.getTimeInMillis());
        }
    }

    private void updateButtons(ConferenceSessionModel data) {
        agent.updateButtons(data);
    }

    /**
     * The progress container belongs to the current view, and the call is skipped once the view is
     * destroyed.
     */
    private void setProgress(boolean progress) {
        if (progressContainerView != null) {
            progressContainerView.setProgress(progress);
        }
    }

    private void setTypeText(ConferenceSessionModel data) {
        agent.updateTypeText(data);
    }

    private void setOnlineTimeText(ConferenceSessionModel data) {
        agent.updateOnlineTimeText(data);
    }

    /**
     * Builds the HTML for the description group: the session description followed by a blank line,
     * then the connection parameters' name in bold and each item separated by blank lines. A LINK
     * item puts its value in its own paragraph; other items render as "name: value". Example:
     * description "Weekly sync" with one item named Phone gives "Weekly
     * sync<br/><br/><b>…</b><br/><br/>Phone: …".
     */
    private void setParticipantsList(ConferenceSessionModel data) {
        String description = data.getSessionInfo().mDescription;
        if (!Strings.isNullOrEmpty(description)) {
            // The break is appended only to a real description, so an empty one does not start
            // with blank lines.
            description += "<br/><br/>";
        }

        if (model != null) {
            ConnectionParams cp = model.collectConnectionsParams(getActivity());
            if (!cp.isEmpty()) {
                // The description can still be null here, when the session has none, so it is
                // replaced by an empty string before appending.
                description = (description == null ? "" : description) + "<b>" + cp.getName() + "</b><br/><br/>"
                        + Strings.join("<br/><br/>",
                        cp.getItems(),
                        new Strings.StringRenderer<ConnectionParams.ConnectionItem>() {
                            @Override
                            public String toString(ConnectionParams.ConnectionItem item) {
                                switch (item.type) {
                                    case LINK:
                                        return item.name + ":<br/><br/>" + item.value;
                                    default:
                                        return item.name + ": " + item.value;
                                }
                            }
                        });
            }
        }

        // If the description ends up null or empty, the adapter shows only the participants group.
        participantsAdapter.setData(filterParticipantList(data.participantList), description);
    }

    /**
     * A moderator, or anyone while no model exists, sees the full list. Everyone else sees only
     * their own entry and the moderators. The result is a new list sorted by
     * PARTICIPANTS_LIST_COMPARATOR, and the input list is left unchanged.
     */
    private List<MobileConferenceSessionParticipantDTO> filterParticipantList(List<MobileConferenceSessionParticipantDTO> participantList) {
        List<MobileConferenceSessionParticipantDTO> displayedParticipantList
                = new ArrayList<>();
        if (model == null || model.userIsConferenceModerator()) {
            displayedParticipantList.addAll(participantList);
        } else {
            for (MobileConferenceSessionParticipantDTO participant : participantList) {
                if (model.isParticipantAUser(participant)) {
                    displayedParticipantList.add(participant);
                } else if (model.isParticipantAModerator(participant)) {
                    displayedParticipantList.add(participant);
                }
            }
        }
        Collections.sort(displayedParticipantList, PARTICIPANTS_LIST_COMPARATOR);
        return displayedParticipantList;
    }

    /**
     * Orders participants by descending role mask, then by String.compareTo on the values
     * Strings.indemnify returns for their names. Example: a moderator-attendee (mask 5) comes
     * before a speaker (mask 2), who comes before an attendee (mask 1).
     */
    private static final Comparator<? super MobileConferenceSessionParticipantDTO> PARTICIPANTS_LIST_COMPARATOR
            = new Comparator<MobileConferenceSessionParticipantDTO>() {
        @Override
        public int compare(MobileConferenceSessionParticipantDTO o1,
                           MobileConferenceSessionParticipantDTO o2) {

            int o1Mask = computeRoleMask(o1.mRoles);
            int o2Mask = computeRoleMask(o2.mRoles);

            if (o1Mask > o2Mask) {
                return -1;
            } else if (o1Mask < o2Mask) {
                return 1;
            } else {
                String s1 = Strings.indemnify(o1.mName);
                String s2 = Strings.indemnify(o2.mName);
                return s1.compareTo(s2);
            }
        }
    };

    /**
     * Combines the roles into bits: attendee 1, speaker 2, moderator 4. Repeated roles change
     * nothing, and other role values add no bit. Example: [ATTENDEE, MODERATOR] gives 5. The same
     * mask is passed to ParticipantView.setRole.
     */
    private static int computeRoleMask(List<ConferenceRoleType> roles) {
        int mask = 0;
        for (ConferenceRoleType role : roles) {
            switch (role.mValue) {
                case ATTENDEE: {
                    mask |= 1;
                    break;
                }
                case SPEAKER: {
                    mask |= 2;
                    break;
                }
                case MODERATOR: {
                    mask |= 4;
                    break;
                }
            }
        }
        return mask;
    }

    /**
     * First hides both warning views, then shows at most one warning. Expired subscription, image
     * level 1, takes precedence over overdue, image level 0. The agent is told whether a problem
     * is shown, and it also refreshes the name or title. When either warning view is missing, or
     * no model exists, the agent is not called at all.
     */
    private void updateWarningAndTitle() {
        if (textWarning != null) {
            if (imageWarning != null) {
                imageWarning.setVisibility(View.GONE);
                textWarning.setVisibility(View.GONE);
                if (model != null) {
                    // The expired-subscription warning is shown only for rooms or for sessions
                    // still in NO_STARTED. A running or stopped session with an expired
                    // subscription gets no warning from this branch.
                    if (!model.isSubscriptionGood()
                            && (model.isRoom() || model.getSessionInfo().mState.mValue == ConferenceSessionState.Value.NO_STARTED)) {
                        imageWarning.setVisibility(View.VISIBLE);
                        textWarning.setVisibility(View.VISIBLE);
                        imageWarning.setImageLevel(1);
                        textWarning.setText(R.string.subscriptionHasExpiredErrorText);
                        agent.updateWarningState(true);
                    } else if (model.isOverdue()) {
                        imageWarning.setVisibility(View.VISIBLE);
                        textWarning.setVisibility(View.VISIBLE);
                        imageWarning.setImageLevel(0);
                        textWarning.setText(R.string.overdueErrorText);
                        agent.updateWarningState(true);
                    } else {
                        agent.updateWarningState(false);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the connection parameters from the current model on each call and opens their copy
     * dialog. It is reached by tapping or long-pressing the description row.
     */
    protected void showCopyMenu() {
        if (model != null) {
            FragmentActivity activity = getActivity();
            ConnectionParams cp = model.collectConnectionsParams(activity);
            cp.showCopyDialog(activity);
        }
    }

    /**
     * Loads one session's info and participants on the loader's worker thread. The two requests
     * are sent one after the other on the shared conference service.
     */
    private static class FullConferenceInfoLoader
            extends NewThreadLoader<ConferenceSessionModel> {
        private final String conferenceSessionId;
        private final Integer sessionNumber;

        private FullConferenceInfoLoader(Context context, String cId, Integer sNumber) {
            super(context);
            conferenceSessionId = cId;
            sessionNumber = sNumber;
        }

        /**
         * An ApiException from either request is logged and turns into a null model, which closes
         * the card. InterruptedException is passed on to NewThreadLoader.
         */
        @Override
        protected ConferenceSessionModel loadInBackground(int id) throws InterruptedException {
            Debug.log(ConferenceCardFragment.class, "Loading info");
            try {
                Api api = Locator.locate(Api.class);
                ConferenceWebServiceSoapBinding service = api.getConferenceService();
                service.suppressErrors(4);
                MobileFullConferenceSessionInfoDTO result;
                List<MobileConferenceSessionParticipantDTO> participants;
                // With no session number, it uses the plain session id and the first request pair.
                // With a number, it uses a planned id carrying that number and the "2" variants of
                // both requests.
                if (sessionNumber == null) {
                    final ConferenceSessionId sessionId = new ConferenceSessionId();
                    sessionId.mId = conferenceSessionId;
                    result = service.getConferenceSessionInfoById(new GetConferenceSessionInfoById(sessionId)).mReturn;
                    participants = service.getConferenceSessionParticipants(new GetConferenceSessionParticipants(sessionId)).mReturn;
                } else {
                    final PlannedConferenceSessionId sessionId = new PlannedConferenceSessionId();
                    sessionId.mId = conferenceSessionId;
                    sessionId.mSessionNumber = sessionNumber;
                    result = service.getConferenceSessionInfoById2(new GetConferenceSessionInfoById2(sessionId)).mReturn;
                    participants = service.getConferenceSessionParticipants2(new GetConferenceSessionParticipants2(sessionId)).mReturn;
                }
                // The session number is kept in the model, because isPlanned and the
                // planned-occurrence delete need it.
                return new ConferenceSessionModel(sessionNumber, result, participants);
            } catch (ApiException e) {
                Debug.log(e);
                return null;
            }
        }
    }

    /**
     * Any comet with a message whose name starts with conferenceSession reloads the card,
     * whichever session it concerns. The method always returns false.
     */
    @Override
    public boolean onCometArrived(Comet comet) {
        if (comet.hasMessagesStartsWith("conferenceSession")) {
            reload();
        }
        return false;
    }

    /**
     * Rejected until a first model exists, and after a successful delete, so a push cannot
     * resurrect a removed session. restartLoader drops the old result, and forceLoad starts the
     * fetch right away.
     */
    private void reload() {
        if (model == null || model.isDeleted()) {
            Debug.log(ConferenceCardFragment.class, "Model reloading rejected");
            return;
        }
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this).forceLoad();
    }

    /**
     * Has two groups when a description exists: group 0 holds the description as its single child
     * and group 1 holds the participants. Without a description there is only the participants
     * group, at position 0. All index logic below keys off whether description is null.
     */
    private class ParticipantsExpandableAdapter extends BaseExpandableListAdapter {

        private String description;
        private AvatarImageLoader loader;
        private List<MobileConferenceSessionParticipantDTO> dtos = new ArrayList<>();

        /**
         * An empty string is normalized to null, so an empty description removes its group instead
         * of showing an empty row.
         */
        public void setData(List<MobileConferenceSessionParticipantDTO> dtos, String description) {
            this.description = description;
            if ("".equals(description)) {
                this.description = null;
            }
            this.dtos = dtos;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            // One group for participants only, two when a description is present.
            return description == null ? 1 : 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0 && description != null) {
                return 1;
            } else {
                // This branch also covers group 0 when there is no description, because
                // participants then occupy position 0.
                return dtos.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition == 0 && description != null) {
                return description;
            } else {
                return dtos;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0 && description != null) {
                return description;
            } else {
                return dtos.get(childPosition);
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Combines group and child into one id. Example: group 1, child 3 gives 1003. The ids
            // are declared unstable below.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses the recycled header view when one is given, and re-sets its icon and name each
         * time, since the same view can come back for either group.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ConferenceCardGroupItemView view;
            if (convertView == null) {
                view = new ConferenceCardGroupItemView(getContext(),
                        agent.getListGroupHeaderLayout());
            } else {
                view = (ConferenceCardGroupItemView) convertView;
            }
            if (groupPosition == 0 && description != null) {
                view.setIcon(agent.getInfoDrawable());
                view.setName(getString(R.string.description));
            } else {
                view.setIcon(agent.getParticipantsDrawable());
                view.setName(getString(R.string.participants));
            }
            return view;
        }

        /**
         * Type 1 is the description row: it is created once per recycled view and filled with the
         * description parsed from HTML. Type 0 is a participant row, whose name, role mask and
         * avatar are refreshed on every bind.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            int type = getChildType(groupPosition, childPosition);
            if (type == 1) {
                if (convertView == null) {
                    convertView = agent.createDescriptionView(getContext(), parent);
                }
                agent.updateDescriptionView(convertView, Html.fromHtml(description));
                return convertView;
            } else {
                ParticipantView view;
                // A recycled view is reused only if it is a ParticipantView. Otherwise a new one
                // is built, so a description view is never rebound as a participant.
                if (convertView == null || !(convertView instanceof ParticipantView)) {
                    // One avatar loader is created on first use and shared by every participant
                    // row.
                    if (loader == null) {
                        loader = new AvatarImageLoader(getContext(), R.dimen.avatarHeightSmall, R.color.ivcsLightFg);
                        loader.loadByProfileId(true);
                    }
                    view = agent.createParticipantView(getContext(), loader);
                } else {
                    view = (ParticipantView) convertView;
                }
                MobileConferenceSessionParticipantDTO dto =
                        (MobileConferenceSessionParticipantDTO) getChild(groupPosition, childPosition);
                view.setName(dto.mName);
                view.setRole(computeRoleMask(dto.mRoles));
                // A participant without a profile id gets a null avatar id.
                view.setAvatar(dto.mProfileId != null ? dto.mProfileId.mId : null);
                return view;
            }
        }

        @Override
        public int getChildTypeCount() {
            // Two row kinds, matching the values 0 and 1 returned by getChildType.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Only the child of the description group, which exists only when a description does,
            // is type 1.
            return description != null && groupPosition == 0 ? 1 : 0;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Tapping a participant opens an aggregated profile card built from the participant DTO and
     * its profile id, if it has one. Tapping the description opens the copy menu. The click is
     * always consumed.
     */
    private class ListItemClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            int type = participantsAdapter.getChildType(groupPosition, childPosition);
            if (type == 0) {
                MobileAbstractParticipantDTO dto = (MobileAbstractParticipantDTO)
                        participantsAdapter.getChild(groupPosition, childPosition);
                if (dto != null) {
                    // Keys are the plain strings AggregatedProfileFragment reads. The public
                    // profile id is added only when the participant has one.
                    Bundle arguments = new Bundle();
                    arguments.putString("extra_card_name",
                            getResources().getString(R.string.participant));
                    arguments.putSerializable("extra_participant_dto", dto);
                    arguments.putInt("extra_scope", 0);
                    if (dto.mProfileId != null) {
                        arguments.putString("extra_public_profile_id", dto.mProfileId.mId);
                    }
                    AggregatedProfileFragment fragment = new AggregatedProfileFragment();
                    fragment.setArguments(arguments);
                    showFragment(fragment);
                }
            } else if (type == 1) {
                showCopyMenu();
            }
            return true;
        }
    }

    /**
     * Runs on every layout pass and keeps the expand/collapse indicator in a 36dp band at the
     * right edge of the list. Example: a 400px list on a phone at 2px per dp gives 400 - 48 = 352
     * and a 72px band, so the bounds are 280 to 352.
     */
    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (participantsList != null) {
                int width = participantsList.getWidth()
                        - agent.getAdditionalRightPadding();
                float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                        getResources().getDisplayMetrics());
                // setIndicatorBoundsRelative exists only from API 18. Older devices use the
                // absolute-bounds call.
                if (Build.VERSION.SDK_INT < 18) {
                    //noinspection deprecation
                    participantsList.setIndicatorBounds((int) (width - size), width);
                } else {
                    participantsList.setIndicatorBoundsRelative((int) (width - size), width);
                }
            }
        }
    }

    /**
     * Decodes id as a packed position. Long presses on child rows are consumed, but only the
     * description row reacts, with the copy menu. Long presses on group rows return false, so the
     * list handles them normally.
     */
    private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (ExpandableListView.getPackedPositionType(id) ==
                    ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                int gp = ExpandableListView.getPackedPositionGroup(id);
                int cp = ExpandableListView.getPackedPositionChild(id);
                int type = participantsAdapter.getChildType(gp, cp);
                if (type == 1) {
                    showCopyMenu();
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Holds what differs between phone and tablet: layout, icons, padding, title handling and
     * where the start/join button lives. Concrete agents are inner classes and write straight into
     * the fragment's view fields.
     */
    private abstract class Agent {

        /**
         * Loads resId, which the agents pass as selectors, and gives it the intrinsic width and
         * height of resIdForSize, so it draws at that icon's size. The two branches differ only in
         * how the drawables are fetched.
         */
        Drawable createBoundedBitmap(int resId, int resIdForSize) {
            Drawable icon, iconForSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = getResources().getDrawable(resId, null);
                iconForSize = getResources().getDrawable(resIdForSize, null);
            } else {
                icon = ContextCompat.getDrawable(getContext(), resId);
                iconForSize = ContextCompat.getDrawable(getContext(), resIdForSize);
            }
            icon.setBounds(0, 0, iconForSize.getIntrinsicWidth(), iconForSize.getIntrinsicHeight());
            return icon;
        }

        abstract ParticipantView createParticipantView(Context context, AvatarImageLoader loader);

        abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

        abstract View createDescriptionView(Context context, ViewGroup parent);

        abstract void updateDescriptionView(View view, Spanned spanned);

        abstract void updateTypeText(ConferenceSessionModel data);

        abstract void updateOnlineTimeText(ConferenceSessionModel data);

        abstract void updateButtons();

        abstract void updateButtons(ConferenceSessionModel data);

        public abstract void updateTitle();

        public abstract void updateWarningState(boolean isProblem);

        public abstract int getMenuResId(boolean mModelIsPeriodical);

        public abstract int getListItemBackgroundColor();

        abstract int getAdditionalRightPadding();

        abstract Drawable getInfoDrawable();

        abstract int getListGroupHeaderLayout();

        abstract Drawable getParticipantsDrawable();
    }

    /**
     * The phone layout puts the event name, warning and duration in a header view inside the list,
     * and uses its own start/join button instead of the card buttons.
     */
    private class PhoneAgent extends Agent {
        private TextView nameTextView;
        private Button startEventButton;
        /**
         * The density factor is read once, when the agent is built in onAttach, for use by dpToPx.
         */
        private final float pixelsInDp
                = AndroidUtils.getPixelsInDip(ConferenceCardFragment.this.getActivity());

        @Override
        Drawable getParticipantsDrawable() {
            return createBoundedBitmap(R.drawable.selector_nl_participants, R.drawable.ic_nl_participants);
        }

        @Override
        Drawable getInfoDrawable() {
            return createBoundedBitmap(R.drawable.selector_nl_info, R.drawable.ic_nl_info);
        }

        @Override
        int getAdditionalRightPadding() {
            return dpToPx(24);
        }

        /**
         * Inflates the header without a parent, because it is attached through addHeaderView. The
         * progress spinner is shown only on a fresh creation. The view fields are filled from the
         * header or the main layout, depending on where each view lives. Initializing the loader
         * last ensures that its result can only arrive once the views exist.
         */
        @Override
        View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View header = inflater.inflate(R.layout.fragment_nl_conference_card_header, null);
            View view = inflater.inflate(R.layout.fragment_nl_conference_card, container, false);

            progressContainerView = (ProgressContainerView)
                    view.findViewById(R.id.progressContainer);
            if (savedInstanceState == null) {
                progressContainerView.setProgress(true);
            }

            participantsList =
                    (ExpandableListView) view.findViewById(R.id.listParticipantsAndDescription);
            // The header is added before setAdapter, since older ListView versions reject
            // addHeaderView after an adapter is set.
            participantsList.addHeaderView(header);
            participantsList.setAdapter(participantsAdapter);
            // Both groups are expanded up front. With no description the adapter has only one
            // group, and it is still expanded.
            participantsList.expandGroup(0);
            participantsList.expandGroup(1);
            participantsList.setBackgroundColor(getListItemBackgroundColor());
            participantsList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new MyOnGlobalLayoutListener());
            participantsList.setOnChildClickListener(new ListItemClickListener());
            participantsList.setOnItemLongClickListener(new MyOnItemLongClickListener());

            startEventButton = (Button) view.findViewById(R.id.buttonStartEvent);
            startEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToVideo();
                }
            });

            imageWarning = (ImageView) header.findViewById(R.id.imageWarning);
            textWarning = (TextView) header.findViewById(R.id.textWarning);
            imageType = (ImageView) view.findViewById(R.id.imageType);
            textType = (TextView) view.findViewById(R.id.textType);
            textDuration = (TextView) header.findViewById(R.id.textDuration);
            imageDuration = (ImageView) view.findViewById(R.id.imageDuration);
            nameTextView = (TextView) header.findViewById(R.id.textEventName);
            getLoaderManager().initLoader(LOADER_ID, getArguments(), ConferenceCardFragment.this);
            return view;
        }

        @Override
        ParticipantView createParticipantView(Context context, AvatarImageLoader loader) {
            ParticipantView view = new ParticipantView(context, loader);
            // Indents the participant row's first child by 7dp.
            view.getChildAt(0).setPadding(dpToPx(7), 0, 0, 0);
            return view;
        }

        /**
         * Truncates toward zero: at 1.5 px per dp, 7dp gives 10px, not 11.
         */
        int dpToPx(int dp) {
            return (int) (pixelsInDp * dp);
        }

        @Override
        View createDescriptionView(Context context, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_conference_card_description_view, parent, false);
            view.setPadding(dpToPx(24), 0, 0, 0);
            return view;
        }

        @Override
        void updateDescriptionView(View view, Spanned spanned) {
            TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
            textView.setText(spanned);
        }

        @Override
        void updateTypeText(ConferenceSessionModel data) {
            if (textType != null && imageType != null) {
                MobileConferenceSessionInfoDTO sessionInfo = data.getSessionInfo();
                // The level comes from the conference type's ordinal and the audio-translation
                // ordinal, which defaults to 1 when the session has none. The same level drives
                // the image level and indexes the eventName string array.
                int typeLevel = Utils.getEventTypeLevel(sessionInfo.mConferenceType.mValue.ordinal(),
                        sessionInfo.mAudioTranslation == null ? 1 : sessionInfo.mAudioTranslation.mValue.ordinal());
                Drawable drawable = imageType.getDrawable();
                drawable.setLevel(typeLevel);
                String[] types = getResources().getStringArray(R.array.eventName);
                textType.setText(types[typeLevel]);
            }
        }

        /**
         * Rooms hide the time row. For sessions the row shows start–end in the device's time
         * format, where the start is the actual start if known, otherwise the planned one.
         */
        @Override
        void updateOnlineTimeText(ConferenceSessionModel data) {
            if (textDuration != null && imageDuration != null) {
                if (data.isRoom()) {
                    textDuration.setVisibility(View.GONE);
                    imageDuration.setVisibility(View.GONE);
                } else {
                    textDuration.setVisibility(View.VISIBLE);
                    imageDuration.setVisibility(View.VISIBLE);
                    String text;
                    Date startTime = Utils.convertStringToDate(
                            Strings.firstNotNull(data.getSessionInfo().mActualStartDate,
                                    data.getSessionInfo().mStartDate));
                    DateFormat format = android.text.format.DateFormat.getTimeFormat(textDuration.getContext());
                    text = format.format(startTime);
                    // mDuration is added to the Date's milliseconds, so it is taken as
                    // milliseconds. Example: start 10:00 plus 5,400,000 ms reads "10:00 - 11:30".
                    startTime.setTime(startTime.getTime() + data.getSessionInfo().mDuration);
                    text += " - " + format.format(startTime);
                    textDuration.setText(text);
                }
            }
        }

        /**
         * Reads the room flag from the arguments rather than the model, so the title is correct on
         * resume even before data arrives.
         */
        @Override
        public void updateTitle() {
            boolean isRoom = getArguments().getBoolean(EXTRA_ROOM, false);
            setTitle(isRoom ? R.string.room : R.string.event);
        }

        /**
         * Writes the session name into the header and colors it with the warning color when a
         * problem is shown, otherwise black. Does nothing until both the header and a model exist.
         */
        @Override
        public void updateWarningState(boolean isProblem) {
            if (nameTextView != null && model != null) {
                @ColorInt int color = isProblem
                        ? ContextCompat.getColor(getActivity(), R.color.ivcsWarning)
                        : Color.BLACK;
                nameTextView.setText(model.getSessionInfo().mName);
                nameTextView.setTextColor(color);
            }
        }

        /**
         * The phone card has only a close button, shown as a home control. Starting and joining
         * use startEventButton.
         */
        @Override
        public void updateButtons() {
            getNeutralButton()
                    .setText(R.string.close)
                    .displayAsHome()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });
        }

        /**
         * Shows "start" for a startable session, the join text for a joinable one, and hides the
         * button otherwise. Invalidating the menu makes onCreateOptionsMenu run again with the
         * loaded model.
         */
        @Override
        void updateButtons(ConferenceSessionModel data) {
            if (data.isStartable()) {
                startEventButton.setVisibility(View.VISIBLE);
                startEventButton.setText(R.string.start_conference);
            } else if (data.isJoinable()) {
                startEventButton.setVisibility(View.VISIBLE);
                startEventButton.setText(getJoinButtonText(data));
            } else {
                startEventButton.setVisibility(View.GONE);
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }

        @Override
        public int getMenuResId(boolean isPeriodical) {
            if (isPeriodical) {
                return R.menu.fragment_nl_conference_card_periodical;
            } else {
                return R.menu.fragment_nl_conference_card;
            }
        }

        @Override
        public int getListItemBackgroundColor() {
            return 0;
        }

        @Override
        int getListGroupHeaderLayout() {
            return R.layout.view_nl_conference_card_list_group;
        }
    }

    /**
     * The tablet layout has no list header. The session name goes into the action bar title, and
     * start/join uses the card's positive button.
     */
    private class TabletAgent extends Agent {
        
        @Override
        Drawable getParticipantsDrawable() {
            return createBoundedBitmap(R.drawable.selector_people_icon, R.drawable.ic_people_icon);
        }

        @Override
        Drawable getInfoDrawable() {
            return createBoundedBitmap(R.drawable.selector_info, R.drawable.ic_info);
        }

        @Override
        int getAdditionalRightPadding() {
            return 0;
        }

        /**
         * Unlike the phone agent, the tablet agent always shows the spinner on creation, and
         * updateViews hides it once data arrives. The loader is again started only after the view
         * fields are assigned.
         */
        @Override
        View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_conference_card, container, false);
            participantsList = (ExpandableListView) view.findViewById(R.id.listParticipantsAndDescription);
            participantsList.setAdapter(participantsAdapter);
            participantsList.expandGroup(0);
            participantsList.expandGroup(1);
            participantsList.setBackgroundColor(getListItemBackgroundColor());
            participantsList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new MyOnGlobalLayoutListener());
            participantsList.setOnChildClickListener(new ListItemClickListener());
            participantsList.setOnItemLongClickListener(new MyOnItemLongClickListener());

            imageWarning = (ImageView) view.findViewById(R.id.imageWarning);
            textWarning = (TextView) view.findViewById(R.id.textWarning);
            imageType = (ImageView) view.findViewById(R.id.imageType);
            textType = (TextView) view.findViewById(R.id.textType);
            imageDuration = (ImageView) view.findViewById(R.id.imageDuration);
            textDuration = (TextView) view.findViewById(R.id.textDuration);

            progressContainerView = (ProgressContainerView) view.findViewById(R.id.progressContainer);
            progressContainerView.setProgress(true);

            getLoaderManager().initLoader(LOADER_ID, getArguments(), ConferenceCardFragment.this);
            return view;
        }

        @Override
        ParticipantView createParticipantView(Context context, AvatarImageLoader loader) {
            return new ParticipantView(context, loader);
        }

        @Override
        View createDescriptionView(Context context, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.view_conference_card_description_view, parent, false);
        }

        @Override
        void updateDescriptionView(View view, Spanned spanned) {
            TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
            textView.setText(spanned);
        }

        @Override
        void updateTypeText(ConferenceSessionModel data) {
            if (textType != null && imageType != null) {
                MobileConferenceSessionInfoDTO sessionInfo = data.getSessionInfo();
                int typeLevel = Utils.getEventTypeLevel(sessionInfo.mConferenceType.mValue.ordinal(),
                        sessionInfo.mAudioTranslation == null ? 1 : sessionInfo.mAudioTranslation.mValue.ordinal());
                Drawable drawable = imageType.getDrawable();
                drawable.setLevel(typeLevel);
                String[] types = getResources().getStringArray(R.array.eventName);
                textType.setText(types[typeLevel]);
            }
        }

        @Override
        void updateOnlineTimeText(ConferenceSessionModel data) {
            if (textDuration != null && imageDuration != null) {
                if (data.isRoom()) {
                    textDuration.setVisibility(View.GONE);
                    imageDuration.setVisibility(View.GONE);
                } else {
                    textDuration.setVisibility(View.VISIBLE);
                    imageDuration.setVisibility(View.VISIBLE);
                    String text;
                    Date startTime = Utils.convertStringToDate(
                            Strings.firstNotNull(data.getSessionInfo().mActualStartDate,
                                    data.getSessionInfo().mStartDate));
                    DateFormat format = android.text.format.DateFormat.getTimeFormat(getContext());
                    text = format.format(startTime);
                    startTime.setTime(startTime.getTime() + data.getSessionInfo().mDuration);
                    text += " - " + format.format(startTime);
                    textDuration.setText(text);
                }
            }
        }

        /**
         * Deliberately empty: on tablets the title is set by updateWarningState once data has
         * loaded.
         */
        @Override
        public void updateTitle() {
        }

        /**
         * Puts the session name in the action bar inside an HTML font tag colored warning or
         * green. Masking with 0xFFFFFF drops the alpha byte, so for example 0xFF336699 becomes
         * 336699 in the hex format. Without a model the title text is empty.
         */
        @Override
        public void updateWarningState(boolean isProblem) {
            ActionBar actionBar = getActivity() != null
                    ? getActivity().getActionBar()
                    : null;
            if (actionBar != null) {
                int color = isProblem ? R.color.ivcsWarning : R.color.newStandardGreen;
                String coloredString = String.format("<font color='#%x'>%s</font>",
                        ContextCompat.getColor(getActivity(), color) & 0xFFFFFF,
                        model != null ? model.getSessionInfo().mName : "");
                Spanned text = Html.fromHtml(coloredString);
                actionBar.setTitle(text);
            }
        }

        /**
         * Called before any load, so the positive button stays hidden until a model says the
         * session is joinable. Its click always goes to the video screen, including when
         * updateButtons(data) later relabels it as start.
         */
        @Override
        public void updateButtons() {
            getPositiveButton()
                    .setText(getJoinButtonText(model))
                    .setVisible(model != null && model.isJoinable())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToVideo();
                        }
                    });
            getNeutralButton()
                    .setText(R.string.close)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });
        }

        /**
         * Same decision as the phone version, applied to the card's positive button, and it also
         * invalidates the options menu.
         */
        @Override
        void updateButtons(ConferenceSessionModel data) {
            if (data.isStartable()) {
                getPositiveButton()
                        .setVisible(true)
                        .setText(R.string.start_conference);
            } else if (data.isJoinable()) {
                getPositiveButton()
                        .setVisible(true)
                        .setText(getJoinButtonText(data));
            } else {
                getPositiveButton()
                        .setVisible(false);
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }

        @Override
        public int getMenuResId(boolean isPeriodical) {
            if (isPeriodical) {
                return R.menu.fragment_conference_card_periodical;
            } else {
                return R.menu.fragment_conference_card;
            }
        }

        @Override
        public int getListItemBackgroundColor() {
            return 0;
        }

        @Override
        int getListGroupHeaderLayout() {
            return R.layout.view_conference_card_list_group;
        }
    }

    /**
     * Rooms get "join the room" and everything else, including a null model, gets the plain join
     * text.
     */
    private
    @StringRes
    int getJoinButtonText(ConferenceSessionModel model) {
        return model != null && model.isRoom() ? R.string.joinTheRoom : R.string.join;
    }

    /**
     * A snapshot of one load: the session info, the participants and the optional session number,
     * plus flags set after a successful delete or hide. The role and permission checks look up the
     * current profile from Api on every call, so their answers follow the logged-in profile, not
     * the time of loading.
     */
    public static class ConferenceSessionModel {

        /**
         * In minutes: a session may be started from this long before its planned start, and the
         * refresh timer fires at that same point.
         */
        public static final int CONFERENCE_EARLY_START_THRESHOLD = 30;

        /**
         * Located when the model is built, which happens on the loader thread, and used by
         * isParticipantAUser. userIsConferenceModerator locates Api again instead.
         */
        private Api api = Locator.locate(Api.class);
        /**
         * Set by the delete task on success. reload checks it so that later comets do not reload a
         * removed session.
         */
        private AtomicBoolean isDeleted = new AtomicBoolean(false);
        private AtomicBoolean isHidden = new AtomicBoolean(false);
        private Integer sessionNumber;
        private MobileFullConferenceSessionInfoDTO sessionInfo;
        private List<MobileConferenceSessionParticipantDTO> participantList;

        private ConferenceSessionModel(Integer sessionNumber, MobileFullConferenceSessionInfoDTO sessionInfo, List<MobileConferenceSessionParticipantDTO> participantList) {
            this.sessionNumber = sessionNumber;
            this.sessionInfo = sessionInfo;
            this.participantList = participantList;
        }

        public void setDeleted() {
            isDeleted.set(true);
        }

        public void setHidden() {
            isHidden.set(true);
        }

        public boolean isDeleted() {
            return isDeleted.get();
        }

        /**
         * Needs both a requested session number and an id of the planned type from the server.
         * Only then does a this-only delete use the planned-occurrence request.
         */
        public boolean isPlanned() {
            return sessionNumber != null && sessionInfo != null && sessionInfo.mId instanceof PlannedConferenceSessionId;
        }

        /**
         * Null becomes 0. The delete task calls this only after isPlanned, which has already
         * required a non-null number.
         */
        public int getSessionNumber() {
            return sessionNumber == null ? 0 : sessionNumber;
        }

        public MobileFullConferenceSessionInfoDTO getSessionInfo() {
            return sessionInfo;
        }

        /**
         * mPeriodical is a Boolean, and null counts as not periodical.
         */
        public boolean isPeriodical() {
            return sessionInfo.mPeriodical != null && sessionInfo.mPeriodical;
        }

        /**
         * Editable only for non-room sessions that are not STOPPED, and only for a moderator.
         */
        public boolean isEditable() {
            return !isRoom() && sessionInfo != null
                    && sessionInfo.mState.mValue != ConferenceSessionState.Value.STOPPED
                    && userIsConferenceModerator();
        }

        /**
         * A room can be deleted by its moderator in any state. A session can be deleted by a
         * moderator unless it is ACTIVE or PAUSE.
         */
        public boolean isDeletable() {
            if (isRoom()) {
                return userIsConferenceModerator();
            } else {
                return sessionInfo != null
                        && sessionInfo.mState.mValue != ConferenceSessionState.Value.ACTIVE
                        && sessionInfo.mState.mValue != ConferenceSessionState.Value.PAUSE
                        && userIsConferenceModerator();
            }
        }

        /**
         * Exactly the complement of isDeletable, so the menu offers hide wherever remove is not
         * available.
         */
        public boolean isHideable() {
            return !isDeletable();
        }

        /**
         * Looks at the first participant entry whose profile id matches the logged-in profile and
         * decides from that entry alone. Later entries for the same profile are not checked. With
         * no profile info or no match, the result is false.
         */
        public boolean userIsConferenceModerator() {
            ProfileDTO profileInfo = Locator.locate(Api.class).getProfileInfo();
            if (profileInfo != null) {
                for (MobileConferenceSessionParticipantDTO participant : participantList) {
                    if (participant.mProfileId != null && participant.mProfileId.mId.equals(profileInfo.mId.mId)) {
                        return isParticipantAModerator(participant);
                    }
                }
            }

            return false;
        }

        /**
         * Compares profile ids. Participants without a profile id, or a missing own profile, never
         * match.
         */
        public boolean isParticipantAUser(MobileConferenceSessionParticipantDTO participant) {
            ProfileDTO myProfile = api.getProfileInfo();
            return myProfile != null && participant.mProfileId != null
                    && participant.mProfileId.mId.equals(myProfile.mId.mId);
        }

        public boolean isParticipantAModerator(MobileConferenceSessionParticipantDTO participant) {
            return isParticipantHasARole(participant, ConferenceRoleType.Value.MODERATOR);
        }

        /**
         * Linear scan of the participant's roles, and true on the first match.
         */
        public boolean isParticipantHasARole(MobileConferenceSessionParticipantDTO participant, ConferenceRoleType.Value role) {
            for (ConferenceRoleType roleType : participant.mRoles) {
                if (roleType.mValue == role) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns the first entry belonging to the logged-in profile, or null if there is none.
         */
        public MobileConferenceSessionParticipantDTO getUserParticipant() {
            for (MobileConferenceSessionParticipantDTO participant : participantList) {
                if (isParticipantAUser(participant)) {
                    return participant;
                }
            }
            return null;
        }

        /**
         * All five conditions must hold: the session has not started, it is not a room, the user
         * is a moderator, the early-start window is open and the subscription is active.
         */
        public boolean isStartable() {
            return sessionInfo.mState != null && sessionInfo.mState.mValue == ConferenceSessionState.Value.NO_STARTED
                    && !isRoom()
                    && userIsConferenceModerator()
                    && isItTimeToStartConference()
                    && isSubscriptionGood();
        }

        /**
         * True once the current time, from IVCSCalendar.serverTime(), is later than the start minus 30
         * minutes.
         */
        private boolean isItTimeToStartConference() {
            // Example: planned start 14:00 becomes 13:30. With server time 13:45, 13:30 is before
            // it and the result is true. At 13:20 it is false.
            IVCSCalendar calendar = IVCSCalendar.fromSoapTime(sessionInfo.mStartDate);
            calendar.add(Calendar.MINUTE, -CONFERENCE_EARLY_START_THRESHOLD);
            return calendar.before(IVCSCalendar.serverTime());
        }

        /**
         * An inactive subscription blocks joining first. Rooms are otherwise always joinable, and
         * sessions only while ACTIVE or PAUSE.
         */
        public boolean isJoinable() {
            if (!isSubscriptionGood()) {
                return false;
            }

            if (isRoom()) {
                return true;
            }

            return sessionInfo != null && sessionInfo.mState != null
                    && (sessionInfo.mState.mValue == ConferenceSessionState.Value.ACTIVE
                    || sessionInfo.mState.mValue == ConferenceSessionState.Value.PAUSE);
        }

        /**
         * A null session info or null mRoom both count as not a room.
         */
        public boolean isRoom() {
            return sessionInfo != null && sessionInfo.mRoom != null && sessionInfo.mRoom;
        }

        /**
         * True only for the WEBINAR conference type. A missing type counts as not a webinar.
         */
        public boolean isWebinar() {
            return sessionInfo.mConferenceType != null
                    && sessionInfo.mConferenceType.mValue == ConferenceType.Value.WEBINAR;
        }

        /**
         * A missing flag counts as an active subscription, so only an explicit false blocks
         * joining and starting.
         */
        public boolean isSubscriptionGood() {
            return sessionInfo.mIsSubscriptionActive == null || sessionInfo.mIsSubscriptionActive;
        }

        /**
         * Overdue means a non-room session still NO_STARTED whose start, actual if known,
         * otherwise planned, lies more than one minute before server time. Example: start 10:00
         * and server 10:02 give a shifted time of 10:01, so it is overdue. At 10:00:30 the shifted
         * time is 09:59:30, so it is not.
         */
        public boolean isOverdue() {
            IVCSCalendar calendar = IVCSCalendar.fromSoapTime(
                    Strings.firstNotNull(sessionInfo.mActualStartDate, sessionInfo.mStartDate));
            return !isRoom()
                    && sessionInfo.mState.mValue == ConferenceSessionState.Value.NO_STARTED
                    && calendar.before(IVCSCalendar.serverTime().shift(Calendar.MINUTE, -1));
        }

        /**
         * Builds a new ConnectionParams from the session info on every call. The description row
         * and the copy dialog each call this separately.
         */
        public ConnectionParams collectConnectionsParams(Context context) {
            return ConnectionParams.extract(context, new ConferenceSessionInfoFacade(sessionInfo));
        }

    }
}
