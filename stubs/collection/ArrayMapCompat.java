// Stand-in for androidx.collection.ArrayMap as GoogleApiClient.Builder uses it.
package collection;

import java.util.LinkedHashMap;

/**
 * Iterates in insertion order, unlike androidx ArrayMap, which orders its entries by key hash.
 */
public final class ArrayMapCompat<K, V> extends LinkedHashMap<K, V> {
}
