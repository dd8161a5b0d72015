/*
 * Tests the primary KClassCache from InstanceHolder: each class gets a KClass that maps back to
 * it, and a second get returns the same cached object.
 */
package app.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.reflection.ReflectionFactory;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import org.junit.Test;

public class InstanceHolderTest {
    @Test
    public void primaryCacheGivesTheSameKClassForTheSameClass() {
        ReflectionFactory.KClassCache cache = InstanceHolder.INSTANCE.getPrimaryCache();
        KClass<String> first = cache.get(String.class);
        assertEquals(String.class, JvmClassMappingKt.getJavaClass(first));
        assertSame(first, cache.get(String.class));
        // A second class goes into the same cache beside the first.
        assertEquals(Integer.class, JvmClassMappingKt.getJavaClass(cache.get(Integer.class)));
    }
}
