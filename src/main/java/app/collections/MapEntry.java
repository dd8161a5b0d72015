package app.collections;

/** An immutable key and value pair, held in the buckets of PersistentHashMap. */
final class MapEntry<K, V> {
  final K key;
  final V value;

  MapEntry(K key, V value) {
    this.key = key;
    this.value = value;
  }
}
