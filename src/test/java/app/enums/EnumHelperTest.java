/*
 * Tests EnumHelper.valueOf on TimeUnit: a known name gives the same constant, and an unknown one
 * throws IllegalArgumentException.
 */
package app.enums;

import static org.junit.Assert.assertSame;

import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class EnumHelperTest {
    @Test
    public void valueOfFindsConstantByName() {
        assertSame(TimeUnit.SECONDS, EnumHelper.valueOf(TimeUnit.class, "SECONDS"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void valueOfRejectsUnknownName() {
        EnumHelper.valueOf(TimeUnit.class, "FORTNIGHTS");
    }
}
