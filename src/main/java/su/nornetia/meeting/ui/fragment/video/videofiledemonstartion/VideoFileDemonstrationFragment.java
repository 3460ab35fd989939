/*
 * Shows a video-file demonstration by creating a surface view from the WebRTC content connection
 * and placing it in the layout's container. It then listens to session model changes and acts on
 * the current media room state. In the video-file demonstration state it binds the surface to the
 * content connection, turns the renderer on and shows the container. In any other state it unbinds
 * that surface if it is bound and hides the container. onResume replays a full model change so the
 * current state is applied whenever the fragment resumes, and onDestroyView unregisters the
 * listener and releases the surface.
 */
package su.nornetia.meeting.ui.fragment.video.videofiledemonstartion;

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

public class VideoFileDemonstrationFragment extends GeneralDisplayFragment {
    private ViewGroup videofileDemonstrationContainer;
    private SurfaceView demonstrationView;
    /**
     * Both controllers are looked up once, when the fragment instance is constructed, and are
     * reused for every view the fragment creates.
     */
    private WebrtcController webrtcController = Locator.locate(WebrtcController.class);
    private SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * The fragment keeps the listener in a field, so it stays reachable for as long as the
     * fragment does, even though registration goes through addWeakListener.
     */
    private SessionControllerListener sessionControllerListener = new SessionControllerListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_videofile_demonstration, container, false);

        videofileDemonstrationContainer = rootView.findViewById(R.id.videofileDemonstrationViewContainer);

        // A new surface is created for each view, but it is not bound to the connection here;
        // binding waits for a model change that reports the demonstration state.
        demonstrationView = webrtcController.getContentConnection().createSurfaceView(getContext());

        // If the layout has no such container, the surface is never attached and taps are not
        // handled, but the listener is still registered.
        if (videofileDemonstrationContainer != null) {
            // The surface fills the container's width, takes its own height and is centred
            // vertically.
            videofileDemonstrationContainer.addView(demonstrationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            videofileDemonstrationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Interface mainInterface = getExternals();
                    if (mainInterface != null) {
                        // Each tap flips the current hidden state of the controls.
                        mainInterface.hideControls(!mainInterface.isControlsHidden(), true);
                    }
                }
            });
        }

        // This registration is undone in onDestroyView, so one view lifetime holds one
        // registration.
        sessionController.addWeakListener(sessionControllerListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sessionController.removeListener(sessionControllerListener);
        if (demonstrationView != null) {
            ContentConnectionController contentConnection = webrtcController.getContentConnection();
            // The connection is cleared only while it still holds this fragment's surface, so a
            // surface bound by another view is left in place.
            if (demonstrationView == contentConnection.getSurfaceView()) {
                contentConnection.setSurfaceView(null);
            }
            demonstrationView = null;
        }
        videofileDemonstrationContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on the main thread, so the handler posts to the main queue and the replay
        // runs after the current lifecycle callbacks have finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // -1 marks every part of the model as changed
                sessionControllerListener.onModelChanged(sessionController.getModel(), -1);
            }
        });
    }

    private class SessionControllerListener implements SessionController.Listener {

        @Override
        public void onSessionStateChanged(SessionController controller, Object state) {
        }

        @Override
        public void onModelChanged(SessionModel model, int changes) {
            // bit 1 signals a media room change
            if (model == null || (changes & 1) == 0) return;
            // The room state is read from the controller's current model, not from the model
            // argument.
            MediaRoomState roomState = sessionController.getModel() == null ? null :
                    sessionController.getModel().getMediaRoomInfo().mCurrentRoomState;
            // A missing room state counts as DEFAULT, which takes the hiding branch.
            MediaRoomState.Value roomStateValue = roomState == null ? MediaRoomState.Value.DEFAULT : roomState.mValue;
            if (roomStateValue == MediaRoomState.Value.VIDEOFILE_DEMONSTRATION) {
                ContentConnectionController contentConnection = webrtcController.getContentConnection();
                // If the surface is already bound, the method returns early, so the renderer is
                // not re-enabled and the visibility is left unchanged.
                if (demonstrationView == contentConnection.getSurfaceView()) {
                    return;
                }
                // The surface is set before rendering is enabled, so the renderer has a target
                // when it starts.
                webrtcController.getContentConnection().setSurfaceView(demonstrationView);
                webrtcController.getContentConnection().enableVideoRenderer(true);
                if (videofileDemonstrationContainer != null) {
                    videofileDemonstrationContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other room state detaches this fragment's surface, if bound, and stops rendering.
                ContentConnectionController contentConnection = webrtcController.getContentConnection();
                // The null check stops a destroyed view, whose surface is null, from matching a
                // connection that holds no surface.
                if (demonstrationView != null && demonstrationView == contentConnection.getSurfaceView()) {
                    contentConnection.setSurfaceView(null);
                    contentConnection.enableVideoRenderer(false);
                }
                if (videofileDemonstrationContainer != null) {
                    videofileDemonstrationContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
