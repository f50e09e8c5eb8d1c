package com.zennedex.namingtherappy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.zennedex.therappylib.ui.view.preferences.MultiSelectListPreference;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an utility class to update old preferences
 */
public class UpdateUtil {
    private static final String PREF_KEY_SELECTED_CATEGORIES = "selectedCategories";

    /**
     * old preference of categories
     */
    public static final String PREF_KEY_CATEGORIES_OLD      = "categories";
    public static final String OLD_CUSTOM_ITEM_SEPARATOR    = "_!_";

    /**
     * Removes the old categories preference and the selected categories preference.
     */
    public static void deleteAllOldCustomCategories(final Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(PREF_KEY_CATEGORIES_OLD).commit();
        sharedPreferences.edit().remove(PREF_KEY_SELECTED_CATEGORIES).commit();

    }


    public static String base64Encode(final String string) {
        final String encodedString =
            Base64.encodeToString(string.getBytes(), Base64.URL_SAFE);
        return encodedString.replaceAll("\n", "");
    }

    /**
     * Takes item encoded with base64Encode method and returns decoded String
     *
     * @param encodedString encoded String to be decoded
     * @return decoded String
     */
    public static String base64Decode(final String encodedString) {
        String decodedString = null;
        try {
            decodedString = new String(Base64.decode(encodedString, Base64.URL_SAFE), "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return decodedString;
    }

    /**
     * Converts old preference used for number of word lengths {"0":true,"1":true,"2":true,
     * "3":true,"4":false} into a joined string of the selected lengths like 1, 2, 3
     */
    public static void updateNumOfSyllables(final Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String oldPref = sharedPreferences.getString("num_of_syll", null);
        final List<String> list = new ArrayList<>();
        sharedPreferences.edit().remove("num_of_syll").commit();
        //no need to add anything
        if ("-1".equals(oldPref) || null == oldPref) {
            return;
        }
//the old preference held up to 5 options for lengths
        for (int i = 0; i < 5; i++) {
            if (oldPref.contains((i + "") + "\":true")) {
                list.add((i + 1) + "");
            }
        }
//join the selected lengths into one string
        final String joinedList = MultiSelectListPreference.join(list, "\u0001\u0007\u001d\u0007\u0001");
//save updated value as string pref
        sharedPreferences.edit().putString("nt_number_of_syllables_practice", joinedList)
            .putString("nt_number_of_syllables_describe", joinedList)
            .putString("nt_number_of_syllables_flashcards", joinedList)
            .commit();
    }

    public static HashMap<String, Boolean> deleteCustomizeWordListMap(final Context context, final String language) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        final String listJson = sharedPrefs.getString("customize_word_list_json" + language, "-1");
        final HashMap<String, Boolean> map = new HashMap<>();
        if (listJson.equals("-1")) {
            return null;
        }
        try {
            final JSONArray jsonArray = new JSONArray(listJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put((String) jsonObject.get("id"), (Boolean) jsonObject.get("state"));

            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
//delete this pref
        sharedPrefs.edit().remove("customize_word_list_json" + language).apply();
        return map;

    }

    public static String getCategoryName(final String combinedString) {
        return base64Decode(combinedString.split(OLD_CUSTOM_ITEM_SEPARATOR)[1]);
    }

    public static String getCategoryTest(final String categoryName) {
        String result = categoryName;

        switch (categoryName.toLowerCase()) {
            case "body":
                result = "Body Parts";
                break;
            case "animal":
                result = "Animals";
                break;
            case "people":
                result = "People";
                break;
            case "food":
                result = "Food";
                break;
            case "clothing":
                result = "Clothing";
                break;
            case "furnishing":
                result = "Furnishings";
                break;
            case "object":
                result = "Objects";
                break;
            case "sport":
                result = "Sports";
                break;
            case "place":
                result = "Places";
                break;
        }

        return result;
    }
}
