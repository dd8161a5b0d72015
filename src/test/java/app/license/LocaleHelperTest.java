/*
 * Tests LocaleHelper under Robolectric. Both setLocale and wrapContext must change the JVM default
 * locale and the locale in a context's configuration. wrapContext must also store the code in the
 * default shared preferences. A code of one, two or three dash-separated parts maps to language,
 * country and variant, and a code of four parts is rejected.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleHelperTest {
    /**
     * Captured when JUnit creates the test instance, before the test changes the default, so
     * restoreLocale can put it back for later tests.
     */
    private final Locale saved = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static Locale localeOf(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void setLocaleAppliesTheLanguageAndAmharicForAnEmptyCode() {
        LocaleHelper.setLocale(context, "fr");
        assertEquals(new Locale("fr"), Locale.getDefault());
        assertEquals(new Locale("fr"), localeOf(context));
        // An empty code falls back to Amharic, not to the current or system locale.
        LocaleHelper.setLocale(context, "");
        assertEquals(new Locale("am"), Locale.getDefault());
        assertEquals(new Locale("am"), localeOf(context));
    }

    @Test
    public void wrapContextStoresAndAppliesOneTwoOrThreePartCodes() {
        String[] codes = {"de", "pt-BR", "ca-ES-valencia"};
        Locale[] locales = {new Locale("de"), new Locale("pt", "BR"), new Locale("ca", "ES", "valencia")};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(locales[i], localeOf(LocaleHelper.wrapContext(context, codes[i])));
            assertEquals(locales[i], Locale.getDefault());
            assertEquals(codes[i], PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("Locale.Helper.Selected.Language", null));
        }
        try {
            LocaleHelper.wrapContext(context, "a-b-c-d");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
