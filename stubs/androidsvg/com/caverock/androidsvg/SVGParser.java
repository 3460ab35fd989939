// Stand-in for androidsvg's com.caverock.androidsvg.SVGParser: reads SVG text with an XmlPullParser
// and builds the SVG object tree (svg, g, circle, ellipse, rect, path, text, tspan, image, and the
// fill, stroke, opacity, stroke-width and font-size properties). Unknown elements are skipped with
// their content.
package com.caverock.androidsvg;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns SVG text into the SVG object tree for the whiteboard. Each parse call resets the shared
 * state, then feeds XmlPullParser events to startElement, endElement and text in document order.
 * currentElement is the open container that new children attach to, and ignoreDepth counts how
 * deep the parser is inside a skipped element. Attributes go through parseCore, and path data goes
 * through parsePath and PathScanner. Compared with androidsvg, this stub reads far fewer elements,
 * properties and colour forms.
 */
class SVGParser {
    private static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
    private static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

    /**
     * The CSS colour keywords of SVG 1.1 that whiteboards use; others are not recognised.
     */
    private static final Map<String, Integer> COLOUR_KEYWORDS = new HashMap<>();

    static {
        // This table holds only a small subset of the CSS colour keywords that androidsvg
        // recognises. Any other name, for example "gold" or "darkblue", ends in a "Bad colour
        // value" exception from parseColour. Through processStyleProperty, that exception leaves
        // the fill or stroke unset.
        COLOUR_KEYWORDS.put("black", 0x000000);
        COLOUR_KEYWORDS.put("silver", 0xc0c0c0);
        COLOUR_KEYWORDS.put("gray", 0x808080);
        COLOUR_KEYWORDS.put("grey", 0x808080);
        COLOUR_KEYWORDS.put("white", 0xffffff);
        COLOUR_KEYWORDS.put("maroon", 0x800000);
        COLOUR_KEYWORDS.put("red", 0xff0000);
        COLOUR_KEYWORDS.put("purple", 0x800080);
        COLOUR_KEYWORDS.put("fuchsia", 0xff00ff);
        COLOUR_KEYWORDS.put("magenta", 0xff00ff);
        COLOUR_KEYWORDS.put("green", 0x008000);
        COLOUR_KEYWORDS.put("lime", 0x00ff00);
        COLOUR_KEYWORDS.put("olive", 0x808000);
        COLOUR_KEYWORDS.put("yellow", 0xffff00);
        COLOUR_KEYWORDS.put("navy", 0x000080);
        COLOUR_KEYWORDS.put("blue", 0x0000ff);
        COLOUR_KEYWORDS.put("teal", 0x008080);
        COLOUR_KEYWORDS.put("aqua", 0x00ffff);
        COLOUR_KEYWORDS.put("cyan", 0x00ffff);
        COLOUR_KEYWORDS.put("orange", 0xffa500);
        COLOUR_KEYWORDS.put("brown", 0xa52a2a);
        COLOUR_KEYWORDS.put("pink", 0xffc0cb);
        COLOUR_KEYWORDS.put("darkgray", 0xa9a9a9);
        COLOUR_KEYWORDS.put("darkgrey", 0xa9a9a9);
        COLOUR_KEYWORDS.put("lightgray", 0xd3d3d3);
        COLOUR_KEYWORDS.put("lightgrey", 0xd3d3d3);
    }

    private SVG svgDocument;
    private SVG.SvgContainer currentElement;
    /**
     * Depth inside an element that is being skipped; 0 when nothing is skipped.
     */
    private int ignoreDepth;

