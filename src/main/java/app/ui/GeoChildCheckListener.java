/*
 * Keeps GeoExpandableAdapter's checkedKeys list and groupStates map in step when one child
 * checkbox flips. Each instance is bound to one child key and the position of that child's group.
 * After adding or removing the key, it recounts that group's checked children and stores 1 (all),
 * 2 (some) or 3 (none). It then asks the adapter to redraw, so getGroupView picks the matching
 * icon.
 */
package app.ui;

import android.widget.CompoundButton;

import java.util.Iterator;
import java.util.List;

// GeoExpandableAdapter - 個別 child 的 checkbox 切換 callback。
public final class GeoChildCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final GeoExpandableAdapter adapter;
	public final String childKey;
	public final int groupPosition;

	public GeoChildCheckListener(GeoExpandableAdapter adapter, String childKey, int groupPosition) {
		this.adapter = adapter;
		this.childKey = childKey;
		this.groupPosition = groupPosition;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// checked/unchecked child keys:
		String itemKey = childKey;
		if (isChecked) {
			// The contains check keeps each key in the list at most once, so the single remove
			// below clears it fully.
			if (!adapter.checkedKeys.contains(itemKey))
				adapter.checkedKeys.add(itemKey);
		} else {
			adapter.checkedKeys.remove(itemKey);
		}
		// group state:
		GeoGroupItem parent = (GeoGroupItem) adapter.groups.get(groupPosition);
		List children = parent.children;
		if (children == null || children.isEmpty()) {
			// A group with no children counts as unchecked.
			adapter.groupStates.put(parent.key, 3);
		} else {
			int checkedChildren = 0;
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				GeoChildItem child = (GeoChildItem) iter.next();
				if (adapter.checkedKeys.contains(child.key)) checkedChildren++;
			}
			// Example: with 3 children, 2 checked keys give 2, 3 give 1 and 0 give 3.
			adapter.groupStates.put(parent.key, (checkedChildren == 0) ? 3 : (checkedChildren == children.size()) ? 1 : 2);
		}
		adapter.notifyDataSetChanged();
	}
}
