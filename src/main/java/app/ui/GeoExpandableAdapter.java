/*
 * Backs an expandable list of GeoGroupItem rows whose children are GeoChildItem rows with
 * checkboxes. Checked state lives in the adapter, not in the items: checkedKeys holds the keys of
 * checked children, and groupStates maps each group key to 1, 2 or 3. The constructor seeds both
 * from the items' checked flags. getChildView attaches a GeoChildCheckListener that updates them,
 * and getGroupView reads groupStates to pick the group icon. Row views are recycled, with the two
 * ViewHolder classes stored in each view's tag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldalio.tw.R;

import app.ui.misc.GeoGroupClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 地理群組的展開列表 Adapter。接收已建好的群組與品項資料，負責管理勾選狀態。
public final class GeoExpandableAdapter extends BaseExpandableListAdapter {
  public final List groups;
  public final LayoutInflater inflater;
  /**
   * Keys of checked children across all groups; getChildView reads it and GeoChildCheckListener
   * changes it.
   */
  public final ArrayList checkedKeys = new ArrayList();
  // 群組勾選狀態：1 = 全部勾選、2 = 部分勾選、3 = 未勾選，供 getGroupView 繪製不同樣式的 checkbox 圖示。
  public final HashMap groupStates = new HashMap();

  public GeoExpandableAdapter(Context context, List groups) {
    this.groups = groups;
    this.inflater = LayoutInflater.from(context);

    // 依 groups 建立初始勾選狀態：逐群組逐品項，品項本身已勾選（checked）者加入 checkedKeys；
    // 該群組全部 / 部分 / 未勾選時，分別記錄 1 / 2 / 3 於 groupStates 供 getGroupView 繪製。
    int groupCount = getGroupCount();
    // getGroupCount returns 0 for a null list, which skips the loop. Example: children a (checked)
    // and b (not) add a to checkedKeys and store 2 for the group.
    for (int i = 0; i < groupCount; i++) {
      // An exception in one group is swallowed and the loop goes on with the next group; that
      // group then gets no groupStates entry.
      try {
        GeoGroupItem group = (GeoGroupItem) groups.get(i);
        // A null group entry gets no state.
        if (group != null) {
          List children = group.children;
          if (children != null && !children.isEmpty()) {
            int checked = 0;
            java.util.Iterator iter = children.iterator();
            while (iter.hasNext()) {
              GeoChildItem child = (GeoChildItem) iter.next();
              if (child.checked) {
                checkedKeys.add(child.key);
                checked++;
              }
            }
            if (checked != 0) {
              groupStates.put(group.key, (checked == children.size()) ? 1 : 2);
            } else {
              groupStates.put(group.key, 3);
            }
          } else {
            groupStates.put(group.key, 3);
          }
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    GeoGroupItem group = (GeoGroupItem) groups.get(groupPosition);
    if (group != null) {
      List children = group.children;
      // Null or empty children give null instead of an index lookup.
      if (children != null && !children.isEmpty()) {
        return children.get(childPosition);
      }
    }
    return null;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions, which is why hasStableIds returns false.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    GeoChildItem item = (GeoChildItem) getChild(groupPosition, childPosition);
    GeoChildViewHolder holder;
    // Views are inflated and looked up only for a fresh row; a recycled row brings its holder in
    // its tag.
    if (convertView == null) {
      holder = new GeoChildViewHolder();
      convertView = inflater.inflate(R.layout.geo_children_item, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.geo_children_name);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.geo_children_cbox);
      convertView.setTag(holder);
    } else {
      holder = (GeoChildViewHolder) convertView.getTag();
    }

    holder.nameView.setText(item.name);
    String key = item.key;
    // The new listener is attached before setChecked. The change that setChecked reports therefore
    // goes to this row's key, not to the key of the row this recycled view showed before. Because
    // the state set matches checkedKeys, the add or remove leaves the list unchanged.
    holder.checkBox.setOnCheckedChangeListener(new GeoChildCheckListener(this, key, groupPosition));
    if (checkedKeys.contains(key)) {
      holder.checkBox.setChecked(true);
    } else {
      holder.checkBox.setChecked(false);
    }
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    GeoGroupItem group = (GeoGroupItem) groups.get(groupPosition);
    if (group != null) {
      List children = group.children;
      // Null and empty children both count as 0, matching getChild.
      if (children != null) {
        if (!children.isEmpty()) return children.size();
      }
    }
    return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    if (groups == null) return null;
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return (groups == null) ? 0 : groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    // All binding sits inside the try; on any exception, convertView is returned as far as it was
    // set up.
    try {
      GeoGroupItem group = (GeoGroupItem) groups.get(groupPosition);
      GeoGroupViewHolder holder;
      if (convertView == null) {
        holder = new GeoGroupViewHolder();
        convertView = inflater.inflate(R.layout.geo_group_item, null);
        holder.nameView = (TextView) convertView.findViewById(R.id.geo_group_name);
        holder.imageView = (ImageView) convertView.findViewById(R.id.geo_group_cbox_img);
        holder.layout = (LinearLayout) convertView.findViewById(R.id.geo_cbox_layout);
        convertView.setTag(holder);
      } else {
        holder = (GeoGroupViewHolder) convertView.getTag();
      }
      // A fresh GeoGroupClickListener is bound on each call, so a click acts on the group this
      // possibly recycled row now shows.
      holder.layout.setOnClickListener(new GeoGroupClickListener(this, group));
      holder.nameView.setText(group.title);
      // States 1, 2 and 3 map to the full, partial and empty checkbox images; any other value
      // leaves the image as it was.
      int state = ((Integer) groupStates.get(group.key)).intValue();
      if (state == 1) {
        holder.imageView.setImageResource(R.mipmap.cbox_checked);
      } else if (state == 2) {
        holder.imageView.setImageResource(R.mipmap.cbox_partial_checked);
      } else if (state == 3) {
        holder.imageView.setImageResource(R.mipmap.cbox_unchecked);
      }
    } catch (Exception e) {
    }
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Children are not selectable; checking happens through each row's checkbox listener.
    return false;
  }
}
