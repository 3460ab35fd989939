package su.nornetia.meeting.model.whiteboard;

/**
 * How the local whiteboard view relates to the shared board.
 */
public enum WhiteboardViewMode {
    PRESENTER,      // режим просмотра для тех кто смотрит
    DRAWING,        // режим рисования
    CUSTOM          // режим "открепления" от доски
}
