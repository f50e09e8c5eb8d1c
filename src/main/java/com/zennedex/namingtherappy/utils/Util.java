/*
 * Static helpers for an Android app: a fade-in for views, mapping cue names to drawable icons,
 * choosing the stored language and its resource suffix, and picking storage folders. It also
 * builds the expansion file path and turns category names into localized labels and into an SQL
 * ordering clause. Its other job is converting a rating between checkbox view ids, short codes and
 * localized text. The only shared state is the cue-to-icon map, which is built lazily on first
 * lookup. The expansion path is put together from its folder part and its file-name part.
 */
package com.zennedex.namingtherappy.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.TherapyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class Util {

    public static final String RATING_MIN = "Min";

    public static final String RATING_IND = "Ind";

    public static final String RATING_MAX = "Max";

    /**
     * Cue name to drawable id. It stays null until the first call to
     * getResourceIdForDescribeCueImage fills it, and the same map is reused after that.
     */
    private static HashMap<String, Integer> mDescribeCuesMap;

    /**
     * Fades the view from fully transparent to fully opaque over 500 ms, slowing down as it ends.
     * The animation is attached with setAnimation rather than started explicitly.
     */
    public static void animate(final View view) {

        final Animation animation = new AlphaAnimation(0.00f, 1.00f);

        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        // Passing false means the set does not share one interpolator, so the child keeps its own
        // DecelerateInterpolator.
        final AnimationSet set = new AnimationSet(false); //Create another animation set
        set.addAnimation(animation);
        set.setRepeatCount(0);
        set.setFillAfter(true); // Tell it to persist after the animation ends

        view.setAnimation(set);

    }

    /**
     * Reads a boolean resource, so the answer depends on which resource qualifiers the device
     * matches.
     */
    public static boolean isTablet(final Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Several cue names share one icon. The numbered variants such as Location2 to Location4,
     * Function2 and Sound2 reuse the icon of their base cue.
     */
    private static void initDescribeCuesMap() {
        mDescribeCuesMap = new HashMap<String, Integer>();
        //location
        mDescribeCuesMap.put("Location", R.drawable.ic_location);
        mDescribeCuesMap.put("Location2", R.drawable.ic_location);
        mDescribeCuesMap.put("Location3", R.drawable.ic_location);
        mDescribeCuesMap.put("Location4", R.drawable.ic_location);
        //size
        mDescribeCuesMap.put("Size", R.drawable.ic_size);
        //function
        mDescribeCuesMap.put("Function", R.drawable.ic_function);
        mDescribeCuesMap.put("Function2", R.drawable.ic_function);
        //category
        mDescribeCuesMap.put("Category", R.drawable.ic_category);
        //appearance
        mDescribeCuesMap.put("Appearance", R.drawable.ic_appereance);
        //person
        mDescribeCuesMap.put("Person", R.drawable.ic_person);
        //material
        mDescribeCuesMap.put("Material", R.drawable.ic_material);
        //shape
        mDescribeCuesMap.put("Shape", R.drawable.ic_shape);
        //association
        mDescribeCuesMap.put("Association", R.drawable.ic_association);
        //time
        mDescribeCuesMap.put("Time", R.drawable.ic_time);
        //colour
        mDescribeCuesMap.put("Colour", R.drawable.ic_colour);
        //smell
        mDescribeCuesMap.put("Smell", R.drawable.ic_smell);
        //texture
        mDescribeCuesMap.put("Texture", R.drawable.ic_texture);
        //taste
        mDescribeCuesMap.put("Taste", R.drawable.ic_taste);
        //sound
        mDescribeCuesMap.put("Sound", R.drawable.ic_sound);
        mDescribeCuesMap.put("Sound2", R.drawable.ic_sound);

        // These six entries use question-type names from Constants at indexes 20 to 25. Two of
        // them point to the what and why drawables, which no named cue above uses.
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[20], R.drawable.ic_appereance);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[21], R.drawable.ic_association);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[22], R.drawable.ic_location);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[23], R.drawable.what);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[24], R.drawable.ic_person);
        mDescribeCuesMap.put(Constants.QUESTION_TYPES[25], R.drawable.why);
    }

    /**
     * cueName must be one of the keys added in initDescribeCuesMap. For any other name, get
     * returns null, and unboxing that null to int throws NullPointerException.
     */
    public static int getResourceIdForDescribeCueImage(final String cueName) {
        if (mDescribeCuesMap == null) {
            initDescribeCuesMap();
        }
        return mDescribeCuesMap.get(cueName);
    }

    /**
     * Runs only when no language is stored yet, meaning the key is missing or holds "". In that
     * case it derives a default from the device locale.
     */
    public static void setDefaultLanguage(final Context context) {
        final SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context);

        //if language is already set return
        if (!sharedPreferences.getString(context.getString(R.string.settings_language_key), "")
            .equals("")) {
            return;
        }

        final String userLanguage = Locale.getDefault().getLanguage();
        final String[] languagesList = context.getResources()
            .getStringArray(R.array.settings_language_list_values);
        // For an en_US locale it returns without storing anything. For en_GB it calls
        // PrefUtils.setLanguage with "uk" and then goes on to the list check below with "en".
        // English with any other country skips straight to that check.
        if ("en".equals(userLanguage)) {
            //if use US nothing should be changed
            if (Locale.getDefault().getCountry().equals("US")) {
                return;
            }
            //in this case language "uk" is set
            if (Locale.getDefault().getCountry().equals("GB")) {
                PrefUtils.setLanguage(context, "uk");
            }
        }
        // A language code is stored only if it appears in settings_language_list_values. For
        // example, a device language of "fr" is saved only when "fr" is in that array; otherwise
        // nothing is written.
        if (!Arrays.asList(languagesList).contains(userLanguage)) {
            return;
        }
        sharedPreferences.edit()
            .putString(context.getString(R.string.settings_language_key), userLanguage).apply();
    }

    /**
     * Upper-cases only the first character, so "apple" becomes "Apple". The word must be non-null
     * and non-empty, because substring(0, 1) throws on "".
     */
    public static String toFirstUpperCase(String word) {
        return word.substring(0, 1).toUpperCase() + word.substring(1, word.length());
    }

    /**
     * Builds a suffix for language-specific resources. An unset language falls back to "us". A
     * stored "uk" gives "_uk", while "us" gives "".
     */
    public static String getLanguageSuffix(final Context context) {
        final String language = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.settings_language_key),
                "us");
        final String suffix = "_" + language;
        // This is a substring test, so any stored value containing "us" gives an empty suffix, not
        // only "us" itself.
        if (suffix.contains("us")) {
            return "";
        }
        return suffix;
    }

    /**
     * True only when APP_FLAVOR is non-null and contains the fixed flavor marker. A null flavor
     * counts as false.
     */
    public static boolean isAmazonDevice() {
        boolean isAmazonDevice = false;
        if (Constants.APP_FLAVOR != null && Constants.APP_FLAVOR.contains("Amazon")) {
            isAmazonDevice = true;
        }
        return isAmazonDevice;
    }

    /**
     * Reads a public static field of the named BuildConfig class through reflection. It returns
     * null when the class or field is missing or cannot be accessed, after printing the stack
     * trace.
     */
    public static Object getBuildConfigValue(final String fieldName) {
        try {
            Class<?> clazz =
                Class.forName("com.zennedex.languagetherappy.BuildConfig");
            Field field = clazz.getField(fieldName);
            // The null argument works because the field is static, so no instance is needed.
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void openBrowser(final String url, final Context context) {
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. With the flag set, any context can be passed in.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Internal storage wins whenever a photos folder already exists there, so files saved earlier
     * stay in the same place. Otherwise external storage is used if it is mounted, and internal
     * storage is the last fallback.
     */
    public static String getAppFolder(final Context context) {
        final File photosFolderInternal = new File(context.getFilesDir() + "/photos");
        //use internal storage if the photos folder already exists there
        if (photosFolderInternal.exists()) {
            return getAppFolderInternal(context);

        } else if (externalStorageExistance()) {
            return context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            //write all files to internal memory as default
            return getAppFolderInternal(context);
        }
    }

    public static String getAppFolderInternal(final Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED. A read-only mount and
     * every other state count as not present.
     */
    public static Boolean externalStorageExistance() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns false when the collect_data preference has never been written.
     */
    public static Boolean shouldCollectData(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("collect_data", false);

    }

    /**
     * Gets whether the expansion file exists
     *
     * @return true if the expansion file exists, false otherwise
     */
    public static boolean expansionIsDownloaded(final Context context) {
        final File expansionFile = new File(getFullDownloadPath(context));
        // A directory sitting at that path does not count; the path has to be a regular file.
        return (expansionFile.exists() && expansionFile.isFile());
    }

    /**
     * Gets the complete path to the expansion file
     *
     * @return full path to the expansion
     */
    public static String getFullDownloadPath(final Context context) {
        // The folder already ends in "/", so plain concatenation gives a path like
        // <external>/Android/obb/<package>/main.144.<package>.obb.
        return String.format("%s%s", getDownloadFolder(context), getDownloadFileName(context));
    }

    public static String getDownloadFolder(final Context context) {
        return String
            .format("%s/Android/obb/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(),
                getPackageName(context));
    }

    /**
     * The name is built from the type, the version and the package name, joined by dots and ending
     * in ".obb".
     */
    public static String getDownloadFileName(final Context context) {
        return String.format("%s.%s.%s.obb", getExpansionType(),
            getExpansionVersion(), getPackageName(context));
    }

    public static String getPackageName(final Context context) {
        return context.getPackageName();
    }

    /**
     * This method returns the currently set expansion file version.
     */
    public static String getExpansionVersion() {
        return Integer.toString(144);
    }

    public static String getExpansionType() {
        return "main";
    }

    /**
     * Matches the lower-cased name against the known English category names and returns the
     * localized string resource for a match. Any other name comes back unchanged with its original
     * case.
     */
    public static String getDisplayedName(String originalName, Context context) {

        switch (originalName.toLowerCase()) {
            case "verbs":
                originalName = context.getResources().getString(R.string.category_verbs);
                break;
            case "adjectives":
                originalName = context.getResources().getString(R.string.category_adjectives);
                break;
            case "numbers":
                originalName = context.getResources().getString(R.string.category_numbers);
                break;
            case "objects":
                originalName = context.getResources().getString(R.string.category_objects);
                break;
            case "furnishings":
                originalName = context.getResources().getString(R.string.category_furnishings);
                break;
            case "people":
                originalName = context.getResources().getString(R.string.category_people);
                break;
            case "body parts":
                originalName = context.getResources().getString(R.string.category_body_parts);
                break;
            case "clothing":
                originalName = context.getResources().getString(R.string.category_clothing);
                break;
            case "food":
                originalName = context.getResources().getString(R.string.category_food);
                break;
            case "animals":
                originalName = context.getResources().getString(R.string.category_animals);
                break;
            case "places":
                originalName = context.getResources().getString(R.string.category_places);
                break;
            case "colors":
                originalName = context.getResources().getString(R.string.category_colors);
                break;
            case "concepts":
                originalName = context.getResources().getString(R.string.category_concepts);
                break;
            case "sports":
                originalName = context.getResources().getString(R.string.category_sports);
                break;
            // The trial category is matched with its asterisks included, as "*trial*".
            case "*trial*":
                originalName = context.getResources().getString(R.string.category_trial);
                break;
        }

        return originalName;
    }

    /**
     * Builds an SQL CASE expression for ORDER BY. It sorts categories by their localized display
     * names but compares tableColumn against the fixed English names stored in the database.
     */
    public static String getCategoriesOrder(String tableColumn) {
        // A TreeMap keyed by the localized label iterates in the natural String order, which is
        // case-sensitive. If two resources give the same label, the later put replaces the earlier
        // entry, and the clause gets fewer branches.
        Map<String, String> sortedCategoriesMap = new TreeMap<>();
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_adjectives),
            "Adjectives");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_animals), "Animals");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_body_parts), "Body Parts");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_clothing), "Clothing");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_colors), "Colors");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_concepts), "Concepts");
        sortedCategoriesMap
            .put(TherapyApplication.getInstance().getString(R.string.category_food), "Food");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_furnishings),
            "Furnishings");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_numbers), "Numbers");
        sortedCategoriesMap.put(
            TherapyApplication.getInstance().getString(R.string.category_objects), "Objects");
        sortedCategoriesMap
            .put(TherapyApplication.getInstance().getString(R.string.category_people), "People");
        sortedCategoriesMap
            .put(TherapyApplication.getInstance().getString(R.string.category_places), "Places");
        sortedCategoriesMap
            .put(TherapyApplication.getInstance().getString(R.string.category_sports), "Sports");

        sortedCategoriesMap
            .put(TherapyApplication.getInstance().getString(R.string.category_verbs), "Verbs");
        sortedCategoriesMap
            .put(TherapyApplication.getInstance().getString(R.string.category_trial), "*Trial*");

        StringBuilder r = new StringBuilder();
        r.append("case ");
        int i = 1;
        for (Map.Entry<String, String> map : sortedCategoriesMap.entrySet()) {
            // The ranks count up from 1 in sorted-label order. If the localized adjectives label
            // sorts first, with column "category" this appends " when category= 'Adjectives' then
            // 1". Column values that match no branch get NULL from the CASE.
            r.append(" when " + tableColumn + "= '" + map.getValue() + "'" + " then " + i);
            i++;
        }
        // Closing with "end asc" makes the result a complete ordering term that is ready to drop
        // into an ORDER BY.
        r.append(" end asc");
        return r.toString();
    }

    /**
     * Maps one of the three rating checkbox ids to its short code. Any other id returns null.
     */
    public static String getRating(final int id) {
        if (R.id.check_min == id) {
            return RATING_MIN;
        } else {
            if (R.id.check_ind == id) {
                return RATING_IND;
            } else {
                if (R.id.check_max == id) {
                    return RATING_MAX;
                }
            }
        }

        return null;
    }

    /**
     * The reverse of getRating. A null or unknown code returns -1, which serves as the no-match
     * value instead of a view id.
     */
    public static int getRatingId(final String rating) {
        if (RATING_MIN.equals(rating)) {
            return R.id.check_min;
        } else {
            if (RATING_IND.equals(rating)) {
                return R.id.check_ind;
            } else {
                if (RATING_MAX.equals(rating)) {
                    return R.id.check_max;
                }
            }
        }

        return -1;
    }

    /**
     * Turns a rating code into its localized label through the application instance. A null or
     * unknown code gives "" rather than null.
     */
    public static String getRatingValue(final String rating) {
        if (RATING_MIN.equals(rating)) {
            return TherapyApplication.getInstance().getString(R.string.min);
        } else {
            if (RATING_IND.equals(rating)) {
                return TherapyApplication.getInstance().getString(R.string.ind);
            } else {
                if (RATING_MAX.equals(rating)) {
                    return TherapyApplication.getInstance().getString(R.string.max);
                }
            }
        }

        return "";
    }
}
