/*
 * Builds a new play session and saves its trials. It first clears old trials and errors, then
 * queries selected words filtered by child mode, language, word length and, in mode 4, a non-null
 * keyword. Categories flagged by categoryColumn are read in random order and handed to an
 * EvenlyDistributedWordCursor capped at the trial count. Each word becomes a Trial at the
 * preferred difficulty, with target letters (all hidden, or one blanked in mode 1) and foil
 * letters chosen by difficulty. Short lists are padded by repeating trials. setMode must be called
 * before generateNewPlay because letter generation reads the mode.
 */
package com.zennedex.writingtherapy.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zennedex.therappylib.database.ErrorTable;
import com.zennedex.therappylib.util.EvenlyDistributedWordCursor;
import com.zennedex.writingtherapy.database.TrialTable;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.database.model.Trial;
import com.zennedex.writingtherapy.database.model.Word;
import com.zennedex.writingtherapy.util.LetterUtil;
import com.zennedex.writingtherapy.util.PrefUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SessionGenerator {
    private static final String TAG = "SessionGenerator";
    private static final int LETTERS_SIZE_EASY = 4;
    private static final int LETTERS_SIZE_MEDIUM = 6;

    /**
     * Also admits words with no language, e.g. "en" gives (language='en' OR language IS NULL).
     */
    protected static final String LANGUAGE_WHERE_FORMAT = "(language=%s OR language IS NULL)";

    private SQLiteDatabase mDatabase;
    private ArrayList<Trial> mTrialList = new ArrayList<>();

    private String mDifficulty;
    private String mLanguage;
    private String mAlphabet;
    /**
     * Callers set 1 for fill-in-the-blank and 4 for spell-what-you-hear; 0 is the default.
     */
    private int mMode = 0;
    private int playMode;

    public SessionGenerator(SQLiteDatabase db, String difficulty, String language, String alphabet, int playMode) {
        this.mDatabase = db;
        this.mDifficulty = difficulty;
        this.mLanguage = language;
        this.mAlphabet = alphabet;
        this.playMode = playMode;
    }

    public SessionGenerator setMode(int mode) {
        this.mMode = mode;
        return this;
    }

    /**
     * Returns the number of trials saved. The list is then emptied so a later call starts fresh,
     * and the stored old difficulty level is reset to -1.
     */
    public int generateNewPlay(Context context, String categoryColumn) {
        int numTrials = PrefUtil.getNumberTrials(context, PrefUtil.getNumberTrialsKey(playMode));

        TrialTable.clearTrials(mDatabase);
        ErrorTable.clearAll(mDatabase);
        PrefUtil.setDifficultyLevelOld(context, -1);

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        onGenerateNewPlayQuery(context, sqlBuilder);

        Cursor cursor = queryCategorizedTargets(sqlBuilder, numTrials, categoryColumn);
        while (cursor.moveToNext()) {
            Trial trial = new Trial(PrefUtil.getDifficultyLevel(context, mDifficulty));
            trial.setTargetWord(WordTable.fromCursor(cursor));
            initTrial(trial);
            mTrialList.add(trial);
        }
        cursor.close();

        populateTrialsToLimit(numTrials);

        TrialTable.saveAllTrials(mDatabase, mTrialList);

        int n = mTrialList.size();
        mTrialList.clear();
        return n;
    }

    private void onGenerateNewPlayQuery(Context context, SQLiteQueryBuilder query) {
        query.setTables("word");
        query.appendWhere("selected=1");

        // Child mode
        if (PrefUtil.isChildMode(context)) {
            query.appendWhere(" AND ");
            query.appendWhere("all_ages=1");
        }

        // Language
        query.appendWhere(" AND ");
        query.appendWhere(String.format(LANGUAGE_WHERE_FORMAT, DatabaseUtils.sqlEscapeString(mLanguage)));

        // Letters length
        query.appendWhere(" AND (");
        query.appendWhere("length IN (");
        // The preference text is inserted as it stands. Example: "4,5,10" gives (length IN
        // (4,5,10) OR length>10), so a 10 choice also takes longer words.
        String selectedLetters = PrefUtil.getNumberLetters(context, PrefUtil.getLettersKey(playMode));
        query.appendWhere(selectedLetters);
        query.appendWhere(") ");
        if (selectedLetters.contains("10")) {
            query.appendWhere("OR length>10");
        }
        query.appendWhere(")");

        //SWYH
        if(mMode == 4)
            query.appendWhere(" AND keyword IS NOT NULL ");
    }

    private void initTrial(Trial trial) {
        trial.setTargetLetters(onGenerateTargetLetters(trial.getTargetWord()));
        trial.setFoilLetters(onGenerateFoilLetters(trial));

    }

    private String onGenerateTargetLetters(Word targetWord) {
        // Fill-in-the-blank mode
        if (mMode == 1)
            return onGenerateTargetLettersFillBlank(targetWord);

        int wordLength = targetWord.getWord().length();
        // Outside fill-in-the-blank every letter is hidden, e.g. "cat" becomes "***".
        char[] blank = new char[wordLength];
        Arrays.fill(blank, '*');
        return String.valueOf(blank);
    }

    private String onGenerateTargetLettersFillBlank(Word targetWord) {
        StringBuilder builder = new StringBuilder(targetWord.getWord());
        // Example: "cat" with index 1 gives "c*t"; an empty word would make nextInt throw.
        int index = new Random().nextInt(targetWord.getWord().length());
        builder.setCharAt(index, '*');
        return builder.toString();
    }

    public String onGenerateFoilLetters(Trial trial) {
        // Difficulty 0 is easy and 1 medium; any other level gets null foils.
        switch (trial.getDifficulty()) {
            case 0:
                return onGenerateEasyFoilLetters(trial);
            case 1:
                return onGenerateMediumFoilLetters(trial);
        }
        return null;
    }

    private String onGenerateEasyFoilLetters(Trial trial) {
        if(mMode == 1)
            return generateFoilLetters(trial, LETTERS_SIZE_EASY);

        String fullLetters = trial.getTargetWord().getWord();

        char[] letters = fullLetters.toCharArray();

        // Detects words made of one repeated letter, such as "aaa", where no shuffle can differ
        // from the word and the loop below would never end.
        boolean sameLetters = true;
        for (int i = 0; i < letters.length; i++) {
            sameLetters &= letters[0] == letters[i];
        }

        Arrays.sort(letters);

        // Sorting can reproduce the word itself, as with "abc", so the letters are shuffled until
        // they differ.
        while(Arrays.equals(letters, fullLetters.toCharArray()) && !sameLetters) {
            LetterUtil.shuffleLettersArray(letters);
        }

        return String.valueOf(letters);
    }

    private String onGenerateMediumFoilLetters(Trial trial) {
        if(mMode == 1)
            return  generateFoilLetters(trial, LETTERS_SIZE_MEDIUM);

        String fullLetters = trial.getTargetWord().getWord();
        // The word's letters plus two random alphabet letters; each of the word's letters removes
        // one copy from the pool, so "cat" gives five sorted letters with two extras that are not
        // c, a or t.
        int extraLetters = 2;
        int allLettersLength = fullLetters.length() + extraLetters;

        char[] letters = fillLettersToSize(fullLetters.toCharArray(), allLettersLength);

        Arrays.sort(letters);
        return new String(letters);
    }

    private String generateFoilLetters(Trial trial, int lettersSize) {
        String targetWord = trial.getTargetWord().getWord();

        // The correct letter is the word's character at the blank; with no '*' the foils are all
        // random letters.
        int targetIndex = trial.getTargetLetters().indexOf('*');

        char[] shownWordLetters = new char[0];

        if (targetIndex != -1)
            shownWordLetters = new char[] { targetWord.charAt(targetIndex) };

        char[] letters = fillLettersToSize(shownWordLetters, lettersSize);
        Arrays.sort(letters);
        return String.valueOf(letters);
    }
    /**
     * Keeps the fixed letters first and fills the rest with shuffled alphabet letters, excluding
     * the fixed ones. The alphabet must have enough remaining letters, or get throws. Callers sort
     * the result so the correct letter's position gives nothing away.
     */
    private char[] fillLettersToSize(char[] fixedLetters, int lettersSize) {
        List<Character> listAlphabet = new ArrayList<>();
        for (char c : mAlphabet.toCharArray()) {
            listAlphabet.add(c);
        }

        for (char c : fixedLetters) {
            listAlphabet.remove((Character) c);
        }

        Collections.shuffle(listAlphabet);

        char[] letters = Arrays.copyOf(fixedLetters, lettersSize);
        for (int i = fixedLetters.length; i < lettersSize; i++) {
            letters[i] = listAlphabet.get(i - fixedLetters.length);
        }
        return letters;
    }

    /**
     * Each category's words come from the word filters above plus category_id=?, in random order.
     */
    private Cursor queryCategorizedTargets(SQLiteQueryBuilder query, int limit, String categoryColumn) {
        // Query category ids
        Cursor categoryCursor = mDatabase.query("category", new String[]{ "_id"},
                categoryColumn +"=1", null, null, null, "RANDOM()" );

        // Get words from each category
        EvenlyDistributedWordCursor words = new EvenlyDistributedWordCursor(limit);
        while (categoryCursor.moveToNext()) {
            long categoryId = categoryCursor.getLong(0);
            Cursor wordCursor = query.query(mDatabase, null, "category_id=?",
                    new String[]{ Long.toString(categoryId)}, null, null, "RANDOM()");
            words.addCategoryCursor(wordCursor);
        }

        categoryCursor.close();
        return words;

    }

    /**
     * An empty list returns at once because the loop below would then never grow and never end.
     * Copies cycle in the original order and get fresh letters. Example: 3 words with limit 8 add
     * copies of words 1, 2, 3, 1, 2.
     */
    private void populateTrialsToLimit(int limit) {
        if (mTrialList.size() >= limit || mTrialList.size() == 0)
            return;

        // A snapshot is iterated because mTrialList grows inside the loop.
        List<Trial> listTrials = new ArrayList<>(mTrialList);

        while (true) {
            for (Trial trial:listTrials) {
                Trial newTrial = new Trial(trial);
                initTrial(newTrial);
                mTrialList.add(newTrial);
                if (mTrialList.size() >= limit) {
                    return;
                }
            }
        }

    }
}
