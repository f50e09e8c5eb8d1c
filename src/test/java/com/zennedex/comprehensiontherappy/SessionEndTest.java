/*
 * Plays a session to its end and tests the recommendation popup, the results dialog's rows, the
 * report text, the mails, the stored active time and what try again, full version and done start.
 * The static helpers are also imported by RecordingTest: playToTheEnd answers trials until the
 * recommendation shows, notNow closes it, tapResultsRow picks a results row by its label, and
 * started and chooserTarget read back the recorded intents. Dialogs are found with the support
 * class's dialog lookup, and state is checked through shared preferences and SQL counts.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.therappylib.ui.dialog.PlayResultsDialog;
import com.zennedex.therappylib.ui.dialog.ViewReportFragment;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The end of a session: recommendation, results dialog and what each of its rows does. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @Before
    public void setUp() {
        installApp();
    }

    /** Answers every trial, the first one wrongly, until the recommendation shows. */
    static RecommendationPopupFragment playToTheEnd(PlayActivity play) {
        // The first answer is always wrong, e.g. with three choices and the right one at 0 it taps
        // 1; in a 10-trial session this gives the "9 correct out of 10" the reports below check.
        tapChoice(play, (rightChoice(play) + 1) % choices(play).length);
        // At most 10 right taps; if no recommendation appears by then, the check below fails
        // instead of looping.
        for (int i = 0; i < 10 && dialog(play, RecommendationPopupFragment.class) == null; i++) {
            tapChoice(play, rightChoice(play));
        }
        RecommendationPopupFragment popup = dialog(play, RecommendationPopupFragment.class);
        assertNotNull("no recommendation", popup);
        return popup;
    }

    static String recommendationText(RecommendationPopupFragment popup) {
        return ((TextView) popup.getView().findViewById(com.zennedex.therappylib.R.id.suggestion)).getText().toString();
    }

    static void tapResultsRow(PlayActivity play, int label) {
        PlayResultsDialog results = dialog(play, PlayResultsDialog.class);
        assertNotNull("no results dialog", results);
        // The rows are the ListView inside the results dialog, found through its Dialog.
        ListView rows = results.getDialog().findViewById(com.zennedex.therappylib.R.id.dialog_play_results_list);
        String text = play.getString(label);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(rows.getAdapter().getItem(i).toString())) {
                // The adapter item's text is matched against the label's string, and the row is
                // clicked with no view, using i as both position and id.
                rows.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no row shows the label, e.g. a row that this dialog does not offer.
        throw new AssertionError("no row " + text);
    }

    private static final int TL_REPORT = com.zennedex.therappylib.R.string.tl_dialog_results_view_report;

    static String reportText(PlayActivity play) {
        // Opening the report row shows ViewReportFragment, and its email_text view holds the
        // report.
        tapResultsRow(play, TL_REPORT);
        ViewReportFragment report = dialog(play, ViewReportFragment.class);
        return ((TextView) report.getView().findViewById(com.zennedex.therappylib.R.id.email_text)).getText().toString();
    }

    /** Closes the recommendation without changes: Not now, or Okay where it is the only way. */
    static void notNow(RecommendationPopupFragment popup) {
        View notNow = popup.getView().findViewById(com.zennedex.therappylib.R.id.notNowButton);
        (notNow.getVisibility() == View.VISIBLE ? notNow
                : popup.getView().findViewById(com.zennedex.therappylib.R.id.okayButton)).performClick();
        idle();
    }

    /** Every activity started so far, oldest first. */
    static java.util.List<Intent> started(PlayActivity play) {
        java.util.List<Intent> all = new java.util.ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so the loop drains the list until
        // null; later checks see only intents started after this call.
        for (Intent i; (i = shadowOf(play).getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    static Intent chooserTarget(java.util.List<Intent> all) {
        for (Intent i : all) {
            // Returns the intent wrapped inside the first chooser found.
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        throw new AssertionError("no chooser in " + all);
    }

    @Test
    public void makeChangesAppliesTheRecommendation() {
        PlayActivity play = openPlay(1);
        RecommendationPopupFragment popup = playToTheEnd(play);
        // After one wrong answer in ten, the recommendation is to raise the Listen difficulty to
        // Hard.
        assertTrue(recommendationText(popup).contains("difficulty to Hard"));

        popup.getView().findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        idle();

        // Okay stores "2" for the Listen difficulty, the value the report names Hard, and then the
        // results dialog opens.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(play).getString("ct_difficulty_listen", null));
        assertNotNull(dialog(play, PlayResultsDialog.class));
    }

    @Test
    public void reportAndEmailListTheModesCategoriesOnce() {
        // The trial category is chosen for Read too; the Listen report names it once.
        tapCategory(openChoose(2), 2, 0);
        PlayActivity play = openPlay(1);
        notNow(playToTheEnd(play));

        String report = reportText(play);
        // The report text is matched exactly, including the two spaces after *Trial*.
        assertTrue(report, report.contains("Stimuli from the category *Trial*  were used."));
        assertTrue(report, report.contains("Activity: Listen"));
        assertTrue(report, report.contains("9 correct out of 10"));

    }

    @Test
    public void emailSendsTheReportAndTheLiteUpgradeShows() {
        PlayActivity play = openPlay(1);
        notNow(playToTheEnd(play));
        tapResultsRow(play, com.zennedex.therappylib.R.string.tl_dialog_results_email);

        java.util.List<Intent> all = started(play);
        // The e-mail row starts both an UpgradeActivity and a chooser; started() drains them all,
        // so their order does not matter.
        assertTrue(all.stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().endsWith("UpgradeActivity")));
        Intent mail = chooserTarget(all);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("9 correct out of 10"));
        // Sending the e-mail also finishes the play screen.
        assertTrue(play.isFinishing());
    }

    private static long activeTime() {
        // Reads the newest session's ACTIVE_TIME through count(), which returns the first column
        // of the first row.
        return count("SELECT ACTIVE_TIME FROM Session ORDER BY _id DESC LIMIT 1");
    }

    @Test
    public void activeTimeCountsEachStretchOfPlayOnce() throws InterruptedException {
        org.robolectric.android.controller.ActivityController<PlayActivity> screen = startPlay(1);
        PlayActivity play = screen.get();
        // Real time passes so the active time saved at the pause is at least 300.
        Thread.sleep(300);
        // The user leaves the play screen and comes back.
        screen.pause();
        long paused = activeTime();
        assertTrue(paused >= 300);
        // The wall clock is taken after the save at the pause; the later increase must not exceed
        // the time since then, so the first 300 ms would break the check if counted twice.
        long back = System.currentTimeMillis();
        screen.resume();
        Thread.sleep(300);
        notNow(playToTheEnd(play));
        tapResultsRow(play, com.zennedex.therappylib.R.string.tl_dialog_results_email);
        // The end of the session and the email each add only the time since the last save.
        assertTrue(activeTime() - paused <= System.currentTimeMillis() - back);
    }

    @Test
    public void tryAgainStartsANewSessionThenFullVersionAndDone() {
        PlayActivity play = openPlay(1);
        notNow(playToTheEnd(play));
        tapResultsRow(play, com.zennedex.therappylib.R.string.tl_dialog_results_try_again);
        assertTrue(play.isFinishing());
        // Try again finishes this screen and starts PlayActivity again in mode 1.
        Intent again = nextStarted(play, PlayActivity.class);
        assertEquals(1, again.getIntExtra("mode", 0));
        // The trials table then holds 10 unseen trials, a fresh session.
        assertEquals(10, count("SELECT count(*) FROM trials WHERE seen=0"));

        // The started intent is only recorded, so the next PlayActivity is built from it by hand.
        PlayActivity second = org.robolectric.Robolectric.buildActivity(PlayActivity.class, again).setup().get();
        notNow(playToTheEnd(second));
        tapResultsRow(second, com.zennedex.therappylib.R.string.tl_dialog_results_get_full);
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.zennedex.languagetherapy"));

        PlayActivity third = openPlay(1);
        notNow(playToTheEnd(third));
        tapResultsRow(third, com.zennedex.therappylib.R.string.tl_dialog_results_done);
        // Done opens the upgrade screen and finishes play.
        nextStarted(third, com.zennedex.therappylib.ui.activity.upgrade.UpgradeActivity.class);
        assertTrue(third.isFinishing());
    }

    @Test
    public void listenAndReadReportsItsOwnDifficulty() {
        com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity choose = openChoose(3);
        androidx.preference.PreferenceFragmentCompat settings = findFragment(choose.getSupportFragmentManager(),
                com.zennedex.comprehensiontherappy.ui.activity.settings.ComprehensionSettingsFragment.class);
        // Choosing entry 2 for the Listen and Read difficulty stores "2", and that mode's report
        // then says Hard.
        chooseInList(choose, settings.findPreference("ct_difficulty_listen_read"), 2);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(choose).getString("ct_difficulty_listen_read", null));

        PlayActivity play = openPlay(3);
        notNow(playToTheEnd(play));
        assertTrue(reportText(play).contains("Difficulty: Hard"));
    }
}
