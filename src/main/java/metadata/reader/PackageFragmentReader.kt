/*
 * Reads a version header and then a protobuf package fragment from one stream, returning both so
 * callers can tell why the fragment is null.
 */
package metadata.reader

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

// The fragment is only parsed when the leading version is compatible.
fun InputStream.readPackageFragment(): Pair<ProtoBuf.PackageFragment?, JvmMetadataVersion> =
    use {
        // Reading the version consumes its bytes, leaving the stream at the start of the fragment.
        val version = JvmMetadataVersion.readFrom(it)
        val fragment = if (version.isCompatible()) {
            // The built-ins extensions are registered so their fields parse as extensions.
            val newInstance = ExtensionRegistryLite.newInstance()
            BuiltInsProtoBuf.registerAllExtensions(
                newInstance
            )
            ProtoBuf.PackageFragment.parseFrom(
                it,
                newInstance
            )
        } else {
            null
        }
        Pair(
            fragment, version
        )
    }
