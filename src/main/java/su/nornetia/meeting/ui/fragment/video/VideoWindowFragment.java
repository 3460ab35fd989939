/*
 * Shows the remote subscribed video inside a window that switches between hidden, small-corner and
 * fullscreen layouts, with an expand button to move between them. When the view is created it gets
 * a surface view and a wrapper group from the WebRTC subscribe connection and places them in the
 * container. It then posts a task that attaches the surface to the connection, turns rendering on
 * and mutes the subscribe and content connections when the session user lacks receive-media
 * permission. The state field is assigned only in changeState, which passes the previous state to
 * updateViews. updateViews picks a layout from the video-quality setting, the host activity's mode
 * and the state, and the previous state decides whether the expand button animates. Taps go
 * through a gesture detector, and onDestroyView detaches the surface and clears view references so
 * that later helper calls do nothing.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.animation.Animator;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.ContentConnectionController;
import su.nornetia.meeting.controller.webrtc.SubscribeConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

public class VideoWindowFragment extends GeneralDisplayFragment {

    private View videoWindowControlsContainer;
    private ViewGroup videoWindow;
    private SurfaceView videoView;
    private ViewGroup videoViewContainer;

    /**
     * Both controllers are looked up once, when the fragment is constructed, and stay with the
     * retained instance.
     */
    private final WebrtcController webrtcController = Locator.locate(WebrtcController.class);
    private final SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted runnables run later on that thread, after the current lifecycle callback returns.
     */
    private final Handler uiHandler = new Handler();

    private View fullscreenButton;
    private View hideVideoViewButton;
    private TextView expandButton;

    /**
     * Starts as FULLSCREEN and, because the instance is retained, keeps its value when the view is
     * recreated after a configuration change.
     */
    private State state = State.FULLSCREEN;

    /**
     * Assigned near the end of onCreateView; the touch listener reads it only when a touch
     * arrives, so it is set by then.
     */
    private GestureDetector tapDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields, including state, across configuration changes; only
        // the view is torn down and rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_window, container, false);

        videoWindow = (ViewGroup) root.findViewById(R.id.videoWindow);

        // A fresh surface view is created on every onCreateView, so the one stored in
        // onDestroyView is always the previous one.
        videoView = webrtcController.getSubscribeConnection().createSurfaceView(getContext());

        ViewGroup rendererContainer = webrtcController.getSubscribeConnection().createViewGroup(videoView, getContext());

        videoViewContainer = (ViewGroup) root.findViewById(R.id.videoViewContainer);
        // If the layout has no such container, the renderer is never added and taps are not
        // detected, but the surface is still attached to the connection below.
        if (videoViewContainer != null) {
            videoViewContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return tapDetector.onTouchEvent(event);
                }
            });
            // The wrapper group, not the bare surface, is what fills the container.
            videoViewContainer.addView(rendererContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Lets this surface draw above another SurfaceView in the same window while still staying
        // behind the window's ordinary views.
        videoView.setZOrderMediaOverlay(true);

        videoWindowControlsContainer = root.findViewById(R.id.videoWindowControlsContainer);

        fullscreenButton = root.findViewById(R.id.fullscreenButton);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(State.FULLSCREEN);
            }
        });

        hideVideoViewButton = root.findViewById(R.id.hideVideoWindowButton);
        hideVideoViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(State.HIDDEN);
            }
        });

        expandButton = (TextView) root.findViewById(R.id.expandButtonView);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(State.SMALL_WINDOW);
            }
        });

        tapDetector = new GestureDetector(getContext(), new TapListener());

        // Deferred to a later message on the handler. Example: a user without RECEIVE_MEDIA gives
        // muted = true, so both connections get mute(true, true). With a null session model, the
        // mute settings are left unchanged.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SubscribeConnectionController subscribe = webrtcController.getSubscribeConnection();
                ContentConnectionController content = webrtcController.getContentConnection();

                subscribe.setSurfaceView(videoView);
                subscribe.enableVideoRenderer(true);
                SessionModel sessionModel = sessionController.getModel();
                if (sessionModel != null) {
                    boolean muted = !sessionModel.userHasPermission(ConferencePermissionType.Value.RECEIVE_MEDIA);
                    subscribe.mute(muted, muted);
                    content.mute(muted, muted);
                }
            }
        });

        // While this view exists, the hardware volume keys adjust the voice-call stream;
        // onDestroyView returns them to the default stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        // The connection's surface is cleared only if it is still this fragment's view, so a
        // surface set by someone else stays attached.
        if (videoView != null) {
            SubscribeConnectionController connection = webrtcController.getSubscribeConnection();
            if (videoView == connection.getSurfaceView()) {
                connection.setSurfaceView(null);
            }
            videoView = null;
        }

        // Nulling these makes every helper below a no-op after the view is gone, and stops the
        // retained instance from holding the dead view tree.
        videoViewContainer = null;
        videoWindow = null;
        fullscreenButton = null;
        hideVideoViewButton = null;
        expandButton = null;
        videoWindowControlsContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than called directly so the layout is refreshed after resume finishes;
        // updateViews then does nothing if the fragment is no longer added.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    /**
     * FULLSCREEN_VIDEO mode maps to FULLSCREEN and any other mode to SMALL_WINDOW. With no
     * externals nothing changes.
     */
    public void resetState() {
        Interface externals = getExternals();
        if (externals != null) {
            switch (externals.getVideoActivityMode()) {
                case FULLSCREEN_VIDEO:
                    changeState(State.FULLSCREEN);
                    break;

                default:
                    changeState(State.SMALL_WINDOW);
                    break;
            }
        }
    }

    /**
     * Runs even when the new state equals the current one; the old and new states then match, so
     * nothing animates.
     */
    private void changeState(State state) {
        Debug.log(getClass(), "State change: " + this.state + " -> " + state);

        State oldState = this.state;
        this.state = state;
        updateViews(oldState);
    }

    /**
     * Passes the current state as the old one, so every branch treats it as no transition: no
     * fades, and the small window is re-shrunk.
     */
    public void updateViews() {
        updateViews(state);
    }

    /**
     * Priority is audio-only quality first, then the host's FULLSCREEN_VIDEO mode, which forces
     * the full layout whatever the state, then the state itself. Example: state SMALL_WINDOW in
     * FULLSCREEN_VIDEO mode gives the full layout with the button hidden without a fade.
     */
    private void updateViews(State oldState) {
        if (isAdded()) {
            VideoQuality videoQuality = Locator.locate(Settings.class).getVideoQuality();
            if (videoQuality == VideoQuality.AUDIO_ONLY) {
                updateViewsForAudioOnly(oldState);
            } else if (getExternals() != null && getExternals().getVideoActivityMode() == VideoActivity.Mode.FULLSCREEN_VIDEO) {
                updateViewsForFullscreenState(oldState, true);
            } else {
                switch (state) {
                    case HIDDEN:
                        updateViewsForHiddenState(oldState);
                        break;

                    case SMALL_WINDOW:
                        updateViewsForSmallWindowState(oldState);
                        break;

                    case FULLSCREEN:
                        updateViewsForFullscreenState(oldState, false);
                        break;
                }
            }
        }
    }

    /**
     * The button fades only when the state actually changed; otherwise it disappears at once.
     */
    private void updateViewsForAudioOnly(State oldState) {
        hideVideoWindow();
        hideExpandButton(state != oldState);
    }

    private void updateViewsForHiddenState(State oldState) {
        hideVideoWindow();
        showExpandButton(R.string.expandVideo, state != oldState);
    }

    /**
     * Coming from FULLSCREEN it shrinks, and coming from HIDDEN it restores; both helpers apply
     * the same size, margins and visibility. An unchanged state re-shrinks, so a plain refresh
     * also reaches the small layout.
     */
    private void updateViewsForSmallWindowState(State oldState) {
        if (state != oldState) {
            if (oldState == State.FULLSCREEN) {
                shrinkVideoWindow();
            } else if (oldState == State.HIDDEN) {
                restoreVideoWindow();
            }
        } else {
            shrinkVideoWindow();
        }
        hideExpandButton(state != oldState);
    }

    /**
     * In fullscreen-video mode the button is hidden without a fade. Otherwise it shows the
     * expand-content label, fading only on a real state change.
     */
    private void updateViewsForFullscreenState(State oldState, boolean fullscreenVideoMode) {
        expandVideoWindow();
        if (fullscreenVideoMode) {
            hideExpandButton(false);
        } else {
            showExpandButton(R.string.expandContent, state != oldState);
        }
    }

    private void expandVideoWindow() {
        setVideoWindowVisibility(true);
        // Fills the parent with zero top and right margins, and the controls are hidden because
        // they belong only to the small window.
        setVideoWindowLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        setVideoViewContainerMargins(0);
        setControlsVisibility(false);
        setVideoViewVisibility(true);
    }

    private void shrinkVideoWindow() {
        setVideoWindowVisibility(true);
        // Dimensions are read as floats and truncated to whole pixels.
        setVideoWindowLayoutParams((int) getResources().getDimension(R.dimen.videoSmallWindowWidth),
                (int) getResources().getDimension(R.dimen.videoSmallWindowHeight),
                (int) getResources().getDimension(R.dimen.videoSmallWindowMarginTop),
                (int) getResources().getDimension(R.dimen.videoSmallWindowMarginRight));
        setVideoViewContainerMargins((int) getResources().getDimension(R.dimen.videoViewContainerMargin));
        setControlsVisibility(true);
        setVideoViewVisibility(true);
    }

    private void restoreVideoWindow() {
        setVideoWindowVisibility(true);
        setVideoWindowLayoutParams((int) getResources().getDimension(R.dimen.videoSmallWindowWidth),
                (int) getResources().getDimension(R.dimen.videoSmallWindowHeight),
                (int) getResources().getDimension(R.dimen.videoSmallWindowMarginTop),
                (int) getResources().getDimension(R.dimen.videoSmallWindowMarginRight));
        setVideoViewContainerMargins((int) getResources().getDimension(R.dimen.videoViewContainerMargin));
        setControlsVisibility(true);
        setVideoViewVisibility(true);
    }

    /**
     * Hides the surface before its window; both go to GONE, so neither takes layout space.
     */
    private void hideVideoWindow() {
        setVideoViewVisibility(false);
        setVideoWindowVisibility(false);
    }

    /**
     * The label is set at once in either case. When animating, the button becomes visible as the
     * fade to full opacity starts; otherwise alpha and visibility are set directly.
     */
    private void showExpandButton(int text, boolean animate) {
        if (expandButton != null) {
            expandButton.setText(text);
            if (animate) {
                expandButton.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Checked because the animation callback can run after onDestroyView has
                        // cleared the field.
                        if (expandButton != null) {
                            expandButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                expandButton.setAlpha(1.0f);
                expandButton.setVisibility(View.VISIBLE);
            }

            // Only phones in portrait get adjusted margins. Example: a bottom margin of 16 px
            // becomes (int)(16 * 1.75) = 28 when the host is in document or whiteboard mode. Other
            // modes keep 16.
            if (getResources().getBoolean(R.bool.isPhone)) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation ==  Configuration.ORIENTATION_PORTRAIT) {
                    Interface externals = getExternals();
                    int rightMargin = getResources().getDimensionPixelSize(R.dimen.videoExpandButtonMarginRight);
                    int defaultMargin = getResources().getDimensionPixelSize(R.dimen.videoExpandButtonMarginBottom);
                    boolean hasControls = externals != null &&
                            (externals.getVideoActivityMode() == VideoActivity.Mode.INCOMING_DOCUMENT ||
                            externals.getVideoActivityMode() == VideoActivity.Mode.WHITEBOARD);
                    int bottomMargin = hasControls ? (int)(defaultMargin * 1.75) : defaultMargin;
                    // The cast requires the button's parent to supply MarginLayoutParams.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) expandButton.getLayoutParams();
                    params.setMargins(0, 0, rightMargin, bottomMargin);
                    expandButton.setLayoutParams(params);
                    expandButton.requestLayout();
                }
            }

        }
    }

    private void hideExpandButton(boolean animate) {
        if (expandButton != null) {
            if (animate) {
                // Fades to transparent and sets GONE only when the fade ends, so the button stays
                // laid out while it fades.
                expandButton.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Guarded because the fade can end after the view has been destroyed.
                        if (expandButton != null) {
                            expandButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                expandButton.setAlpha(0.0f);
                expandButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Alpha is reset together with visibility so that a shown window is fully opaque and a hidden
     * one fully transparent.
     */
    private void setVideoWindowVisibility(boolean visible) {
        if (videoWindow != null) {
            videoWindow.setAlpha(visible ? 1.0f : 0.0f);
            videoWindow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Edits the window's existing params object in place. The casts require a parent that uses
     * MarginLayoutParams.
     */
    private void setVideoWindowLayoutParams(int width, int height, int marginTop, int marginRight) {
        if (videoWindow != null) {
            videoWindow.getLayoutParams().width = width;
            videoWindow.getLayoutParams().height = height;
            ((ViewGroup.MarginLayoutParams) videoWindow.getLayoutParams()).topMargin = marginTop;
            ((ViewGroup.MarginLayoutParams) videoWindow.getLayoutParams()).rightMargin = marginRight;
        }
    }

    /**
     * Applies one margin to all four sides: 0 in fullscreen, and the container-margin dimension in
     * the small window.
     */
    private void setVideoViewContainerMargins(int margin) {
        if (videoViewContainer != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) videoViewContainer.getLayoutParams();
            marginLayoutParams.bottomMargin = margin;
            marginLayoutParams.rightMargin = margin;
            marginLayoutParams.topMargin = margin;
            marginLayoutParams.leftMargin = margin;
        }
    }

    private void setControlsVisibility(boolean visible) {
        if (videoWindowControlsContainer != null) {
            videoWindowControlsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setVideoViewVisibility(boolean visible) {
        if (videoView != null) {
            videoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public enum State {
        HIDDEN,
        SMALL_WINDOW,
        FULLSCREEN
    }

    /**
     * Reads and changes the enclosing fragment's state, so taps take effect only through
     * changeState.
     */
    class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes the touch listener return true, so the view keeps
            // getting the rest of the gesture for tap and double-tap detection.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Outside the small window, a confirmed single tap flips the host's controls between
            // shown and hidden. In the small window, or with no externals, the default result is
            // returned.
            if (state != State.SMALL_WINDOW) {
                Interface externals = getExternals();
                if (externals != null) {
                    externals.hideControls(!externals.isControlsHidden(), true);
                    return true;
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap swaps between the small and full layouts, but not in fullscreen-video
            // mode. In HIDDEN it is still consumed but changes nothing.
            if (getExternals() != null && getExternals().getVideoActivityMode() != VideoActivity.Mode.FULLSCREEN_VIDEO) {
                switch (state) {
                    case SMALL_WINDOW:
                        changeState(State.FULLSCREEN);
                        break;

                    case FULLSCREEN:
                        changeState(State.SMALL_WINDOW);
                        break;

                }
                return true;
            } else {
                return super.onDoubleTap(e);
            }
        }
    }
}
