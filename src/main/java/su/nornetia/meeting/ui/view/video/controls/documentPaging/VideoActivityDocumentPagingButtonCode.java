/*
 * Identifies a paging button, both in click callbacks and in setButtonEnabled.
 */
package su.nornetia.meeting.ui.view.video.controls.documentPaging;

public enum VideoActivityDocumentPagingButtonCode {
    First,
    Last,
    Prev,
    Next
}
