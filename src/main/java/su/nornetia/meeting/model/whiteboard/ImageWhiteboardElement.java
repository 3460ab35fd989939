/*
 * Renders an image whiteboard element as one SVG image tag whose link points to the service
 * resource. Position and size come either from the DTO's attrs string or, for a page's document,
 * from the page size at the origin. The markup is built once in each constructor, after all four
 * coordinates are set, so later calls to getSvg never recompute it.
 */
package su.nornetia.meeting.model.whiteboard;

import java.util.Locale;

import su.nornetia.meeting.soap.whiteboard.dto.ElementType;
import su.nornetia.meeting.soap.whiteboard.dto.ResourceId;
import su.nornetia.meeting.soap.whiteboard.dto.WbElementDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WbshapeId;
import su.nornetia.meeting.util.Strings;

public class ImageWhiteboardElement extends WhiteboardElement {
    private float x;
    private float y;
    private float width;
    private float height;
    
    private final String svg;

    public ImageWhiteboardElement(WbElementDTO dto) {
        super(dto);
        parseAttrs(dto.mAttrs);
        svg = createSvgString();
    }

    public ImageWhiteboardElement(ResourceId resourceId, int width, int height) {
        super(createFakeDto(resourceId));
        this.x = 0;
        this.y = 0;
        this.width = width;
        this.height = height;
        this.svg = createSvgString();
    }

    private String createSvgString() {
        // Locale.ENGLISH keeps the decimal point a dot, and %f writes six decimals, so width 200
        // becomes "200.000000px".
        return String.format(Locale.ENGLISH, 
                "<image xlink:href=\"%s\" x=\"%fpx\" y=\"%fpx\" width=\"%fpx\" height=\"%fpx\" id=\"%s\"/>", 
                createDownloadLink(), x, y, width, height, getId());
    }
    
    /**
     * Synthetic DTO for a page document: its type is IMAGE and its element id is "document", which
     * getId then returns.
     */
    private static WbElementDTO createFakeDto(ResourceId resourceId) {
        WbElementDTO result = new WbElementDTO();
        result.mResourceId = resourceId;
        result.mElementType = new ElementType(ElementType.Value.IMAGE);
        result.mElementId = new WbshapeId();
        result.mElementId.mId = "document";
        return result;
    }

    /**
     * Parses entries like "x: 10; Width:200.5" into x=10 and width=200.5. Keys are trimmed and
     * case-insensitive. Entries without exactly one colon, unknown keys and non-numeric values are
     * skipped, and missing coordinates stay 0.
     */
    private void parseAttrs(String attrs) {
        String[] items = Strings.indemnify(attrs).split(";");
        for (String item : items) {
            String[] kv = item.split(":");
            if (kv.length == 2) {
                try {
                    final String key = kv[0].trim().toLowerCase();
                    final float value = Float.parseFloat(kv[1].trim());
                    if ("x".equals(key))
                        x = value;
                    else if ("y".equals(key))
                        y = value;
                    else if ("width".equals(key))
                        width = value;
                    else if ("height".equals(key))
                        height = value;
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    private String createDownloadLink() {
        // "&amp;" is needed because the link goes into an XML attribute. The width is truncated,
        // so 199.9 requests 199.
        return String.format(Locale.ENGLISH, "/services/resource?resourceId=%s&amp;width=%d", getDto().mResourceId.mId, (int)width);
    }

    @Override
    public String getSvg() {
        return svg;
    }
}
