/*
 * Loads the entries of one document directory on a background thread by asking the documents
 * service to list it. It reloads whenever a comet message about a document being created, deleted
 * or updated arrives. The loader registers itself for comets when it is built and unregisters when
 * it is abandoned.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.content.Context;

import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.documents.dto.FsNodeDTO;
import su.nornetia.meeting.soap.documents.dto.ListDirectory;
import su.nornetia.meeting.soap.documents.dto.ResourceIdElement;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

class DocumentListLoader extends NewThreadLoader<List<FsNodeDTO>> implements Api.CometListener{
	private final String directoryId;
	
	DocumentListLoader(Context context, String directoryId) {
		super(context);
		this.directoryId = directoryId;
		
		// Registration happens in the constructor, so the listener stays registered until
		// onAbandon runs.
		Locator.locate(Api.class).addCometListener(this);
	}

	@Override
	protected void onAbandon() {
		Locator.locate(Api.class).removeCometListener(this);
		super.onAbandon();
	}

	@Override
	protected List<FsNodeDTO> loadInBackground(int genID) throws InterruptedException {
		try {
			ResourceIdElement resourceIdElement = new ResourceIdElement();
			resourceIdElement.mId = directoryId;
			ListDirectory listDirectory = new ListDirectory(resourceIdElement);
			return Locator.locate(Api.class).getDocumentsService().listDirectory(listDirectory).mReturn;
		} catch (InterruptedException | ApiException exception) {
			// A failed service call and an interrupt both end in a null result rather than an
			// exception.
			return null;
		}
	}

	@Override
	public boolean onCometArrived(Comet comet) {
		if (comet.hasMessagesStartsWith("documentCreateEvent") || comet.hasMessagesStartsWith("documentDeleteEvent") || comet.hasMessagesStartsWith("documentUpdateEvent"))
            forceLoad();
        return false;
	}
}
