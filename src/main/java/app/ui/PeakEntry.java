/*
 * A plain mutable record with public fields and no methods. Fields left unset keep Java's defaults
 * of zero and null.
 */
package app.ui;

/**
 * One loaded point: a peak from a tile's peak list or a user-specified point (kind 99). lat and
 * lon are in degrees, elevation in metres; code is the label width estimate; title, description
 * and detail are optional extra lines (null when absent).
 */
public final class PeakEntry {
	public byte kind;
	public String text;
	public short code;
	public float lat, lon, elevation;
	public String title, description, detail;
}
