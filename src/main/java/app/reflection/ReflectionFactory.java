package app.reflection;

import app.collections.PersistentHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class ReflectionFactory {
    private ReflectionFactory() {
    }

    /** Caches the KClass of each Java class, in a persistent map that is replaced on each add. */
    public static final class KClassCache {
        private PersistentHashMap<Class<?>, KClass<?>> classes;

        private KClassCache(PersistentHashMap<Class<?>, KClass<?>> classes) {
            this.classes = classes;
        }

        /** Gives the cached KClass of the class, creating and caching it on the first call. */
        public <T> KClass<T> get(Class<T> jClass) {
            KClass<T> cached = (KClass<T>) classes.get(jClass);
            if (cached != null) {
                return cached;
            }
            KClass<T> created = JvmClassMappingKt.getKotlinClass(jClass);
            classes = classes.put(jClass, created);
            return created;
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public static KClassCache create() {
            return new KClassCache(PersistentHashMap.<Class<?>, KClass<?>>empty());
        }

        /** A new cache that starts with the classes the base cache holds now. */
        public static KClassCache derive(KClassCache base) {
            return new KClassCache(base.classes);
        }
    }
}
