package com.zennedex.therappylib.ui.view.preferences;

/**
 * Packs and unpacks the value of a multi-select list setting (the selected entry values held in
 * one String). The work is done by ListValuesHelper; values packed with
 * ListValuesHelper.DEFAULT_SEPARATOR unpack here.
 */
public class MultiSelectListPreference {

    public static String join(Iterable<?> objs, String separator) {
        return ListValuesHelper.join(objs, separator);
    }

    /**
     * Null or "" gives an empty array.
     */
    public static CharSequence[] unpack(CharSequence val) {
        return ListValuesHelper.unpack(val);
    }
}
