/*
 * Shows a card for creating a new conference or room, or for editing an existing one, and drives
 * it through a ConferenceModel chosen by the factory methods. When the view is built and the model
 * is not yet loaded, a loader calls load() on a background thread; onLoadFinished then either
 * leaves the screen on failure or passes the model to onModelReady, which checks that it is
 * editable and commits it. A settings list shows one prebuilt row per setting, chosen by
 * updateViewsVisibility; tapping a row first copies the typed name into the model and then opens a
 * sub-fragment. The isFastCreate flag is set by the "plan now" radio button and decides which rows
 * are visible and which path the positive button takes. Pressing that button validates the name
 * and description, then starts a FastStartConferenceTask or a CommitModelAsyncTask.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.conference.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.State;
import su.nornetia.meeting.soap.newMobileApp.dto.SubscriptionDTO;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.FixedSizeListView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.Strings;

public class ConferenceCreateOrEditFragment extends BaseConferenceEditFragment
    implements LoaderManager.LoaderCallbacks<ConferenceModel>
{
    /**
     * Argument key for the string resource id of the positive button's label. Each factory method
     * stores one (create or save), and onSetupButtons reads it back.
     */
    private static String EXTRA_BUTTON_NAME = "extra_button_name";

    /**
     * Attached to the name field in onCreateCardView and to the positive button in onSetupButtons;
     * both links are removed in onDestroyView.
     */
    private final ButtonLocker createButtonLocker = new ButtonLocker();
    /**
     * Lives as long as the fragment, while its EditText is replaced on each view creation and
     * cleared in onDestroyView. This lets the typed name outlive the view.
     */
    private final NameTextWatcher nameTextWatcher = new NameTextWatcher();

    private RadioGroup radioCreationType;
    private ProgressContainerView progressContainerView;
    private TextView textDescription;

    private FixedSizeListView settingsList;
    private ConferenceSettingsAdapter settingsAdapter;
    /**
     * Picked in onAttach, which runs before the view is created. ConferenceSettingsAdapter's
     * constructor calls it, so it must be set before the adapter is built.
     */
    private Agent agent;

    /**
     * The dialog shown most recently. Each new dialog replaces it, and onDestroyView dismisses it
     * so it does not stay on screen after the view is gone.
     */
    private AlertDialog alertDialog;

    /**
     * True means "start now". The default is true. It is copied into the model by setFastCreate
     * and onModelReady, and it also controls the radio selection, which setting rows are shown,
     * and which commit path is taken.
     */
    private boolean isFastCreate = true;

    /**
     * Builds a creation model from the template id and labels the positive button "create".
     */
    public static ConferenceCreateOrEditFragment createForNewConference(String templateId) {
        ConferenceCreateOrEditFragment result = new ConferenceCreateOrEditFragment();
        result.setModel(new CreationConferenceModel(templateId));
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_BUTTON_NAME, R.string.create);
        result.setArguments(arguments);
        return result;
    }

    public static ConferenceCreateOrEditFragment createForNewRoom() {
        ConferenceCreateOrEditFragment result = new ConferenceCreateOrEditFragment();
        result.setModel(new CreationRoomModel());
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_BUTTON_NAME, R.string.create);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Picks the model subtype. A non-periodical room gets UpdatingRoomModel, and any other
     * non-periodical session gets UpdatingNonPeriodicalConferenceSessionModel. A periodical one
     * opened from the conference scene gets UpdatingSingleSessionModel, with its session number if
     * the id is planned and -1 otherwise. Any other periodical one gets
     * UpdatingPeriodicalConferenceModel, built from the conference id and the session id.
     */
    public static ConferenceCreateOrEditFragment createForExistingConference(
        MobileConferenceSessionInfoDTO sessionInfoDTO, boolean fromConferenceScene)
    {
        ConferenceCreateOrEditFragment result = new ConferenceCreateOrEditFragment();
        ConferenceModel model;

        if (!sessionInfoDTO.mPeriodical) {
            // mRoom may be null; null counts as not a room.
            if (sessionInfoDTO.mRoom != null && sessionInfoDTO.mRoom) {
                model = new UpdatingRoomModel(sessionInfoDTO.mId.mId);
            } else {
                model = new UpdatingNonPeriodicalConferenceSessionModel(sessionInfoDTO.mId.mId);
            }
        } else if (fromConferenceScene) {
            //** Editing conference
            model = new UpdatingSingleSessionModel(sessionInfoDTO.mId.mId,
                    Utils.isPlanned(sessionInfoDTO.mId) ?
                            ((PlannedConferenceSessionId) sessionInfoDTO.mId)
                                    .mSessionNumber :
                            -1);
        } else {
            //** Editing repeating conference
            model = new UpdatingPeriodicalConferenceModel(sessionInfoDTO.mConferenceId.mId,
                    sessionInfoDTO.mId.mId);
        }

        result.setModel(model);

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_BUTTON_NAME, R.string.save);
        result.setArguments(arguments);
        return result;
    }

    /**
     * The model can still be unset here, so only the field is updated in that case. onModelReady
     * later copies the field into the loaded model.
     */
    public void setFastCreate(boolean fastCreate) {
        if (getModel() != null) {
            getModel().setIntendedToBeFastCreated(fastCreate);
        }
        isFastCreate = fastCreate;
    }

    /**
     * Called after the loader delivers the model. The name is shown and the keyboard opened before
     * the editability check, so a model that is then rejected still shows its name under the error
     * dialog. A rejected model is never passed to setModel or commitModel.
     */
    private void onModelReady(ConferenceModel model) {
        if (nameTextWatcher != null) {
           nameTextWatcher.setUserInput(model.getName());
            showKbd(nameTextWatcher.textView);
        }

        if (!checkModelEditable(model))
            return;

        model.setIntendedToBeFastCreated(isFastCreate);
        setModel(model);
        commitModel();
    }

    /**
     * Only owners are checked. Missing active subscriptions are tested first, then an empty
     * template list. Either failure shows a dialog that leaves the screen when dismissed.
     * Non-owners always pass.
     */
    private boolean checkModelEditable(ConferenceModel model) {
        if (!model.isAnyActiveSubscriptionExists() && model.isOwner()) {
            showErrorAndDismiss(R.string.noActiveSubscriptionsFound);
            return false;
        } else if (model.getTemplates().isEmpty() && model.isOwner()) {
            showErrorAndDismiss(R.string.noAppropriateTemplateFound);
            return false;
        }
        return true;
    }

    /**
     * Refreshes the views and the positive button each time the model reports a change.
     */
    @Override
    protected void onModelChanged(ConferenceModel model) {
        updateViews();
        updateButtons();
    }

    /**
     * The positive button is enabled only when a model exists and it has a subscription id.
     */
    private void updateButtons() {
        getPositiveButton().setEnabled(getModel() != null && getModel().getSubscriptionId() != null);
    }

    /**
     * The dialog can be closed with OK, with back, or by touching outside it. Each of these ends
     * in the dismiss listener, so every path hides the soft keyboard (if the activity is still
     * attached) and then leaves the screen.
     */
    private void showErrorAndDismiss(int id) {
        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
            .setNeutralButton(R.string.ok, null)
            .setCancelable(true)
            .setMessage(id)
            .create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getActivity().getWindow().getCurrentFocus();

                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }

                goBack();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The isPhone resource boolean decides which agent, and so which row layouts, the settings
        // adapter will use.
        boolean isPhone = context.getResources().getBoolean(R.bool.isPhone);
        agent = isPhone ? new PhoneAgent() : new TabletAgent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A model that is already loaded skips the loader in onCreateCardView, so onModelReady
        // never runs for it. Its editability is therefore checked here instead.
        if (getModel() != null && getModel().isLoaded()) {
            checkModelEditable(getModel());
        }
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConferenceModel model = getModel();
        //** Inflating main view
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_conference_create, container, false);

        // The adapter is rebuilt with each view, and it creates all five setting views through the
        // agent.
        settingsList = (FixedSizeListView) view.findViewById(R.id.listConferenceSettingsContainer);
        settingsAdapter = new ConferenceSettingsAdapter(getActivity());
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new ConferenceSettingsSelector());

        radioCreationType = (RadioGroup) view.findViewById(R.id.radioGroupPlan);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.progressContainer);
        // The progress overlay stays visible until the model has loaded.
        progressContainerView.setProgress(!model.isLoaded(), false);

        //** Initializing binding things
        EditText textName = (EditText) view.findViewById(R.id.textName);
        // Attaches the watcher to the new field. If the model already holds a name, it becomes the
        // user input, replacing any earlier value in the watcher.
        nameTextWatcher.setTextView(textName);

        if (model != null && model.getName() != null) {
            nameTextWatcher.setUserInput(model.getName());
        }

        textDescription = (TextView) view.findViewById(R.id.textDescription);

        ((RadioButton) view.findViewById(R.id.radioPlanNow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKbd();
                if (!isFastCreate && isChecked) {
                    if (getModel().filterOutNonContacts()) {
                        showRemovedParticipantsAlert();
                        updateSettingViews(getModel());
                    }
                }
                setFastCreate(isChecked);
                updateViewsVisibility();
            }
        });

        updateViews();

        // The loader runs only for an unloaded model. Its id 0 matches the destroyLoader call in
        // onLoadFinished.
        LoaderManager loaderManager = getLoaderManager();

        if (loaderManager != null) {
            if (model == null || !model.isLoaded())
                loaderManager.initLoader(0, null, this);
        }

        createButtonLocker.attachToTextFields(textName);

        // Touching the description stops its parent from intercepting touches, so the description
        // can scroll by itself. A touch that reaches the scroll container allows interception
        // again. Both listeners return false, so normal touch handling still takes place.
        view.findViewById(R.id.containerScroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textDescription.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        textDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textDescription.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        return view;
    }

    /**
     * A null domain, or an outgoing-call flag that is null or false, selects the message for the
     * case without outgoing calls.
     */
    private void showRemovedParticipantsAlert() {
        Api api = Locator.locate(Api.class);
        DomainDTO domainDTO = api.getDomainInfo();
        boolean vVoIPEnabled = domainDTO != null && Boolean.TRUE.equals(domainDTO.mOutgoingCallAvailable);

        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
            .setMessage(vVoIPEnabled ?
                R.string.participantsChangedError :
                R.string.participantsChangedErrorNoVVoIP)
            .setNeutralButton(R.string.ok, null)
            .show();
    }

    /**
     * The neutral button leaves the screen without saving. The positive label comes from the
     * factory's arguments, and the button locker is attached to the positive button.
     */
    @Override
    public void onSetupButtons() {
        getNeutralButton()
             .setText(R.string.cancel)
             .displayAsHome()
             .setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     goBack();
                 }
             });

        getPositiveButton()
             .setText(getArguments().getInt(EXTRA_BUTTON_NAME))
             .displayAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
             .setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     commitConference();
                 }
             });

        createButtonLocker.attachToButtons(getPositiveButton());
    }

    /**
     * The title is taken from the model, so create and edit screens can show different titles.
     */
    @Override
    public void onResume() {
        super.onResume();

        setTitle(getModel().getNameStringResourceId(getActivity()));
    }

    /**
     * Only during a configuration change is the typed name copied into the model, so the rebuilt
     * view can restore it from getName().
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            preserveModelParams();
        }
    }

    /**
     * Clears every reference to a view so none is kept after the view is destroyed. The watcher is
     * also removed from the old EditText.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        settingsAdapter = null;
        radioCreationType = null;
        progressContainerView = null;
        nameTextWatcher.setTextView(null);
        textDescription = null;
        settingsList = null;
        createButtonLocker.detachFromButtons();
        createButtonLocker.detachFromTextFields();

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Sets the hint for a room or an event, refreshes the rows, and redraws the name (the typed
     * input, or the template name if there is none). It then sets the description and shows the
     * radio group only for FastStartInterface models that are not rooms. It finishes by
     * recomputing which rows are visible.
     */
    private void updateViews() {
        ConferenceModel model = getModel();

        if (model != null && nameTextWatcher.textView != null) {
            if (model.isRoom()) {
                nameTextWatcher.textView.setHint(R.string.roomName_required);
            } else {
                nameTextWatcher.textView.setHint(R.string.eventName_required);
            }
        }

        updateSettingViews(model);

        // Writes getText() back into the field. A template default written this way does not
        // become user input, because the watcher is detached while the text is set.
        nameTextWatcher.update();

        if (textDescription != null && model != null)
            textDescription.setText(model.getDescription());

        if (radioCreationType != null) {
            radioCreationType.check(isFastCreate ? R.id.radioPlanNow :  R.id.radioPlanSchedule);

            radioCreationType.setVisibility(model instanceof ConferenceModel.FastStartInterface && !model.isRoom() ?
                View.VISIBLE : View.GONE);
        }

        updateViewsVisibility();
    }

    /**
     * Every setting view receives the model, hidden ones included, so rows that become visible
     * later already hold current values.
     */
    private void updateSettingViews(ConferenceModel model) {
        if (settingsAdapter != null && model != null) {
            for (ConferenceSettingView view : settingsAdapter.views) {
                view.setValue(model);
            }
            settingsAdapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Builds the ordered row ids, and this order is the on-screen order. Example: a
     * FastStartInterface model in fast mode, with an editable template and subscription, gives
     * [0,2,3] (template, participants, subscription). In scheduled mode with scheduling enabled it
     * gives [0,1,2,3,4]. Participants is always shown.
     */
    private void updateViewsVisibility() {
        if (settingsAdapter != null) {
            ConferenceModel model = getModel();
            boolean hideTimeSelection = isFastCreate && model instanceof ConferenceModel.FastStartInterface;
            ArrayList<Integer> ids = new ArrayList<>();

            if (!model.isTemplateReadOnly())
                ids.add(ConferenceSettingsAdapter.VIEW_TEMPLATE);
            if (!hideTimeSelection && model.getScheduleType() != ConferenceModel.ScheduleType.DISABLED)
                ids.add(ConferenceSettingsAdapter.VIEW_TIME);
            ids.add(ConferenceSettingsAdapter.VIEW_PARTICIPANTS);
            if (!model.isSubscriptionReadOnly())
                ids.add(ConferenceSettingsAdapter.VIEW_SUBSCRIPTION);
            if (!hideTimeSelection)
                ids.add(ConferenceSettingsAdapter.VIEW_GID_VISIBILITY);

            // setVisibleViews takes an int array, and these ids also become the item ids that
            // ConferenceSettingsSelector switches on.
            int[] visibleIds = new int[ids.size()];

            for (int i = 0; i < ids.size(); i++)
                visibleIds[i] = ids.get(i);
            settingsAdapter.setVisibleViews(visibleIds);
        }
    }

    /**
     * Every onSelect handler saves the typed name before opening its sub-fragment, so the name can
     * be restored when the user comes back.
     */
    private void onSelectTemplate() {
        hideKbd();
        preserveModelParams();
        showFragment(TemplateSelectionFragment.create(getModel()));
    }

    /**
     * Phones and tablets get different time-picker fragments, both built from the same model.
     */
    private void onSelectTime() {
        preserveModelParams();
        boolean isPhone = getResources().getBoolean(R.bool.isPhone);

        if (isPhone) {
            showFragment(PickTimeDateAndDurationFragmentPhone.create(getModel()));
        } else {
            showFragment(PickTimeDateAndDurationFragment.create(getModel()));
        }
    }

    private void onSelectParticipants() {
        preserveModelParams();

        ParticipantsListCardFragment fragment = ParticipantsListCardFragment.create(getModel());
        // Makes this fragment the participants screen's target fragment, with request code 0.
        fragment.setTargetFragment(this, 0);
        showFragment(fragment);
    }

    private void onSelectSubscription() {
        preserveModelParams();
        showFragment(SubscriptionSelectionFragment.create(getModel()));
    }

    private void onSelectGidVisibility() {
        preserveModelParams();
        ConferenceModel model = getModel();

        if (model != null) {
            showFragment(GidVisibilityFragment.create(model));
        }
    }

    /**
     * Stores the raw typed text. This is null if nothing was typed, and it is not the template
     * default that getText would give.
     */
    private void preserveModelParams() {
        getModel().setName(nameTextWatcher.getUserInput());
    }

    /**
     * A null description field means the view is gone, so the method just leaves the screen. The
     * name is getText() trimmed, so an untouched field submits the template name. Name and then
     * description are validated, and the first failure shows its message and stops the commit.
     */
    private void commitConference() {
        if (textDescription == null) {
            goBack();
            return;
        }

        ConferenceModel model = getModel();

        model.setName(nameTextWatcher.getText().trim());
        model.setDescription(Strings.indemnify(textDescription).trim());

        try {
            Validator.validate(model.getName(), R.string.eventName, Validator.TYPE_CONFERENCE_NAME);
            Validator.validate(model.getDescription(), R.string.description, Validator.TYPE_CONFERENCE_DESCRIPTION);
        }
        catch (ValidationException e) {
            alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setMessage(e.getLocalizedErrorText())
                .setPositiveButton(R.string.ok, null)
                .show();
            return;
        }

        // Fast start applies only to FastStartInterface models that are not rooms, and only in
        // fast mode. It also needs a subscription whose state is ON; a missing subscription or
        // state also shows the frozen-subscription alert. Rooms and scheduled conferences always
        // go through CommitModelAsyncTask.
        if (isFastCreate && model instanceof ConferenceModel.FastStartInterface && !model.isRoom()) {
            // Checking if subscription is active
            SubscriptionDTO subscription = model.findSubscription();
            if (subscription != null && subscription.mState != null && subscription.mState.mValue == State.Value.ON) {
                new FastStartConferenceTask(this).execute((ConferenceModel.FastStartInterface) model);
            } else {
                alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                        .setMessage(R.string.cannotCreateConferenceWithFreezeSubscription)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                return;
            }
        } else {
            new CommitModelAsyncTask(this, model).execute();
        }
    }

    /**
     * Passes the conference id and the current model name to MainActivity.goToVideo.
     */
    public void goToVideo(String conferenceId) {
        MainActivity.goToVideo(getActivity(), conferenceId, getModel().getName());
    }

    /**
     * The loader fills in the fragment's own model object, so a successful load returns that same
     * instance.
     */
    @Override
    public Loader<ConferenceModel> onCreateLoader(int id, Bundle args) {
        return new ConferenceModelLoader(getActivity(), getModel());
    }

    /**
     * Null means load() threw an ApiException. goBack is posted to a Handler so it runs after this
     * loader callback has returned, not inside it.
     */
    @Override
    public void onLoadFinished(Loader<ConferenceModel> loader, ConferenceModel data) {
        if (data == null) {
            //** Loading failed, leave the screen
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        } else {
            setProgress(false);
            // Destroying loader 0 after success stops it from delivering the same result again,
            // which would run onModelReady a second time.
            getLoaderManager().destroyLoader(0);
            onModelReady(data);
        }
    }

    /**
     * Does nothing once the view has been destroyed.
     */
    public void setProgress(boolean progress) {
        if (progressContainerView != null)
            progressContainerView.setProgress(progress);
    }

    @Override
    public void onLoaderReset(Loader<ConferenceModel> loader) {
    }

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * On phones the template, visibility, time and subscription rows use the multiline layout, and
     * only participants uses the single-line one. Unknown ids throw, but ids 0 to 4 are all
     * covered, which matches the adapter's loop up to VIEWS_MAX.
     */
    private class PhoneAgent implements Agent {
        @Override
        public ConferenceSettingView createSettingView(Context context, int i) {
            switch (i) {
            case ConferenceSettingsAdapter.VIEW_TEMPLATE:
                return new TemplateSettingView(context, R.layout.view_conference_create_setting_multiline);
            case ConferenceSettingsAdapter.VIEW_GID_VISIBILITY:
                return new GidVisibilityView(context, R.layout.view_conference_create_setting_multiline);
            case ConferenceSettingsAdapter.VIEW_TIME:
                return new TimeSettingView(context, R.layout.view_conference_create_setting_multiline);
            case ConferenceSettingsAdapter.VIEW_SUBSCRIPTION:
                return new SubscriptionSettingView(context, R.layout.view_conference_create_setting_multiline);
            case ConferenceSettingsAdapter.VIEW_PARTICIPANTS:
                return new ParticipantsSettingView(context, R.layout.view_conference_create_setting);
            default:
                throw new RuntimeException("Not implemented for id " + i);
            }
        }
    }

    /**
     * On tablets only the visibility row uses the multiline layout.
     */
    private class TabletAgent implements Agent {
        @Override
        public ConferenceSettingView createSettingView(Context context, int i) {
            switch (i) {
            case ConferenceSettingsAdapter.VIEW_TEMPLATE:
                return new TemplateSettingView(context, R.layout.view_conference_create_setting);
            case ConferenceSettingsAdapter.VIEW_GID_VISIBILITY:
                return new GidVisibilityView(context, R.layout.view_conference_create_setting_multiline);
            case ConferenceSettingsAdapter.VIEW_TIME:
                return new TimeSettingView(context, R.layout.view_conference_create_setting);
            case ConferenceSettingsAdapter.VIEW_SUBSCRIPTION:
                return new SubscriptionSettingView(context, R.layout.view_conference_create_setting);
            case ConferenceSettingsAdapter.VIEW_PARTICIPANTS:
                return new ParticipantsSettingView(context, R.layout.view_conference_create_setting);
            default:
                throw new RuntimeException("Not implemented for id " + i);
            }
        }
    }

    /**
     * Runs load() through NewThreadLoader. An ApiException becomes a null result, which
     * onLoadFinished treats as failure. InterruptedException is passed on to the caller.
     */
    private static class ConferenceModelLoader extends NewThreadLoader<ConferenceModel> {
        private final ConferenceModel model;

        private ConferenceModelLoader(Context context, ConferenceModel model) {
            super(context);
            this.model = model;
        }

        @Override
        protected ConferenceModel loadInBackground(int id) throws InterruptedException {
            try {
                model.load();
                return model;
            }
            catch (ApiException e) {
                return null;
            }
        }
    }

    /**
     * Holds one prebuilt view per setting constant. getView ignores convertView and returns these
     * fixed instances, so rows are never recycled. getItemId returns the setting constant and not
     * the row position.
     */
    private class ConferenceSettingsAdapter extends BaseAdapter {
        /**
         * Indexed by the setting constants; filled once in the constructor.
         */
        private ConferenceSettingView[] views = new ConferenceSettingView[VIEWS_MAX];
        private int[] ids;
        /**
         * The rows currently shown, in order, kept parallel to ids.
         */
        private ConferenceSettingView[] visibleViews;

        /**
         * Must equal the number of constants below, because the constructor creates one view for
         * each index from 0 to VIEWS_MAX - 1.
         */
        public static final int VIEWS_MAX = 5;

        public static final int VIEW_TEMPLATE = 0;
        public static final int VIEW_TIME = 1;
        public static final int VIEW_PARTICIPANTS = 2;
        public static final int VIEW_SUBSCRIPTION = 3;
        public static final int VIEW_GID_VISIBILITY = 4;

        public ConferenceSettingsAdapter(Context context) {
            super();

            for (int i = 0; i < VIEWS_MAX; i++) {
                views[i] = agent.createSettingView(context, i);
            }

            // A starting row set used before the model is known; updateViewsVisibility replaces it
            // when onCreateCardView calls updateViews.
            setVisibleViews(VIEW_TEMPLATE, VIEW_TIME, VIEW_PARTICIPANTS, VIEW_SUBSCRIPTION);
        }

        @Override
        public int getCount() {
            return visibleViews.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return ids[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return visibleViews[position];
        }

        /**
         * Keeps the given id array and builds the matching list of views, then tells the list to
         * redraw.
         */
        private void setVisibleViews(int ... selectedIds) {
            visibleViews = new ConferenceSettingView[selectedIds.length];
            this.ids = selectedIds;

            for (int i = 0; i < selectedIds.length; i++) {
                visibleViews[i] = views[selectedIds[i]];
            }

            notifyDataSetChanged();
        }

    }

    private interface Agent {
        ConferenceSettingView createSettingView(Context context, int i);
    }

    /**
     * Dispatches on the item id, which is the setting constant, so reordering or hiding rows does
     * not change which handler runs. Unknown ids are ignored.
     */
    private class ConferenceSettingsSelector implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch ((int) id) {
                case ConferenceSettingsAdapter.VIEW_TEMPLATE:
                    onSelectTemplate();
                    break;

                case ConferenceSettingsAdapter.VIEW_GID_VISIBILITY:
                    onSelectGidVisibility();
                    break;

                case ConferenceSettingsAdapter.VIEW_PARTICIPANTS:
                    onSelectParticipants();
                    break;

                case ConferenceSettingsAdapter.VIEW_TIME:
                    onSelectTime();
                    break;

                case ConferenceSettingsAdapter.VIEW_SUBSCRIPTION:
                    onSelectSubscription();
                    break;
            }
        }
    }

    /**
     * Interface to report to parents of this fragment.
     */
    public interface Interface {
        void onConferenceCommited();
    }

    /**
     * userInput is null while nothing has been typed or set, and in that case getText falls back
     * to the template name. The watcher is detached during any text set by code, so those writes
     * never change userInput.
     */
    private class NameTextWatcher implements TextWatcher {
        private EditText textView;
        private String userInput;


        /**
         * Removes the watcher from the previous field and adds it to the new one. Passing null
         * only detaches it.
         */
        public void setTextView(EditText textView) {
            if (this.textView != null)
                this.textView.removeTextChangedListener(this);

            if (textView != null) {
                textView.addTextChangedListener(this);
            }

            this.textView = textView;
        }

        public String getText() {
            if (!isTextSet()) {
                return getDefaultText();
            } else {
                return userInput;
            }
        }

        /**
         * Places the cursor at the end of the text. Nothing happens while no field is attached.
         */
        public void setText(String text) {
            text = Strings.indemnify(text);

            if (textView != null) {
                textView.removeTextChangedListener(this);
                textView.setText(text);
                textView.setSelection(text.length(), text.length());
                textView.addTextChangedListener(this);
            }

        }

        /**
         * Treats the value as real input, even if it is null, and shows it in the field.
         */
        public void setUserInput(String input) {
            userInput = input;
            setText(userInput);
        }

        /**
         * Falls back to the template's name, or to an empty string when there is no model or no
         * template.
         */
        private String getDefaultText() {
            ConferenceModel model = getModel();

            if (model != null && model.getConferenceTemplate() != null) {
                return model.getConferenceTemplate().mName;
            } else {
                return "";
            }
        }

        public boolean isTextSet() {
            return userInput != null;
        }

        public void update() {
            if (textView != null)
                setText(getText());

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * While userInput is still null, an empty field leaves it null, so the template default
         * keeps applying. Once something has been typed, clearing the field stores "". Example:
         * type "A", then delete it; getText returns "", and validation then checks an empty name.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (userInput == null && s.toString().equals("")) {
                userInput = null;
            } else {
                userInput = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Returns the raw input, which may be null; unlike getText, it has no template fallback.
         */
        public String getUserInput() {
            return userInput;
        }

    }

}
