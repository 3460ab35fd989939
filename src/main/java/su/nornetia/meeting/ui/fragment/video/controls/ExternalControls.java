/*
 * Lets a host add and remove views in named areas of an external controls layer and show or hide
 * those controls; the host is told through ControlsHost when such controls are created and
 * destroyed.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.view.View;

/**
 * Interfaces to enable interaction with external controls.
 */
public interface ExternalControls {

    public interface ControlsHost {

        void onCreateExternalControls(ExternalControls externalControls);

        void onExternalControlsDestroyed(ExternalControls externalControls);
    }

    public ExternalControls addControlView(Container container, int id, View view);

    public void removeControlView(Container container, View view);

    public boolean isControlsHidden();

    public void hideControls(boolean hide, boolean animate);

    /**
     * Selects the area that addControlView and removeControlView act on.
     */
    public enum Container {
        MAIN,
        NAVIGATION,
        CONTROLS
    }
}
