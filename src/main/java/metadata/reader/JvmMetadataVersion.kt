/*
 * Holds a metadata version as a list of ints and reads one from a binary stream, judging
 * compatibility against a fixed stable version.
 */
package metadata.reader

import version.BinaryVersion
import java.io.DataInputStream
import java.io.InputStream

class JvmMetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {

    fun isCompatible(): Boolean =
        isCompatible(LATEST_STABLE_SUPPORTED)

    companion object {
        // The baseline that isCompatible() passes to the inherited check.
        val LATEST_STABLE_SUPPORTED = JvmMetadataVersion(1, 0, 7)

        val EMPTY = JvmMetadataVersion()

        // Reads a count followed by that many version numbers.
        fun readFrom(
            stream: InputStream
        ): JvmMetadataVersion {
            val dataInputStream = DataInputStream(stream)
            val size = dataInputStream.readInt()
            // A count of zero or less gives an empty range, so no numbers are read and the version
            // is empty.
            val array = (1..size).map {
                dataInputStream.readInt()
            }.toIntArray()
            return JvmMetadataVersion(
                *array
            )
        }
    }
}
