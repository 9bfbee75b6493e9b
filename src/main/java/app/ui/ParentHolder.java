/*
 * Holds one final MapCallbackFragment reference, set at construction.
 */
package app.ui;

// 持有 MapCallbackFragment 的參照。
public final class ParentHolder {
  public final MapCallbackFragment parent;

  public ParentHolder(MapCallbackFragment parent) {
    this.parent = parent;
  }
}
