// Stand-in for androidx.collection.ArrayMap's key set view.
package collection;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView<K> extends AbstractSet<K> {

  private final Set<K> keys;

  public KeySetView(Set<K> keys) {
    this.keys = keys;
  }

  @Override
  public Iterator<K> iterator() {
    return keys.iterator();
  }

  @Override
  public int size() {
    return keys.size();
  }
}
