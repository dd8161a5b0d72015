/*
 * Tests getMemberProperties and getPrimaryConstructor against classes from the Kotlin standard
 * library, checking property names, constructor parameter names and the result of calling the
 * constructor.
 */
package reflect.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KFunction;
import kotlin.reflect.KParameter;
import kotlin.reflect.KProperty1;
import kotlin.time.Duration;
import org.junit.Test;

public class ReflectionHelpersTest {
    @Test
    public void memberPropertiesLeaveOutExtensionProperties() {
        // Duration.Companion declares ZERO and INFINITE beside extension properties such as Int.seconds.
        List<String> names = new ArrayList<>();
        for (KProperty1<Duration.Companion, ?> property :
                ReflectionHelpersKt.getMemberProperties(JvmClassMappingKt.getKotlinClass(Duration.Companion.class))) {
            names.add(property.getName());
        }
        assertTrue(names.contains("ZERO"));
        assertTrue(names.contains("INFINITE"));
        // Int.seconds is an extension property, so it is left out even though Duration.Companion
        // declares it.
        assertFalse(names.contains("seconds"));
    }

    @Test
    public void primaryConstructorIsTheDeclaredOne() {
        // A raw Pair class, so the constructor's type has no type arguments.
        KFunction<Pair> constructor = ReflectionHelpersKt.getPrimaryConstructor(JvmClassMappingKt.getKotlinClass(Pair.class));
        List<String> names = new ArrayList<>();
        for (KParameter parameter : constructor.getParameters()) {
            names.add(parameter.getName());
        }
        // Parameter names come back in declaration order.
        assertEquals(List.of("first", "second"), names);
        // Calling the constructor builds a Pair equal to one made directly.
        assertEquals(new Pair<>("a", 1), constructor.call("a", 1));
    }
}
