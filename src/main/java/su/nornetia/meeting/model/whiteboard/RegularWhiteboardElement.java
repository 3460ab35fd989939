/*
 * Wraps the DTO's SVG markup and inserts an id attribute at its first space, so "<path d=…" with
 * id e1 becomes "<path id="e1" d=…".
 */
package su.nornetia.meeting.model.whiteboard;

import su.nornetia.meeting.soap.whiteboard.dto.WbElementDTO;

public class RegularWhiteboardElement extends WhiteboardElement {
    private final String svg;
    
    public RegularWhiteboardElement(WbElementDTO dto) {
        super(dto);
        svg = dto.mSvg.replaceFirst(" ", String.format(" id=\"%s\" ", getId()));
    }

    @Override
    public String getSvg() {
        return svg;
    }
}
