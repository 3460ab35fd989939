/*
 * Lifecycle states of document sharing: viewing, presenting, and the transitions between them.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

enum DocumentViewerFragmentMode {
    VIEW,
    PRESENTATION,
    STARTING_PRESENTATION,
    STOPPING_PRESENTATION
}
