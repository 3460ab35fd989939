/*
 * Lets the user choose a video layout (mosaic, continuous presence or selector) with three image
 * buttons, and a video quality with a seek bar that snaps to one tick per quality; two radio tabs
 * flip a view switcher between the two panels. A layout or quality change starts an
 * UpdateMosaicTask carrying both current values, which the seek bar path and SelectionGroup share
 * through mSelectedLayout and mSelectedQuality. The host activity learns about settings through
 * HostInterface, once on start and after a successful quality update. Session listeners registered
 * in onAttach rebuild the layout chooser on model changes and force audio only when the moderator
 * disables the camera under the max profile.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.HashMap;
import java.util.NoSuchElementException;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoLayout;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ClientMosaicDTO;
import su.nornetia.meeting.soap.login.dto.ClientLayoutMode;
import su.nornetia.meeting.soap.login.dto.LayoutPreference;
import su.nornetia.meeting.tasks.UpdateMosaicTask;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningBase;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningPhonesAlg;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningTabletAlg;
import su.nornetia.meeting.util.Locator;

public class VideoSettingsFragment
    extends            GeneralDisplayFragment
    implements
        SessionController.EventListener,
        SessionController.Listener
{
    /**
     * Full range of the seek bar; ticks are spaced evenly across it, one per VideoQuality value,
     * with the first at 0.
     */
    private static final int QUALITY_BAR_MAX_VALUE = 10000;

    /**
     * Set in onAttach by casting the context; onStart and the quality task callback call it
     * without a null check.
     */
    private HostInterface     mHostActivity;
    /**
     * Replaced with an empty group in onDestroyView so that a recreated view does not keep
     * references to the old buttons.
     */
    private SelectionGroup    mImageButtonGroup = new SelectionGroup();
    /**
     * Distance between quality ticks, computed in setupQualityBar; it is 0 until then, so
     * getQualityFromSeekbar must not run before the bar is set up.
     */
    private int              mQualitySectorLength;
    /**
     * Null when no layout mode could be derived; quality changes are sent to the server only while
     * it is non-null.
     */
    private VideoLayout      mSelectedLayout;
    /**
     * Read from Settings each time the view is created, so a value forced to AUDIO_ONLY by a
     * session event is replaced when the view is rebuilt.
     */
    private VideoQuality     mSelectedQuality;
    private ImageButton      mMosaicLayout;
    private ImageButton      mContinuousLayout;
    private ImageButton      mSelectorLayout;
    private TextView         mMosaicLabel;
    private TextView         mContinuousLabel;
    private TextView         mSelectorLabel;
    private SeekBar          mVideoQualitySeekbar;
    private TextView         mVideoQualityLabel;
    private ViewSwitcher     mTabSwitcher;
    private RadioButton      mVideoQualityTab;
    private RadioButton      mVideoLayoutTab;

    // COMPONENTS
    private PublishConnectionController   mPublishController  = Locator.locate(WebrtcController.class)
                                                              .getPublishConnection();
    // Popup position handler
    // Determine where to place the popup
    private OptionsPositioningBase optionsPositioningAlg;

    /**
     * Kept so the dialog can be dismissed when the view is destroyed.
     */
    private AlertDialog alertDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement HostInterface fails fast here instead of later on the
        // first notification.
        try {
            // The hosting activity is informed about quality/layout changes
            mHostActivity = (HostInterface)context;
        } catch (ClassCastException e) {
            throw new RuntimeException("Hosting activity should implement " +
                HostInterface.class.getSimpleName());
        }

        // Listen to session events
        Locator.locate(SessionController.class).addEventListener(this);
        
        // Listen to model changes
        Locator.locate(SessionController.class).addWeakListener(this);
    }

    @Override
    public void onDetach() {
        // Unregisters both listeners added in onAttach, so session callbacks stop once the
        // fragment is detached.
        Locator.locate(SessionController.class).removeListener(this);        
        Locator.locate(SessionController.class).removeEventListener(this);
        super.onDetach();
    }

    /* OVERRIDDEN METHODS */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_conference_video_settings, parent, false);
        return result;
    }

    /**
     * Order matters here: the seek bar listener and setupQualityBar need mSelectedQuality, and
     * setupLayoutChooser must run after the three buttons are added to the group, otherwise
     * setSelected and updateEnabledState would iterate an empty map.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find and capture components
        mSelectedQuality = Locator.locate(Settings.class).getVideoQuality();
        mMosaicLayout = (ImageButton) view.findViewById(R.id.mosaic_layout);
        mContinuousLayout = (ImageButton) view.findViewById(R.id.continuous_layout);
        mSelectorLayout = (ImageButton) view.findViewById(R.id.selector_layout);
        mMosaicLabel = (TextView)view.findViewById(R.id.mosaicLabel);
        mContinuousLabel = (TextView)view.findViewById(R.id.continuousLabel);
        mSelectorLabel = (TextView)view.findViewById(R.id.selectorLabel);

        mTabSwitcher   = (ViewSwitcher)view.findViewById(R.id.tabSwitcher);
        mVideoLayoutTab = (RadioButton)view.findViewById(R.id.videoLayoutTab);
        mVideoQualityTab = (RadioButton)view.findViewById(R.id.videoQualityTab);

        mVideoQualityTab.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                // Only the checked transition acts and the unchecked one is ignored; showNext
                // alternates between the switcher's children, so the shown panel follows the
                // number of tab switches, not which tab was checked.
                if ((isChecked) && (mTabSwitcher != null))
                {
                    mTabSwitcher.showNext();
                }
            }
        });
        mVideoLayoutTab.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                if ((isChecked) && (mTabSwitcher != null))
                {
                    mTabSwitcher.showNext();
                }
            }
        });

        // Configure Layout mode UI component
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                // The group works out the layout from the button id and may send an update to the
                // server.
                mImageButtonGroup.setSelected((ImageButton)view);
            }
        };
        mMosaicLayout.setOnClickListener(listener);
        mSelectorLayout.setOnClickListener(listener);
        mContinuousLayout.setOnClickListener(listener);

        // Configure Media Quality seek bar
        mVideoQualityLabel = (TextView)view.findViewById(R.id.videoQualityLabel);
        mVideoQualitySeekbar = (SeekBar) view.findViewById(R.id.videoQualitySeekBar);
        mVideoQualitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user relabel here; code that calls setProgress updates the
                // label itself.
                if (fromUser) {
                    VideoQuality quality = getQualityFromSeekbar(progress);
                    updateQualityLabel(quality);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, a video muted by the max profile overrides whatever the user picked:
                // the bar is put back on the AUDIO_ONLY tick, relabelled, and a dialog explains
                // why; nothing is sent to the server.
                if (mPublishController.isVideoMutedByMaxProfile())
                {
                    // Video is muted by max profile: force audio only and tell the user
                    int progress = VideoQuality.AUDIO_ONLY.ordinal();
                    seekBar.setProgress(progress * mQualitySectorLength);
                    updateQualityLabel(VideoQuality.AUDIO_ONLY);
                    alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                            .setNeutralButton(R.string.ok, null)
                            .setMessage(R.string.setMediaQualityErrorWhenMutedbyMaxProfile)
                            .show();
                }
                else
                {
                    int progress = seekBar.getProgress();
                    VideoQuality quality = getQualityFromSeekbar(progress);
                    
                    // Send new preferences to server
                    if ((mSelectedLayout != null) && (quality != mSelectedQuality)) {
                        mSelectedQuality = quality;
                        
                        UpdateMosaicTask task = new UpdateMosaicTask(mSelectedLayout, mSelectedQuality);

                        // Handle potential server problems
                        task.setListener(new UpdateMosaicTask.Listener() {
                            public void onResultArrived(ClientMosaicDTO result) {
                                // Inform the hosting activity
                                if (result != null) {
                                    mHostActivity.onVideoSettingsChanged(mSelectedQuality, mSelectedLayout);
                                }
                            }
                        });
                        
                        task.execute();
                    }
                    
                    // Snap the bar to quality ticks
                    seekBar.setProgress(mSelectedQuality.ordinal() * mQualitySectorLength);
                }
            }
        });

        // Take care about quality bar
        setupQualityBar();

        // Configure image buttons
        mImageButtonGroup.add(mMosaicLayout, mMosaicLabel);
        mImageButtonGroup.add(mContinuousLayout, mContinuousLabel);
        mImageButtonGroup.add(mSelectorLayout, mSelectorLabel);

        // Set up layout chooser with the current video layout
        setupLayoutChooser();
    }

    /**
     * Nulling the views also makes onModelChanged and onSessionEventOccurred skip their UI work
     * while no view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release every reference
        mMosaicLayout = null;
        mContinuousLayout = null;
        mSelectorLayout = null;
        mMosaicLabel = null;
        mContinuousLabel = null;
        mSelectorLabel = null;
        mVideoLayoutTab = null;
        mVideoQualityTab = null;
        mTabSwitcher = null;
        mVideoQualitySeekbar = null;
        mVideoQualityLabel = null;
        mImageButtonGroup = new SelectionGroup();
        // Dismissed here so the dialog does not outlive the view it was shown over.
        if (alertDialog != null)  {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Notify hosting activity
        mHostActivity.onVideoSettingsChanged(mSelectedQuality, mSelectedLayout);
    }

    /* IMPLEMENTATION METHODS */

    private void setupQualityBar() {
        // Needs at least two VideoQuality values, otherwise the division below is by zero. For
        // example, with four values the sector length is 10000 / 3 = 3333, so the ticks sit at 0,
        // 3333, 6666 and 9999.
        int maxQ = QUALITY_BAR_MAX_VALUE;
        int numQualities = VideoQuality.values().length;
        mVideoQualitySeekbar.setMax(maxQ);
        mQualitySectorLength = maxQ / (numQualities - 1);
        mVideoQualitySeekbar.setProgress(mSelectedQuality.ordinal() * mQualitySectorLength);
        updateQualityLabel(mSelectedQuality);
    }

    /**
     * mSelectedLayout is assigned before setSelected is called, so setSelected sees no change and
     * sends no UpdateMosaicTask for this programmatic selection. When Utils.canSelectLayout is
     * false, only the button of the picked layout stays enabled; with a null layout every button
     * is disabled and deselected.
     */
    private void setupLayoutChooser() {
        // Find a combination of enabled/disabled layout modes
        SessionModel model = Locator.locate(SessionController.class).getModel();
        // Show whatever available if no user selected mode and set it to selected layout.
        ClientLayoutMode.Value layoutMode = Utils.pickBestLayoutMode(model, Locator.locate(Api.class));
        mSelectedLayout = VideoLayout.fromClientLayoutMode(layoutMode);
        mImageButtonGroup.updateEnabledState(mSelectedLayout, Utils.canSelectLayout(model));

        if (mSelectedLayout == VideoLayout.CONTINUOUS_PRESENCE)
            mImageButtonGroup.setSelected(mContinuousLayout);
        else if (mSelectedLayout == VideoLayout.MOSAIC)
            mImageButtonGroup.setSelected(mMosaicLayout);
        else if (mSelectedLayout == VideoLayout.SELECTOR)
            mImageButtonGroup.setSelected(mSelectorLayout);
        else if (mSelectedLayout == null)
            mImageButtonGroup.resetSelected();
    }

    private void updateQualityLabel(VideoQuality quality) {
        // Stays empty for any quality not listed below, giving the label format an empty argument.
        String label = "";
        if      (quality == VideoQuality.LOW)        label = getResources().getString(R.string.videoQualityLow);
        else if (quality == VideoQuality.MEDIUM)     label = getResources().getString(R.string.videoQualityMedium);
        else if (quality == VideoQuality.HIGH)       label = getResources().getString(R.string.videoQualityHigh);
        else if (quality == VideoQuality.AUDIO_ONLY) label = getResources().getString(R.string.videoQualityAudioOnly);
        mVideoQualityLabel.setText(getResources().getString(R.string.videoQualitySeekBarLabel, label));
    }

    /* INTERFACE */

    // Listener to session controller model changes
    @Override
    public void onModelChanged(SessionModel newModel, int bits) {
        // Ignores updates with no model or after the view was destroyed, when mMosaicLayout has
        // been nulled; only updates with that bit set in the mask rebuild the chooser.
        if ((newModel != null) && (mMosaicLayout != null)) {
            // Layout data changed
            if ((bits & 0x40) > 0)
            {
                setupLayoutChooser();
            }
        }
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object reason) {
    }

    @Override
    public void onSessionEventOccurred(SessionController controller,
                                SessionController.Event event,
                                Object extra)
    {
        // Forces AUDIO_ONLY locally without notifying the server or the host; setupQualityBar then
        // moves the bar and relabels it, and is skipped when no view exists.
        if ((event == SessionController.Event.USER_CAM_DISABLED_BY_MODERATOR) &&
            (mPublishController.isVideoMutedByMaxProfile()))
        {
            mSelectedQuality = VideoQuality.AUDIO_ONLY;
            if (mVideoQualitySeekbar != null)
            {
                setupQualityBar();
            }
        }
    }

    /**
     * Rounds to the nearest tick, with an exact half rounding down. With a sector length of 3333
     * (half 1666): progress 4999 gives remainder 1666, not above half, so index 1; progress 5000
     * gives remainder 1667, so index 2; progress 10000 gives 3 with remainder 1, so index 3.
     */
    private VideoQuality getQualityFromSeekbar(int seekbarProgress) {
        // Change progress to the nearest quality tick
        VideoQuality quality;
        int half = mQualitySectorLength / 2;
        if (seekbarProgress % mQualitySectorLength > half) {
            quality = VideoQuality.values()[seekbarProgress / mQualitySectorLength + 1];
        } else {
            quality = VideoQuality.values()[seekbarProgress / mQualitySectorLength];
        }
        return quality;
    }

    /**
     * SELECTED_BY_USER has no entry in the layout map and is rejected with NoSuchElementException;
     * any other preference is looked up in the session's client layout settings from Api.
     */
    private ClientLayoutMode getLayoutMode(LayoutPreference layoutPreference)
    {
        Api               api = Locator.locate(Api.class);
        if (layoutPreference.mValue == LayoutPreference.Value.SELECTED_BY_USER)
        {
            throw new NoSuchElementException(layoutPreference.mValue.name() + " is not in layout map");
        }
        return api.getUserSessionInfo().mClientSettings.mClientLayouts.get(layoutPreference);
    }

    /* HELPER CLASSES */

    private class SelectionGroup implements View.OnTouchListener {

        /**
         * Maps each layout button to its label so that selection, enabled and pressed states can
         * be mirrored onto the label.
         */
        private HashMap<ImageButton, TextView> mViews = new HashMap<ImageButton, TextView>();

        /**
         * Registers the group as the button's touch listener, so onTouch can find the label for
         * any view it receives.
         */
        public void add(ImageButton button, TextView text) {

            // Captures the image button and the corresponding text
            mViews.put(button, text);

            // Forward touch messages to the selector pad
            button.setOnTouchListener(this);
        }

        /**
         * Returns true only if the button was in the group.
         */
        public boolean remove(ImageButton button) {
            return mViews.remove(button) != null;
        }

        /**
         * Marks only the given button and its label as selected. An id outside the three layout
         * buttons yields a null layout. A new layout is sent to the server with the current
         * quality; this task has no listener, so the host is not told about layout changes here.
         */
        public void setSelected(ImageButton button) {

            // Apply selection
            for(ImageButton current : mViews.keySet()) {
                current.setSelected(current == button);
                mViews.get(current).setSelected(current == button);
            }

            // Apply new selection
            VideoLayout layout = null;
            switch (button.getId()) {
                case R.id.mosaic_layout:
                    layout = VideoLayout.MOSAIC;
                    break;
                case R.id.selector_layout:
                    layout = VideoLayout.SELECTOR;
                    break;
                case R.id.continuous_layout:
                    layout = VideoLayout.CONTINUOUS_PRESENCE;
                    break;
            }

            if (mSelectedLayout != layout) {
                mSelectedLayout = layout;

                UpdateMosaicTask task = new UpdateMosaicTask(mSelectedLayout, mSelectedQuality);
                task.execute();
            }
        }

        /**
         * Clears selection on every button and label without touching mSelectedLayout or sending
         * anything.
         */
        public void resetSelected() {
            // Apply selection
            for(ImageButton current : mViews.keySet()) {
                current.setSelected(false);
                mViews.get(current).setSelected(false);
            }
        }

        /**
         * With enableAll, every button and label is enabled; otherwise only the pair matching
         * layoutPreference is, so the user cannot move away from it.
         */
        public void updateEnabledState(VideoLayout layoutPreference, boolean enableAll) {
            // Update availability
            if (enableAll == true) {
                for(ImageButton current : mViews.keySet()) {
                    current.setEnabled(true);
                    mViews.get(current).setEnabled(true);
                }
            } else {
                for(ImageButton current : mViews.keySet()) {
                    switch (current.getId()) {
                        case R.id.mosaic_layout:
                            current.setEnabled(layoutPreference == VideoLayout.MOSAIC);
                            mViews.get(current).setEnabled(layoutPreference == VideoLayout.MOSAIC);
                            break;
                        case R.id.selector_layout:
                            current.setEnabled(layoutPreference == VideoLayout.SELECTOR);
                            mViews.get(current).setEnabled(layoutPreference == VideoLayout.SELECTOR);
                            break;
                        case R.id.continuous_layout:
                            current.setEnabled(layoutPreference == VideoLayout.CONTINUOUS_PRESENCE);
                            mViews.get(current).setEnabled(layoutPreference == VideoLayout.CONTINUOUS_PRESENCE);
                            break;
                    }
                }
            }
        }

        /**
         * The label copies the button's selected and pressed state on every touch event; returning
         * false lets the button still receive its click.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Mirror the button state on its label
            mViews.get(view).setSelected(view.isSelected());
            mViews.get(view).setPressed(view.isPressed());

            // Don't consume the event
            return false;
        }
    }

    /**
     * Implemented by the hosting activity, which onAttach checks; it receives the quality and
     * layout, either of which may be null.
     */
    public interface HostInterface {
        void onVideoSettingsChanged(VideoQuality quality, VideoLayout layout);
    }

    /**
     * The positioning algorithm is created once and reused: phones pass the options button and the
     * current portrait flag, tablets pass a different anchor button plus an arrow container. Every
     * call then positions the container against the given anchor.
     */
    @Override
    protected void prepareContainerToShow(View anchor, Activity root)
    {
        if (optionsPositioningAlg == null)
        {
            if (isPhone()) // Phone
            {
                optionsPositioningAlg = new OptionsPositioningPhonesAlg(R.id.actionBarOptionsButton,
                        R.id.containerVideoSettingsFullscreen, isInPortraitMode());
            }
            else // Tablet
            {
                optionsPositioningAlg = new OptionsPositioningTabletAlg(R.id.buttonShowMoreOptions,
                        R.id.containerVideoSettingsFullscreen, R.id.containerVideoSettingsFullscreenArrow);
            }
        }

        // Do the job
        optionsPositioningAlg.doPositioning(anchor, root);
    }
}
