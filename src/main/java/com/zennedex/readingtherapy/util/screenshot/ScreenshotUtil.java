/*
 * Holds the fixed screenshot entries and builds the SQL fragments ScreenshotPresenter needs.
 * getScreenList ORs together one condition per entry for the WHERE clause, and getScreenOrder
 * builds an ORDER BY that returns rows in list order. The list is built once when the class loads.
 */
package com.zennedex.readingtherapy.util.screenshot;

import com.zennedex.readingtherapy.ui.ReadingApplication;
import com.zennedex.readingtherapy.util.PrefUtil;

import java.util.ArrayList;

public class ScreenshotUtil {

    /**
     * List order defines trial positions in the screenshot session.
     */
    public static final ArrayList<ScreenshotTrial> SCREENSHOT_TRIALS = getScreenshotTrials();

    private static ArrayList<ScreenshotTrial> getScreenshotTrials() {
        ArrayList<ScreenshotTrial> trials = new ArrayList<ScreenshotTrial>();
        trials.add(new ScreenshotTrial(" 'sports', 'enciende el', 'Klingeln in den', 'boire une tasse de'", 2, 26, 4, 2, 20, 4));
        trials.add(new ScreenshotTrial("'The plane landed at the', 'Il dissimule son visage derrière un', 'Wir fuhren in die Alpen zum', 'El diente fue sacado por el'", 4
                , 7, 2, 9, 25, 4));
        trials.add(new ScreenshotTrial("cute.jpg", 1, 10, 2, 19, 100, 4));
        trials.add(new ScreenshotTrial("dog.jpg", 3, 0, 0, 1, 5, 4));
        trials.add(new ScreenshotTrial("crab.jpg", 3, 21, 2, 25, 25, 3));
        trials.add(new ScreenshotTrial("crying.jpg", 1, 3, 1, 5, 25, 4));
        trials.add(new ScreenshotTrial("cake.jpg", 3, 2, 0, 3, 5, 4));
        return trials;
    }


    /**
     * Each entry adds "(column test AND type = mode) OR ", and the final three characters are
     * removed afterwards. For example, the dog entry gives "(image='dog.jpg' AND type = 3)".
     */
    public static String getScreenList() {
        StringBuilder whereArgs = new StringBuilder();


        for (ScreenshotTrial st : SCREENSHOT_TRIALS) {

            whereArgs.append("(");
            appendColumn(whereArgs, st);
            whereArgs.append(" AND ");
            whereArgs.append("type = " + st.getMode() + ") OR ");


        }
        // Strip the trailing "OR " of the last condition
        whereArgs.deleteCharAt(whereArgs.length() - 1).deleteCharAt(whereArgs.length() - 1).deleteCharAt(whereArgs.length() - 1);

        return whereArgs.toString();
    }


    private static void appendColumn(StringBuilder sb, ScreenshotTrial st) {
        // Matching modes (1, 3) are looked up by image, completion modes by stimulus text
        if (st.getMode() == 1 || st.getMode() == 3) {
            sb.append("image='" + st.getTarget() + "'");
        } else {
            sb.append("stimulus_text IN (" + st.getTarget() + ")");

            // For Spanish, mode 2 rows are further narrowed by their correct text.
            if (PrefUtil.getLanguage(ReadingApplication.getInstance()).equals("es") && st.getMode() == 2)
                sb.append(" AND correct_text ='fuego' ");
        }
    }

    /**
     * Image entries get their list position plus one, for example cute.jpg gets 3 and cake.jpg
     * gets 7. Modes 2 and 4 have no branch, so CASE yields NULL, which SQLite sorts first in
     * ascending order. The type ASC tiebreak then puts the mode 2 row before the mode 4 row,
     * matching list positions 0 and 1.
     */
    public static String getScreenOrder() {
        StringBuilder caseArgs = new StringBuilder(" CASE image");


        for (int i = 0; i < SCREENSHOT_TRIALS.size(); i++) {
            int type = SCREENSHOT_TRIALS.get(i).getMode();
            if (type != 2 && type != 4) {
                caseArgs.append(" when '");
                caseArgs.append(SCREENSHOT_TRIALS.get(i).getTarget());
                caseArgs.append("' then " + (i + 1));
                caseArgs.append(" ");
            }
        }

        caseArgs.append("END , type ASC ");
        return caseArgs.toString();
    }
}
