/*
 * Piecewise-linear mapping between a clean one-dimensional axis and a distorted one. The axis is a
 * list of contiguous segments, each with a scale factor; addDistortion splits one segment so that
 * a range gets its own scale. Coordinates are converted in either direction by summing scaled
 * segment lengths up to the point. The public methods that use the list are synchronized, and
 * addDistortion replaces the list as a whole rather than editing it in place.
 */
package su.nornetia.meeting.util;

import java.util.ArrayList;
import java.util.List;

public class Ruler {
    private class Item {
        private final double start;
        private final double length;
        /**
         * Distorted length per clean unit; segments created by the constructor start at 1.0.
         */
        private final double scale;

        public Item(double start, double length, double scale) {
            this.start = start;
            this.length = length;
            this.scale = scale;
        }

        public Item(double start, double length) {
            this(start, length, 1.0);
        }

        public double getStart() {
            return start;
        }

        public double getEnd() {
            return start + length;
        }

        public double getLength() {
            return length;
        }

        public double getScale() {
            return scale;
        }
    }

    private List<Item> items;

    public Ruler(double initialLength) {
        items = new ArrayList<>();
        items.add(new Item(0, initialLength));
    }

    /**
     * The range must fit inside one existing segment, or an IllegalArgumentException is thrown;
     * screenLength is used as the new segment's scale. Example: in a Ruler(100), calling
     * addDistortion(40, 10, 3) gives segments [0,40) at scale 1, [40,50) at scale 3 and [50,100)
     * at scale 1, for a distorted length of 40+30+50=120.
     */
    public synchronized void addDistortion(double position, double length, double screenLength) {
        Item splittingItem = null;
        for (Item item : items) {
            if (item.getStart() <= position && item.getEnd() >= position + length) {
                splittingItem = item;
                break;
            }
        }
        if (splittingItem == null)
            throw new IllegalArgumentException("Splitting 2 or more items not implemented");
        Item left = new Item(splittingItem.getStart(), position - splittingItem.getStart(), splittingItem.getScale());
        Item middle = new Item(position, length, screenLength);
        Item right = new Item(position + length, splittingItem.getLength() - left.getLength() - middle.getLength(), splittingItem.getScale());
        ArrayList<Item> newItems = new ArrayList<>(items.size() + 2);
        for (Item item : items) {
            if (item == splittingItem) {
                // Zero-length pieces are dropped, for example the left piece when the distortion
                // starts exactly at the segment's start.
                if (left.getLength() > 0) {
                    newItems.add(left);
                }
                if (middle.getLength() > 0) {
                    newItems.add(middle);
                }
                if (right.getLength() > 0) {
                    newItems.add(right);
                }
            } else {
                newItems.add(item);
            }
        }
        items = newItems;
    }

    /**
     * With the segments from the example above, coordinate 45 maps to 40 from the whole first
     * segment plus 5*3 from the middle one, giving 55.
     */
    public synchronized double getDistortedCoordinate(double coordinate) {
        double distortedCoordinate = 0;
        for (Item item : items) {
            if (item.getStart() >= coordinate) {
                break;
            } else if (item.getEnd() <= coordinate) {
                distortedCoordinate += item.getLength() * item.getScale();
            } else {
                // length - (end - coordinate) equals coordinate - start, the part of this segment
                // lying before the point.
                distortedCoordinate += (item.getLength() - (item.getEnd() - coordinate)) * item.getScale();
            }
        }
        return distortedCoordinate;
    }

    /**
     * Inverts getDistortedCoordinate: distorted 55 gives the middle segment a distorted range of
     * 40 to 70, a visible part of 30-(70-55)=15, and 40+15/3=45.
     */
    public synchronized double getCleanCoordinate(double coordinate) {
        double cleanCoordinate = 0;
        for (Item item : items) {
            // Each segment's distorted start is recomputed from scratch; the lock is reentrant, so
            // this nested call does not block.
            double distortedStart = getDistortedCoordinate(item.getStart());
            double distortedEnd = distortedStart + item.getLength() * item.getScale();
            if (distortedStart >= coordinate) {
                break;
            } else if (distortedEnd <= coordinate) {
                cleanCoordinate += item.getLength();
            } else {
                double visibleLength = item.getLength() * item.getScale() - (distortedEnd - coordinate);
                cleanCoordinate += visibleLength / item.getScale();
            }
        }
        return cleanCoordinate;
    }

    public double getLength() {
        // The clean length is the end of the last segment, since the segments are contiguous and
        // start at 0.
        return items.get(items.size() - 1).getEnd();
    }

    public double getDistortedLength() {
        // The distorted length is the whole clean length mapped through the segments' scales.
        return getDistortedCoordinate(getLength());
    }
}
