package app.ui;

/**
 * One label in PeakFinder's window: the entries index, the horizontal and vertical angles from
 * the view centre (degrees), the ground distance (m) and the height above the observer (m).
 */
public final class PointParams {
    public int index;
    public float azimuthOffset, elevationAngle;
    public float distance, heightDiff;
}
