/*
 * Runs the bottom control panel of the video screen and the two dropdown popups opened from it.
 * Button controllers are created in onAttach, bound to views in onCreateView and
 * onActivityCreated, unbound in onDestroyView, and their host interfaces cleared in onDetach.
 * Other components register views through addControlView and removeControlView; these go into a
 * pending list that is sorted by priority and re-inserted into two containers on each change and
 * on resume. The settings and tools popups are built from the controllers, and their open flags
 * are saved so a recreated fragment reopens them. Comet messages trigger a notification when
 * recording starts or stops in the current session, and WebRTC stats updates change the statistics
 * icon.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.notifications.EventNotificationController;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.statistics.WebrtcStats;
import su.nornetia.meeting.controller.statistics.WebrtcStatsController;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.video.ButtonController;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.fragment.video.SessionStopController;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ArrowSide;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;
import su.nornetia.meeting.ui.fragment.video.notification.EventNotification;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.ui.view.controlsWithCounter.LinearLayoutWithFakeCounter;
import su.nornetia.meeting.ui.view.controlsWithCounter.OptionRowControl;
import su.nornetia.meeting.ui.view.controlsWithCounter.OptionRowRecordControl;
import su.nornetia.meeting.util.Locator;

public class ExternalControlsFragment extends GeneralDisplayFragment
        implements Api.CometListener, ExternalControls, WebrtcStatsController.Listener {

    private static final long TOGGLE_FULLSCREEN_PANEL_ANIMATION_DURATION_MS = 150;

    /**
     * Bundle keys under which onSaveInstanceState stores the panel and popup flags; onCreateView
     * and onActivityCreated read them back.
     */
    private static final String EXTRA_CONTROLS_SHOWN = "extra_controls_shown";
    private static final String EXTRA_SETTINGS_POPUP_SHOWN = "extra_settings_popup_shown";
    private static final String EXTRA_TOOLS_POPUP_SHOWN = "extra_tools_popup_shown";
    private static final boolean ANIMATE_UPWARDS = false;
    private static final boolean ANIMATE_DOWNWARDS = true;
    /**
     * Controls registered through addControlView stay here until removeControlView. The list, not
     * the containers, is what gets shown, because refreshControlViews empties the containers and
     * rebuilds them from it.
     */
    private List<ExternalControlContainer> pendingControls = new ArrayList<ExternalControlContainer>();
    private ViewGroup centralControlsContainer;
    private ViewGroup rightControlsContainer;
    private View containerBottomPanel;
    /**
     * Starts true so a fresh fragment shows the panel; onCreateView overwrites it from the saved
     * bundle, and doHideControls keeps it in step with the panel.
     */
    private boolean isControlsShown = true;
    /**
     * Root inflated in onCreateView; onActivityCreated looks up the tablet anchor button in it and
     * posts the popup restore onto it.
     */
    View view;
    private VideoToggleController videoToggleController;
    private MicToggleController micToggleController;
    private ButtonController recController;
    private InquiryButtonController inquiryButtonController;
    private DocumentsListButtonController documentsListButtonController;
    private WhiteboardButtonController whiteboardButtonController;
    private SessionStopController sessionStopController;
    private VideoSettingsButtonController videoSettingsButtonController;
    private SwitchCameraController switchCameraController;
    private HandButtonController handButtonController;
    private DescriptionButtonController descriptionButtonController;
    private AudioOutputController audioOutputController;
    private StatisticsButtonController statisticsButtonController;
    private ToolsController toolsController;
    private AdditionalSettingsController additionalSettingsController;
    /**
     * Popups currently built, or null. The dismiss listeners clear them unless the dismiss comes
     * from a configuration change, and onDetach dismisses them.
     */
    private Dialog mSettingsDialog;
    private Dialog mToolsDialog;
    /**
     * Written to the bundle so a popup that is open at recreation can be reopened; a dismiss
     * during a configuration change leaves the flag true.
     */
    private boolean isSettingsPopupShown;
    private boolean isToolsPopupShown;
    private WebrtcStatsController mWebrtcStatsController = Locator.locate(WebrtcStatsController.class);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The controllers are created here, before onCreateView, because onCreateView attaches
        // buttons to some of them and onDetach and onDestroyView use all of them.
        additionalSettingsController = new AdditionalSettingsController();
        toolsController = new ToolsController();
        switchCameraController = new SwitchCameraController();
        switchCameraController.setContext(context);
        handButtonController = new HandButtonController(context);
        videoToggleController = new VideoToggleController();
        micToggleController = new MicToggleController();
        recController = new RecButtonController();
        descriptionButtonController = new DescriptionButtonController(context);
        // The host context must implement each interface cast in this method, otherwise attaching
        // throws ClassCastException.
        descriptionButtonController.setInterface((DescriptionButtonController.Interface) context);
        inquiryButtonController = new InquiryButtonController();
        documentsListButtonController = new DocumentsListButtonController();
        whiteboardButtonController = new WhiteboardButtonController();
        sessionStopController = new SessionStopController();
        videoSettingsButtonController = new VideoSettingsButtonController(context);
        videoSettingsButtonController.setInterface((VideoSettingsButtonController.HostInterface) context);
        audioOutputController = new AudioOutputController(context);
        statisticsButtonController = new StatisticsButtonController(context);
        statisticsButtonController.setInterface((StatisticsButtonController.HostInterface) context);

        documentsListButtonController.setContext(context, (DocumentsListButtonController.Interface) context);
        whiteboardButtonController.setOnClickListener((WhiteboardButtonController.OnClickListener) context);
        inquiryButtonController.setContext(context);

        videoToggleController.setContext(context);
        micToggleController.setContext(context);
        sessionStopController.setInterface((SessionStopController.Interface) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Phones and tablets inflate different layouts; the container and button ids below are
        // read from whichever layout was inflated.
        if (getResources().getBoolean(R.bool.isPhone)) {
            view = inflater.inflate(R.layout.fragment_nl_external_controls_fullscreen, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_external_controls_fullscreen, container, false);
        }

        centralControlsContainer = (ViewGroup) view.findViewById(R.id.containerControlsCenter);
        rightControlsContainer = (ViewGroup) view.findViewById(R.id.containerControlsRight);
        containerBottomPanel = view.findViewById(R.id.containerPanel);
        toolsController.attachButton((ControlWithCounterInterface) view.findViewById(R.id.buttonShowTools));
        videoToggleController.attachButton((ControlWithCounterInterface) view.findViewById(R.id.buttonToggleVideo));
        micToggleController.attachButton((ControlWithCounterInterface) view.findViewById(R.id.buttonToggleAudio));

        // With no saved state the panel starts shown; otherwise the saved flag is restored. For
        // example, a saved false leads to doHideControls(true), which makes the panel INVISIBLE.
        boolean isControlsShown = savedInstanceState == null || savedInstanceState.getBoolean(EXTRA_CONTROLS_SHOWN);
        this.isControlsShown = isControlsShown;
        doHideControls(!isControlsShown);
        // Registered here and removed in onDestroyView, so comets are handled only while this view
        // exists.
        Locator.locate(Api.class).addCometListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On phones the more-options anchor lives in the activity's action bar, so it is looked up
        // once the activity is created; on tablets it is in this fragment's layout.
        View popupAnchorView = isPhone() ?
                getActivity().findViewById(R.id.actionBarOptionsButton)
                : view.findViewById(R.id.buttonShowMoreOptions);
        additionalSettingsController.attachButton((ControlWithCounterInterface) popupAnchorView);
        if (savedInstanceState != null && (savedInstanceState.getBoolean(EXTRA_SETTINGS_POPUP_SHOWN)
                || savedInstanceState.getBoolean(EXTRA_TOOLS_POPUP_SHOWN))) {
            final boolean settingsShown = savedInstanceState.getBoolean(EXTRA_SETTINGS_POPUP_SHOWN);
            final boolean toolsShown = savedInstanceState.getBoolean(EXTRA_TOOLS_POPUP_SHOWN);
            // The reopen is posted so it runs after the new views are laid out. If both flags were
            // saved, the settings popup wins.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (settingsShown) {
                        // get(0) is the anchor attached a few lines above.
                        showSettingsPopupDialog((View) additionalSettingsController.getAttachedButtons().get(0));
                    } else if (toolsShown) {
                        showToolsPopupDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the registered controls back into the containers, which onDestroyView emptied or
        // which were inflated after the controls were added.
        refreshControlViews();
        // Stats updates are received only while resumed; onPause removes the listener.
        mWebrtcStatsController.addListener(this);
    }

    @Override
    public void onPause() {
        mWebrtcStatsController.removeListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_CONTROLS_SHOWN, isControlsShown);
        outState.putBoolean(EXTRA_SETTINGS_POPUP_SHOWN, isSettingsPopupShown);
        outState.putBoolean(EXTRA_TOOLS_POPUP_SHOWN, isToolsPopupShown);
    }

    @Override
    public void onDestroyView() {
        Locator.locate(Api.class).removeCometListener(this);
        super.onDestroyView();
        // Buttons bound to this view hierarchy are released here, while the controllers themselves
        // live on until the fragment is detached.
        videoToggleController.detachAllButtons();
        micToggleController.detachAllButtons();
        recController.detachAllButtons();
        descriptionButtonController.detachAllButtons();
        videoSettingsButtonController.detachAllButtons();
        statisticsButtonController.detachAllButtons();
        toolsController.detachAllButtons();
        additionalSettingsController.detachAllButtons();

        inquiryButtonController.detachAllButtons();
        inquiryButtonController.setContext(null);
        switchCameraController.setContext(null);
        videoToggleController.setContext(null);
        micToggleController.setContext(null);
        documentsListButtonController.setContext(null, null);
        // Removing the children frees the registered views from their old parents; without this,
        // addView would throw IllegalStateException when refreshControlViews adds the same views
        // to the containers of a recreated view.
        centralControlsContainer.removeAllViews();
        rightControlsContainer.removeAllViews();
        // With the panel null, animatePanel does nothing if hideControls is called while no view
        // exists.
        containerBottomPanel = null;
    }

    @Override
    public void onDetach() {
        inquiryButtonController.setContext(null);
        sessionStopController.setInterface(null);
        descriptionButtonController.setInterface(null);
        statisticsButtonController.setInterface(null);
        videoSettingsButtonController.setInterface(null);
        // Dismissing here also runs the dismiss listeners, which clear the flags unless the
        // activity is changing configuration.
        if (mSettingsDialog != null) {
            mSettingsDialog.dismiss();
            mSettingsDialog = null;
        }
        if (mToolsDialog != null) {
            mToolsDialog.dismiss();
            mToolsDialog = null;
        }
        super.onDetach();
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // A comet can carry several messages; each record state change is handled on its own and
        // all other names are ignored.
        for (final Comet.Message message : comet.getMessages()) {
            if ("recordStateChangedEvent".equals(message.getName())) {
                onRecordStateChanged(message);
            }
        }
        return false;
    }

    private void onRecordStateChanged(Comet.Message message) {
        String conferenceSessionId = message.getPayload().node("conferenceSessionId").node("id").value();
        String currentSessionId = Locator.locate(SessionController.class).getConferenceSessionId();
        // Recording counts as on only when the payload value is exactly the string "true".
        boolean recording = "true".equals(message.getPayload().node("recording").value());

        // A notification is posted only for the session this client is in, and only while
        // getExternals() returns non-null. For example, a matching id with recording "true" posts
        // the recordingEnabled text.
        if (conferenceSessionId.equals(currentSessionId) && this.getExternals() != null) {
            EventNotification notification = new EventNotification(0, getString(
                    recording ? R.string.recordingEnabled : R.string.recordingDisabled), 0, null, false, true,
                    EventNotification.Type.TEMP);
            Locator.locate(EventNotificationController.class).addNotification(notification);
        }
    }

    @Override
    public void hideControls(boolean value, boolean needAnimate) {
        // Acts only when the requested state differs from the current one. needAnimate is not
        // used: the panel switches its visibility at once.
        if (value != this.isControlsHidden()) {
            doHideControls(value);
        }
    }

    public void doHideControls(boolean value) {
        isControlsShown = !value;
        animatePanel(containerBottomPanel, value);
    }

    private void animatePanel(View view, boolean hide) {
        if (view != null) {
            if (hide) {
                // INVISIBLE, unlike GONE, keeps the panel's layout space, so the views around it
                // do not move.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isControlsHidden() {
        return !isControlsShown;
    }

    @Override
    public ExternalControls addControlView(Container container, int priority, View view) {
        // Returns this so calls can be chained. A view should be registered once per CONTROLS
        // container, because every refresh re-adds each entry and a view that already has a parent
        // cannot be added again.
        pendingControls.add(new ExternalControlContainer(container, priority, view));
        refreshControlViews();
        return this;
    }

    private void refreshControlViews() {
        // With an empty list nothing is touched, so the containers keep what they hold;
        // removeControlView handles this by removing its view directly.
        if (pendingControls.size() > 0) {
            for (Container container : Container.values()) {
                ViewGroup containerView = getControlsContainer(container);
                if (containerView != null) {
                    containerView.removeAllViews();
                }
            }
            // Sorts by ascending priority, and Collections.sort is stable. For example, priorities
            // 5, 1, 3 are inserted as 1, 3, 5, and equal priorities keep the order they were added
            // in.
            Collections.sort(pendingControls);
            for (ExternalControlContainer controlContainer : pendingControls) {
                insertPendingControl(controlContainer);
            }
        }
    }

    private void insertPendingControl(ExternalControlContainer controlContainer) {
        ViewGroup containerView = getControlsContainer(controlContainer.container);
        ViewGroup.LayoutParams params = getControlsLayoutParams(controlContainer.container);
        if (containerView != null) {
            // NAVIGATION holds a single view. Each insert clears it, so after a refresh only the
            // NAVIGATION entry with the largest priority value remains.
            if (isExclusiveContainer(controlContainer.container)) {
                containerView.removeAllViews();
            }
            // NAVIGATION children get full width and a height of videoFsButtonEdge; CONTROLS
            // children use the container's default parameters.
            if (params != null) {
                containerView.addView(controlContainer.view, params);
            } else {
                containerView.addView(controlContainer.view);
            }
        }
    }

    @Override
    public void removeControlView(Container container, View view) {
        Iterator<ExternalControlContainer> iterator = pendingControls.iterator();
        // Every entry that matches both the container and the view by identity is removed, so
        // duplicates are removed as well.
        while (iterator.hasNext()) {
            ExternalControlContainer controlContainer = iterator.next();
            if (controlContainer.getContainer() == container && controlContainer.getView() == view) {
                iterator.remove();
            }
        }
        // The view is also removed directly, because refreshControlViews does nothing once the
        // list has become empty.
        ViewGroup containerView = getControlsContainer(container);
        if (containerView != null) {
            containerView.removeView(view);
        }
        refreshControlViews();
    }

    private ViewGroup getControlsContainer(Container container) {
        switch (container) {
            case NAVIGATION:
                return centralControlsContainer;
            case CONTROLS:
                return rightControlsContainer;
            // Any other Container value has no view here; every caller skips a null result.
            default:
                return null;
        }
    }

    private ViewGroup.LayoutParams getControlsLayoutParams(Container container) {
        switch (container) {
            case NAVIGATION:
                return new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.videoFsButtonEdge));
            default:
                return null;
        }
    }

    private boolean isExclusiveContainer(Container container) {
        return container == Container.NAVIGATION;
    }
    
    /**
     * Drives the tools button: its counter shows the session's unanswered inquiry count, and a
     * click opens the tools popup.
     */
    private class ToolsController extends VideoButtonController implements SessionController.Listener {
        
        public ToolsController() {
            setSupportsCounting(true);
        }

        @Override
        public void attachButton(ControlWithCounterInterface aButton) {
            // Subscribe to session changes only when the first button gets attached
            if (aButton != null && !isAnyButtonAttached()) {
                // onModelChanged is called once with bit 16 set so the counter is correct before
                // the first change arrives, and the listener is added only once for several
                // buttons.
                SessionController sessionController = Locator.locate(SessionController.class);
                onModelChanged(sessionController.getModel(), 16);
                sessionController.addWeakListener(this);
            }
            super.attachButton(aButton);
        }

        @Override
        public void onClick(float anchorCenterY) {
            showToolsPopupDialog();
        }

        @Override
        public void onModelChanged(SessionModel model, int changedValues) {
            // Updates only when bit 16 is set. For example, changedValues 20 (16 | 4) updates the
            // count, while 4 alone does not.
            if (model != null && (changedValues & 16) > 0) {
                setCount(model.getUnansweredInquiryCount());
            }
        }

        @Override
        public void onSessionStateChanged(SessionController sessionController, Object o) {
        }
    }
    
    private class AdditionalSettingsController extends VideoButtonController {
        
        public AdditionalSettingsController() {
            setSupportsCounting(false);
        }

        @Override
        public void onClick(float anchorCenterY) {
            // Uses the first attached button, the anchor attached in onActivityCreated, as the
            // popup anchor.
            showSettingsPopupDialog((View) additionalSettingsController.getAttachedButtons().get(0));
        }
    }

    /**
     * Entry in the pending list that pairs a control view with its target container and the
     * priority that orders it.
     */
    private class ExternalControlContainer implements Comparable<ExternalControlContainer> {
        private final Container container;
        private final int priority;
        private final View view;

        private ExternalControlContainer(Container container, int priority, View view) {
            this.container = container;
            this.priority = priority;
            this.view = view;
        }

        @Override
        public int compareTo(ExternalControlContainer another) {
            // Orders by subtraction, so the priorities in use must stay small enough that their
            // difference fits in an int.
            return priority - another.priority;
        }

        public Container getContainer() {
            return container;
        }

        public View getView() {
            return view;
        }
    }

    private Dialog createSettingsPopupDialog(View anchor) {
        // Full width only for a phone in portrait. isAdded is checked first because getResources
        // throws when the fragment is not attached.
        boolean physicallyPortrait = isAdded() && getResources().getBoolean(R.bool.isPhone) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        ControlsDropdown.HeterogeneousDialogBuilder builder =
                new ControlsDropdown.HeterogeneousDialogBuilder(getActivity());
        builder.setFullWidth(physicallyPortrait);
        VideoActivity context = (VideoActivity) getActivity();
        // The popup is built only when there is an activity and hideFloatingFragments() returns
        // true; otherwise null is returned and the show methods do nothing.
        if (context != null && context.hideFloatingFragments()) {
            // Auto-hiding of the panel is cancelled and the controls are forced shown while the
            // popup opens.
            context.cancelPanelHiding();
            hideControls(false, false);
            boolean isPhone = context.getResources().getBoolean(R.bool.isPhone);
            // Phones get a RIGHT arrow with TOP_H_EDGE in portrait or TOP_V_EDGE otherwise;
            // tablets get a BOTTOM arrow with a LEFT edge.
            final ArrowSide arrowSide = isPhone ? ArrowSide.RIGHT : ArrowSide.BOTTOM;
            final ArrowSide edgeSide = isPhone ? (isInPortraitMode() ? ArrowSide.TOP_H_EDGE : ArrowSide.TOP_V_EDGE) :
                    ArrowSide.LEFT;
            builder
                    .addRow(switchCameraController, new OptionRowControl(getContext()), false)
                    .addRow(audioOutputController, new OptionRowControl(getContext()), true)
                    .addRow(videoSettingsButtonController, new OptionRowControl(getContext()), true)
                    .addRow(statisticsButtonController, new OptionRowControl(getContext()), true)
                    .addRow(descriptionButtonController, new OptionRowControl(getContext()), true);
            // The finish-session row appears only when the session can be stopped, and it uses its
            // own row layout.
            if (sessionStopController.isSessionCanBeStopped()) {
                builder.addRow(
                        sessionStopController, new LinearLayoutWithFakeCounter(getContext(), R.layout.view_option_row_finish_session), true
                );
            }

            return builder.create(anchor, arrowSide, edgeSide);
        }

        return null;
    }

    private Dialog createToolsPopupDialog() {
        // Unlike the settings popup, this one is full width on any phone, whatever the
        // orientation, and then also gets the bottom-center background.
        boolean physicallyPortrait = isAdded() && isPhone();
        ControlsDropdown.HeterogeneousDialogBuilder builder =
                new ControlsDropdown.HeterogeneousDialogBuilder(getActivity());
        builder.setFullWidth(physicallyPortrait);
        VideoActivity context = (VideoActivity) getActivity();
        if (context != null && context.hideFloatingFragments()) {
            context.cancelPanelHiding();
            hideControls(false, false);
            final ArrowSide edgeSide = context.getResources().getBoolean(R.bool.isPhone) ? ArrowSide.CENTER_HORIZONTAL :
                    ArrowSide.LEFT;
            builder
                    .addRow(documentsListButtonController, new OptionRowControl(getContext()), true)
                    .addRow(whiteboardButtonController, new OptionRowControl(getContext()), true)
                    .addRow(inquiryButtonController, new OptionRowControl(getContext()), true)
                    .addRow(handButtonController, new OptionRowControl(getContext()), false)
                    .addRow(recController, new OptionRowRecordControl(getContext()), false);

            if (physicallyPortrait) {
                builder.setBackground(R.drawable.ic_dropdown_bottom_center);
            }
            // The tools button is always the anchor, and the arrow always sits at the bottom.
            return builder.create((View) toolsController.getAttachedButtons().get(0), ArrowSide.BOTTOM, edgeSide);
        } else {
            return null;
        }
    }

    /**
     * The flag is set even when the fragment is not visible and the dialog is not shown, so a
     * recreation can still reopen it.
     */
    public void showSettingsPopupDialog(View anchor) {
        mSettingsDialog = createSettingsPopupDialog(anchor);
        if (mSettingsDialog != null) {
            isSettingsPopupShown = true;
            mSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismiss caused by a configuration change keeps the flag and the reference,
                    // so onSaveInstanceState records the popup as open and the new instance
                    // reopens it.
                    if (!(getActivity() == null || getActivity().isChangingConfigurations())) {
                        isSettingsPopupShown = false;
                        mSettingsDialog = null;
                    }
                }
            });
            if (isVisible()) {
                mSettingsDialog.show();
            }
        }
    }

    private void showToolsPopupDialog() {
        mToolsDialog = createToolsPopupDialog();
        if (mToolsDialog != null) {
            isToolsPopupShown = true;
            mToolsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!(getActivity() == null || getActivity().isChangingConfigurations())) {
                        isToolsPopupShown = false;
                        mToolsDialog = null;
                    }
                }
            });
            if (isVisible()) {
                mToolsDialog.show();
            }
        }
    }

    @Override
    public void onWebrtcStatsUpdated(WebrtcStats webrtcStats) {
        // Null stats count as UNKNOWN. Only the subscribe connection's status picks the icon; for
        // example, MEDIUM selects the medium selector, and a status not listed leaves the current
        // icon.
        WebrtcStats.ConnectionStatus subsStatus = webrtcStats != null ?
                webrtcStats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getConnectionStatus() : WebrtcStats.ConnectionStatus.UNKNOWN;

        switch (subsStatus) {
            case UNKNOWN:
                statisticsButtonController.setIconResId(R.drawable.selector_statistics_connection_absent);
                break;
            case BAD:
                statisticsButtonController.setIconResId(R.drawable.selector_statistics_connection_bad);
                break;
            case MEDIUM:
                statisticsButtonController.setIconResId(R.drawable.selector_statistics_connection_medium);
                break;
            case GOOD:
                statisticsButtonController.setIconResId(R.drawable.selector_statistics_connection_good);
                break;
        }
    }
}
