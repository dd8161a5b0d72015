/*
 * KClass shortcuts: a member property list without extension properties, and a primary constructor
 * accessor that delegates to the library one.
 */
package reflect.helpers

import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.primaryConstructor as reflectPrimaryConstructor

/**
 * A callable counts as an extension when any of its parameters is an extension receiver.
 */
private fun isExtension(mem: KCallable<*>) = mem.parameters.any {
    it.kind == KParameter.Kind.EXTENSION_RECEIVER
}

private fun isNotExtension(mem: KCallable<*>) = !isExtension(mem)

val <T : Any> KClass<T>.memberProperties: Collection<KProperty1<T, *>>
    get() = this.members.filter {
        isNotExtension(it) && it is KProperty1<*, *>
    }.map {@Suppress("UNCHECKED_CAST")
        // Unchecked cast: members of KClass<T> are taken to have T as receiver.
        it as KProperty1<T, *>
    }

val <T : Any> KClass<T>.primaryConstructor: KFunction<T>?
    get() = this.reflectPrimaryConstructor
