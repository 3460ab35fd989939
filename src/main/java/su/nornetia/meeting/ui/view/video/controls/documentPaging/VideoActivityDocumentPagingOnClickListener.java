package su.nornetia.meeting.ui.view.video.controls.documentPaging;

/**
 * Receives the code of the clicked paging button from VideoActivityDocumentPagingControl.
 */
public interface VideoActivityDocumentPagingOnClickListener {
    void onClick(VideoActivityDocumentPagingButtonCode buttonCode);
}
