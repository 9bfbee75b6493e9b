// Stand-in for androidx.collection.ArrayMap as GoogleApiClient.Builder uses it; keySet() is the
// KeySetView the caller casts to.
package collection;

import java.util.LinkedHashMap;
import java.util.Set;

public final class ArrayMapCompat<K, V> extends LinkedHashMap<K, V> {

  @Override
  public Set<K> keySet() {
    return new KeySetView<>(super.keySet());
  }
}
