/*
 * Robolectric tests of the end of a session: the recommendation popup, the rows of the results
 * dialog, the difficulty raise after a perfect run, and the 49% band of the recommendation
 * builder. finishSession sets a difficulty, opens mode 2, turns auto-advance off and types the
 * whole word. It then waits for the score and for the screen to unlock, presses back and waits for
 * the popup. resultsRow presses a results row by its icon, and started drains and names the
 * activities that were launched.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zennedex.therappylib.ui.activity.upgrade.UpgradeActivity;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.util.PrefUtil;
import com.zennedex.writingtherapy.util.play.PlayResults;
import com.zennedex.writingtherapy.util.recommendations.WritingRecommendationBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @Before
    public void setUp() {
        WtTestSupport.fill();
    }

    /** Answers the first trial right, then leaves with back: the recommendation popup shows. */
    private PlayActivity finishSession() {
        // Difficulty "0" is the level whose expected mail text in emailFullVersionAndHome reads
        // "Easy".
        return finishSession("0");
    }

    private PlayActivity finishSession(String difficulty) {
        // The difficulty is written before play(2) builds the session, while auto-advance is
        // switched off only after the play screen exists.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString(PrefUtil.DIFFICULTY_COPY, difficulty).commit();
        PlayActivity play = WtTestSupport.play(2);
        // With auto-advance off the session stays on trial 1 after the right answer, so pressing
        // back ends it with one scored trial, the "1 out of 1" that the mail text expects.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(play).edit().putBoolean(PrefUtil.AUTO_ADVANCE, false).commit();
        String word = WtTestSupport.currentWord(play);
        WtTestSupport.type(play, word);
        play.findViewById(R.id.checkButton).performClick();
        WtTestSupport.idleUntil(() -> "1".contentEquals(((TextView) play.findViewById(R.id.correctText)).getText()));
        // Back is pressed only once the score shows 1 and the screen reports itself unlocked.
        WtTestSupport.idleUntil(() -> !play.isScreenLocked());
        play.onBackPressed();
        WtTestSupport.idleUntil(() -> play.getSupportFragmentManager().findFragmentByTag("TAG_RECOMMENDATION") != null);
        return play;
    }

    private static View popup(PlayActivity play) {
        return play.getSupportFragmentManager().findFragmentByTag("TAG_RECOMMENDATION").getView();
    }

    private static void resultsRow(PlayActivity play, int icon) {
        DialogFragment results = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("TAG_RESULTS");
        ListView list = results.getDialog().findViewById(com.zennedex.therappylib.R.id.dialog_play_results_list);
        List<Integer> icons = results.getArguments().getIntegerArrayList("ARG_ICONS");
        // When ARG_ICONS is missing, the icon argument is used as the row position itself; a
        // missing icon in a present list gives -1.
        int position = icons == null ? icon : icons.indexOf(icon);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        WtTestSupport.idle();
    }

    private static List<String> started(PlayActivity play) {
        List<String> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(play).getNextStartedActivity()) != null) {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            // A chooser is recorded by its wrapped intent's action, an explicit intent by its
            // target class name, and anything else by its own action, so the list mixes actions
            // and class names.
            out.add(inner != null ? inner.getAction() : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return out;
    }

    @Test
    public void popupShowsScoreThenReport() {
        PlayActivity play = finishSession();
        View popup = popup(play);
        assertTrue(((TextView) popup.findViewById(com.zennedex.therappylib.R.id.results)).getText().toString().contains("1"));
        popup.findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        WtTestSupport.idle();
        resultsRow(play, R.drawable.wtresultspopupreporticon);
        assertNotNull(play.getSupportFragmentManager().findFragmentByTag("TAG_VIEW_REPORT"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.view_report_bg).getVisibility());
    }

    @Test
    public void allRightRaisesDifficultyOnMakeChangesThenTryAgain() {
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager
                .getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // Difficulty 1 with five trials; the loop below answers all five correctly.
        prefs.edit().putString(PrefUtil.DIFFICULTY_COPY, "1").putString(PrefUtil.NUMBER_TRIALS_COPY, "5").commit();
        PlayActivity play = WtTestSupport.play(2);
        for (int i = 1; i <= 5; i++) {
            String word = WtTestSupport.currentWord(play);
            String target = WtTestSupport.column("SELECT target_letters FROM trials WHERE _id=?", String.valueOf(i)).get(0);
            StringBuilder todo = new StringBuilder();
            // Only the letters at the '*' cells of each trial's pattern are typed.
            for (int k = 0; k < word.length(); k++) if (target.charAt(k) == '*') todo.append(word.charAt(k));
            WtTestSupport.type(play, todo.toString());
            play.findViewById(R.id.checkButton).performClick();
            // The next trial label is built outside the lambda so the lambda can capture it. After
            // the fifth trial the popup appears without a back press, which is why the wait also
            // ends on the popup.
            final String next = (i + 1) + " ";
            WtTestSupport.idleUntil(() -> play.getSupportFragmentManager().findFragmentByTag("TAG_RECOMMENDATION") != null
                    || ((TextView) play.findViewById(R.id.progressText)).getText().toString().startsWith(next));
        }
        popup(play).findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        WtTestSupport.idle();
        // Pressing okay after five right answers out of five raises the copy difficulty from 1 to
        // 2.
        assertEquals(2, PrefUtil.getDifficultyLevel(play, PrefUtil.DIFFICULTY_COPY));
        resultsRow(play, R.drawable.wt_ic_tryagain);
        // Try again starts a new PlayActivity with the same mode 2. Afterwards the trials table
        // holds no correct rows, so the earlier results are no longer there.
        Intent again = shadowOf(play).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("mode", 0));
        assertEquals("[0]", WtTestSupport.column("SELECT count(*) FROM trials WHERE got_correct=1").toString());
    }

    @Test
    public void emailFullVersionAndHome() {
        PlayActivity play = finishSession();
        popup(play).findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        WtTestSupport.idle();
        resultsRow(play, R.drawable.ic_email);
        Intent chooser = shadowOf(play).peekNextStartedActivity();
        // Intents without a wrapped EXTRA_INTENT are discarded until the chooser is next in the
        // queue; if none ever comes, chooser is null and the next line throws.
        while (chooser != null && chooser.getParcelableExtra(Intent.EXTRA_INTENT) == null) {
            shadowOf(play).getNextStartedActivity();
            chooser = shadowOf(play).peekNextStartedActivity();
        }
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("were used.\nDifficulty: Easy.\n"
                + "Copying (easy (the word’s letters only)): 1 correct out of 1 (100%).\n"));
        // difficulty 0 in copy mode: the summary line gets "correct/total (percent%)"
        assertTrue(body, body.contains("App: Writing Therapy\nActivity: Copy\nDifficulty: Easy\nNumber of letters: all\n"
                + "Correct at the easy level: 1/1 (100%)\nCorrect after the first-letter hint: 0\n"));
        List<String> started = started(play);
        assertTrue(started.toString(), started.contains(Intent.ACTION_SEND));
        // Choosing the email row finishes the play screen.
        assertTrue(play.isFinishing());

        // Each later case runs a fresh session on the same database, because fill() is not run
        // again inside the test.
        PlayActivity second = finishSession();
        popup(second).findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        WtTestSupport.idle();
        resultsRow(second, R.drawable.wt_ic_full_version);
        assertTrue(started(second).contains(Intent.ACTION_VIEW));

        PlayActivity third = finishSession();
        popup(third).findViewById(com.zennedex.therappylib.R.id.okayButton).performClick();
        WtTestSupport.idle();
        resultsRow(third, R.drawable.wt_ic_home);
        // Home opens UpgradeActivity and finishes the play screen.
        assertTrue(started(third).contains(UpgradeActivity.class.getName()));
        assertTrue(third.isFinishing());
    }

    @Test
    public void popupShowsTheResultsInBold() {
        CharSequence results = ((TextView) popup(finishSession()).findViewById(com.zennedex.therappylib.R.id.results)).getText();
        // The popup text must be a Spanned carrying exactly one StyleSpan, and that span must be
        // bold.
        android.text.style.StyleSpan[] bold = ((android.text.Spanned) results).getSpans(0, results.length(), android.text.style.StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(android.graphics.Typeface.BOLD, bold[0].getStyle());
    }

    /** At 49% (25 of 51) the explanation is from the same band as the "hard" prefix. */
    @Test
    public void explanationAndPrefixAgreeAt49Percent() {
        PlayResults.Builder results = new PlayResults.Builder();
        // All 51 trials are scored and the first 25 are right, so 25/51 is about 49.02, which the
        // builder reports as 49.
        for (int i = 0; i < 51; i++) {
            Trial trial = new Trial();
            trial.setGotCorrectAnswer(i < 25);
            trial.setScored(true);
            results.addTrialResults(trial);
        }
        assertEquals(49, results.get().getTotalPercent());
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Mode 2 is passed with the live database; both the phrase prefix and the explanation must
        // come from the "bad" strings.
        Recommendation recommendation = new WritingRecommendationBuilder(context, 2, WtTestSupport.db(), results.get()).build();
        assertTrue(recommendation.getRecommendationPhrase().startsWith(context.getString(R.string.wt_recommendation_prefix_bad)));
        assertEquals(context.getString(R.string.wt_recommendations_explanation_bad), recommendation.getExplanationPhrase());
    }
}
