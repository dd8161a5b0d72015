/*
 * Switches the app's language by setting the JVM default locale and the resources' configuration,
 * with separate paths for API 24+ and older devices. wrapContext first saves the code in default
 * shared preferences and then applies it, returning the context to use. setLocale applies a code
 * without saving it and falls back to "am" when the code is empty.
 */
package app.license;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Sets the default locale and the resources' configuration to a given language code,
 * and stores the selected language in the default shared preferences.
 */

public class LocaleHelper {
    /**
     * Shared-preferences key under which saveLanguage writes the chosen code.
     */
    private static final String LANGUAGE_KEY = "Locale.Helper.Selected.Language";

    public LocaleHelper() {
    }

    /**
     * Splits on hyphens. "pt" gives a language-only locale, "pt-BR" adds a country, and a third
     * part becomes the variant. Four or more parts throw IllegalArgumentException.
     */
    private static Locale parseLocale(String str) {
        String[] parts = str.split("-");
        Locale locale;
        if (parts == null) {
            locale = new Locale("om");
        } else if (parts.length == 1) {
            locale = new Locale(str);
        } else if (parts.length == 2) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            if (parts.length != 3) {
                throw new IllegalArgumentException("languageCode contains " + parts.length + ". Expected 1, 2 or 3");
            }

            locale = new Locale(parts[0], parts[1], parts[2]);
        }

        return locale;
    }

    private static void saveLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANGUAGE_KEY, language);
        editor.apply();
    }

    /**
     * Unlike wrapContext, this does not save the choice and ignores the returned context, so it
     * relies on the helpers' updateConfiguration call alone.
     */
    public static void setLocale(Context context, String languageCode) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (languageCode.length() != 0) {
                wrapContextApi24(context, languageCode);
            } else {
                wrapContextApi24(context, "am");
            }
        } else if (languageCode.length() != 0) {
            wrapContextLegacy(context, languageCode);

        } else {
            wrapContextLegacy(context, "am");
        }

    }

    /**
     * The code is saved before it is parsed, so it is stored even if parseLocale throws. Callers
     * must use the returned context.
     */
    public static Context wrapContext(Context context, String language) {
        saveLanguage(context, language);
        return Build.VERSION.SDK_INT >= 24 ? wrapContextApi24(context, language) : wrapContextLegacy(context, language);
    }

    @TargetApi(24)
    private static Context wrapContextApi24(Context context, String language) {
        Locale newLocale = parseLocale(language);
        Locale.setDefault(newLocale);

        Resources resources = context.getResources();
        Configuration configuration = context.getResources().getConfiguration();
        // Both setLocale and the older locale field are set. updateConfiguration changes the
        // existing resources, while createConfigurationContext yields a new context carrying the
        // same configuration.
        configuration.setLocale(newLocale);
        configuration.locale = newLocale;

        configuration.setLayoutDirection(newLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    private static Context wrapContextLegacy(Context context, String language) {
        Locale newLocale = parseLocale(language);
        Locale.setDefault(newLocale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = newLocale;

        // setLayoutDirection exists only from API 17, so older devices get the locale without a
        // layout-direction change.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLayoutDirection(newLocale);
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
