/*
 * Opens the documents list through the Interface given to setContext. Whether documents are
 * allowed is read once in the constructor from the current session, and isLockedByAncestor reports
 * the button as locked when they are not.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;
import su.nornetia.meeting.util.Locator;

/**
 * Opens the documents list.
 */
public class DocumentsListButtonController extends SessionButtonController {

    private Interface anInterface;

    private final boolean documentsAllowed;

    public DocumentsListButtonController() {
        final SessionController sessionController = Locator.locate(SessionController.class);
        final SessionModel sessionModel = sessionController.getModel();
        // With no session model documents are allowed; otherwise they are denied when the
        // conference has the HIDE_DOCUMENTS feature. The value is fixed for the controller's
        // lifetime.
        documentsAllowed = sessionModel == null || !sessionModel.getConference().hasFeature(ConferenceFeatureType.Value.HIDE_DOCUMENTS);
    }

    /**
     * The receiver is always replaced, but icon and text are set only when a context is given, so
     * a null context keeps the previous look.
     */
    void setContext(Context context, Interface anInterface) {
        this.anInterface = anInterface;
        if (context != null) {
            setIconResId(R.drawable.selector_upload);
            setText(context.getString(R.string.documents));
        }
    }

    @Override
    protected boolean isLockedByAncestor() {
        return !documentsAllowed;
    }

    @Override
    public void onClick(float animationProgress) {
        if (anInterface != null) {
            anInterface.onOpenDocuments();
        }
    }

    public interface Interface {
        void onOpenDocuments();
    }

}
