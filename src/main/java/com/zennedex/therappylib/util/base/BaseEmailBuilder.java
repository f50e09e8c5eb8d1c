package com.zennedex.therappylib.util.base;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.session.Session;
import com.zennedex.therappylib.util.session.SessionTable;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseEmailBuilder {

    protected static final String EMPTY = "";
    protected static final String POINT = ".";
    protected static final String NEW_LINE = "\n";

    /**
     * Holds the last built email. buildEmail must run before getReadyEmail, which reads it.
     */
    protected StringBuilder mBuilder;

    protected SQLiteDatabase mDatabase;

    protected Session mSession;

    /**
     * Read once, when the builder is created.
     */
    protected boolean isTablet = TherapyApplication.getInstance().getResources().getBoolean(R.bool.tablet_screen);

    /**
     * Both flags are substring matches on the lower-cased flavour, so a flavour containing both
     * words sets both.
     */
    private boolean isLanguage = GlobalConfig.APP_FLAVOR.toLowerCase().contains("language");
    protected boolean isLite = GlobalConfig.APP_FLAVOR.toLowerCase().contains("lite");

    public BaseEmailBuilder(SQLiteDatabase db) {
        this.mDatabase = db;
        this.mSession = SessionTable.getSessionInstance(db);
    }

    public String getEmailSubject() {
        // The app name and activity name are joined as "App - Activity" and passed into the
        // subject resource.
        return getString(R.string.play_result_email_subject, getAppName() + " - " + getActivityName());
    }

    public void refreshSession(){
        mSession = SessionTable.getSessionInstance(mDatabase);
    }

    public String getPopupMessage() {
        // Tablets show the full results part. Phones show getShortPart, which returns the same
        // text unless a subclass overrides it.
        if (isTablet) {
            return getResultsPart();
        }

        return getShortPart();
    }

    protected String getShortPart() {
        return getResultsPart();
    }

    protected boolean isSettingApplied() {
        return mSession.isRecommendationApplied();
    }

    protected String getRecommendationValue() {
        return mSession.getmRecommendation();
    }

    protected String getStartTime() {
        return SessionTable.getTimeString(mSession.getBeginTimeStamp());
    }

    protected String getStopTime() {
        return SessionTable.getTimeString(mSession.getEndTimeStamp());
    }

    protected String getActiveTime() {
        return SessionTable.getActiveTimeString(mSession.getActiveTime());
    }

    protected String getDate() {
        // The date comes from the end timestamp, so a session that crosses midnight reports the
        // day it ended.
        return SessionTable.getDateString(mSession.getEndTimeStamp());
    }

    protected boolean isRecommendationWithChanges() {
        return mSession.isRecommendationWithChanges();
    }

    public String buildEmail() {
        mBuilder = new StringBuilder();

        mBuilder.append(getUsage());
        mBuilder.append(getStimuli());
        mBuilder.append(getDifficulty());
        mBuilder.append(getFieldSizePart());
        mBuilder.append(getPrompts());
        mBuilder.append(getPerformance());
        mBuilder.append(getCues());
        mBuilder.append(getHintCorrect());
        mBuilder.append(getAudioSupport());

        mBuilder.append(NEW_LINE).append(NEW_LINE);

        appendActionsPart();

        final String recommendationPart = getRecommendationPart();

        // The recommendation block and its blank line are added only for non-empty text. The base
        // getRecommendationPart always returns formatted resource text, so only an override
        // returning EMPTY drops the block.
        if (!EMPTY.equals(recommendationPart)) {
            mBuilder.append(NEW_LINE);
            mBuilder.append(NEW_LINE);
            mBuilder.append(recommendationPart);
        }

        mBuilder.append(NEW_LINE);
        mBuilder.append(NEW_LINE);
        mBuilder.append(getCopyright());

        return mBuilder.toString();
    }

    protected void appendActionsPart() {
        mBuilder.append(getSettingPart());
        mBuilder.append(getResultsPart());
        mBuilder.append(getErrorList());
    }

    protected String getRecommendationPart() {
        String add = EMPTY;
        // The changes sentence is added only when the session records changes. Its wording is
        // chosen by whether the recommendation was applied.
        if (isRecommendationWithChanges()) {
            add = getString(R.string.email_setting_changes, getString(isSettingApplied() ? R.string.email_opted : R.string.email_not));
        }

        String recommendVal = getRecommendationValue();

        // Removes only the last period in the recommendation, then trims, quotes and follows it
        // with ". " and the optional changes text. For example, "Try 2.5 sec." becomes "Try 2.5
        // sec", but "v2.5" becomes "v25".
        return TherapyApplication.getInstance().getString(R.string.email_recommendation, "\"" + replaceLast(recommendVal, POINT, EMPTY).trim() + "\". " + add);
    }

    protected String getDifficulty() {
        return TherapyApplication.getInstance().getString(R.string.email_difficulty, getDifficultyVal());
    }

    protected String getUsage() {
        return TherapyApplication.getInstance().getString(R.string.usage_email, getExercise(), getAppName(),
                getStartTime(), getStopTime(), getActiveTime(), getDate());
    }

    protected String getStimuli() {
        ArrayList<String> categories = getCategoriesList();
        // Sorts the list the subclass returned, in place, into String natural order, so the email
        // lists categories alphabetically.
        Collections.sort(categories);

        String res = null;
        if (isAllCategoriesSelected(categories)) {
            res = getStimuliAllCategories();
        } else {
            res = getStimuliByCategories(categories);
        }
        return res;
    }

    /**
     * Receives the list already sorted by getStimuli.
     */
    protected abstract boolean isAllCategoriesSelected(ArrayList<String> categories);

    protected abstract String getAppName();

    protected abstract String getExercise();

    protected abstract String getStimuliType();

    protected abstract ArrayList<String> getCategoriesList();

    protected abstract StringBuilder getErrorList();

    protected String getStimuliByCategories(ArrayList<String> categories) {
        String categ = getCategoriesListEmail(categories);

        return TherapyApplication.getInstance().getString(R.string.email_stimuli_list, getStimuliType(), categ);
    }

    private String getCategoriesListEmail(ArrayList<String> categories) {
        StringBuilder builder = new StringBuilder();

        // Exactly one category uses the singular wording. Any other count uses the joined list.
        if (categories.size() == 1) {
            builder.append(getSingleCategoryBody(categories.get(0)));
        } else {
            builder.append(getMultipleCategoryBody(categories));
        }

        return builder.toString();
    }

    private String getMultipleCategoryBody(ArrayList<String> categories) {
        StringBuilder builder = new StringBuilder(TherapyApplication.getInstance().getString(R.string.categories) + " ");

        int size = categories.size();
        int last = size - 1;

        // Joins all names but the last with ", " between them, then appends the "and" text and the
        // last name with no added spacing. For example, [A, B, C] gives "Categories A, B" + and +
        // "C", and [A, B] gives "Categories A" + and + "B".
        for (int i = 0; i < last; i++) {
            builder.append(categories.get(i));
            if (i != last - 1) {
                builder.append(", ");
            }
        }

        builder.append(TherapyApplication.getInstance().getString(R.string.and) + categories.get(last));

        return builder.toString();
    }

    private String getSingleCategoryBody(String s) {
        // The trailing space is added to the name before formatting.
        return TherapyApplication.getInstance().getString(R.string.category_no_point, s + " ");
    }

    protected String getStimuliAllCategories() {
        return getString(R.string.email_stimuli_all, getStimuliType(), getAll());
    }

    protected String getAll() {
        return getString(R.string.email_all);
    }

    protected String getFieldSizePart() {
        int count = getFieldSize();
        String res = null;
        // A field size of 0 is reported with the automatic wording. Any other value is printed as
        // a number.
        if (count == 0) {
            res = TherapyApplication.getInstance().getString(R.string.email_field_size_auto);
        } else {
            res = TherapyApplication.getInstance().getString(R.string.email_field_size, String.valueOf(count));
        }
        return res;
    }

    protected abstract int getFieldSize();

    protected abstract String getPrompts();

    protected String getCues() {
        return EMPTY;
    }

    protected String getHintCorrect() {
        int correct = getCorrectWithHint();
        // The hint line is omitted entirely when no answer was correct with a hint.
        if (correct == 0) {
            return EMPTY;
        }
        return TherapyApplication.getInstance().getString(R.string.email_correct_with_hint, getHintType(), String.valueOf(correct));
    }

    protected abstract String getHintType();

    protected abstract int getCorrectWithHint();

    protected String getAudioSupport() {
        return TherapyApplication.getInstance().getString(R.string.email_audio_support, getAudioSupportType(), getCorrectWithAudioSupport());
    }


    protected String getCopyright() {
        // Language flavours use the suite name, picking the lite or full version by flavour. Other
        // flavours use the subclass app name. The years run from getStartYear to the current year.
        String app = isLanguage ?
                getString(isLite ? R.string.language_therapy_lite : R.string.language_therapy) : getAppName();
        return TherapyApplication.getInstance().getString(R.string.email_copyright, app, getStartYear(),
                EmailUtils.getCurrentYear());
    }


    protected String getPerformance() {
        int correct = getCorrectScore();
        int total = getTotalScore();
        int percentage = 0;

        // Integer division truncates: 2 correct of 3 gives 200 / 3 = 66. A total of 0 reports 0%
        // instead of dividing.
        if(total != 0) {
            percentage = correct * 100 / total;
        }

        return TherapyApplication.getInstance().getString(getStringPerformance(), getTaskDescription(),
                String.valueOf(correct), String.valueOf(total), String.valueOf(percentage) + "%");
    }


    protected abstract String getPromptsType();

    /**
     * Subclasses may swap the resource, but it receives the same four arguments: task description,
     * correct count, total and percent text.
     */
    protected int getStringPerformance() {
        return R.string.email_performance;
    }


    protected abstract String getAudioSupportType();

    protected abstract String getCorrectWithAudioSupport();

    protected abstract String getStartYear();

    protected abstract String getResultsPart();

    protected abstract String getSettingPart();

    protected abstract int getCorrectScore();

    protected abstract int getTotalScore();

    protected abstract String getActivityName();

    protected String getDifficultyVal() {
        return EMPTY;
    }

    protected abstract String getTaskDescription();

    /**
     * The percentage is printed as given, not computed. For example, (7, 10, 70) gives "7/10
     * (70%)".
     */
    protected String getPercentage(int correct, int total, int percentage) {
        StringBuilder builder = new StringBuilder();

        builder.append(correct).append("/").append(total);
        builder.append(" (").append(percentage).append("%)");

        return builder.toString();
    }

    public String getString(int resId, Object... formatArgs) {
        return TherapyApplication.getInstance().getString(resId, formatArgs);
    }

    protected String replaceLast(String text, String regex, String replacement) {
        // The target is matched as plain text through lastIndexOf. replaceLast("a.b.c", ".", "")
        // gives "a.bc", and text without the target is returned unchanged.
        int index = text.lastIndexOf(regex);
        if (index == -1)
            return text;
        return text.substring(0, index) + replacement + text.substring(index + regex.length());
    }

    protected String capitalizeFirstLetter(String firstLetter) {
        if (TextUtils.isEmpty(firstLetter)) {
            return firstLetter;
        }

        // Uppercases only the first character, using the default locale. Null or empty input is
        // returned as is.
        return firstLetter.substring(0, 1).toUpperCase() + firstLetter.substring(1);
    }

    public String getReadyEmail() {
        return mBuilder.toString();
    }
}
