/*
 * Plain mutable holder pairing an integer count with a float scale.
 */
package app.ui;

public final class MeasurementValues {
    public int count;
    public float scale;
}
