/*
 * Tests readPackageFragment and JvmMetadataVersion.readFrom. The input is either the builtins
 * resource on the classpath or bytes made by stream(). In those bytes, the first int is a count of
 * version numbers, and the numbers themselves follow.
 */
package metadata.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import kotlin.Pair;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf;
import org.junit.Test;

public class PackageFragmentReaderTest {
    /**
     * DataOutputStream writes each int as four big-endian bytes.
     */
    private static InputStream stream(int... ints) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i : ints) {
            out.writeInt(i);
        }
        // A trailing marker byte shows exactly where reading stopped.
        out.write(0x7f);
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void compatibleVersionParsesTheBuiltinsPackageFragment() {
        InputStream in = getClass().getClassLoader().getResourceAsStream("kotlin/kotlin.kotlin_builtins");
        Pair<ProtoBuf.PackageFragment, JvmMetadataVersion> result = PackageFragmentReaderKt.readPackageFragment(in);
        // The bundled builtins carry version 1.0.7, which is read and parsed.
        assertArrayEquals(new int[] {1, 0, 7}, result.getSecond().toArray());
        ProtoBuf.PackageFragment fragment = result.getFirst();
        assertTrue(fragment.getClass_Count() > 0);
        assertTrue(fragment.getStrings().getStringList().contains("Any"));
        // Read only through the builtins extension registry.
        assertTrue(fragment.getPackage().hasExtension(BuiltInsProtoBuf.packageFqName));
    }

    @Test
    public void incompatibleVersionGivesNoFragmentButTheVersion() throws IOException {
        Pair<ProtoBuf.PackageFragment, JvmMetadataVersion> otherMajor =
                PackageFragmentReaderKt.readPackageFragment(stream(3, 2, 0, 0));
        assertNull(otherMajor.getFirst());
        assertArrayEquals(new int[] {2, 0, 0}, otherMajor.getSecond().toArray());
        Pair<ProtoBuf.PackageFragment, JvmMetadataVersion> newerMinor =
                PackageFragmentReaderKt.readPackageFragment(stream(3, 1, 1, 0));
        assertNull(newerMinor.getFirst());
        assertArrayEquals(new int[] {1, 1, 0}, newerMinor.getSecond().toArray());
    }

    @Test
    public void readFromReadsTheCountAndThatManyNumbers() throws IOException {
        // Count 2, then the numbers 1 and 4.
        InputStream in = stream(2, 1, 4);
        assertArrayEquals(new int[] {1, 4}, JvmMetadataVersion.Companion.readFrom(in).toArray());
        // readFrom consumed exactly 12 bytes, so the marker byte comes next.
        assertEquals(0x7f, in.read());
    }
}
