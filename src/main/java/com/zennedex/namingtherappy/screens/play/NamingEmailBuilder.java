/*
 * Builds the summary email and short result text for a naming practice session from its list of
 * trials. The constructor first tallies the trials into counters: correct without a cue, correct
 * after each of six cues, answered, and seen but unanswered. It then copies those counters into a
 * PlayResults snapshot, and after that builds an error list from the error table. The snapshot
 * must come after the tally, because it only reads the counters. The overridden base-class hooks
 * read the counters, the error list and the saved cue and syllable preferences to fill the email.
 * The snapshot also feeds the recommendation builder and isLarge.
 */
package com.zennedex.namingtherappy.screens.play;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.CategoryTable;
import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.recommendations.NamingPracticeRecommendationBuilder;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.database.TrialError;
import com.zennedex.therappylib.util.base.BaseEmailBuilder;
import com.zennedex.therappylib.util.recommendations.Recommendation;

import java.util.ArrayList;
import java.util.List;

public class NamingEmailBuilder extends BaseEmailBuilder {

    protected boolean isLite = true;

    /**
     * Trials answered correctly with no cue recorded before the answer and never answered
     * incorrectly.
     */
    protected int correct;
    //Cues used for naming
    private int cueDefinition = 0;
    private int cueCompletion = 0;
    private int cueFirstSound = 0;
    private int cueFullSpeakWord = 0;
    private int cueFullReadWord = 0;
    private int cueFirstLetter = 0;
    /**
     * Trials marked seen but never answered; they add to neither the correct counts nor the scored
     * total.
     */
    private int seenNotScored = 0;
    /**
     * Number of answered trials, correct or not; it is the denominator of every percentage
     * computed here.
     */
    protected int totalScored = 0;

    /**
     * Snapshot of the counters taken once in the constructor; counter changes made later do not
     * reach it.
     */
    protected PlayResults mResults;
    /**
     * Filled once by initErrorList; every entry starts with a newline, so the text begins with a
     * line break whenever any error exists.
     */
    protected StringBuilder mErrorList;
    protected String mPlayMode;
    private String selectedMode;
    private String mSyllables;

    public NamingEmailBuilder(SQLiteDatabase database, String playMode, ArrayList<Trial> trials,
                              String selectedMode, String syllables) {
        super(database);
        mPlayMode = playMode;
        this.selectedMode = selectedMode;
        this.mSyllables = syllables;
        // The counters must be filled before fillResults copies them. The error list is built from
        // the same trials list, indexed by trial number.
        initCorrectWithHint(trials);
        mResults = fillResults();
        initErrorList(trials);
    }

    @Override
    protected String getFieldSizePart() {
        return "";
    }

    @Override
    protected int getFieldSize() {
        return 0;
    }

    @Override
    protected String getPromptsType() {
        return "";
    }

    @Override
    protected String getHintType() {
        return "";
    }

    @Override
    protected String getStimuliType() {
        return getString(R.string.pictured_words);
    }

    @Override
    protected String getAudioSupport() {
        return "";
    }

    @Override
    protected String getAudioSupportType() {
        return "";
    }

    @Override
    protected int getTotalScore() {
        return totalScored;
    }

    @Override
    protected int getCorrectScore() {
        return correct;
    }

    @Override
    protected int getCorrectWithHint() {
        // Sum of the six per-cue counters, meaning correct answers reached after at least one cue;
        // a trial counted here is never also counted in correct.
        return cueCompletion + cueDefinition + cueFirstLetter + cueFirstSound + cueFullReadWord + cueFullSpeakWord;
    }

    @Override
    protected String getCorrectWithAudioSupport() {
        return null;
    }

    @Override
    protected String getPrompts() {
        return "";
    }

    @Override
    protected String getDifficulty() {
        return "";
    }

    @Override
    protected String getTaskDescription() {
        return getString(R.string.naming_practice_description);
    }

    @Override
    protected String getExercise() {
        return getString(R.string.naming_practice_exercise);
    }

    @Override
    protected String getStartYear() {
        return "2011";
    }

