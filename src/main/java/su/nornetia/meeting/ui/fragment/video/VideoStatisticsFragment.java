/*
 * Shows live call-quality statistics (CPU, memory, bitrate, frame rate, resolution, round-trip
 * time, jitter, packet loss) and colours each value green, yellow, red or grey against fixed
 * thresholds. onStart registers the fragment with the stats controller and the session controller,
 * and onStop unregisters it from both; each stats callback then rewrites the text views through
 * updateViews. The session model decides whether the video/demonstration radio selector is
 * visible, and the radios switch isViewVideoStatsMode, which picks which group of views is
 * refreshed and shown. View fields are set in onCreateView and nulled in onDestroyView, so every
 * update method null-checks its views before writing.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.statistics.WebrtcStats;
import su.nornetia.meeting.controller.statistics.WebrtcStatsController;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningBase;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningPhonesAlg;
import su.nornetia.meeting.ui.view.video.popupPositioning.options.OptionsPositioningTabletAlg;
import su.nornetia.meeting.util.Locator;

public class VideoStatisticsFragment extends GeneralDisplayFragment implements WebrtcStatsController.Listener, SessionController.Listener {

    /**
     * Placed between width and height, so a 1280 by 720 frame is shown as "1280x720".
     */
    private static final String FRAME_SIZE_SYMBOL = "x";

    /**
     * Created lazily on the first prepareContainerToShow call and reused after that, so the
     * phone-or-tablet choice is fixed by that first call.
     */
    private OptionsPositioningBase optionsPositioningAlg;

    private ScrollView scrollView;
    private View containerStatsModeSelector, containerStatsDemonstration, containerStatsVideo;
    private RadioButton radioContent, radioVideo;
    private TextView mDemonstrationResolutionIn;
    private TextView mDemonstrationFpsIn;
    private TextView mDemonstrationBitRateIn;
    private TextView mPacketLoss;
    private TextView mJitter;
    private TextView mRtt;
    private TextView mVideoResolutionDelimiter;
    private TextView mVideoResolutionOut;
    private TextView mVideoResolutionIn;
    private TextView mVideoFpsDelimiter;
    private TextView mVideoFpsOut;
    private TextView mVideoFpsIn;
    private TextView mVideoBitRateDelimiter;
    private TextView mVideoBitRateOut;
    private TextView mVideoBitRateIn;
    private TextView mCpuUsage;
    private TextView mMemoryUsage;

    /**
     * Resolved once in onCreateView; unknownValue is the text shown whenever a metric is -1 or no
     * stats object exists.
     */
    private String unknownValue, msString, kbpsString;
    /**
     * Resolved once in onCreateView and returned by the two colour helpers; colorGrey also marks a
     * delimiter whose incoming and outgoing colours differ.
     */
    private int colorGreen, colorYellow, colorRed, colorGrey;

    /**
     * True shows camera video metrics, false shows demonstration (content) metrics; set in
     * onStart, by the radio listeners and indirectly by onModelChanged.
     */
    private boolean isViewVideoStatsMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.fragment_conference_video_statistics, container, false);

        scrollView = resultView.findViewById(R.id.statisticsScrollView);

        // The radios are looked up inside the selector container, and a listener is attached only
        // to a radio that was found; each listener carries the mode it selects.
        containerStatsModeSelector = resultView.findViewById(R.id.containerStatsModeSelector);
        radioVideo = containerStatsModeSelector.findViewById(R.id.radioVideo);
        if (radioVideo != null) {
            radioVideo.setOnCheckedChangeListener(new ViewModeListener(true));
        }
        radioContent = containerStatsModeSelector.findViewById(R.id.radioDemonstration);
        if (radioContent != null) {
            radioContent.setOnCheckedChangeListener(new ViewModeListener(false));
        }
        mMemoryUsage = resultView.findViewById(R.id.statisticsMemoryUsage);
        mCpuUsage = resultView.findViewById(R.id.statisticsCpuUsage);
        containerStatsVideo = resultView.findViewById(R.id.statisticsVideoContainer);
        containerStatsDemonstration = resultView.findViewById(R.id.statisticsDemonstrationContainer);
        mVideoBitRateIn = resultView.findViewById(R.id.statisticsVideoBitrateIn);
        mVideoBitRateOut = resultView.findViewById(R.id.statisticsVideoBitrateOut);
        mVideoBitRateDelimiter = resultView.findViewById(R.id.statisticsVideoBitrateDelimiter);
        mVideoFpsIn = resultView.findViewById(R.id.statisticsVideoFpsIn);
        mVideoFpsOut = resultView.findViewById(R.id.statisticsVideoFpsOut);
        mVideoFpsDelimiter = resultView.findViewById(R.id.statisticsVideoFpsDelimiter);
        mVideoResolutionIn = resultView.findViewById(R.id.statisticsVideoResolutionIn);
        mVideoResolutionOut = resultView.findViewById(R.id.statisticsVideoResolutionOut);
        mVideoResolutionDelimiter = resultView.findViewById(R.id.statisticsVideoResolutionDelimiter);
        mDemonstrationBitRateIn = resultView.findViewById(R.id.statisticsDemonstrationBitrateIn);
        mDemonstrationFpsIn = resultView.findViewById(R.id.statisticsDemonstrationFpsIn);
        mDemonstrationResolutionIn = resultView.findViewById(R.id.statisticsDemonstrationResolutionIn);
        mRtt = resultView.findViewById(R.id.statisticsRtt);
        mJitter = resultView.findViewById(R.id.statisticsJitter);
        mPacketLoss = resultView.findViewById(R.id.statisticsPacketLoss);

        // Strings and colours are read here once and are not cleared in onDestroyView, so update
        // methods can use them after the views are gone.
        unknownValue = getString(R.string.statisticsUnknownValue);
        msString = getString(R.string.statisticsMilliseconds);
        kbpsString = getString(R.string.statisticsKbPerSecond);

        colorGreen = ContextCompat.getColor(getContext(), R.color.statisticsGreen);
        colorYellow = ContextCompat.getColor(getContext(), R.color.statisticsYellow);
        colorRed = ContextCompat.getColor(getContext(), R.color.statisticsRed);
        colorGrey = ContextCompat.getColor(getContext(), R.color.statisticsGrey);
        return resultView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the views makes stats callbacks that still arrive after the view is destroyed
        // fall through the null checks in every update method, instead of writing to detached
        // views.
        scrollView = null;
        containerStatsDemonstration = null;
        containerStatsVideo = null;
        containerStatsModeSelector = null;
        radioContent = radioVideo = null;
        mDemonstrationResolutionIn = null;
        mDemonstrationFpsIn = null;
        mDemonstrationBitRateIn = null;
        mPacketLoss = null;
        mJitter = null;
        mRtt = null;
        mVideoResolutionOut = null;
        mVideoResolutionDelimiter = null;
        mVideoResolutionIn = null;
        mVideoFpsOut = null;
        mVideoFpsDelimiter = null;
        mVideoFpsIn = null;
        mVideoBitRateOut = null;
        mVideoBitRateDelimiter = null;
        mVideoBitRateIn = null;
        mCpuUsage = null;
        mMemoryUsage = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no video radio in the layout the fragment defaults to video mode; otherwise it
        // starts in whichever mode the radio currently shows.
        isViewVideoStatsMode = radioVideo == null || radioVideo.isChecked();

        Locator.locate(WebrtcStatsController.class).addListener(this);
        Locator.locate(SessionController.class).addWeakListener(this);
        // all flags set, so the current room state is applied right away
        onModelChanged(Locator.locate(SessionController.class).getModel(), -1);
    }

    /**
     * Unregistering before super.onStop mirrors onStart, so no stats or model callbacks reach the
     * fragment while it is stopped.
     */
    @Override
    public void onStop() {
        Locator.locate(SessionController.class).removeListener(this);
        Locator.locate(WebrtcStatsController.class).removeListener(this);
        super.onStop();
    }

    /**
     * The stats argument may be null; every update method then shows the unknown text and grey
     * colour for its fields.
     */
    @Override
    public void onWebrtcStatsUpdated(WebrtcStats stats) {
        updateViews(stats);
    }

    /**
     * CPU, memory and container visibility are refreshed on every call, but only the group for the
     * current mode gets new values; the hidden group keeps its old text until the mode switches
     * and ViewModeListener calls this method again.
     */
    private void updateViews(WebrtcStats stats) {
        updateCpuUsage(stats);
        updateMemoryUsage(stats);
        updateContainersVisibility();
        if (isViewVideoStatsMode) {
            updateVideoBitRate(stats);
            updateVideoFrameRate(stats);
            updateVideoResolution(stats);

            updateRtt(stats);
            updateJitter(stats);
            updatePacketLoss(stats);
        }
        else {
            updateDemonstrationBitRate(stats);
            updateDemonstrationFrameRate(stats);
            updateDemonstrationResolution(stats);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden container's space in the layout while the other
     * one is shown.
     */
    private void updateContainersVisibility() {
        if (null != containerStatsVideo) {
            containerStatsVideo.setVisibility(isViewVideoStatsMode ? View.VISIBLE : View.INVISIBLE);
        }
        if (null != containerStatsDemonstration) {
            containerStatsDemonstration.setVisibility(isViewVideoStatsMode ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * -1 serves both as "no stats object" and as the controller's own unknown marker, so both
     * cases show the unknown text in grey.
     */
    private void updateCpuUsage(WebrtcStats stats) {
        int cpuUsage = -1;
        if (null != stats) {
            cpuUsage = stats.getCpuUsage();
        }
        String value = cpuUsage == -1 ? unknownValue : cpuUsage + "%";
        if (null != mCpuUsage) {
            mCpuUsage.setText(value);
            // With thresholds 60 and 80, 59% is green, 60% to 79% is yellow and 80% or more is
            // red.
            int color = getValueColorBiggerIsWorse(cpuUsage, -1, 60, 80);
            mCpuUsage.setTextColor(color);
        }
    }

    private void updateMemoryUsage(WebrtcStats stats) {
        int memoryUsage = -1;
        if (null != stats) {
            memoryUsage = stats.getMemoryUsage();
        }
        String value = memoryUsage == -1 ? unknownValue : memoryUsage + "%";
        if (null != mMemoryUsage) {
            mMemoryUsage.setText(value);
            // Memory uses lower limits than CPU: below 30% green, 30% to 49% yellow, 50% or more
            // red.
            int color = getValueColorBiggerIsWorse(memoryUsage, -1, 30, 50);
            mMemoryUsage.setTextColor(color);
        }
    }

    /**
     * Incoming values come from the SUBSCRIBE connection and outgoing values from PUBLISH; only
     * the outgoing text gets the kbps unit appended.
     */
    private void updateVideoBitRate(WebrtcStats stats) {
        int bitRateIn = -1;
        if (null != stats) {
            bitRateIn = stats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getBitRate();
        }
        String valueIn = bitRateIn == -1 ? unknownValue : String.valueOf(bitRateIn);
        // Below 150 is red, 150 to 299 yellow, 300 or more green.
        int colorIn = getValueColorBiggerIsBetter(bitRateIn, -1, 150, 300);
        if (null != mVideoBitRateIn) {
            mVideoBitRateIn.setText(valueIn);
            mVideoBitRateIn.setTextColor(colorIn);
        }

        int bitRateOut = -1;
        if (null != stats) {
            bitRateOut = stats.getStats(WebrtcStats.ConnectionType.PUBLISH).getBitRate();
        }
        String valueOut = bitRateOut == -1 ? unknownValue : bitRateOut + " " + kbpsString;
        int colorOut = getValueColorBiggerIsBetter(bitRateOut, -1, 150, 300);
        if (null != mVideoBitRateOut) {
            mVideoBitRateOut.setText(valueOut);
            mVideoBitRateOut.setTextColor(colorOut);
        }

        // The delimiter between the two numbers takes their shared colour only when both match;
        // for example, 200 in (yellow) and 350 out (green) give a grey delimiter.
        int bitRateColor = colorIn == colorOut ? colorIn : colorGrey;
        if (null != mVideoBitRateDelimiter) {
            mVideoBitRateDelimiter.setTextColor(bitRateColor);
        }
    }

    /**
     * Demonstration metrics read the CONTENT connection, which has only an incoming value, so
     * there is no delimiter to colour.
     */
    private void updateDemonstrationBitRate(WebrtcStats stats) {
        int bitRate = -1;
        if (null != stats) {
            bitRate = stats.getStats(WebrtcStats.ConnectionType.CONTENT).getBitRate();
        }
        String value = bitRate == -1 ? unknownValue : bitRate + " " + kbpsString;
        if (null != mDemonstrationBitRateIn) {
            mDemonstrationBitRateIn.setText(value);
            int color = getValueColorBiggerIsBetter(bitRate, -1, 150, 300);
            mDemonstrationBitRateIn.setTextColor(color);
        }
    }

    private void updateVideoFrameRate(WebrtcStats stats) {
        int frameRateIn = -1;
        if (null != stats) {
            frameRateIn = stats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getFrameRate();
        }
        String valueIn = frameRateIn == -1 ? unknownValue : String.valueOf(frameRateIn);
        // Frame-rate thresholds: below 10 red, 10 to 13 yellow, 14 or more green.
        int colorIn = getValueColorBiggerIsBetter(frameRateIn, -1, 10, 14);
        if (null != mVideoFpsIn) {
            mVideoFpsIn.setText(valueIn);
            mVideoFpsIn.setTextColor(colorIn);
        }

        int frameRateOut = -1;
        if (null != stats) {
            frameRateOut = stats.getStats(WebrtcStats.ConnectionType.PUBLISH).getFrameRate();
        }
        String valueOut = frameRateOut == -1 ? unknownValue : String.valueOf(frameRateOut);
        int colorOut = getValueColorBiggerIsBetter(frameRateOut, -1, 10, 14);
        if (null != mVideoFpsOut) {
            mVideoFpsOut.setText(valueOut);
            mVideoFpsOut.setTextColor(colorOut);
        }

        // Same rule as the bitrate delimiter: the shared colour when incoming and outgoing agree,
        // grey otherwise.
        int frameRateColor = colorIn == colorOut ? colorIn : colorGrey;
        if (null != mVideoFpsDelimiter) {
            mVideoFpsDelimiter.setTextColor(frameRateColor);
        }
    }

    private void updateDemonstrationFrameRate(WebrtcStats stats) {
        int frameRate = -1;
        if (null != stats) {
            frameRate = stats.getStats(WebrtcStats.ConnectionType.CONTENT).getFrameRate();
        }
        String value = frameRate == -1 ? unknownValue : String.valueOf(frameRate);
        if (null != mDemonstrationFpsIn) {
            mDemonstrationFpsIn.setText(value);
            int color = getValueColorBiggerIsBetter(frameRate, -1, 10, 14);
            mDemonstrationFpsIn.setTextColor(color);
        }
    }

    /**
     * Each dimension counts as known unless it is -1; a value of 0 is still formatted, for example
     * as "0x0".
     */
    private void updateVideoResolution(WebrtcStats stats) {
        int frameWidthIn = -1;
        if (null != stats) {
            frameWidthIn = stats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getFrameWidth();
        }
        int frameHeightIn = -1;
        if (null != stats) {
            frameHeightIn = stats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getFrameHeight();
        }

        int frameWidthOut = -1;
        if (null != stats) {
            frameWidthOut = stats.getStats(WebrtcStats.ConnectionType.PUBLISH).getFrameWidth();
        }
        int frameHeightOut = -1;
        if (null != stats) {
            frameHeightOut = stats.getStats(WebrtcStats.ConnectionType.PUBLISH).getFrameHeight();
        }

        // A resolution is shown only when both width and height are known; if either is -1 the
        // whole field shows the unknown text.
        if (null != mVideoResolutionIn) {
            if (frameWidthIn != -1 && frameHeightIn != -1) {
                mVideoResolutionIn.setText(String.format(Locale.getDefault(), "%d%s%d", frameWidthIn, FRAME_SIZE_SYMBOL, frameHeightIn));
            } else {
                mVideoResolutionIn.setText(unknownValue);
            }
        }

        if (null != mVideoResolutionOut) {
            if (frameWidthOut != -1 && frameHeightOut != -1) {
                mVideoResolutionOut.setText(String.format(Locale.getDefault(), "%d%s%d", frameWidthOut, FRAME_SIZE_SYMBOL, frameHeightOut));
            } else {
                mVideoResolutionOut.setText(unknownValue);
            }
        }

        // Resolution has no threshold scale, so the delimiter is green only when all four
        // dimensions are known and grey otherwise.
        if (null != mVideoResolutionDelimiter) {
            if (
                    (frameWidthIn != -1 && frameHeightIn != -1 && frameWidthOut != -1 && frameHeightOut != -1)
            ) {
                mVideoResolutionDelimiter.setTextColor(colorGreen);
            } else {
                mVideoResolutionDelimiter.setTextColor(colorGrey);
            }
        }
    }

    private void updateDemonstrationResolution(WebrtcStats stats) {
        int frameWidth = -1;
        if (null != stats) {
            frameWidth = stats.getStats(WebrtcStats.ConnectionType.CONTENT).getFrameWidth();
        }
        int frameHeight = -1;
        if (null != stats) {
            frameHeight = stats.getStats(WebrtcStats.ConnectionType.CONTENT).getFrameHeight();
        }
        if (null != mDemonstrationResolutionIn) {
            if (frameWidth != -1 && frameHeight != -1) {
                mDemonstrationResolutionIn.setText(String.format(Locale.getDefault(), "%d%s%d", frameWidth, FRAME_SIZE_SYMBOL, frameHeight));
            } else {
                mDemonstrationResolutionIn.setText(unknownValue);
            }
        }
    }

    /**
     * Round-trip time is read from the PUBLISH connection, while jitter and packet loss below are
     * read from SUBSCRIBE.
     */
    private void updateRtt(WebrtcStats stats) {
        int rtt = -1;
        if (null != stats) {
            rtt = stats.getStats(WebrtcStats.ConnectionType.PUBLISH).getRtt();
        }
        String value = rtt == -1 ? unknownValue : rtt + " " + msString;
        if (null != mRtt) {
            mRtt.setText(value);
            // Below 10 ms green, 10 to 24 ms yellow, 25 ms or more red.
            int color = getValueColorBiggerIsWorse(rtt, -1, 10, 25);
            mRtt.setTextColor(color);
        }
    }

    private void updateJitter(WebrtcStats stats) {
        int jitter = -1;
        if (null != stats) {
            jitter = stats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getJitter();
        }
        String value = jitter == -1 ? unknownValue : jitter + " " + msString;
        if (null != mJitter) {
            mJitter.setText(value);
            int color = getValueColorBiggerIsWorse(jitter, -1, 10, 25);
            mJitter.setTextColor(color);
        }
    }

    /**
     * Packet loss is shown as a percentage: below 3 green, 3 or 4 yellow, 5 or more red.
     */
    private void updatePacketLoss(WebrtcStats stats) {
        int packetLoss = -1;
        if (null != stats) {
            packetLoss = stats.getStats(WebrtcStats.ConnectionType.SUBSCRIBE).getPacketLoss();
        }
        String value = packetLoss == -1 ? unknownValue : packetLoss + "%";
        if (null != mPacketLoss) {
            mPacketLoss.setText(value);
            int color = getValueColorBiggerIsWorse(packetLoss, -1, 3, 5);
            mPacketLoss.setTextColor(color);
        }
    }

    /**
     * Checks run in order, so a value equal to a threshold falls into the worse band; for example,
     * with 60 and 80, a value of 60 is yellow and 80 is red. The int parameter unknownValue
     * shadows the String field of the same name.
     */
    private int getValueColorBiggerIsWorse(int value,
                                           int unknownValue,
                                           int greenThreshold,
                                           int redThreshold)
    {
        int color;
        if (value == unknownValue) {
            color = colorGrey;
        } else if (value < greenThreshold) {
            color = colorGreen;
        } else if (value < redThreshold) {
            color = colorYellow;
        } else {
            color = colorRed;
        }
        return color;
    }

    /**
     * Mirror of the helper above with the bands reversed: equal to redThreshold gives yellow and
     * equal to greenThreshold gives green; for example, with 150 and 300, 150 is yellow and 300 is
     * green.
     */
    private int getValueColorBiggerIsBetter(int value,
                                            int unknownValue,
                                            int redThreshold,
                                            int greenThreshold)
    {
        int color;
        if (value == unknownValue) {
            color = colorGrey;
        } else if (value < redThreshold) {
            color = colorRed;
        } else if (value < greenThreshold) {
            color = colorYellow;
        } else {
            color = colorGreen;
        }
        return color;
    }

    @Override
    public void onSessionStateChanged(SessionController sessionController, Object sessionState) {}

    @Override
    public void onModelChanged(SessionModel sessionModel, int reactionFlags) {
        // Only models whose flags have bit 1 set are processed; the -1 passed from onStart sets
        // every bit, so it always qualifies.
        if (null != sessionModel && (reactionFlags & 1) > 0) {
            MediaRoomState state = sessionModel.getMediaRoomInfo().mCurrentRoomState;
            // Both demonstration states show the selector; any other room state forces video mode
            // and hides it.
            switch (state.mValue) {
                case VIDEOFILE_DEMONSTRATION: {
                    showContainerRadio();
                    break;
                }
                case SCREENSHARE_DEMONSTRATION: {
                    showContainerRadio();
                    break;
                }
                default: {
                    // Checking the video radio triggers its ViewModeListener, which sets video
                    // mode and refreshes the views, but only if the radio was not already checked.
                    if (null != radioVideo) {
                        radioVideo.setChecked(true);
                    }
                    // GONE removes the selector from the layout entirely, unlike the INVISIBLE
                    // used for the stats containers.
                    hideContainerRadio();
                    break;
                }
            }
        }
    }

    private void showContainerRadio() {
        if (null != containerStatsModeSelector) {
            containerStatsModeSelector.setVisibility(View.VISIBLE);
        }
    }

    private void hideContainerRadio() {
        if (null != containerStatsModeSelector) {
            containerStatsModeSelector.setVisibility(View.GONE);
        }
    }

    /**
     * The phone or tablet algorithm and the orientation passed to the phone algorithm are taken on
     * the first call only, because the created algorithm is kept and reused on later calls.
     */
    @Override
    protected void prepareContainerToShow(View newVisibleContainer, Activity activity) {
        if (optionsPositioningAlg == null) {
            if (isPhone()) {
                optionsPositioningAlg = new OptionsPositioningPhonesAlg(R.id.actionBarOptionsButton, R.id.containerStatistics, isInPortraitMode());
            } else {
                optionsPositioningAlg = new OptionsPositioningTabletAlg(R.id.buttonShowMoreOptions, R.id.containerStatistics, R.id.containerStatisticFullscreenArrow);
            }
        }
        optionsPositioningAlg.doPositioning(newVisibleContainer, activity);
    }

    /**
     * Each radio gets its own instance holding the mode it selects, so one class serves both
     * buttons.
     */
    private class ViewModeListener implements CompoundButton.OnCheckedChangeListener {

        private final boolean isViewVideoStats;

        private ViewModeListener(boolean isViewVideoStats) {
            this.isViewVideoStats = isViewVideoStats;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Switching radios fires this for both buttons, the one that becomes checked and the
            // one that becomes unchecked; ignoring the unchecked event lets only the newly
            // selected mode apply.
            if (isChecked) {
                VideoStatisticsFragment.this.isViewVideoStatsMode = this.isViewVideoStats;
                // Refreshes right away from the controller's latest stats, so the newly shown
                // group does not keep old or empty values until the next stats callback.
                updateViews(Locator.locate(WebrtcStatsController.class).getStats());
                if (null != scrollView) {
                    // Returns to the top, so the newly shown group is not left scrolled to the
                    // position of the group it replaced.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }
    }
}
