/*
 * Builds the six scripted screenshot trials once, at class load. It renders their target words as
 * SQL text: a quoted, comma-separated list and a CASE expression that maps each word to its
 * 1-based place in the list.
 */
package com.zennedex.writingtherapy.util.Screenshot;

import java.util.ArrayList;

public class ScreenshotUtil {

  public static final ArrayList<ScreenshotTrial> SCREENSHOT_TRIALS = getScreenshotTrials();
  private static ArrayList<ScreenshotTrial> getScreenshotTrials(){
    ArrayList<ScreenshotTrial> list = new ArrayList<>();
    list.add(new ScreenshotTrial("boots", 1,5,1, 7,20, null, 0));
    // The same list object is shared by the "earth", "cake" and "orange" entries; reassigning the
    // variable afterwards gives "green" its own list {0, -1}.
    ArrayList<Integer> targetLetters = new ArrayList<>();
    targetLetters.add(0);
    targetLetters.add(1);
    list.add(new ScreenshotTrial("earth", 2,5,3,17,20, targetLetters, 1));
    list.add(new ScreenshotTrial("cake", 4,0,0,5,5,targetLetters, 2));
    list.add(new ScreenshotTrial("orange", 2,6,2,72,161,targetLetters, 1));
    targetLetters = new ArrayList<>();
    targetLetters.add(0);
    targetLetters.add(-1);
    list.add(new ScreenshotTrial("green", 4,1,0,2,20, targetLetters, 2));
    list.add(new ScreenshotTrial("baby", 1,3,1,5,5,null, 1));
    return list;
  }

  public static String getScreenList() {
    StringBuilder resultWord = new StringBuilder();
    for (ScreenshotTrial trial : SCREENSHOT_TRIALS) {
      resultWord.append("'" + trial.getTarget() + "',");
    }
    // Removes the trailing comma, giving 'boots','earth','cake','orange','green','baby'.
    resultWord.deleteCharAt(resultWord.length()-1);
    return resultWord.toString();
  }

  public static String getScreenOrder() {
    // Produces " CASE keyword when 'boots' then 1  when 'earth' then 2 ... END", with the column
    // name keyword fixed here.
    StringBuilder resultWord = new StringBuilder(" CASE keyword");
    for (int i=0; i<SCREENSHOT_TRIALS.size(); i++) {
      resultWord.append(" when '");
      resultWord.append(SCREENSHOT_TRIALS.get(i).getTarget());
      resultWord.append("' then " + (i+1));
      resultWord.append(" ");
    }
    resultWord.append("END");
    return resultWord.toString();
  }

}