    SVG parse(String text) throws SVGParseException {
        svgDocument = new SVG();
        currentElement = null;
        ignoreDepth = 0;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(text));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        startElement(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        endElement(parser);
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                        text(parser.getText());
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new SVGParseException("SVG parse error: " + e.getMessage(), e);
        }
        if (svgDocument.getRootElement() == null) {
            throw new SVGParseException("Document has no root svg element");
        }
        return svgDocument;
    }

    // ---------------------------------------------------------------------------------------------
    // Elements

    private void startElement(XmlPullParser parser) throws SVGParseException {
        if (ignoreDepth > 0) {
            ignoreDepth++;
            return;
        }
        String namespace = parser.getNamespace();
        if (!SVG_NAMESPACE.equals(namespace) && !"".equals(namespace)) {
            ignoreDepth = 1;
            return;
        }
        String name = parser.getName();
        if (currentElement == null && !"svg".equals(name)) {
            throw new SVGParseException("Root element must be <svg>, not <" + name + ">");
        }
        switch (name) {
            case "svg":
                svg(parser);
                break;
            case "g":
                SVG.Group group = new SVG.Group();
                parseCore(group, parser);
                addAndEnter(group);
                break;
            case "path":
                path(parser);
                break;
            case "rect":
            case "circle":
            case "ellipse":
                shape(name, parser);
                break;
            case "image":
                image(parser);
                break;
            case "text":
                text(parser);
                break;
            case "tspan":
                tspan(parser);
                break;
            // Elements that androidsvg builds objects for, such as line, polyline, polygon, defs,
            // use and style, fall through to here in this stub. They are skipped together with
            // everything nested inside them, so shapes drawn with them vanish from the result.
            default:
                ignoreDepth = 1;
                break;
        }
    }

    private void endElement(XmlPullParser parser) {
        if (ignoreDepth > 0) {
            ignoreDepth--;
            return;
        }
        switch (parser.getName()) {
            case "svg":
            case "g":
            case "image":
            case "text":
            case "tspan":
                if (currentElement instanceof SVG.TextContainer && !(currentElement instanceof SVG.TSpan)) {
                    trimTextEnds((SVG.TextContainer) currentElement);
                }
                currentElement = ((SVG.SvgObject) currentElement).parent;
                break;
            default:
                break;
        }
    }

    private void addAndEnter(SVG.SvgConditionalContainer element) throws SVGParseException {
        if (currentElement != null) {
            element.parent = currentElement;
            currentElement.addChild(element);
        }
        currentElement = element;
    }

    private void addLeaf(SVG.SvgObject element) throws SVGParseException {
        element.parent = currentElement;
        currentElement.addChild(element);
    }

    private void svg(XmlPullParser parser) throws SVGParseException {
        SVG.Svg svg = new SVG.Svg();
        parseCore(svg, parser);
        svg.version = attr(parser, "version");
        if (currentElement == null) {
            svgDocument.setRootElement(svg);
        }
        addAndEnter(svg);
    }

    private void path(XmlPullParser parser) throws SVGParseException {
        SVG.Path path = new SVG.Path();
        parseCore(path, parser);
        String d = attr(parser, "d");
        path.d = parsePath(d != null ? d : "");
        addLeaf(path);
    }

    private void shape(String name, XmlPullParser parser) throws SVGParseException {
        SVG.GraphicsElement shape = "rect".equals(name) ? new SVG.Rect() : "circle".equals(name) ? new SVG.Circle() : new SVG.Ellipse();
        parseCore(shape, parser);
        addLeaf(shape);
    }

    private void image(XmlPullParser parser) throws SVGParseException {
        SVG.Image image = new SVG.Image();
        parseCore(image, parser);
        image.href = parser.getAttributeValue(XLINK_NAMESPACE, "href");
        if (image.href == null) {
            image.href = attr(parser, "href");
        }
        addAndEnter(image);
    }

    private void text(XmlPullParser parser) throws SVGParseException {
        SVG.Text text = new SVG.Text();
        parseCore(text, parser);
        parseTextPosition(text, parser);
        addAndEnter(text);
    }

    private void tspan(XmlPullParser parser) throws SVGParseException {
        if (!(currentElement instanceof SVG.TextContainer)) {
            throw new SVGParseException("Invalid document. <tspan> elements are only valid inside <text> or other <tspan> elements.");
        }
        SVG.TSpan tspan = new SVG.TSpan();
        parseCore(tspan, parser);
        parseTextPosition(tspan, parser);
        addAndEnter(tspan);
    }

    /**
     * Character data counts only inside text and tspan. Line breaks are dropped, tabs become
     * spaces and runs of spaces collapse to one.
     */
    private void text(String characters) throws SVGParseException {
        if (ignoreDepth > 0 || !(currentElement instanceof SVG.TextContainer)) {
            return;
        }
        String collapsed = characters.replaceAll("[\\n\\r]", "").replace('\t', ' ').replaceAll(" +", " ");
        List<SVG.SvgObject> children = currentElement.getChildren();
        SVG.SvgObject last = children.isEmpty() ? null : children.get(children.size() - 1);
        if (last instanceof SVG.TextSequence) {
            SVG.TextSequence sequence = (SVG.TextSequence) last;
            sequence.text = (sequence.text + collapsed).replaceAll(" +", " ");
        } else if (!collapsed.isEmpty()) {
            addLeaf(new SVG.TextSequence(collapsed));
        }
    }

    /**
     * Leading spaces of a text element's first run and trailing spaces of its last run are
     * dropped.
     */
    private static void trimTextEnds(SVG.TextContainer text) {
        SVG.SvgObject first = firstRun(text);
        if (first instanceof SVG.TextSequence) {
            SVG.TextSequence sequence = (SVG.TextSequence) first;
            sequence.text = sequence.text.replaceAll("^ +", "");
        }
        SVG.SvgObject last = lastRun(text);
        if (last instanceof SVG.TextSequence) {
            SVG.TextSequence sequence = (SVG.TextSequence) last;
            sequence.text = sequence.text.replaceAll(" +$", "");
        }
    }

    private static SVG.SvgObject firstRun(SVG.SvgContainer container) {
        if (container.getChildren().isEmpty()) {
            return null;
        }
        SVG.SvgObject child = container.getChildren().get(0);
        return child instanceof SVG.SvgContainer ? firstRun((SVG.SvgContainer) child) : child;
    }

    private static SVG.SvgObject lastRun(SVG.SvgContainer container) {
        List<SVG.SvgObject> children = container.getChildren();
        if (children.isEmpty()) {
            return null;
        }
        SVG.SvgObject child = children.get(children.size() - 1);
        return child instanceof SVG.SvgContainer ? lastRun((SVG.SvgContainer) child) : child;
    }

    // ---------------------------------------------------------------------------------------------
    // Attributes

    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            value = parser.getAttributeValue("", name);
        }
        return value != null ? value.trim() : null;
    }

    /**
     * id, the presentation attributes (into baseStyle), the style attribute (into style) and the
     * lengths (into the element's Length fields of the same names: x, y, width, height, cx, cy, r,
     * rx, ry, of which width, height, r, rx and ry cannot be negative).
     */
    private static void parseCore(SVG.SvgElementBase element, XmlPullParser parser) throws SVGParseException {
        element.id = attr(parser, "id");
        for (Field field : element.getClass().getFields()) {
            String value = field.getType() == SVG.Length.class ? attr(parser, field.getName()) : null;
            if (value != null) {
                SVG.Length length = parseLength(value);
                if (length.value < 0 && !field.getName().matches("c?[xy]")) {
                    throw new SVGParseException("Invalid <" + parser.getName() + "> element. " + field.getName() + " cannot be negative");
                }
                try {
                    field.set(element, length);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String namespace = parser.getAttributeNamespace(i);
            if (namespace != null && !namespace.isEmpty()) {
                continue;
            }
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i).trim();
            if ("style".equals(name)) {
                for (String declaration : value.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        if (element.style == null) {
                            element.style = new SVG.Style();
                        }
                        processStyleProperty(element.style, declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                    }
                }
            } else if (isStyleProperty(name)) {
                if (element.baseStyle == null) {
                    element.baseStyle = new SVG.Style();
                }
                processStyleProperty(element.baseStyle, name, value);
            }
        }
    }

    private static boolean isStyleProperty(String name) {
        switch (name) {
            case "fill":
            case "fill-opacity":
            case "stroke":
            case "stroke-opacity":
            case "stroke-width":
            case "font-size":
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets one property; an unknown property or a value that does not parse is ignored.
     */
    private static void processStyleProperty(SVG.Style style, String name, String value) {
        if (value.isEmpty() || "inherit".equals(value)) {
            return;
        }
        try {
            // Only these six properties are recorded, matching isStyleProperty. Presentation
            // attributes and style declarations that androidsvg understands, such as
            // stroke-linecap, stroke-dasharray, font-family or visibility, are dropped here
            // without an error.
            switch (name) {
                case "fill":
                    style.fill = parsePaint(value);
                    break;
                case "fill-opacity":
                    style.fillOpacity = parseOpacity(value);
                    break;
                case "stroke":
                    style.stroke = parsePaint(value);
                    break;
                case "stroke-opacity":
                    style.strokeOpacity = parseOpacity(value);
                    break;
                case "stroke-width":
                    style.strokeWidth = parseLength(value);
                    break;
                case "font-size":
                    style.fontSize = parseLength(value);
                    break;
                default:
                    break;
            }
        } catch (SVGParseException e) {
            // An invalid value leaves the property unset.
        }
    }

    private static void parseTextPosition(SVG.TextPositionedContainer element, XmlPullParser parser) throws SVGParseException {
        element.x = parseLengthList(attr(parser, "x"));
        element.y = parseLengthList(attr(parser, "y"));
        element.dx = parseLengthList(attr(parser, "dx"));
        element.dy = parseLengthList(attr(parser, "dy"));
    }

    private static List<SVG.Length> parseLengthList(String value) throws SVGParseException {
        if (value == null) {
            return null;
        }
        List<SVG.Length> result = new ArrayList<>();
        for (String item : value.split("[\\s,]+")) {
            if (!item.isEmpty()) {
                result.add(parseLength(item));
            }
        }
        if (result.isEmpty()) {
            throw new SVGParseException("Invalid length list (empty string)");
        }
        return result;
    }

    /**
     * A number with an optional unit: px, em, ex, in, cm, mm, pt, pc or %.
     */
    static SVG.Length parseLength(String value) throws SVGParseException {
        String text = value.trim();
        if (text.isEmpty()) {
            throw new SVGParseException("Invalid length value (empty string)");
        }
        SVG.Unit unit = SVG.Unit.px;
        String number = text;
        if (text.endsWith("%")) {
            unit = SVG.Unit.percent;
            number = text.substring(0, text.length() - 1);
        } else if (text.length() > 2 && Character.isLetter(text.charAt(text.length() - 1))
                && Character.isLetter(text.charAt(text.length() - 2))) {
            try {
                unit = SVG.Unit.valueOf(text.substring(text.length() - 2).toLowerCase(Locale.US));
            } catch (IllegalArgumentException e) {
                throw new SVGParseException("Invalid length unit specifier: " + value);
            }
            number = text.substring(0, text.length() - 2);
        }
        try {
            return new SVG.Length(Float.parseFloat(number.trim()), unit);
        } catch (NumberFormatException e) {
            throw new SVGParseException("Invalid length value: " + value, e);
        }
    }

    /**
     * Opacity clamped to 0..1.
     */
    private static Float parseOpacity(String value) throws SVGParseException {
        try {
            float opacity = Float.parseFloat(value);
            return opacity < 0f ? 0f : (opacity > 1f ? 1f : opacity);
        } catch (NumberFormatException e) {
            throw new SVGParseException("Invalid opacity value: " + value, e);
        }
    }

    /**
     * A colour gives a Colour; none, currentColor and url() references give null.
     */
    private static SVG.SvgPaint parsePaint(String value) throws SVGParseException {
        // In this stub, currentColor and url() references give null, just as none does. androidsvg
        // instead returns its own paint objects for currentColor and for url() references. Code
        // reading the tree therefore cannot tell these three cases apart here.
        if ("none".equals(value) || "currentColor".equals(value) || value.startsWith("url(")) {
            return null;
        }
        return new SVG.Colour(parseColour(value));
    }

    /**
     * #rgb, #rrggbb, rgb(r, g, b) with numbers or percentages, or a colour keyword; as 0xRRGGBB.
     */
    static int parseColour(String value) throws SVGParseException {
        String text = value.trim();
        try {
            if (text.startsWith("#")) {
                String hex = text.substring(1);
                if (hex.length() == 3) {
                    int v = Integer.parseInt(hex, 16);
                    int r = (v >> 8) & 0xf;
                    int g = (v >> 4) & 0xf;
                    int b = v & 0xf;
                    return (r * 0x11) << 16 | (g * 0x11) << 8 | b * 0x11;
                }
                if (hex.length() == 6) {
                    return Integer.parseInt(hex, 16);
                }
            } else if (text.toLowerCase(Locale.US).startsWith("rgb(") && text.endsWith(")")) {
                String[] parts = text.substring(4, text.length() - 1).split(",");
                if (parts.length == 3) {
                    int colour = 0;
                    for (String part : parts) {
                        String component = part.trim();
                        float v;
                        if (component.endsWith("%")) {
                            v = Float.parseFloat(component.substring(0, component.length() - 1)) * 255f / 100f;
                        } else {
                            v = Float.parseFloat(component);
                        }
                        colour = colour << 8 | Math.max(0, Math.min(255, Math.round(v)));
                    }
                    return colour;
                }
            } else {
                Integer keyword = COLOUR_KEYWORDS.get(text.toLowerCase(Locale.US));
                if (keyword != null) {
                    return keyword;
                }
            }
        } catch (NumberFormatException e) {
            throw new SVGParseException("Bad colour value: " + value, e);
        }
        throw new SVGParseException("Bad colour value: " + value);
    }

    // ---------------------------------------------------------------------------------------------
    // Path data

    /**
     * The path commands and, in the same order, their arguments: x and y are coordinates (relative
     * ones count from the current point), f a flag, r another number.
     */
    private static final String PATH_COMMANDS = "MLHVCSQTAZ";
    private static final String[] PATH_ARGUMENTS = {"xy", "xy", "x", "y", "xyxyxy", "xyxy", "xyxy", "xy", "rrrffxy", ""};

    /**
     * Parses d. Parsing stops at the first error, and the segments before it are kept, as SVG
     * renderers do.
     */
    static SVG.PathDefinition parsePath(String d) {
        SVG.PathDefinition path = new SVG.PathDefinition();
        PathScanner scan = new PathScanner(d);
        float currentX = 0, currentY = 0;     // the current point
        float lastMoveX = 0, lastMoveY = 0;   // start of the current subpath
        float lastControlX = 0, lastControlY = 0;   // last control point of a C/S or Q/T
        char prevCommand = 0;
        char command = 0;

        scan.skipWhitespace();
        while (!scan.empty()) {
            char next = scan.peek();
            if (Character.isLetter(next)) {
                command = next;
                scan.advance();
            } else if (command == 0) {
                return path;
            } else if (command == 'M') {
                // Coordinates after a moveto are implicit linetos.
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            } else if (command == 'Z' || command == 'z') {
                return path;
            }
            char upper = Character.toUpperCase(command);
            boolean relative = Character.isLowerCase(command);
            int kind = PATH_COMMANDS.indexOf(upper);
            if (kind < 0) {
                return path;
            }
            // The arguments, made absolute; x and y end as the segment's end point.
            String arguments = PATH_ARGUMENTS[kind];
            float[] a = new float[arguments.length()];
            float x = currentX, y = currentY;
            try {
                for (int i = 0; i < a.length; i++) {
                    char argument = arguments.charAt(i);
                    a[i] = argument == 'f' ? (scan.flag() ? 1 : 0) : scan.number();
                    if (argument == 'x') {
                        x = a[i] += relative ? currentX : 0;
                    } else if (argument == 'y') {
                        y = a[i] += relative ? currentY : 0;
                    }
                }
            } catch (NumberFormatException e) {
                return path;
            }
            // The first control point of S and T mirrors the previous curve's last one.
            boolean smooth = (upper == 'S' ? "CcSs" : "QqTt").indexOf(prevCommand) >= 0;
            float x1 = smooth ? 2 * currentX - lastControlX : currentX;
            float y1 = smooth ? 2 * currentY - lastControlY : currentY;
            switch (upper) {
                case 'M':
                    path.moveTo(x, y);
                    lastMoveX = x;
                    lastMoveY = y;
                    break;
                case 'C':
                    path.cubicTo(a[0], a[1], a[2], a[3], x, y);
                    lastControlX = a[2];
                    lastControlY = a[3];
                    break;
                case 'S':
                    path.cubicTo(x1, y1, a[0], a[1], x, y);
                    lastControlX = a[0];
                    lastControlY = a[1];
                    break;
                case 'Q':
                    path.quadTo(a[0], a[1], x, y);
                    lastControlX = a[0];
                    lastControlY = a[1];
                    break;
                case 'T':
                    path.quadTo(x1, y1, x, y);
                    lastControlX = x1;
                    lastControlY = y1;
                    break;
                case 'A':
                    if (a[0] < 0 || a[1] < 0) {
                        return path;
                    }
                    path.arcTo(a[0], a[1], a[2], a[3] != 0, a[4] != 0, x, y);
                    break;
                case 'Z':
                    path.close();
                    x = lastMoveX;
                    y = lastMoveY;
                    break;
                default: // L, H and V
                    path.lineTo(x, y);
                    break;
            }
            currentX = x;
            currentY = y;
            prevCommand = command;
            scan.skipCommaWhitespace();
        }
        return path;
    }

    /**
     * Reads the numbers and flags of path data: "10-5.5.5e2" is 10, -5.5 and 50.
     */
    private static class PathScanner {
        private final String input;
        private int position = 0;

        PathScanner(String input) {
            this.input = input;
        }

        boolean empty() {
            return position >= input.length();
        }

        char peek() {
            return input.charAt(position);
        }

        void advance() {
            position++;
        }

        void skipWhitespace() {
            while (!empty() && isWhitespace(peek())) {
                position++;
            }
        }

        void skipCommaWhitespace() {
            skipWhitespace();
            if (!empty() && peek() == ',') {
                position++;
                skipWhitespace();
            }
        }

        private static boolean isWhitespace(char c) {
            return c == ' ' || c == '\t' || c == '\n' || c == '\r';
        }

        float number() {
            skipCommaWhitespace();
            int start = position;
            if (!empty() && (peek() == '+' || peek() == '-')) {
                position++;
            }
            boolean dot = false;
            while (!empty() && (Character.isDigit(peek()) || (peek() == '.' && !dot))) {
                if (peek() == '.') {
                    dot = true;
                }
                position++;
            }
            if (!empty() && (peek() == 'e' || peek() == 'E') && position > start) {
                int mark = position;
                position++;
                if (!empty() && (peek() == '+' || peek() == '-')) {
                    position++;
                }
                if (!empty() && Character.isDigit(peek())) {
                    while (!empty() && Character.isDigit(peek())) {
                        position++;
                    }
                } else {
                    position = mark;
                }
            }
            if (position == start) {
                throw new NumberFormatException("number expected at " + start);
            }
            return Float.parseFloat(input.substring(start, position));
        }

        boolean flag() {
            skipCommaWhitespace();
            if (!empty() && (peek() == '0' || peek() == '1')) {
                return input.charAt(position++) == '1';
            }
            throw new NumberFormatException("flag expected at " + position);
        }
    }
}
