package version

/**
 * A version of a binary format, as its numbers (major, minor, patch, ...). A missing number
 * reads as -1.
 */
abstract class BinaryVersion(private vararg val numbers: Int) {
    private val major: Int = numbers.getOrNull(0) ?: -1
    private val minor: Int = numbers.getOrNull(1) ?: -1

    fun toArray(): IntArray = numbers

    // Readable by a reader of ourVersion: the same major, and a minor no newer than ours.
    fun isCompatible(ourVersion: BinaryVersion): Boolean =
        major == ourVersion.major && minor <= ourVersion.minor
}
