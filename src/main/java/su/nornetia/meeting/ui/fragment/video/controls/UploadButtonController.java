/*
 * Keeps its button hidden from construction and does nothing when clicked.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

class UploadButtonController extends VideoButtonController {

    public UploadButtonController() {
        super();

        setHidden(true);
    }

    @Override
    public void onClick(float touchSize) {
    }

}
