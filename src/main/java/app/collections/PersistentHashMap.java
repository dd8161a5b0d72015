/*
 * Immutable map in which each put returns a new map and leaves the old one unchanged. Entries are
 * grouped by key.hashCode() into buckets held in a HashTrie indexed by that hash. Each bucket is a
 * PersistentList of MapEntry that is searched linearly with equals, so keys sharing a hash code
 * live together in one bucket. The entry count is carried alongside the trie and adjusted by put.
 */
package app.collections;

public final class PersistentHashMap<K, V> {
    /**
     * Shared empty instance handed out by empty() through an unchecked cast. It holds no entries
     * of any type.
     */
    private static final PersistentHashMap<Object, Object> EMPTY_MAP =
            new PersistentHashMap<Object, Object>(HashTrie.empty(), 0);
    private final HashTrie<PersistentList<MapEntry<K, V>>> buckets;
    private final int size;

    private PersistentHashMap(HashTrie<PersistentList<MapEntry<K, V>>> buckets, int size) {
        this.buckets = buckets;
        this.size = size;
    }

    private static void reportNullReturn(int parameterIndex) {
        Object[] arguments = new Object[2];
        arguments[0] = "kotlin/reflect/jvm/internal/pcollections/HashPMap";
        switch (parameterIndex) {
            case 0:
            default:
                arguments[1] = "empty";
                break;
            case 1:
                arguments[1] = "minus";
                break;
        }
        String message = String.format("@NotNull method %s.%s must not return null", arguments);
        throw new IllegalStateException(message);
    }

    public static <K, V> PersistentHashMap<K, V> empty() {
        PersistentHashMap<K, V> result = (PersistentHashMap<K, V>) EMPTY_MAP;
        if (result == null) {
            reportNullReturn(0);
        }
        return result;
    }

    /**
     * A hash with no bucket yields the empty list, so get and put never see a null bucket.
     */
    private PersistentList<MapEntry<K, V>> bucketAt(int index) {
        PersistentList<MapEntry<K, V>> result = buckets.get(index);
        return result == null ? PersistentList.<MapEntry<K, V>>empty() : result;
    }

    /**
     * If key is not present in `bucket` returns -1 and index of found element otherwise.
     */
    private static <K, V> int indexOf(PersistentList<MapEntry<K, V>> bucket, Object key) {
        PersistentList<MapEntry<K, V>> row = bucket;
        int index = 0;
        while (row != null && row.size() > 0) {
            if (row.head.key.equals(key)) {
                return index;
            }
            row = row.tail;
            ++index;
        }
        return -1;
    }

    /**
     * A null key throws NullPointerException from hashCode.
     */
    public V get(Object key) {
        PersistentList<MapEntry<K, V>> row = bucketAt(key.hashCode());
        while (row != null && row.size() > 0) {
            MapEntry<K, V> head = row.head;
            if (head.key.equals(key)) {
                return head.value;
            }
            row = row.tail;
        }
        return null;
    }

    /**
     * Size example: a two-entry bucket that already holds the key shrinks to 1 and grows back to
     * 2, so the size is unchanged. A new key makes the bucket 3, so the size grows by one.
     */
    public PersistentHashMap<K, V> put(K key, V value) {
        PersistentList<MapEntry<K, V>> bucket = this.bucketAt(key.hashCode());
        int oldSize = bucket.size();
        int index = indexOf(bucket, key);
        PersistentList<MapEntry<K, V>> whenChanged;
        if (index != -1) {
            whenChanged = bucket.removeAt(index);
        } else {
            whenChanged = bucket;
        }
        PersistentList<MapEntry<K, V>> newBucket = whenChanged.prepend(new MapEntry<K, V>(key, value));
        return new PersistentHashMap<K, V>(buckets.put(key.hashCode(), newBucket),
                size - oldSize + newBucket.size());
    }
}
