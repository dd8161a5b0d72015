package app.collections;

/**
 * Persistent map keyed by int values, over LongTreeMap. Holds the hash buckets of
 * PersistentHashMap, one per hash code.
 */
final class HashTrie<V> {
  private static final HashTrie<Object> EMPTY = new HashTrie<Object>(LongTreeMap.EMPTY);

  private final LongTreeMap<V> root;

  private HashTrie(LongTreeMap<V> root) {
    this.root = root;
  }

  /**
   * The unchecked cast cannot misread a value because the empty map has none.
   */
  public static <V> HashTrie<V> empty() {
    //noinspection unchecked
    return (HashTrie<V>) EMPTY;
  }

  public V get(int key) {
    return root.get(key);
  }

  public HashTrie<V> put(int key, V value) {
    LongTreeMap<V> newRoot = root.put(key, value);
    // An unchanged tree keeps this map.
    return newRoot == root ? this : new HashTrie<V>(newRoot);
  }
}
