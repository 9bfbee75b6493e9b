package app.ui;

/**
 * Holds an index plus a bounding box. Nothing here enforces that min is not greater than max.
 */
public final class PointParams {
    public int index;
    public float minX, minY;
    public float maxX, maxY;
}
