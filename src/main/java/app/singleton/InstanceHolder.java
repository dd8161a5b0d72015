/*
 * Holds a single INSTANCE plus three static ReflectionFactory caches created at class load. Only
 * the primary cache is exposed, through getPrimaryCache.
 */
package app.singleton;

import app.reflection.ReflectionFactory;

public final class InstanceHolder {
    public static final InstanceHolder INSTANCE = new InstanceHolder();
    private static final ReflectionFactory.KClassCache primaryCache = ReflectionFactory.Factory.create();
    private static final ReflectionFactory.KClassCache secondaryCache = ReflectionFactory.Factory.create();
    // Built on top of secondaryCache
    private static final ReflectionFactory.KClassCache derivedCache = ReflectionFactory.Factory.derive(secondaryCache);

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private InstanceHolder() {
    }

    public final ReflectionFactory.KClassCache getPrimaryCache() {
        return primaryCache;
    }
}
