/*
 * Robolectric tests that play a whole session through PlayActivity and then drive the
 * end-of-session screens: the recommendation popup, the results dialog and the intents its rows
 * start. Before each test, setUp imports the test data and fixes two preferences. playToTheEnd
 * answers every trial and taps Next on each one. After that, popup, resultRows and clickRow read
 * the fragments the activity shows, and started drains the queue of started activities so that
 * find can pick an intent by its action. Between row clicks the tests call showWhatNext(false) to
 * bring the results dialog back. The last test builds a recommendation directly from a 25-of-51
 * result, with no activity.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.play.PlayResults;
import com.zennedex.readingtherapy.util.recommendations.ReadingRecommendationsBuilder;
import com.zennedex.therappylib.ui.activity.upgrade.UpgradeActivity;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recommendations.RecommendationPopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndOfSessionTest {
    private Context context;

    @Before
    public void setUp() {
        // The imported data is set up again before every test, so trials and preferences start the
        // same in each one.
        context = RtTestSupport.importData();
        // a fixed field size, as kept from an earlier version, so a setting change can be recommended
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("rt_auto_advance", false)
                .putString(PrefUtil.FIELD_SIZE_PHRASE_MATCHING, "3").commit();
    }


    /** Answers every trial right (or wrong) and taps Next on the last one. */
    private PlayActivity playToTheEnd(int mode, boolean right) {
        PlayActivity activity = PlayFlowTest.startPlay(context, mode);
        // The extra gives the number of trials in the session; its default of 0 makes a missing
        // extra fail the check below.
        int total = activity.getIntent().getIntExtra("KEY_TOTAL_COUNT", 0);
        assertTrue(total >= 5);
        // Counts the first trial's options whose parent is visible; in mode 1 this must equal the
        // field size of 3 written in setUp.
        int shown = 0;
        for (int id : PlayFlowTest.ITEMS) {
            View item = PlayFlowTest.currentFragment(activity).getView().findViewById(id);
            if (((View) item.getParent()).getVisibility() == View.VISIBLE) shown++;
        }
        if (mode == 1) assertEquals("field size from the settings", 3, shown);
        for (int i = 0; i < total; i++) {
            View root = PlayFlowTest.currentFragment(activity).getView();
            // The correct text for trial i is read from the database by index, so the loop relies
            // on the pager showing trials in table order.
            String correct = TrialTable.getTrial(RtTestSupport.db(context), i).getTargetWord().getCorrectText();
            PlayFlowTest.tap(PlayFlowTest.option(root, correct, right));
            // Advancing the main looper by 300 ms lets anything posted after the tap run before
            // Next is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Pressing Next on the last trial ends the session, which is what brings up the popup
            // and the results.
            activity.findViewById(R.id.nextBtn).performClick();
            RtTestSupport.idle();
        }
        return activity;
    }

    /**
     * Scans every fragment and keeps the last RecommendationPopupFragment it finds; the test fails
     * if there is none.
     */
    private static RecommendationPopupFragment popup(PlayActivity activity) {
        RecommendationPopupFragment popup = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RecommendationPopupFragment) popup = (RecommendationPopupFragment) f;
        assertNotNull(popup);
        return popup;
    }

    /**
     * Finds the results dialog by its tag, then measures and lays out the list at 800 by 2000 so
     * it creates row views; without this, getChildAt in clickRow would have no child to click.
     */
    private static ListView resultRows(PlayActivity activity) {
        DialogFragment results = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS");
        assertNotNull(results);
        Dialog dialog = results.getDialog();
        ListView list = dialog.findViewById(com.zennedex.therappylib.R.id.dialog_play_results_list);
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        return list;
    }

    private static void clickRow(PlayActivity activity, int row) {
        ListView list = resultRows(activity);
        // Passes the row view, its position and its id, which is the same data a real tap on the
        // row would give.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        RtTestSupport.idle();
    }

    /**
     * getNextStartedActivity removes each intent as it returns it, so the list holds everything
     * started since the last drain, and a later call sees only newer intents.
     */
    private static List<Intent> started(PlayActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    /**
     * Returns the first intent with this action; when none matches, the error message lists every
     * intent that was started.
     */
    private static Intent find(List<Intent> intents, String action) {
        for (Intent i : intents) if (action.equals(i.getAction())) return i;
        throw new AssertionError("no " + action + " in " + intents);
    }

    @Test
    public void recommendationAppliesItsChangeThenResultsOfferReportEmailAndDone() {
        // With mode 1 and every answer wrong, the popup suggests a smaller field; pressing okay
        // must change the stored size from 3 to 2.
        PlayActivity activity = playToTheEnd(1, false);
        RecommendationPopupFragment popup = popup(activity);
        popup.getView().findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        RtTestSupport.idle();
        assertEquals(2, PrefUtil.getFieldSize(context, PrefUtil.FIELD_SIZE_PHRASE_MATCHING));

        // rows: report, email, try again, full version, done
        assertEquals(5, resultRows(activity).getAdapter().getCount());
        // Row 0 is the report, which shows the report background and the TAG_VIEW_REPORT fragment.
        clickRow(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_report_bg).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_VIEW_REPORT"));

        // The report takes the place of the results, so showWhatNext(false) brings the dialog back
        // before the next row is clicked.
        activity.getPresenter().showWhatNext(false);
        RtTestSupport.idle();
        clickRow(activity, 1);
        List<Intent> intents = started(activity);
        // The email is wrapped in a chooser, and the inner intent's text must name the phrase
        // matching mode.
        Intent mail = find(intents, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.rt_mode_phrase_matching)));

        activity.getPresenter().showWhatNext(false);
        RtTestSupport.idle();
        // Row 4 is Done. It finishes the activity and starts UpgradeActivity; intents with no
        // component are counted as a null class name.
        clickRow(activity, 4);
        assertTrue(activity.isFinishing());
        boolean upgrade = false;
        for (Intent i : started(activity)) upgrade |= UpgradeActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName());
        assertTrue(upgrade);
    }

    @Test
    public void resultsTryAgainFullVersionAndEmailWithRecordings() throws IOException {
        // Turning on recordings makes the email carry an attachment, which EXTRA_STREAM is checked
        // for below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefUtil.RT_INCLUDE_RECORDINGS, true).commit();
        // With mode 4 and every answer right, the popup suggests another exercise.
        PlayActivity activity = playToTheEnd(4, true);
        String suggestion = ((TextView) popup(activity).getView().findViewById(com.zennedex.therappylib.R.id.suggestion)).getText().toString();
        assertTrue(suggestion, suggestion.contains("Try Sentence Matching or "));
        File records = new File(context.getFilesDir(), "records");
        records.mkdirs();
        // A dummy 2048-byte file in the records folder gives the email a recording to attach.
        try (FileOutputStream out = new FileOutputStream(new File(records, "1_a_black_cat.m4a"))) {
            out.write(new byte[2048]);
        }
        activity.getPresenter().showWhatNext(false);
        RtTestSupport.idle();
        clickRow(activity, 1);
        List<Intent> sent = new ArrayList<>();
        // Keeps idling until a chooser appears; each pass adds the newly started intents to sent,
        // so none are lost between passes.
        RtTestSupport.idleUntil(() -> {
            sent.addAll(started(activity));
            for (Intent i : sent) if (Intent.ACTION_CHOOSER.equals(i.getAction())) return true;
            return false;
        });
        Intent mail = find(sent, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Exercise: Reading comprehension (Reading Therapy)."));

        activity.getPresenter().showWhatNext(false);
        RtTestSupport.idle();
        // Row 2, Try again, starts a new PlayActivity with the same mode of 4.
        clickRow(activity, 2);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(4, again.getIntExtra("mode", 0));

        activity.getPresenter().showWhatNext(false);
        RtTestSupport.idle();
        // Row 3, the full version, starts an ACTION_VIEW intent and finishes the activity.
        clickRow(activity, 3);
        assertEquals(Intent.ACTION_VIEW, find(started(activity), Intent.ACTION_VIEW).getAction());
        assertTrue(activity.isFinishing());
    }

    /** At 49% (25 of 51) the explanation is from the same band as the "hard" prefix. */
    @Test
    public void explanationAndPrefixAgreeAt49Percent() {
        // Builds 51 trials with the target at position 0. The first 25 select 0, so they are
        // right, and the other 26 are wrong: 25 of 51 is 49.02 percent, reported as 49.
        PlayResults.Builder results = new PlayResults.Builder();
        for (int i = 0; i < 51; i++) {
            Trial trial = new Trial();
            trial.setTargetPosition(0);
            trial.setUserSelect(i < 25 ? 0 : 1);
            results.addTrialResults(trial);
        }
        assertEquals(49, results.get().getTotalPercent());
        // The recommendation is built for mode 1 straight from the results, with no activity
        // involved.
        Recommendation recommendation = new ReadingRecommendationsBuilder(context, 1, RtTestSupport.db(context), results.get()).build();
        assertTrue(recommendation.getRecommendationPhrase().startsWith(context.getString(R.string.rt_recommendation_prefix_bad)));
        assertEquals(context.getString(R.string.rt_recommendations_explanation_bad), recommendation.getExplanationPhrase());
    }

}
