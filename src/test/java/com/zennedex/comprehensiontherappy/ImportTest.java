/*
 * Checks the first-run import against the database that installApp() fills, using SQL counts:
 * parts of speech, the trial category, seven trial words and foils for each word language, and
 * motivation phrases in every band for each phrase language. Also checks which word language the
 * start stores under "ct_language" for a given device locale. The second test changes the JVM
 * default locale, so the @After hook restores the locale captured when the test instance was
 * built.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;

import androidx.preference.PreferenceManager;

import com.zennedex.languagetherapy.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The database the launcher's start fills, and the language it picks from the device. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Captured when each test instance is built, before any test body runs, so restoreLocale can
     * undo the UK and German defaults set below; otherwise later tests in the same JVM would start
     * under those locales.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String language() {
        // Reads the language the start chose from the default shared preferences; if the key was
        // never written, "us" is returned.
        return PreferenceManager.getDefaultSharedPreferences(app()).getString("ct_language", "us");
    }

    @Test
    public void importFillsGroupsTrialWordsAndPhrasesForEveryLanguage() {
        installApp();
        // Each of the four part-of-speech rows must have its _id equal to its display_order.
        assertEquals(4, count("SELECT count(*) FROM pos WHERE _id = display_order"));
        assertEquals(1, count("SELECT count(*) FROM category WHERE _id = 1 AND name = ?", "*Trial*"));
        for (String lang : new String[]{"us", "uk", "de", "es", "fr"}) {
            // Trial copies are neither lite nor foils; foils come from the lite_foil originals.
            assertEquals(lang, 7, count("SELECT count(*) FROM word WHERE category_id = 1 AND language = ?"
                    + " AND lite = 0 AND lite_foil = 0 AND selected = 1", lang));
            // At least six foil candidates of part of speech 3 must exist per language, counted
            // apart from the seven trial copies above.
            assertTrue(lang, count("SELECT count(*) FROM word WHERE pos_id = 3 AND lite_foil = 1 AND language = ?", lang) >= 6);
        }
        for (String lang : new String[]{"us", "de", "es", "fr"}) {
            for (String band : new String[]{"bad", "not_bad", "good", "very_good"}) {
                assertTrue(lang + " " + band, count("SELECT count(*) FROM motivation_phrases WHERE language = ? AND "
                        + band + " = 1", lang) > 0);
            }
        }
        // With the device locale left as the runner set it, the start stores "us".
        assertEquals("us", language());
    }

    @Test
    public void britishEnglishDevicesGetUkWordsAndGermanDevicesGerman() {
        Locale.setDefault(Locale.UK);
        AppStart.launch();
        assertEquals("uk", language());

        // Deleting data.db means the second launch also starts with no database, as the first did,
        // so both launches go through the same first-run path with only the locale changed.
        app().deleteDatabase("data.db");
        Locale.setDefault(Locale.GERMANY);
        AppStart.launch();
        assertEquals("de", language());
    }
}
