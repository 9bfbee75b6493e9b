/*
 * Caches the name label and checkbox of one inflated child row; the row view keeps it in its tag.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.TextView;

// GeoExpandableAdapter - child 列的 ViewHolder。
public final class GeoChildViewHolder {
	public TextView nameView;
	public CheckBox checkBox;
}
