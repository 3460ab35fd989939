// Stand-in for androidsvg's com.caverock.androidsvg.SVGAndroidRenderer, reduced to what the
// whiteboard uses: PathConverter, made a public static class, turns an SVG path definition into an
// android.graphics.Path (arcs as cubic Bezier curves).
package com.caverock.androidsvg;

import android.graphics.Path;

public class SVGAndroidRenderer {

    /**
     * Builds the android Path of a path definition in its own coordinates.
     */
    public static class PathConverter implements SVG.PathInterface {
        private final Path path = new Path();
        private float lastX;
        private float lastY;

        public PathConverter(SVG.PathDefinition pathDef) {
            if (pathDef != null) {
                pathDef.enumeratePath(this);
            }
        }

        public Path getPath() {
            return path;
        }

        @Override
        public void moveTo(float x, float y) {
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void lineTo(float x, float y) {
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            path.cubicTo(x1, y1, x2, y2, x3, y3);
            lastX = x3;
            lastY = y3;
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            path.quadTo(x1, y1, x2, y2);
            lastX = x2;
            lastY = y2;
        }

        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            arcToBeziers(lastX, lastY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void close() {
            path.close();
        }

        /**
         * Converts the arc from its endpoint form to its centre form (SVG 1.1 appendix F.6.5) and
         * draws it as cubic curves of at most 90 degrees each.
         */
        private void arcToBeziers(float x1, float y1, float rx, float ry, float angle,
                                  boolean largeArcFlag, boolean sweepFlag, float x2, float y2) {
            if (x1 == x2 && y1 == y2) {
                return;
            }
            if (rx == 0 || ry == 0) {
                path.lineTo(x2, y2);
                return;
            }
            double radiusX = Math.abs(rx);
            double radiusY = Math.abs(ry);
            double angleRad = Math.toRadians(angle % 360.0);
            double cosAngle = Math.cos(angleRad);
            double sinAngle = Math.sin(angleRad);

            // Step 1: the midpoint in the rotated frame.
            double dx2 = (x1 - x2) / 2.0;
            double dy2 = (y1 - y2) / 2.0;
            double x1p = cosAngle * dx2 + sinAngle * dy2;
            double y1p = -sinAngle * dx2 + cosAngle * dy2;

            // Radii too small to reach the end point are scaled up.
            double radiiCheck = (x1p * x1p) / (radiusX * radiusX) + (y1p * y1p) / (radiusY * radiusY);
            if (radiiCheck > 1) {
                radiusX *= Math.sqrt(radiiCheck);
                radiusY *= Math.sqrt(radiiCheck);
            }
            double rxSq = radiusX * radiusX;
            double rySq = radiusY * radiusY;

            // Step 2: the centre in the rotated frame.
            double sign = (largeArcFlag == sweepFlag) ? -1 : 1;
            double sq = (rxSq * rySq - rxSq * y1p * y1p - rySq * x1p * x1p) / (rxSq * y1p * y1p + rySq * x1p * x1p);
            double coef = sign * Math.sqrt(Math.max(0, sq));
            double cxp = coef * (radiusX * y1p / radiusY);
            double cyp = coef * -(radiusY * x1p / radiusX);

            // Step 3: the centre in user space.
            double cx = cosAngle * cxp - sinAngle * cyp + (x1 + x2) / 2.0;
            double cy = sinAngle * cxp + cosAngle * cyp + (y1 + y2) / 2.0;

            // Step 4: start angle and sweep.
            double ux = (x1p - cxp) / radiusX;
            double uy = (y1p - cyp) / radiusY;
            double vx = (-x1p - cxp) / radiusX;
            double vy = (-y1p - cyp) / radiusY;
            double angleStart = Math.atan2(uy, ux);
            double angleExtent = Math.atan2(vy, vx) - angleStart;
            if (!sweepFlag && angleExtent > 0) {
                angleExtent -= 2 * Math.PI;
            } else if (sweepFlag && angleExtent < 0) {
                angleExtent += 2 * Math.PI;
            }

            // The curves of a unit circle arc, scaled, rotated and moved into place.
            int segments = (int) Math.ceil(Math.abs(angleExtent) / (Math.PI / 2));
            double increment = angleExtent / segments;
            double kappa = 4.0 / 3.0 * Math.tan(increment / 4);
            double theta = angleStart;
            for (int i = 0; i < segments; i++) {
                double cos1 = Math.cos(theta);
                double sin1 = Math.sin(theta);
                double theta2 = theta + increment;
                double cos2 = Math.cos(theta2);
                double sin2 = Math.sin(theta2);

                float[] points = {
                        (float) (cos1 - kappa * sin1), (float) (sin1 + kappa * cos1),
                        (float) (cos2 + kappa * sin2), (float) (sin2 - kappa * cos2),
                        (float) cos2, (float) sin2
                };
                for (int p = 0; p < points.length; p += 2) {
                    double px = points[p] * radiusX;
                    double py = points[p + 1] * radiusY;
                    points[p] = (float) (cosAngle * px - sinAngle * py + cx);
                    points[p + 1] = (float) (sinAngle * px + cosAngle * py + cy);
                }
                if (i == segments - 1) {
                    // The last point is exactly the end point.
                    points[4] = x2;
                    points[5] = y2;
                }
                path.cubicTo(points[0], points[1], points[2], points[3], points[4], points[5]);
                theta = theta2;
            }
        }
    }
}
