/*
 * Produces the end-of-session result texts. One is a short summary returned directly. The other is
 * a longer message that grows in mBuilder as the add methods are called in the order the text
 * should appear, and build returns it. Results are tallied once in the constructor from all trials
 * in the trial table. The same results are handed on to build recommendations. The tablet flag and
 * the field size preference decide whether the per-choice breakdown is shown.
 */
package com.zennedex.readingtherapy.util.play;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.database.model.Trial;
import com.zennedex.readingtherapy.util.PrefUtil;
import com.zennedex.readingtherapy.util.recommendations.ReadingRecommendationsBuilder;
import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.recommendations.Recommendation;

import java.util.Date;
import java.util.List;

public class PlayResultsMessageBuilder {
    private SQLiteDatabase mDatabase;
    private Context mContext;
    private StringBuilder mBuilder = new StringBuilder();
    private boolean isTablet;
    private int mPlayMode;
    private PlayResults mResults;

    public PlayResultsMessageBuilder(Context context, SQLiteDatabase db, int playMode) {
        mContext = context;
        mDatabase = db;
        mPlayMode = playMode;
        // This is a snapshot: trials saved after construction are not reflected.
        mResults = generatePlayResults(TrialTable.getAllTrials(mDatabase));
        isTablet = mContext.getResources().getBoolean(R.bool.tablet_screen);
    }

    public PlayResults getPlayResults() {
        return mResults;
    }

    public Recommendation getRecommendations() {
        return new ReadingRecommendationsBuilder(
                        mContext,
                        mPlayMode,
                        mDatabase,
                        mResults)
                        .build();
    }

    public String getShortResults() {
        final StringBuilder builder = new StringBuilder();
        int total = mResults.getTotalCorrect();
        final int size = mResults.getTotalSize();
        // Uses integer arithmetic, so 5 correct out of 8 gives 62; a size of 0 gives 0 instead of
        // dividing by zero.
        final int percent = size == 0 ? 0 : 100 * total / size;
        String totalResults;
        // field size 0 means automatic field size
        if(!isTablet || PrefUtil.getFieldSize(mContext, PrefUtil.getFieldMode(mPlayMode)) != 0){
            totalResults = mContext.getString(R.string.rt_play_dialog_total, total, size, percent);
        }else{
            totalResults = mContext.getString(R.string.rt_play_result_email_total, total, size, percent);
        }
        builder.append(totalResults);
        // Same test as above: phones and fixed field sizes stop after the total line.
        if(!isTablet || PrefUtil.getFieldSize(mContext, PrefUtil.getFieldMode(mPlayMode)) != 0){
            return builder.toString();
        }
        builder.append("\n")
                .append(mContext.getString(
                        R.string.rt_play_dialog_result_2choices,
                        mResults.getChoices2Correct(),
                        mResults.getChoices2Total(),
                        PlayResults.calcPercent(mResults.getChoices2Total(), mResults.getChoices2Correct())))
                .append("\n")
                .append(mContext.getString(
                        R.string.rt_play_dialog_result_3choices,
                        mResults.getChoices3Correct(),
                        mResults.getChoices3Total(),
                        PlayResults.calcPercent(mResults.getChoices3Total(), mResults.getChoices3Correct())))
                .append("\n")
                .append(mContext.getString(
                        R.string.rt_play_dialog_result_4choices,
                        mResults.getChoices4Correct(),
                        mResults.getChoices4Total(),
                        PlayResults.calcPercent(mResults.getChoices4Total(), mResults.getChoices4Correct())));
        return builder.toString();
    }

    public void addDescriptionBeginPart() {
        final Date now = new Date();
        String time = DateFormat.getTimeFormat(mContext).format(now);
        String date = DateFormat.getMediumDateFormat(mContext).format(now);
        String begin = mContext.getString(R.string.rt_play_result_email_begin, time, date);
        mBuilder.append(begin);
    }

    /**
     * The leading space keeps this text on the same line as the begin part. The format arguments
     * are prompt type, correct, total, percent and field size, in that order, and stringResId must
     * use them in that order.
     */
    public void addDescriptionEndPart(int stringResId, String mPromptType) {
        mBuilder.append(' ');
        int total = mResults.getTotalCorrect();
        final int size = mResults.getTotalSize();
        final int percent = size == 0 ? 0 : 100 * total / size;
        int fieldSize = PrefUtil.getFieldSize(mContext, PrefUtil.getFieldMode(mPlayMode));
        String end = mContext.getString(
                stringResId,
                mPromptType,
                total,
                size,
                percent,
                fieldSize);
        mBuilder.append(end);
    }

    public void addResultsSummaryTotal() {
        int total = mResults.getTotalCorrect();
        final int size = mResults.getTotalSize();
        final int percent = size == 0 ? 0 : 100 * total / size;
        String totalResults = mContext.getString(
                R.string.rt_play_result_email_total,
                total,
                size,
                percent);
        mBuilder.append(totalResults);
    }

    public void addSignature(){
        mBuilder.append('\n');
        mBuilder.append(mContext.getString(R.string.rt_play_result_email_signature, EmailUtils.getCurrentYear()));
    }

    public void addIndent() {
        // Adds a blank line between sections.
        mBuilder.append("\n\n");
    }

    /**
     * The buffer is never cleared, so later add calls keep appending to the same text.
     */
    public String build() {
        return mBuilder.toString();
    }

    private PlayResults generatePlayResults(List<Trial> trials) {
        final PlayResults.Builder builder = new PlayResults.Builder();
        for (Trial trial : trials) {
            builder.addTrialResults(trial);
        }
        return builder.get();
    }

}
