/*
 * Maps accented Latin letters to a plain letter name and to the name of their diacritic, and
 * shuffles letter arrays in place. Both lookup tables are filled once in the static block and only
 * read by the getters afterwards. A letter missing from a table falls back to the letter itself or
 * to an empty string.
 */
package com.zennedex.writingtherapy.util;

import java.util.HashMap;
import java.util.Random;

public class LetterUtil {
    public static HashMap<Character, String> mDiacriticMap;
    /**
     * Most entries strip the accent to one letter, but 'œ' maps to "oe" and 'ß' to "eszett".
     */
    public static HashMap<Character, String> mCharacterMap;

    static {
        mCharacterMap = new HashMap<>();
        mCharacterMap.put('à', "a");
        mCharacterMap.put('á', "a");
        mCharacterMap.put('â', "a");
        mCharacterMap.put('ä', "a");
        mCharacterMap.put('ç', "c");
        mCharacterMap.put('è', "e");
        mCharacterMap.put('é', "e");
        mCharacterMap.put('ê', "e");
        mCharacterMap.put('ë', "e");
        mCharacterMap.put('í', "i");
        mCharacterMap.put('î', "i");
        mCharacterMap.put('ï', "i");
        mCharacterMap.put('ñ', "n");
        mCharacterMap.put('ò', "o");
        mCharacterMap.put('ó', "o");
        mCharacterMap.put('ô', "o");
        mCharacterMap.put('ö', "o");
        mCharacterMap.put('œ', "oe");
        mCharacterMap.put('ù', "u");
        mCharacterMap.put('ú', "u");
        mCharacterMap.put('û', "u");
        mCharacterMap.put('ü', "u");
        mCharacterMap.put('ß', "eszett");

        // 'ß' and 'œ' map to empty strings, so getDiacriticStyle treats them the same as unmapped
        // characters.
        mDiacriticMap = new HashMap<>();
        mDiacriticMap.put('ä', "trema");
        mDiacriticMap.put('ë', "trema");
        mDiacriticMap.put('ï', "trema");
        mDiacriticMap.put('ö', "trema");
        mDiacriticMap.put('ü', "trema");
        mDiacriticMap.put('è', "grave");
        mDiacriticMap.put('à', "grave");
        mDiacriticMap.put('ò', "grave");
        mDiacriticMap.put('ù', "grave");
        mDiacriticMap.put('á', "aigu");
        mDiacriticMap.put('é', "aigu");
        mDiacriticMap.put('í', "aigu");
        mDiacriticMap.put('ó', "aigu");
        mDiacriticMap.put('ú', "aigu");
        mDiacriticMap.put('ê', "circonflexe");
        mDiacriticMap.put('â', "circonflexe");
        mDiacriticMap.put('î', "circonflexe");
        mDiacriticMap.put('ô', "circonflexe");
        mDiacriticMap.put('û', "circonflexe");
        mDiacriticMap.put('ß', "");
        mDiacriticMap.put('ñ', "tilde");
        mDiacriticMap.put('ç', "cedille");
        mDiacriticMap.put('œ', "");

    }

    public static String getDiacriticStyle(char c) {
        // For example, 'é' gives "aigu", 'ç' gives "cedille" and a plain 'a' gives "".
        return mDiacriticMap.get(c) != null ? mDiacriticMap.get(c) : "";
    }

    public static String getLetterName(char c) {
        // Unmapped characters come back unchanged, case included: 'B' gives "B", while 'é' gives
        // "e".
        return mCharacterMap.get(c) == null ? (String.valueOf(c)) : mCharacterMap.get(c).toLowerCase();
    }

    /**
     * Fisher-Yates shuffle, in place:
     *
     * for i from n-1 downto 1 do
     *      j = random integer such 0 <= j <= i
     *      exchange a[j] and a[i]
     * @param array to shuffle
     */
    public static void shuffleLettersArray(char[] array) {

            Random rand = new Random();
            // Arrays that are empty or hold one element skip the loop and stay unchanged.
            for (int i = array.length - 1; i > 0; i--) {
                int index = rand.nextInt(i + 1);
                // The XOR swap needs this check: with index equal to i, the first XOR would set
                // the element to zero.
                if (index != i) {
                    // Three XORs swap the two chars without a temporary variable, so 'a' and 'b'
                    // trade places.
                    array[index] ^= array[i];
                    array[i] ^= array[index];
                    array[index] ^= array[i];
                }
            }
    }
}