    @Override
    protected String getAppName() {
        return getString(R.string.nt_app_email_name);
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.naming_practice);
    }

    @Override
    protected StringBuilder getErrorList() {
        return mErrorList;
    }

    @Override
    protected boolean isAllCategoriesSelected(ArrayList<String> trialedWords) {
        // Reads the categories for the column tied to the current play mode. Returns false at the
        // first category not selected for selectedMode, and true when all are selected or the
        // query returns none.
        ArrayList<Category> categories = CategoryTable
                .queryAllDefault(mDatabase, ChooseCategoryActivity.getModeColumn(mPlayMode));
        for (int i = 0; i < categories.size(); i++) {
            if (!isModeSelected(categories.get(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isModeSelected(Category category) {
        if ("selected_practice".equals(selectedMode)) {
            return category.isSelectedPractice();
        } else if ("selected_describe".equals(selectedMode)) {
            return category.isSelectedDescribe();
        } else if ("selected_flashcards".equals(selectedMode)) {
            return category.isSelectedFlashcards();
        }
        // Any other selectedMode value counts as not selected, so isAllCategoriesSelected is false
        // whenever at least one category exists.
        return false;
    }

    @Override
    protected ArrayList<String> getCategoriesList() {
        ArrayList<String> adapterList = new ArrayList<>();
        // Rows pass when the play-mode column is 1 or null and the selectedMode column is 1.
        // Grouping by category id leaves one row per category even when it joins to many words.
        // selectedMode is placed in the SQL as a column name, so it must name an existing column.
        String queryForAdapter = "SELECT * FROM category LEFT JOIN Words on category._id = Words.cat_id WHERE (" + ChooseCategoryActivity.getModeColumn(mPlayMode) + "=1 OR " + ChooseCategoryActivity.getModeColumn(mPlayMode) + " is null) AND " + selectedMode
                + "=1 GROUP BY category._id";
        final Cursor adapterCursor = mDatabase.rawQuery(queryForAdapter, null);
        while (adapterCursor.moveToNext()) {
            // Each stored name is converted to its display form before it is listed.
            adapterList.add(Util.getDisplayedName(adapterCursor.getString(adapterCursor.getColumnIndex(
                    "name")), TherapyApplication.getInstance()));
        }
        adapterCursor.close();
        return adapterList;
    }

    @Override
    protected String getSettingPart() {
        return getString(R.string.nt_email_practice_setting_part, getAppName(), getActivityName(),
                getNumberOfSyllables(), getCuesList()) + "\n\n";
    }

    public String getShortSummary() {
        // Integer division truncates the percentage, so 7 of 9 gives 7*100/9 = 77. A zero total
        // prints "0" instead of dividing by zero.
        return "" + correct + "/" + totalScored + " (" + (totalScored == 0 ? "0" :
                correct * 100 / totalScored) + TherapyApplication.getInstance().getString(R.string.correct_without_cues);
    }

    public String getResultsPartShort(boolean isRecommendation) {
        StringBuilder hint = new StringBuilder();
        String shortSum = getShortSummary();
        String practiceCues = PrefUtils.getPracticeCues(TherapyApplication.getInstance());
        // With no saved cue preference, only the summary line is returned.
        if (TextUtils.isEmpty(practiceCues)) {
            return shortSum;
        }
        hint.append(shortSum).append("\n\n").append(getString(R.string.additional_words_named_with)).append("\n");
        // Cue ids in the preference string are single digits tested with contains. In
        // recommendation mode each line gets a recommendation prefix and no explanation; otherwise
        // the explanation follows the cue name. These digits are preference ids (1 description to
        // 6 repetition), not the cue numbers stored on a trial.
        if (practiceCues.contains("1")) {
            hint.append(!isRecommendation ? "" : getString(R.string.recommendation_description)).append(getString(R.string.description)).append(!isRecommendation ? getString(R.string.description_explain) :"").append(" = ")
                    .append(cueDefinition).append("\n");
        }
        if (practiceCues.contains("2")) {
            hint.append(!isRecommendation ? "" : getString(R.string.recommendation_first_letter)).append(getString(R.string.first_letter)).append(!isRecommendation ? getString(R.string.first_letter_explain) :"").append(" = ")
                    .append(cueFirstLetter).append("\n");
        }
        if (practiceCues.contains("3")) {
            hint.append(!isRecommendation ? "" : getString(R.string.recommendation_oral_reading)).append(getString(R.string.oral_reading)).append(!isRecommendation ? getString(R.string.oral_reading_explain) :"").append(" = ")
                    .append(cueFullReadWord).append("\n");
        }
        if (practiceCues.contains("4")) {
            hint.append(!isRecommendation ? "" : getString(R.string.recommendation_phrase_completion)).append(getString(R.string.phrase_completion)).append(!isRecommendation ? getString(R.string.phrase_completion_explain) :"").append(" = ")
                    .append(cueCompletion).append("\n");
        }
        if (practiceCues.contains("5")) {
            hint.append(!isRecommendation ? "" : getString(R.string.recommendation_first_sound)).append(getString(R.string.first_sound)).append(!isRecommendation ? getString(R.string.first_sound_explain) :"").append(" = ")
                    .append(cueFirstSound).append("\n");
        }
        if (practiceCues.contains("6")) {
            hint.append(!isRecommendation ? "" : getString(R.string.recommendation_repetition)).append(getString(R.string.repetition)).append(!isRecommendation ? getString(R.string.repetition_explain) :"").append(" = ")
                    .append(cueFullSpeakWord).append("\n");
        }
        return hint.toString();
    }

    @Override
    protected String getResultsPart() {
        return getResultsPartShort(false);
    }

    @Override
    protected String getHintCorrect() {
        StringBuilder hint = new StringBuilder();
        // The additional-cue sentence is only written for the practice play mode; every other mode
        // gets an empty string.
        if ("NamingPracticeActivity".equals(mPlayMode)) {
            bindAdditionalPart(hint);
        }
        return hint.toString();
    }

    protected String getNumberOfSyllables() {
        String selectedSelCount = PrefUtils.getNumOfSyllables(TherapyApplication.getInstance(), mSyllables);
        // The saved selection is a ", "-separated list, and five entries means every syllable
        // count is chosen, so "all" is shown. Otherwise 5 is shown as 5+, so "1, 2, 5" becomes "1,
        // 2, 5+".
        return (selectedSelCount.split(", ").length == 5) ? getString(R.string.all) :
                selectedSelCount.replaceAll("5", "5+");
    }

    protected String getCuesList() {
        String practiceCues = PrefUtils.getPracticeCues(TherapyApplication.getInstance());
        // Six entries means every cue is on. Otherwise each preference digit is replaced by its
        // cue name, so "1, 4" becomes the description name and the phrase-completion name joined
        // by ", ".
        return (practiceCues.split(", ").length == 6) ? getString(R.string.all) :
                practiceCues.replaceAll("1", getString(R.string.description))
                        .replaceAll("4", getString(R.string.phrase_completion))
                        .replaceAll("2", getString(R.string.first_letter))
                        .replaceAll("5", getString(R.string.first_sound))
                        .replaceAll("3", getString(R.string.written_word))
                        .replaceAll("6", getString(R.string.spoken_word));
    }

    private PlayResults fillResults() {
        PlayResults results = new PlayResults();

        results.setSeenNotScored(seenNotScored);
        results.setTotalScored(totalScored);
        results.setCorrectWithoutCues(correct);
        results.setDescriptionCorrect(cueDefinition);
        results.setFirstLetterCorrect(cueFirstLetter);
        results.setFirstSoundCorrect(cueFirstSound);
        results.setPhraseCompletionCorrect(cueCompletion);
        results.setWrittenWordCorrect(cueFullReadWord);
        results.setFullSpokenWordCorrect(cueFullSpeakWord);
        // cueUsed becomes true as soon as any trial was answered correctly after a cue.
        results.setCueUsed(getCorrectWithHint() > 0);

        return results;
    }

    protected void initCorrectWithHint(List<Trial> trials) {
        for (Trial trial : trials) {
            // Correct answer
            if (trial.getAnsweredCorrectly()) {
                // Trial cue numbers map differently from the preference ids: 1 first letter, 2
                // written word, 3 first sound, 4 definition, 5 completion, 6 spoken word. Any
                // other value means no cue was used, and such a trial counts as correct only if it
                // was never answered incorrectly.
                switch (trial.getLastCueUsedBeforeCorrect()) {
                    case 1:
                        cueFirstLetter++;
                        break;
                    case 2:
                        cueFullReadWord++;
                        break;
                    case 3:
                        cueFirstSound++;
                        break;
                    case 4:
                        cueDefinition++;
                        break;
                    case 5:
                        cueCompletion++;
                        break;
                    case 6:
                        cueFullSpeakWord++;
                        break;
                    default:
                        if (!trial.getAnsweredIncorrectly()) {
                            correct++;
                        }
                        break;
                }

            }
            // Did not answer, trial is seen, but it wasn't counted for score
            else if (!trial.getAnswered() && trial.isSeen()) {
                seenNotScored++;
            }
            // Runs for every trial whether or not it was correct, so totalScored counts all
            // answered trials; seen but unanswered trials are left out.
            if (trial.getAnswered()) {
                totalScored++;
            }
        }
    }

    public Recommendation buildRecomendation() {
        // The recommendation reads the results snapshot taken in the constructor, not the live
        // counters.
        return new NamingPracticeRecommendationBuilder(TherapyApplication.getInstance(), 1, mDatabase, mResults).build();
    }

    // Build a list of the errors from all trials in the session. Each vocab trial
    // row will begin with the word name and contain all errors encountered for this vocab item.
    protected void initErrorList(List<Trial> trials) {
        mErrorList = new StringBuilder();
        Cursor cursor = ErrorTable.getAll(mDatabase);
        // Starting at -1 makes the first error row always open a new line. Rows with the same
        // trial number as the previous row join the current line, so grouping depends on the table
        // returning each trial's errors consecutively; a trial whose rows are split gets a second
        // line. For rows (0, a), (0, b), (2, c) the text is "\nWord0: a, b\nWord2: c", with word
        // names capitalized. The trial number is also the index into trials, so it must be within
        // the list.
        int prevTrialNum = -1;
        while (cursor.moveToNext()) {
            TrialError error = ErrorTable.fromCursor(cursor);
            if (error.getTrialNum() != prevTrialNum) {
                prevTrialNum = error.getTrialNum();
                addErrorNewVal(error, trials.get(prevTrialNum));
            } else {
                appendError(error);
            }
        }
        cursor.close();
    }

    private void appendError(TrialError error) {
        mErrorList.append(", ")
                .append(error.getText());
    }

    private void addErrorNewVal(TrialError error, Trial trial) {
        mErrorList.append("\n")
                .append(capitalizeFirstLetter(trial.getWord().getName()))
                .append(": ")
                .append(error.getText());
    }

    private void bindAdditionalPart(StringBuilder hint) {
        String practiceCues = PrefUtils.getPracticeCues(TherapyApplication.getInstance());
        if (practiceCues.isEmpty()) {
            return;
        }
        hint.append(getString(R.string.client_named_an_additional));
        hint.append(" ");
        // The last character of the preference string marks the cue that ends the sentence. This
        // assumes the ids are stored in the same ascending order as the calls below.
        String lastCue = practiceCues.substring(practiceCues.length() - 1);
        // Calls run in id order 1 to 6. Each selected cue appends "count text, ", and the final
        // one closes the list with "and" and ". ".
        appendCue("1", cueDefinition, R.string.after_hearing_description, practiceCues, lastCue, hint);
        appendCue("2", cueFirstLetter, R.string.after_seeing_initial, practiceCues, lastCue, hint);
        appendCue("3", cueFullReadWord, R.string.given_the_printed_word, practiceCues, lastCue, hint);
        appendCue("4", cueCompletion, R.string.using_phrase_completion, practiceCues, lastCue, hint);
        appendCue("5", cueFirstSound, R.string.after_hearing_a_phonemic_cue, practiceCues, lastCue, hint);
        appendCue("6", cueFullSpeakWord, R.string.after_hearing_the_word, practiceCues, lastCue, hint);
    }

    private void appendCue(String cueId, int cueValue, int stringResourceId, String practiceCues, String lastSelCue, StringBuilder hint) {
        if (practiceCues.contains(cueId)) {
            boolean isFinal = cueId.equals(lastSelCue);
            if (isFinal) {
                // With more than one selected cue, the ", " left by the previous entry is removed
                // before "and" is added. A single cue is a one-character string, so nothing is
                // removed and no "and" is written. For "1, 3", cue 1 writes "count text, ", then
                // the ", " is cut, "and" is appended, and cue 3 ends with ". ".
                if (practiceCues.length() > 1) {
                    hint.delete(hint.length() - 2, hint.length());
                }
                appendLastCue(practiceCues, hint);
            }
            hint.append(cueValue + " " + getString(stringResourceId));
            hint.append(isFinal ? ". " : ", ");
        }
    }

    private void appendLastCue(String practiceCues, StringBuilder hint) {
        if (practiceCues.length() > 1) {
            hint.append(getString(R.string.and));
        }
    }

    public boolean isLarge() {
        // Float division keeps the fraction before scaling to a percentage. A zero total would
        // give NaN, but the size check below fails first in that case.
        int percCorrect = (int) ((float) mResults.getCorrectWithoutCues() / mResults.getTotalScored() * 100);
        // Large means at least five scored trials and a no-cue score above 89 or at most 49
        // percent. So 9 of 10 gives 90 and is large, 7 of 10 gives 70 and is not, and 4 of 10
        // gives 40 and is.
        return mResults.getTotalScored() >= 5 && (percCorrect > 89 || percCorrect <= 49);
    }

    @Override
    protected int getStringPerformance() {
        return R.string.nt_email_performance;
    }

    public String getResultTitle() {
        // Same text as the short summary, so both always show the same figures.
        return getShortSummary();
    }
}
