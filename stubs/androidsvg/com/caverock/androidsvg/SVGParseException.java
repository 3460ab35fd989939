// Stand-in for androidsvg's com.caverock.androidsvg.SVGParseException: thrown when the SVG text
// cannot be parsed into a document.
package com.caverock.androidsvg;

public class SVGParseException extends Exception {
    public SVGParseException(String msg) {
        super(msg);
    }

    public SVGParseException(String msg, Exception cause) {
        super(msg, cause);
    }
}
