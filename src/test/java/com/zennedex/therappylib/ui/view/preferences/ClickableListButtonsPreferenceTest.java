package com.zennedex.therappylib.ui.view.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickableListButtonsPreferenceTest {
    private static final String KEY = "number_letters_fill";

    private ClickableListButtonsPreference mPreference;
    private View mRow;

    /**
     * A row of letter counts 3..10 as the settings screen builds and binds it, with nothing chosen
     * yet (the app's start stores all of them).
     */
    private void bindRow(boolean multiSelect) {
        Context context = RuntimeEnvironment.getApplication();
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY).commit();
        mPreference = new ClickableListButtonsPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.multiSelect, String.valueOf(multiSelect)).build());
        mPreference.setKey(KEY);
        mPreference.setEntries(new CharSequence[]{"3", "4", "5", "6", "7", "8", "9", "10+"});
        mPreference.setEntryValues(new CharSequence[]{"3", "4", "5", "6", "7", "8", "9", "10"});
        new PreferenceManager(context).createPreferenceScreen(context).addPreference(mPreference);
        mRow = LayoutInflater.from(context).inflate(mPreference.getLayoutResource(), null);
        mPreference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(mRow));
    }

    private View item(int id) {
        return mRow.findViewById(id);
    }

    @Test
    public void multiSelectTogglesStoreThePackedValues() {
        bindRow(true);

        item(R.id.item1).performClick();
        item(R.id.item8).performClick();
        assertArrayEquals(new CharSequence[]{"3", "10"},
                MultiSelectListPreference.unpack(PrefUtils.getStringValue(KEY, null)));
        assertTrue(item(R.id.item8).isSelected());

        item(R.id.item1).performClick();
        assertEquals("10", PrefUtils.getStringValue(KEY, null));
        assertFalse(item(R.id.item1).isSelected());
    }

    @Test
    public void singleSelectStoresTheTappedValueOnly() {
        bindRow(false);

        item(R.id.item1).performClick();
        item(R.id.item2).performClick();

        assertEquals("4", PrefUtils.getStringValue(KEY, null));
        assertFalse(item(R.id.item1).isSelected());
        assertTrue(item(R.id.item2).isSelected());
    }
}
