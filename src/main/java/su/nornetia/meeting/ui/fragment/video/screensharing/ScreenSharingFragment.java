/*
 * Shows the shared screen from the content connection. Each view creation makes a new surface view
 * from that connection, places it in the container and subscribes weakly to session model changes.
 * A model change with bit 1 set binds the surface and enables the renderer while the media room is
 * in screen-sharing demonstration; otherwise it unbinds this fragment's surface and hides the
 * container. onResume posts a forced update so the state is applied on return, and onDestroyView
 * unsubscribes and releases the surface only if it is still bound.
 */
package su.nornetia.meeting.ui.fragment.video.screensharing;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.webrtc.ContentConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.util.Locator;

public class ScreenSharingFragment extends GeneralDisplayFragment {

    private WebrtcController webrtcController = Locator.locate(WebrtcController.class);
    private SurfaceView screenSharingView;
    private ViewGroup screenSharingViewContainer;

    private SessionController sessionController = Locator.locate(SessionController.class);
    private SessionControllerListener sessionControllerListener = new SessionControllerListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screensharing, container, false);

        screenSharingViewContainer = (ViewGroup) view.findViewById(R.id.screenSharingViewContainer);
        // A new surface is created for every view; it is bound to the renderer later, by the
        // session listener.
        screenSharingView = webrtcController
                .getContentConnection()
                .createSurfaceView(getContext());
        if (screenSharingViewContainer != null) {
            screenSharingViewContainer.addView(screenSharingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL
            ));

            // A tap on the shared screen toggles the host's controls between hidden and shown.
            screenSharingViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Interface externals = getExternals();
                    if (externals != null) {
                        externals.hideControls(!externals.isControlsHidden(), true);
                    }
                }
            });
        }

        // Registered weakly here and removed in onDestroyView, so each view lifetime has one
        // subscription.
        sessionController.addWeakListener(sessionControllerListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        sessionController.removeListener(sessionControllerListener);

        if (screenSharingView != null) {
            ContentConnectionController contentConnection = webrtcController
                    .getContentConnection();
            // Clears the binding only if the connection still renders into this fragment's
            // surface, leaving a surface set elsewhere untouched.
            if (screenSharingView == contentConnection.getSurfaceView())
                contentConnection.setSurfaceView(null);
            screenSharingView = null;
        }
        screenSharingViewContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Force updating model
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Flags -1 set every bit, so the bit 1 test passes and the current room state is
                // applied; posting defers this until after resume completes.
                sessionControllerListener.onModelChanged(sessionController.getModel(), -1);
            }
        });
    }

    private class SessionControllerListener implements SessionController.Listener {
        @Override
        public void onModelChanged(SessionModel model, int flags) {
            // A null model is ignored.
            if (model == null) return;
            // Bit 1 marks a change of the media room state
            if ((flags & 1) > 0) {
                // The room state is read from the controller's current model rather than the
                // argument.
                MediaRoomState mediaRoomState = sessionController.getModel() == null
                        ? null : sessionController.getModel().getMediaRoomInfo().mCurrentRoomState;
                // A missing room state counts as DEFAULT, i.e. no screen sharing.
                boolean screenSharingEnabled = (mediaRoomState == null
                        ? MediaRoomState.Value.DEFAULT : mediaRoomState.mValue)
                        == MediaRoomState.Value.SCREENSHARE_DEMONSTRATION;
                if (screenSharingEnabled) {
                    // Attach surface to renderers
                    if (screenSharingView != webrtcController
                            .getContentConnection()
                            .getSurfaceView()) {
                        // Reached only when another surface or none is bound, so repeated updates
                        // while sharing do not rebind or re-enable the renderer.
                        webrtcController
                                .getContentConnection()
                                .setSurfaceView(screenSharingView);
                        webrtcController
                                .getContentConnection()
                                .enableVideoRenderer(true);
                        if (screenSharingViewContainer != null) {
                            screenSharingViewContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Detach this fragment's surface, if bound, from renderers
                    ContentConnectionController contentConnection = webrtcController
                            .getContentConnection();
                    // Only this fragment's own surface is unbound; the renderer stays on if
                    // another surface is bound.
                    if (screenSharingView != null && screenSharingView == contentConnection.getSurfaceView()) {
                        contentConnection.setSurfaceView(null);
                        contentConnection.enableVideoRenderer(false);
                    }
                    if (screenSharingViewContainer != null) {
                        // The container is hidden whenever sharing is off, whether or not a
                        // surface was unbound.
                        screenSharingViewContainer.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Session state changes do not affect screen sharing here.
         */
        @Override
        public void onSessionStateChanged(SessionController sessionController, Object state) {
        }
    }
}
