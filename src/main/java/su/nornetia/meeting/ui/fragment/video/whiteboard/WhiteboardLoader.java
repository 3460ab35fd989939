/*
 * Fetches one whiteboard page from the SOAP whiteboard service on a NewThreadLoader worker and
 * wraps the returned DTO in a Whiteboard. It returns null when the service raises an ApiException,
 * and an InterruptedException propagates to the caller.
 */
package su.nornetia.meeting.ui.fragment.video.whiteboard;

import android.content.Context;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.model.whiteboard.Whiteboard;
import su.nornetia.meeting.soap.whiteboard.WhiteboardWebServiceSoapBinding;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboard;
import su.nornetia.meeting.soap.whiteboard.dto.WhiteboardDTO;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

public class WhiteboardLoader extends NewThreadLoader<Whiteboard> {
    /**
     * Both indices are zero-based; they are fixed at construction and used on every load.
     */
    private final int pageIndex;
    private final int bookIndex;

    public WhiteboardLoader(Context context, int bookIndex, int pageIndex) {
        super(context);
        this.bookIndex = bookIndex;
        this.pageIndex = pageIndex;
    }

    @Override
    protected Whiteboard loadInBackground(int id) throws InterruptedException {
        try {
            WhiteboardWebServiceSoapBinding whiteboardService = Locator.locate(Api.class).getWhiteboardService();
            whiteboardService.suppressErrors(4);
            // the service numbers books and pages from 1
            WhiteboardDTO whiteboardDTO = whiteboardService.loadWhiteboard(new LoadWhiteboard(bookIndex + 1, pageIndex + 1)).mReturn;
            return new Whiteboard(whiteboardDTO);
        } catch (ApiException e) {
            // A null result tells the loader's consumer that the request failed.
            return null;
        }
    }
}
