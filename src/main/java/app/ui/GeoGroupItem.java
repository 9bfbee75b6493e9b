/*
 * Holds a group's key, title and child list, all set at construction. The adapter indexes
 * groupStates by the key and treats a null or empty list as having no children.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class GeoGroupItem {
	public final String key;
	public final String title;
	public final List children;

	public GeoGroupItem(String key, String title, ArrayList children) {
		this.key = key;
		this.title = title;
		this.children = children;
	}
}
