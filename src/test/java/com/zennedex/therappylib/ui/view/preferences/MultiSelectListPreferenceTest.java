package com.zennedex.therappylib.ui.view.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class MultiSelectListPreferenceTest {

    @Test
    public void packedValuesKeepMultiDigitValues() {
        // Packed with the separator the naming sub-app's UpdateUtil writes its stored syllables with.
        String packed = MultiSelectListPreference.join(Arrays.asList("3", "4", "10"),
                "\u0001\u0007\u001d\u0007\u0001");

        assertArrayEquals(new CharSequence[]{"3", "4", "10"}, MultiSelectListPreference.unpack(packed));
        // As the writing sub-app turns a stored value into an SQL IN list.
        assertEquals("3, 4, 10", MultiSelectListPreference.join(
                Arrays.asList(MultiSelectListPreference.unpack(packed)), ", "));
    }
}
