/*
 * Composes a results message from localized string resources, appending each piece to one buffer
 * in whatever order the add methods are called. build returns the buffer's text. Results are
 * tallied once, in the constructor, either from every trial loaded from the database or from a
 * supplied list. Those same results, together with the play mode and database, feed the
 * recommendation builder.
 */
package com.zennedex.writingtherapy.util.play;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.zennedex.therappylib.util.EmailUtils;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.writingtherapy.R;
import com.zennedex.writingtherapy.database.LanguageUtil;
import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.util.recommendations.WritingRecommendationBuilder;

import java.util.Date;
import java.util.List;

public class PlayResultsMessageBuilder {
  private StringBuilder mBuilder = new StringBuilder();


  private int mPlayMode;
  private SQLiteDatabase mDatabase;

  private Context mContext;
  private PlayResults mResults;

  public PlayResultsMessageBuilder(Context context, SQLiteDatabase database, int mode) {
    mContext = context;
    mDatabase = database;
    mPlayMode = mode;
    mResults = generatePlayResults(TrialTable.loadAllTrials(mDatabase));
  }

  /**
   * This constructor leaves the database null and the play mode 0, and getRecommedations passes
   * those values on as they are.
   */
  public PlayResultsMessageBuilder(Context context, List<Trial> trials) {
    mContext = context;
    mResults = generatePlayResults(trials);
  }

  public Recommendation getRecommedations() {
    return new WritingRecommendationBuilder(mContext, mPlayMode, mDatabase, mResults).build();
  }

  /**
   * The current time and date, formatted by the device's locale settings, fill the first message
   * template.
   */
  public void addDescriptionBeginPart() {
    Date now = new Date();
    String time = DateFormat.getTimeFormat(mContext).format(now);
    String date = DateFormat.getMediumDateFormat(mContext).format(now);
    String text = mContext.getString(R.string.wt_play_result_email_1, time, date);
    mBuilder.append(text);
    mBuilder.append(' ');
  }

  public void addCategoryDetails(List<String> categories, long allCategoriesSize) {
    // Matching sizes mean every category was chosen, so the "all" text is used. A single category
    // is translated and named. Otherwise the joined list is used, which is an empty string when
    // the list is empty but the total is not zero.
    if (categories.size() == allCategoriesSize) {
      mBuilder.append(mContext.getString(R.string.wt_play_result_email_2));
    } else if (categories.size() == 1) {
      mBuilder.append(mContext.getString(R.string.wt_play_result_email_3, LanguageUtil.translateCategoryName(mContext, categories.get(0))));
    } else {
      mBuilder.append(mContext.getString(R.string.wt_play_result_email_4, joinCategories(categories)));
    }
    mBuilder.append(' ');
  }


  /**
   * Same three-way choice as addCategoryDetails, but with a separate set of resources.
   */
  public void addCategorySpokenDetails(List<String> categories, long allCategoriesSize) {
    if (categories.size() == allCategoriesSize) {
      mBuilder.append(mContext.getString(R.string.wt_play_result_email_5));
    } else if (categories.size() == 1) {
      mBuilder.append(mContext.getString(R.string.wt_play_result_email_6, LanguageUtil.translateCategoryName(mContext, categories.get(0))));
    } else {
      mBuilder.append(mContext.getString(R.string.wt_play_result_email_7, joinCategories(categories)));
    }
    mBuilder.append(' ');
  }

  private String joinCategories(List<String> categories) {
    StringBuilder categoryBuilder = new StringBuilder();
    for (int i = 0; i < categories.size(); i++) {
      String categoryName = categories.get(i);
      categoryBuilder.append(LanguageUtil.translateCategoryName(mContext, categoryName));
      // Names before the last two get ", ", the second-to-last gets the localized "and" word
      // between spaces, and the last gets nothing: [A, B, C] gives "A, B and C".
      if (i < categories.size() - 2) {
        categoryBuilder.append(", ");
      } else if (i == categories.size() - 2) {
        categoryBuilder.append(' ');
        categoryBuilder.append(mContext.getString(R.string.wt_play_result_email_and));
        categoryBuilder.append(' ');
      }
    }
    return categoryBuilder.toString();
  }

  /**
   * The resource gets correct count, total and percent as its three format arguments, in that
   * order.
   */
  public void addResultsSummaryTotal(int resourceId) {
    buildResultTotalItem(resourceId, mResults.getTotalCorrect(), mResults.getTotalSize());
  }

  /**
   * Medium, easy and easy-with-hint counts are each passed as the only format argument of the
   * caller's resource.
   */
  public void addResultsSummaryMedium(int resourceId) {
    mBuilder.append(mContext.getString(resourceId, mResults.getMediumCorrect()));
  }

  public void addResultsSummaryEasy(int resourceId) {
    mBuilder.append(mContext.getString(resourceId, mResults.getEasyCorrect()));
  }

  public void addResultsSummaryEasyWithHint(int resourceId) {
    mBuilder.append(mContext.getString(resourceId, mResults.getEasyHintCorrect()));
  }

  /**
   * Starts the signature on a new line and fills in the current year.
   */
  public void addSignature() {
    mBuilder.append('\n');
    mBuilder.append(mContext.getString(R.string.wt_play_result_email_signature, EmailUtils.getCurrentYear()));
  }

  public void addIndent() {
    mBuilder.append("\n\n");
  }

  /**
   * The buffer is not cleared, so each later call returns everything appended so far.
   */
  public String build() {
    return mBuilder.toString();
  }

  private void buildResultTotalItem(int resourceId, int correctCount, int totalCount) {
    // Integer math truncates: 7 of 9 gives 77. A zero total gives 0 instead of dividing by zero.
    int percent = totalCount == 0 ? 0 : (correctCount * 100 / totalCount);
    mBuilder.append(mContext.getString(resourceId, correctCount, totalCount, percent));
  }

  private PlayResults generatePlayResults(List<Trial> trials) {
    PlayResults.Builder resultBuilder = new PlayResults.Builder();
    for (Trial trial : trials) {
      resultBuilder.addTrialResults(trial);
    }
    return resultBuilder.get();
  }

  public void addSpace() {
    mBuilder.append(' ');
  }
}
