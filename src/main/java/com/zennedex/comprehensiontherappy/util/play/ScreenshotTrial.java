/*
 * Holds one trial as plain keyword strings for redisplay: the target keyword, the target's slot
 * among the pictures, the foil keywords, and the answer state and progress. It builds the picture
 * file names and looks up each keyword's display word in the word table for the current language.
 * Both lists place the target at mPos among the foils.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.comprehensiontherappy.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ScreenshotTrial {
    private int progress;
    private int number;

    private int mAnswerCorrect;
    private int mAnswerIncorrect;
    private ArrayList<String> mFoils = new ArrayList<>();
    private int mPos;
    private String mTarget;
    private int mMode;
    private boolean isAnswered;
    private boolean isHintPressed;

    /**
     * The foil list is kept as passed, not copied, so later changes to the caller's list show up
     * here.
     */
    public ScreenshotTrial(String mTarget, int mPos, ArrayList<String> mFoils, int mMode, int mAnswerCorrect, int mAnswerIncorrect,boolean isAnswered, boolean isHintPressed,int progress, int number) {
        this.mTarget = mTarget;
        this.mPos = mPos;
        this.mFoils = mFoils;
        this.mMode = mMode;
        this.mAnswerCorrect = mAnswerCorrect;
        this.mAnswerIncorrect = mAnswerIncorrect;
        this.progress = progress;
        this.number = number;
        this.isAnswered = isAnswered;
        this.isHintPressed = isHintPressed;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // Equality depends only on the target keyword, compared through toString, so any object
        // whose toString equals the target keyword matches.
        return obj.toString().equals(this.toString());
    }

    @Override
    public String toString() {
        return mTarget;
    }

    public String getTargetImage() {
        return mTarget;
    }

    public String getTargetText(SQLiteDatabase db, Context context) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("word");
        queryBuilder.appendWhere("keyword=");
        Log.d("Wee", "getTargetText: " + mTarget);
        // Spaces are removed from the target keyword before matching it against the keyword
        // column.
        queryBuilder.appendWhere(DatabaseUtils.sqlEscapeString(mTarget.replaceAll(" ", "")));
        queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere(String.format(Locale.US, FoilGenerator.LANGUAGE_WHERE_FORMAT,
                        DatabaseUtils.sqlEscapeString(PrefUtil.getLanguage(context))));
        Cursor cursor = queryBuilder.query(db, null, null, null, null, null, null, null);
        try {
            // Uses the first matching row's word, or the keyword itself when no row exists in this
            // language. The finally block closes the cursor on both returns.
            if (cursor.moveToFirst()) {
                return WordTable.fromCursor(cursor).getWord();
            } else {
                return mTarget;
            }
        } finally {
            cursor.close();
        }
    }

    public ArrayList<String> getmFoils() {
        return mFoils;
    }
    public int getTargetPos() {
        return mPos;
    }

    public int getmAnswerCorrect() {
        return mAnswerCorrect;
    }

    public int getmAnswerIncorrect() {
        return mAnswerIncorrect;
    }
    public boolean isAnswered() {
        return isAnswered;
    }

    public boolean isHintPressed() {
        return isHintPressed;
    }

    public int getmMode() {
        return mMode;
    }
    public int getProgress() {
        return progress;
    }

    public int getNumber() {
        return number;
    }

    public String[] getImageFoils() {
        ArrayList<String> foils = new ArrayList<String>(mFoils);
        // mPos must lie between 0 and the foil count, or add throws. Example: foils [cat, red
        // car], target dog, mPos 1 give nt_cat.jpg, nt_dog.jpg, nt_redcar.jpg.
        foils.add(mPos, mTarget);
        int count = foils.size();
        String[] imageFoils = new String[count];
        for (int i = 0; i < count; i++) {
            imageFoils[i] = "nt_"+foils.get(i).replaceAll(" ", "")+".jpg";
        }
        return imageFoils;
    }


    public String[] getTextFoils(SQLiteDatabase db, Context context) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("word");
        queryBuilder.appendWhere("keyword IN ");
                queryBuilder.appendWhere("(" + getFoilIdList() + ")");
                queryBuilder.appendWhere(" AND ");
                queryBuilder.appendWhere(String.format(Locale.US, FoilGenerator.LANGUAGE_WHERE_FORMAT,
                        DatabaseUtils.sqlEscapeString(PrefUtil.getLanguage(context))));
        // The CASE expression returns rows in foil-list order, and the LIMIT allows at most one
        // row per foil.
        Cursor cursor = queryBuilder.query(db, null, null, null, null, null,  getOrderString(), String.valueOf(mFoils.size()));
        ArrayList<String> textFoils = new ArrayList<String>();
        HashMap<String, String> foilWords = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            Word foil = WordTable.fromCursor(cursor);
            // Keyed by the raw keyword column so that lookups by mFoils entries match. A later row
            // with the same keyword overwrites an earlier one.
            foilWords.put(cursor.getString(cursor.getColumnIndexOrThrow("keyword")), foil.getWord());
        }
        cursor.close();
        // A foil with no row in the current language falls back to its keyword.
        for (String foilKeyword : mFoils) {
            String word = foilWords.get(foilKeyword);
            textFoils.add(word != null ? word : foilKeyword);
        }
        // The target is inserted after the foils are mapped, so it lands at index mPos of the
        // returned array. All entries, foils included, then have their spaces removed.
        textFoils.add(mPos, getTargetText(db, context));
        int count = textFoils.size();
        String[] textFoilList = new String[count];
        for (int i = 0; i < count; i++) {
            textFoilList[i] = textFoils.get(i).replaceAll(" ","");
        }
        return textFoilList;
    }

    /**
     * Produces quoted, escaped keywords such as 'cat','dog'. At least one foil is required, since
     * with none deleteCharAt(-1) throws.
     */
    private String getFoilIdList() {
        StringBuilder builder = new StringBuilder();
        for (String foil : getmFoils()) {
            builder.append(DatabaseUtils.sqlEscapeString(foil)).append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }


    // orders the foils by their position in the foil list
    private String getOrderString() {
        // Example: foils [cat, dog] give " CASE keyword when 'cat' then 1  when 'dog' then 2 END";
        // keywords missing from the list get NULL.
        StringBuilder builder = new StringBuilder(" CASE keyword");

        ArrayList<String> foils = getmFoils();
        for(int i =0; i<foils.size();i++) {
            builder.append(" when ").append(DatabaseUtils.sqlEscapeString(foils.get(i)))
                    .append(" then "+(i+1)).append(" ");
        }
        builder.append("END");

        return builder.toString();
    }
}
