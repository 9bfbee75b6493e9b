/*
 * Toggles every area of an expandable list group at once. It updates the adapter's shared list of
 * checked keys and the group's state value, then redraws the list.
 */
package app.ui.misc;

import android.view.View;

import app.ui.GeoChildItem;
import app.ui.GeoExpandableAdapter;
import app.ui.GeoGroupItem;

import java.util.List;

/**
 * The group row's check box: a fully checked group (state 1) unchecks all its areas (state 3),
 * any other state checks them all (state 1).
 */
public final class GeoGroupClickListener implements View.OnClickListener {
   public final GeoExpandableAdapter adapter;
   public final GeoGroupItem group;

   public GeoGroupClickListener(GeoExpandableAdapter adapter, GeoGroupItem group) {
      this.adapter = adapter;
      this.group = group;
   }

   @Override
   public final void onClick(View view) {
      List children = group.children;
      Object state = adapter.groupStates.get(group.key);
      // A missing state counts as not fully checked, so the first tap on a new group checks all
      // its areas.
      if (state != null && ((Integer) state).intValue() == 1) {
         if (children != null) {
            for (Object child : children) {
               adapter.checkedKeys.remove(((GeoChildItem) child).key);
            }
         }
         adapter.groupStates.put(group.key, 3);
      } else {
         if (children != null) {
            for (Object child : children) {
               String key = ((GeoChildItem) child).key;
               // The contains check keeps checkedKeys free of duplicates when some areas were
               // already checked.
               if (!adapter.checkedKeys.contains(key)) {
                  adapter.checkedKeys.add(key);
               }
            }
         }
         adapter.groupStates.put(group.key, 1);
      }
      // The list is redrawn so every row rebinds from the updated keys and group state.
      adapter.notifyDataSetChanged();
   }
}
