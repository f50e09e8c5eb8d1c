/*
 * Checks the store rating prompt of each part's main screen against thresholds fetched from the
 * local server started before each test. play records finished sessions through the part's own
 * counter and writes trials straight into that part's database, the first correct ones answered
 * right; open then clicks the part's launcher, builds the screen from the started intent and waits
 * until the trials table is empty. The menu, the session counters and the four databases carry
 * over between the loop's parts within one test. The first test puts each part exactly on every
 * threshold, the second puts it one step below a single threshold.
 */
package com.zennedex.languagetherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import server.StandInServer;

/**
 * The review prompt of each part's main screen, against the criteria the stand-in serves
 * (3 finished sessions, 20 trials, 80% correct). No store answers here, so a request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    /**
     * Part indices into LAUNCHERS and SCREENS and the cases of every switch below; the loops run
     * from CT to WT, so the values must stay 0 to 3 in this order.
     */
    private static final int CT = 0, NT = 1, RT = 2, WT = 3;
    private static final int[] LAUNCHERS = {R.id.comprehension_launcher, R.id.naming_launcher,
            R.id.reading_launcher, R.id.writing_launcher};
    private static final Class<?>[] SCREENS = {com.zennedex.comprehensiontherappy.ui.activity.MainActivity.class,
            com.zennedex.namingtherappy.screens.Main.class,
            com.zennedex.readingtherapy.ui.activity.MainActivity.class,
            com.zennedex.writingtherapy.ui.activity.MainActivity.class};

    /**
     * Started before and stopped after each test, even a failing one, so every test's screens get
     * their criteria from a fresh server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void criteriaMetAskTheStoreAndClearTheTrialsButNoFlagWithoutAStore() throws Exception {
        MainActivity menu = AppStart.launch();
        for (int app = CT; app <= WT; app++) {
            // 3 sessions and 16 right of 20 trials, which is 80%, so each threshold is met exactly
            // and not exceeded.
            play(app, 3, 20, 16);
            String log = open(menu, app);
            // The request is logged under PlayCore, then fails because the sandbox has no Play
            // Store, so the shown flag checked next must stay false.
            assertTrue("part " + app, log.contains("requestInAppReview"));
            assertTrue("part " + app, log.contains("Play Store app is either not installed"));
            assertFalse("part " + app, reviewShown(app));
        }
    }

    @Test
    public void oneCriterionShortAsksNothingButClearsTheTrials() throws Exception {
        MainActivity menu = AppStart.launch();
        // comprehension 75%, naming 19 trials seen, reading 2 sessions, writing 79%
        int[][] states = {{3, 20, 15}, {3, 19, 19}, {2, 20, 20}, {3, 24, 19}};
        for (int app = CT; app <= WT; app++) {
            play(app, states[app][0], states[app][1], states[app][2]);
            // open returns only once the trials table is empty, so the clearing of the trials is
            // asserted there even when nothing is asked.
            assertFalse("part " + app, open(menu, app).contains("requestInAppReview"));
        }
    }

    /**
     * Opens the part's main screen from the launcher, waits until its review check has cleared the
     * trials, and returns what the Play review library logged meanwhile.
     */
    private static String open(MainActivity menu, int app) throws Exception {
        // Clears earlier lines, so only what this screen logs is returned.
        ShadowLog.clear();
        menu.findViewById(LAUNCHERS[app]).performClick();
        // setup() runs create, start and resume, which start the screen's check of the criteria.
        Robolectric.buildActivity(SCREENS[app].asSubclass(Activity.class),
                shadowOf(menu).getNextStartedActivity()).setup();
        // The check clears the trials in its own time; polling with idle() for up to 10 seconds of
        // real time lets its main-thread steps run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (trials(app) > 0) {
            assertTrue("trials not cleared", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain runs whatever was posted after the trials were deleted, such as the
        // rating request's callbacks, before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogsForTag("PlayCore").forEach(l -> log.append(l.msg).append('\n'));
        return log.toString();
    }

    /**
     * Stores the given trials as the part's play screens do (the first ones answered right) and
     * counts the finished sessions with the part's own counter.
     */
    private static void play(int app, int sessions, int trials, int correct) {
        // Sessions are counted through each part's own preference counter, once per finished
        // session.
        Context context = app();
        for (int i = 0; i < sessions; i++) {
            switch (app) {
                case CT: com.zennedex.comprehensiontherappy.util.PrefUtil.increaseSessions(); break;
                case NT: com.zennedex.namingtherappy.utils.PrefUtils.increaseSessions(); break;
                case RT: com.zennedex.readingtherapy.util.PrefUtil.increaseSessions(); break;
                default: com.zennedex.writingtherapy.util.PrefUtil.increaseSessions(); break;
            }
        }
        SQLiteDatabase db = db(context, app);
        // Every trial targets the word with the smallest id; the naming part's table is Words, the
        // others' word.
        long wordId = DatabaseUtils.longForQuery(db, "SELECT min(_id) FROM "
                + (app == NT ? "Words" : "word"), null);
        // Naming stores all its trials in one call for a single-word list and the loop below only
        // marks them seen, so naming trials carry no right or wrong answer here.
        if (app == NT) {
            ArrayList<com.zennedex.namingtherappy.database.model.Word> words = new ArrayList<>();
            words.add(com.zennedex.namingtherappy.database.WordTable.getWord(db, wordId));
            com.zennedex.namingtherappy.database.TrialTable.insertAllTrials(words, null, db, trials);
        }
        for (int i = 0; i < trials; i++) {
            // The first correct trials are right: with 20 trials and 16 correct, trials 0 to 15
            // are right and 16 to 19 wrong.
            boolean right = i < correct;
            if (app == CT) {
                com.zennedex.comprehensiontherappy.database.model.Trial t = new com.zennedex.comprehensiontherappy.database.model.Trial();
                t.setTargetWord(com.zennedex.comprehensiontherappy.database.WordTable.getWord(db, wordId));
                t.setTargetPosition(0);
                t.setId(com.zennedex.comprehensiontherappy.database.TrialTable.insert(db, t));
                // The target sits at position 0, so selection 0 answers right and 1 wrong.
                t.setUserSelect(right ? 0 : 1);
                t.setSeen(true);
                com.zennedex.comprehensiontherappy.database.TrialTable.updateTrialAnswered(db, t);
                com.zennedex.comprehensiontherappy.database.TrialTable.updateTrialSeen(db, t);
            } else if (app == NT) {
                // Reads the naming trial at i back from the database, marks it seen and writes it
                // again.
                com.zennedex.namingtherappy.database.model.Trial t = com.zennedex.namingtherappy.database.TrialTable.getTrial(i, db);
                t.setSeen(true);
                com.zennedex.namingtherappy.database.TrialTable.updateTrial(t, db);
            } else if (app == RT) {
                com.zennedex.readingtherapy.database.model.Trial t = new com.zennedex.readingtherapy.database.model.Trial();
                t.setTargetWord(com.zennedex.readingtherapy.database.WordTable.getWord(db, wordId));
                t.setTargetPosition(0);
                t.setId(com.zennedex.readingtherapy.database.TrialTable.insert(db, t));
                t.setUserSelect(right ? 0 : 1);
                t.setSeen(true);
                com.zennedex.readingtherapy.database.TrialTable.update(db, t);
            } else {
                com.zennedex.writingtherapy.database.model.Trial t = new com.zennedex.writingtherapy.database.model.Trial(0);
                t.setTargetWord(com.zennedex.writingtherapy.database.WordTable.getWord(db, wordId));
                t.setId(com.zennedex.writingtherapy.database.TrialTable.insert(db, t));
                // Writing records the outcome as a flag and marks the trial scored instead of
                // storing a selection.
                t.setGotCorrectAnswer(right);
                t.setScored(true);
                com.zennedex.writingtherapy.database.TrialTable.updateAnsweredTrial(db, t);
            }
        }
        db.close();
        // Exactly the requested number of rows must exist, so a failed insert shows here rather
        // than as a missing prompt.
        assertEquals(trials, trials(app));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call opens a new helper's writable database; callers close it.
     */
    private static SQLiteDatabase db(Context context, int app) {
        switch (app) {
            case CT: return new com.zennedex.comprehensiontherappy.database.DatabaseHelper(context).getWritableDatabase();
            case NT: return new com.zennedex.namingtherappy.database.DatabaseHelper(context).getWritableDatabase();
            case RT: return new com.zennedex.readingtherapy.database.DatabaseHelper(context).getWritableDatabase();
            default: return new com.zennedex.writingtherapy.database.DatabaseHelper(context).getWritableDatabase();
        }
    }

    /** Rows in the part's trials table. */
    private static long trials(int app) {
        SQLiteDatabase db = db(app(), app);
        // The naming part names its table Trials, the others trials.
        long rows = DatabaseUtils.queryNumEntries(db, app == NT ? "Trials" : "trials");
        db.close();
        return rows;
    }

    /**
     * Reads the part's own flag that records whether its rating prompt was shown.
     */
    private static boolean reviewShown(int app) {
        switch (app) {
            case CT: return com.zennedex.comprehensiontherappy.util.PrefUtil.getCTReviewShowed();
            case NT: return com.zennedex.namingtherappy.utils.PrefUtils.getNTReviewShowed();
            case RT: return com.zennedex.readingtherapy.util.PrefUtil.getRTReviewShowed();
            default: return com.zennedex.writingtherapy.util.PrefUtil.getWTReviewShowed();
        }
    }
}
