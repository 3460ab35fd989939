/*
 * Fetches one document's details on a background thread from the documents service, using the id
 * given at construction, and returns null when the API call fails. From construction until it is
 * abandoned, the loader listens for comet messages, and every documentUpdateEvent marks its
 * content as changed, which triggers a reload.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.content.Context;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.documents.dto.GetDocumentById;
import su.nornetia.meeting.soap.documents.dto.ResourceIdElement;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

class DocumentInfoLoader extends NewThreadLoader<DocumentResourceDto> implements Api.CometListener {

    private final String id;

    DocumentInfoLoader(Context context, String id) {
        super(context);
        this.id = id;
        // The listener is added here and removed only in onAbandon, so an abandoned loader stops
        // receiving comets.
        Locator.locate(Api.class).addCometListener(this);
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        Locator.locate(Api.class).removeCometListener(this);
    }

    @Override
    protected DocumentResourceDto loadInBackground(int id) throws InterruptedException {
        try {
            ResourceIdElement resourceIdElement = new ResourceIdElement();
            resourceIdElement.mId = this.id;
            return Locator.locate(Api.class).getDocumentsService()
                    .getDocumentById(new GetDocumentById(resourceIdElement))
                    .mReturn;
        } catch (ApiException e) {
            // A null result tells the consumer that loading failed instead of throwing an
            // exception.
            return null;
        }
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        for (Comet.Message message : comet.getMessages()) {
            if (message.getName().equals("documentUpdateEvent")) {
                // Any document update reloads this loader while it is started, even if the update
                // concerns a different document. Comets arrive on the main thread.
                onContentChanged();
            }
        }
        return false;
    }
}
