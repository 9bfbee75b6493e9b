/*
 * Caches a group row's title, checkbox image and the clickable layout that the adapter binds to
 * GeoGroupClickListener.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// GeoExpandableAdapter - group 列的 ViewHolder。
public final class GeoGroupViewHolder {
	public TextView nameView;
	public ImageView imageView;
	public LinearLayout layout;
}
