/*
 * Tests the upgrade prompt that a play screen starts through BasePlayActivity.bindUpgradeActivity.
 * HostPlayActivity, a small subclass, supplies the views, database and upgrade resources that the
 * base class asks for. openFromPlay calls bindUpgradeActivity, asserts that the recorded Intent
 * targets UpgradeActivity, and builds the prompt from it. The tests check its button images, that
 * yes-please opens the full version's store page and finishes, and that back is ignored while
 * not-now finishes without starting anything. A French default Locale shows that no prompt starts
 * outside English.
 */
package com.zennedex.therappylib.ui.activity.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.view.ImageButton;
import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.therappylib.util.session.SessionTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void yesPleaseOpensTheStorePageOfTheFullVersion() {
        UpgradeActivity upgrade = openFromPlay();
        // The pictures are the ones the play screen gave, "not now" the library's own.
        assertEquals(R.drawable.interstitialnotnowbuttonipad, resIdOf(upgrade, R.id.btn_notnow));
        assertEquals(R.drawable.ttstartbuttonhorizgreen, resIdOf(upgrade, R.id.btn_yesplease));
        assertEquals(R.drawable.ct_ic, resIdOf(upgrade, R.id.iv_upgrade));

        // Yes-please is expected to start the store page and finish the prompt.
        upgrade.findViewById(R.id.btn_yesplease).performClick();

        assertStorePage(upgrade);
    }

    @Test
    public void backIsIgnoredAndNotNowJustCloses() {
        UpgradeActivity upgrade = openFromPlay();

        // onBackPressed leaves the prompt running, while not-now finishes it and starts no
        // activity.
        upgrade.onBackPressed();
        assertFalse(upgrade.isFinishing());

        upgrade.findViewById(R.id.btn_notnow).performClick();
        assertTrue(upgrade.isFinishing());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }

    @Test
    public void outsideEnglishNoUpgradePromptIsShown() {
        Locale locale = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the original is restored in finally and later tests
        // keep running in English.
        Locale.setDefault(Locale.FRENCH);
        try {
            HostPlayActivity play = Robolectric.buildActivity(HostPlayActivity.class).setup().get();
            play.bindUpgradeActivity();
            assertNull(shadowOf(play).getNextStartedActivity());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The lite build's end of play, in English: the play screen starts the prompt. */
    private static UpgradeActivity openFromPlay() {
        // Each call builds a fresh HostPlayActivity, and with it a new in-memory database.
        HostPlayActivity play = Robolectric.buildActivity(HostPlayActivity.class).setup().get();
        play.bindUpgradeActivity();
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    private static int resIdOf(UpgradeActivity activity, int viewId) {
        // Robolectric's drawable shadow records the resource id that a drawable was created from,
        // so the images are compared by resource id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static void assertStorePage(UpgradeActivity upgrade) {
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The full version's package: this one without ".lite".
        assertEquals("market://details?id=com.zennedex.languagetherapy", store.getDataString());
        // The prompt finishes once it has started the store page.
        assertTrue(upgrade.isFinishing());
    }

    /** The least play screen: a recording toolbar, a session table and the upgrade pictures. */
    public static class HostPlayActivity extends BasePlayActivity {

        /**
         * Builds a toolbar holding only the record and delete buttons under the recording ids.
         * initRecordings runs after setContentView so that those views can be found.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout toolbar = new LinearLayout(this);
            ImageButton record = new ImageButton(this, null);
            record.setId(R.id.record_button);
            toolbar.addView(record);
            ImageButton delete = new ImageButton(this, null);
            delete.setId(R.id.delete_record);
            toolbar.addView(delete);
            setContentView(toolbar);
            initRecordings();
        }

        @Override
        protected SQLiteDatabase getDatabase() {
            // SQLiteDatabase.create(null) opens a new in-memory database on every call, holding
            // only the session table.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            SessionTable.onCreate(db);
            return db;
        }

        @Override
        protected View getRootRecordings() {
            // Returns the record button's root view, which contains the whole toolbar.
            return findViewById(R.id.record_button).getRootView();
        }

        @Override
        protected int getUpgradeBg() {
            return R.drawable.ct_ic;
        }

        @Override
        protected int getYesRes(int upgradeLayout) {
            return R.drawable.ttstartbuttonhorizgreen;
        }

        @Override
        protected int getUpgradeColor(int upgradeLayout) {
            // Returns the same colour for every layout.
            return R.color.grey;
        }

        @Override
        protected String getAppTitle() {
            return "Play";
        }

        @Override
        protected String getDialogTag() {
            return "TAG_RESULTS";
        }

        @Override
        protected boolean isRecordsIncluded() {
            return false;
        }

        @Override
        protected void onPlayResultsSendEmailRecordings(boolean attach, float maxSize) {
        }

        @Override
        public void onPlayResultsDone() {
        }
    }
}
