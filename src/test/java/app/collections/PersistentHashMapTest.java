/*
 * Tests PersistentHashMap through put and get only. One test checks that put leaves earlier maps
 * unchanged. Another checks that many keys with negative and scattered hash codes all stay
 * findable. A third checks that keys sharing a hash code are replaced one at a time.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PersistentHashMapTest {
    @Test
    public void putReturnsNewMapAndLeavesOldOneUnchanged() {
        PersistentHashMap<String, Integer> empty = PersistentHashMap.empty();
        PersistentHashMap<String, Integer> one = empty.put("a", 1);
        PersistentHashMap<String, Integer> two = one.put("b", 2);
        // The earlier maps still miss the keys added after them, which shows that put did not
        // change them.
        assertNull(empty.get("a"));
        assertNull(one.get("b"));
        assertEquals(Integer.valueOf(1), two.get("a"));
        assertEquals(Integer.valueOf(2), two.get("b"));
    }

    @Test
    public void getFindsManyKeysWithNegativeAndScatteredHashCodes() {
        PersistentHashMap<Integer, Integer> map = PersistentHashMap.empty();
        // Ascending, descending and scattered keys drive single and double rotations.
        for (int i = 0; i < 300; i++) {
            map = map.put(i, i).put(-1000 - i, i).put(i * 0x9E3779B9, i);
        }
        for (int i = 0; i < 300; i++) {
            assertEquals(Integer.valueOf(i), map.get(i));
            assertEquals(Integer.valueOf(i), map.get(-1000 - i));
            assertEquals(Integer.valueOf(i), map.get(i * 0x9E3779B9));
        }
        // A miss just past the ascending keys 0 to 299.
        assertNull(map.get(300));
    }

    @Test
    public void replacingKeyWithSharedHashCodeKeepsOneEntryAndItsNeighbour() {
        // "Aa" and "BB" have equal hash codes, so they share one bucket.
        PersistentHashMap<String, Integer> map = PersistentHashMap.<String, Integer>empty()
                .put("Aa", 1).put("BB", 2).put("Aa", 3);
        assertEquals(Integer.valueOf(3), map.get("Aa"));
        assertEquals(Integer.valueOf(2), map.get("BB"));
        // Replacing the second key of the shared bucket too shows that either entry can be
        // replaced without touching the other.
        map = map.put("BB", 4);
        assertEquals(Integer.valueOf(3), map.get("Aa"));
        assertEquals(Integer.valueOf(4), map.get("BB"));
    }
}
