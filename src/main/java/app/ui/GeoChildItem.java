/*
 * An immutable value: checked records the state when the list was built and is never updated here.
 */
package app.ui;

/**
 * One area row of the geo data list: key is the area index as a decimal string, checked means
 * installed (or selected) when the list was built.
 */
public final class GeoChildItem {
   public final String key;
   public final String name;
   public final boolean checked;

   public GeoChildItem(String key, String name, boolean checked) {
      this.key = key;
      this.name = name;
      this.checked = checked;
   }
}
