// Stand-in for androidsvg's com.caverock.androidsvg.SVG (1.2.1 class and field names), as the
// modified copy the app was built with: the document object tree is public, so the whiteboard code
// can walk it. getFromString parses SVG text (svg, g, circle, ellipse, rect, path, text, tspan,
// image) into that tree; other elements are skipped.
package com.caverock.androidsvg;

import java.util.ArrayList;
import java.util.List;

public class SVG {
    private Svg rootElement = null;

    SVG() {
    }

    /**
     * Parses a whole SVG document, whose root element must be svg.
     */
    public static SVG getFromString(String svg) throws SVGParseException {
        return new SVGParser().parse(svg);
    }

    public Svg getRootElement() {
        return rootElement;
    }

    void setRootElement(Svg rootElement) {
        this.rootElement = rootElement;
    }

    // ---------------------------------------------------------------------------------------------
    // Values

    public enum Unit {
        px,
        em,
        ex,
        in,
        cm,
        mm,
        pt,
        pc,
        percent
    }

    /**
     * A number with its unit, as written: "10.5px" is 10.5 px, "50%" is 50 percent.
     */
    public static class Length {
        float value;
        Unit unit;

        public Length(float value, Unit unit) {
            this.value = value;
            this.unit = unit;
        }

        /**
         * The number without its unit.
         */
        public float floatValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value) + unit;
        }
    }

    public abstract static class SvgPaint {
    }

    /**
     * A plain colour, as 0xRRGGBB; its opacity is a separate property.
     */
    public static class Colour extends SvgPaint {
        public int colour;

        public Colour(int val) {
            this.colour = val;
        }

        @Override
        public String toString() {
            return String.format("#%06x", colour);
        }
    }

    /**
     * The properties of one element that were given, each null when not given. Paint "none" is
     * null too.
     */
    public static class Style {
        public SvgPaint fill;
        public Float fillOpacity;
        public SvgPaint stroke;
        public Float strokeOpacity;
        public Length strokeWidth;
        public Length fontSize;
    }

    // ---------------------------------------------------------------------------------------------
    // Path data

    /**
     * Receives the segments of a path, all in absolute coordinates.
     */
    public interface PathInterface {
        void moveTo(float x, float y);

        void lineTo(float x, float y);

        void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3);

        void quadTo(float x1, float y1, float x2, float y2);

        void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y);

        void close();
    }

    /**
     * The segments of a path's d attribute. Relative commands are stored as absolute ones, H and V
     * as lines, S as cubics and T as quadratics.
     */
    public static class PathDefinition implements PathInterface {
        private static final byte MOVETO = 0;
        private static final byte LINETO = 1;
        private static final byte CUBICTO = 2;
        private static final byte QUADTO = 3;
        private static final byte ARCTO = 4;
        private static final byte CLOSE = 8;

        private final List<Byte> commands = new ArrayList<>();
        private final List<Float> coords = new ArrayList<>();

        @Override
        public void moveTo(float x, float y) {
            commands.add(MOVETO);
            coords.add(x);
            coords.add(y);
        }

        @Override
        public void lineTo(float x, float y) {
            commands.add(LINETO);
            coords.add(x);
            coords.add(y);
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            commands.add(CUBICTO);
            coords.add(x1);
            coords.add(y1);
            coords.add(x2);
            coords.add(y2);
            coords.add(x3);
            coords.add(y3);
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            commands.add(QUADTO);
            coords.add(x1);
            coords.add(y1);
            coords.add(x2);
            coords.add(y2);
        }

        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            // The two flags travel in the command byte.
            commands.add((byte) (ARCTO | (largeArcFlag ? 2 : 0) << 4 | (sweepFlag ? 1 : 0) << 4));
            coords.add(rx);
            coords.add(ry);
            coords.add(xAxisRotation);
            coords.add(x);
            coords.add(y);
        }

        @Override
        public void close() {
            commands.add(CLOSE);
        }

        /**
         * Plays the segments, in order, into the given receiver.
         */
        public void enumeratePath(PathInterface handler) {
            int c = 0;
            for (byte command : commands) {
                switch (command & 0x0f) {
                    case MOVETO:
                        handler.moveTo(coords.get(c++), coords.get(c++));
                        break;
                    case LINETO:
                        handler.lineTo(coords.get(c++), coords.get(c++));
                        break;
                    case CUBICTO:
                        handler.cubicTo(coords.get(c++), coords.get(c++), coords.get(c++), coords.get(c++), coords.get(c++), coords.get(c++));
                        break;
                    case QUADTO:
                        handler.quadTo(coords.get(c++), coords.get(c++), coords.get(c++), coords.get(c++));
                        break;
                    case ARCTO:
                        boolean largeArcFlag = (command & 0x20) != 0;
                        boolean sweepFlag = (command & 0x10) != 0;
                        handler.arcTo(coords.get(c++), coords.get(c++), coords.get(c++), largeArcFlag, sweepFlag, coords.get(c++), coords.get(c++));
                        break;
                    default:
                        handler.close();
                        break;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The object tree

    public interface SvgContainer {
        List<SvgObject> getChildren();

        void addChild(SvgObject elem) throws SVGParseException;
    }

    public interface TextChild {
    }

    public static class SvgObject {
        public SvgContainer parent;

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /**
     * An element. Presentation attributes (fill="red") land in baseStyle, the declarations of its
     * style attribute in style.
     */
    public static class SvgElementBase extends SvgObject {
        public String id = null;
        public Style baseStyle = null;
        public Style style = null;
    }

    public static class SvgElement extends SvgElementBase {
    }

    public static class SvgConditionalElement extends SvgElement {
    }

    public static class SvgConditionalContainer extends SvgElement implements SvgContainer {
        public List<SvgObject> children = new ArrayList<>();

        @Override
        public List<SvgObject> getChildren() {
            return children;
        }

        @Override
        public void addChild(SvgObject elem) throws SVGParseException {
            children.add(elem);
        }
    }

    public static class SvgPreserveAspectRatioContainer extends SvgConditionalContainer {
    }

    public static class SvgViewBoxContainer extends SvgPreserveAspectRatioContainer {
    }

    public static class Svg extends SvgViewBoxContainer {
        public Length x;
        public Length y;
        public Length width;
        public Length height;
        public String version;
    }

    public static class Group extends SvgConditionalContainer {
    }

    public static class GraphicsElement extends SvgConditionalElement {
    }

    public static class Path extends GraphicsElement {
        public PathDefinition d;
    }

    public static class Rect extends GraphicsElement {
        public Length x;
        public Length y;
        public Length width;
        public Length height;
        public Length rx;
        public Length ry;
    }

    public static class Circle extends GraphicsElement {
        public Length cx;
        public Length cy;
        public Length r;
    }

    public static class Ellipse extends GraphicsElement {
        public Length cx;
        public Length cy;
        public Length rx;
        public Length ry;
    }

    /**
     * The href is the xlink:href attribute as written.
     */
    public static class Image extends SvgPreserveAspectRatioContainer {
        public String href;
        public Length x;
        public Length y;
        public Length width;
        public Length height;
    }

    /**
     * Holds text runs (TextSequence) and tspans only.
     */
    public static class TextContainer extends SvgConditionalContainer {
        @Override
        public void addChild(SvgObject elem) throws SVGParseException {
            if (elem instanceof TextChild) {
                children.add(elem);
            } else {
                throw new SVGParseException("Text content elements cannot contain " + elem + " elements.");
            }
        }
    }

    /**
     * x and y are lists, one position per character; null when not given.
     */
    public static class TextPositionedContainer extends TextContainer {
        public List<Length> x;
        public List<Length> y;
        public List<Length> dx;
        public List<Length> dy;
    }

    public static class Text extends TextPositionedContainer {
    }

    public static class TSpan extends TextPositionedContainer implements TextChild {
    }

    /**
     * A run of character data inside text or tspan, with its white space already collapsed.
     */
    public static class TextSequence extends SvgObject implements TextChild {
        public String text;

        public TextSequence(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " '" + text + "'";
        }
    }
}
