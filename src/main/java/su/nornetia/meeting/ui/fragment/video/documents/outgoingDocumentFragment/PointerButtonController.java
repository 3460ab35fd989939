/*
 * Keeps the pointer toggle button in step with the document viewer through the management
 * interface. A click flips the pointer's shown state. update() copies two things onto the button:
 * the selected state comes from isPointerShown, and the button is hidden in every mode except
 * PRESENTATION.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import su.nornetia.meeting.ui.fragment.video.SessionButtonController;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;

class PointerButtonController extends SessionButtonController {
    private final DocumentViewerFragmentManagementInterface documentViewerFragment;

    public PointerButtonController(DocumentViewerFragmentManagementInterface documentViewerFragment) {
        this.documentViewerFragment = documentViewerFragment;
    }


    @Override
    public void onClick(float duration) {
        documentViewerFragment.enablePointer(!documentViewerFragment.isPointerShown(), false);
    }

    @Override
    public void attachButton(ControlWithCounterInterface button) {
        // The fragment's state is pulled only before the first button is attached. Later
        // attachments skip the refresh, and the caller must call update() when the mode or pointer
        // state changes.
        if (!isAnyButtonAttached()) {
            update();
        }
        super.attachButton(button);
    }

    public void update() {
        setSelected(documentViewerFragment.isPointerShown());
        // The button stays hidden in the STARTING_PRESENTATION and STOPPING_PRESENTATION
        // transition modes as well as in VIEW.
        setHidden(documentViewerFragment.getMode() != DocumentViewerFragmentMode.PRESENTATION);
    }
}
