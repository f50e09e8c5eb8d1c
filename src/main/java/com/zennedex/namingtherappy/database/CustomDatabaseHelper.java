/*
 * Imports custom categories and words from CSV files in a version 1 and a version 2 layout, and
 * writes words back out in the version 2 row layout. The steps share a map from category name to
 * row id. Category imports add to the map and skip names already in it, and word imports look up
 * their category id there. Each row is handled as category, then word, then its questions, and
 * each file is deleted after reading.
 */
package com.zennedex.namingtherappy.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;

import com.zennedex.namingtherappy.database.model.Category;
import com.zennedex.namingtherappy.database.model.Question;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.namingtherappy.utils.UpdateUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class provides methods to import custom categories and words.
 * It includes methods for handling of both version 1 and version 2 CSV files.
 */
public class CustomDatabaseHelper {

    /**
     * These are zero-based field positions within a row. The keyword and the version 1 category
     * share field 0, while version 2 rows keep the category in field 2.
     */
    public static final int CSV_COLUMN_CUSTOM_KEYWORD = 0;
    public static final int CSV_COLUMN_CUSTOM_WORD = 1;
    public static final int CSV_COLUMN_CUSTOM_CATEGORY = 0;
    public static final int CSV_COLUMN_CUSTOM_SUBCATEGORY = 3;
    public static final int CSV_COLUMN_CUSTOM_IMAGE = 4;
    public static final int CSV_COLUMN_CUSTOM_SYLLABLES = 5;
    public static final int CSV_COLUMN_CUSTOM_Q_1 = 12;
    public static final int CSV_COLUMN_CUSTOM_Q_2 = 13;
    public static final int CSV_COLUMN_CUSTOM_Q_3 = 14;
    public static final int CSV_COLUMN_CUSTOM_Q_4 = 15;
    public static final int CSV_COLUMN_CUSTOM_Q_5 = 16;
    public static final int CSV_COLUMN_CUSTOM_Q_6 = 17;
    public static final int CSV_COLUMN_CUSTOM_WORD_NAME = 18;

    /**
     * This is the caller's own map, updated in place, so later imports see categories added
     * earlier.
     */
    private HashMap<String, Long> mCategoryMap;

    public CustomDatabaseHelper(HashMap<String, Long> categoryMap) {
        mCategoryMap = categoryMap;
    }

    /**
     * Imports data from the version 1 custom database.
     * Deletes original file once finished.
     * @param db The database into which to import the data.
     */
    public void importDatabaseCustomVer1(SQLiteDatabase db) {
        CSVReader reader;
        FileReader fileReader = null;
        File srcFile = PathUtil.CUSTOM_ITEMS_DATABASE_VER_1;

        try {
            // A missing file ends the import at once, and the delete below is not reached.
            if (!srcFile.exists()) { return; }

            fileReader = new FileReader(PathUtil.CUSTOM_ITEMS_DATABASE_VER_1);
            reader = new CSVReader(fileReader);
            String[] nextLine;

            // Read one line at a time
            while ((nextLine = reader.readNext()) != null) {
                // The category must be imported before the word, because importCustomWord looks up
                // its id in the map, and unboxing a missing entry throws.
                importCategory(db, nextLine);
                importCustomWord(nextLine, db);
            }
        } catch (IOException e) {
        } finally {
            try {
                if (fileReader != null) { fileReader.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file is deleted whether or not reading finished, and rows imported before an
        // IOException stay in the database.
        srcFile.delete();
    }

    /**
     * Imports categories from a version 1 file.
     * @param db The database into which the categories are imported.
     * @param categories A list of categories to import.
     */
    public void importCategories(SQLiteDatabase db, String[] categories) {
        // An entry is skipped when it is empty or when its raw or base64-decoded form is already
        // mapped. A new category is stored under the decoded name, unselected in every exercise
        // and marked custom.
        for (String category : categories) {
            if (category.equals("")) { continue; }
            if (mCategoryMap.containsKey(category)) { continue; }
            if (mCategoryMap.containsKey(UpdateUtil.base64Decode(category))) { continue; }

            // import new category
            Category cat = new Category(UpdateUtil.base64Decode(category));
            cat.setSelectedPractice(false);
            cat.setSelectedDescribe(false);
            cat.setSelectedFlashcards(false);
            cat.setCustom(true);

            long catId;
            // The category is inserted only when it reports id -1. Otherwise its own id is mapped
            // without any write.
            if (cat.getId() == -1) {
                catId = CategoryTable.insert(db, cat);
            } else {
                catId = cat.getId();
            }
            mCategoryMap.put(cat.getCategoryName(), catId);
        }
    }

    /**
     * Helper method for importing a single category from a row of a version 1 file.
     * @param db The db to import the category into.
     * @param nextLine The row of the file being analyzed.
     */
    private void importCategory(SQLiteDatabase db, String[] nextLine) {
        // UpdateUtil.getCategoryName turns field 0 into the map key, and importCustomWord computes
        // the same key again.
        String categoryName = UpdateUtil.getCategoryName(nextLine[CSV_COLUMN_CUSTOM_CATEGORY]);
        if (mCategoryMap.containsKey(categoryName)) { return; }

        Category cat = new Category(categoryName);
        cat.setSelectedPractice(false);
        cat.setSelectedDescribe(false);
        cat.setSelectedFlashcards(false);
        cat.setCustom(true);

        long catId = CategoryTable.insert(db, cat);
        mCategoryMap.put(cat.getCategoryName(), catId);
    }

    /**
     * Helper method for importing a single word from a row of a version 1 file.
     * @param nextLine The row of the file being analyzed.
     * @param db The db to import the word into.
     */
    private void importCustomWord(String[] nextLine, SQLiteDatabase db) {
        String categoryName = UpdateUtil.getCategoryName(nextLine[CSV_COLUMN_CUSTOM_CATEGORY]);
        long categoryId = mCategoryMap.get(categoryName);

        // The word name is the part of field 0 before the first _!_ separator, base64-decoded.
        Word word = bindOllWords(nextLine);
        word.setCategory(categoryId);
        word.setName(UpdateUtil.base64Decode(nextLine[CSV_COLUMN_CUSTOM_KEYWORD].split("_!_")[0]));

        long wordId = WordTable.insert(db, word);

        // Questions need the new word's row id, so they are bound only after the word insert.
        Question question = bindQuestion(nextLine, wordId);

        QuestionTable.insert(db, question);
    }

    private Question bindQuestion(String[] nextLine, long wordId) {
        Question q = new Question();
        q.setWordId(wordId);
        q.setQuestion1(getCustomQuestion(nextLine, CSV_COLUMN_CUSTOM_Q_1));
        q.setQuestion2(getCustomQuestion(nextLine, CSV_COLUMN_CUSTOM_Q_2));
        q.setQuestion3(getCustomQuestion(nextLine, CSV_COLUMN_CUSTOM_Q_3));
        q.setQuestion4(getCustomQuestion(nextLine, CSV_COLUMN_CUSTOM_Q_4));
        q.setQuestion5(getCustomQuestion(nextLine, CSV_COLUMN_CUSTOM_Q_5));
        q.setQuestion6(getCustomQuestion(nextLine, CSV_COLUMN_CUSTOM_Q_6));
        return q;
    }

    /**
     * A short row gives null for missing questions. A row of 15 fields ends at index 14, so
     * questions 4 to 6 (fields 15 to 17) are null.
     */
    private String getCustomQuestion(String[] nextLine, int index) {
        if (index >= nextLine.length) { return null; }
        return nextLine[index];
    }

    /**
     * Turns every | into a comma. Null passes through.
     */
    private String processCsvText(String str) {
        if (str == null) { return null; }
        return str.replace('|', ',');
    }



    /**
     * Imports data from the version 2 custom database.
     * Deletes original file once finished.
     * @param db The database into which to import the data.
     */
    public void importDatabaseCustomVer2(SQLiteDatabase db) {
        CSVReader reader;
        FileReader fileReader = null;
        File srcFile = PathUtil.CUSTOM_ITEMS_DATABASE_VER_2;

        try {
            if (!srcFile.exists()) { return; }

            fileReader = new FileReader(PathUtil.CUSTOM_ITEMS_DATABASE_VER_2);
            reader = new CSVReader(fileReader);
            String[] nextLine;

            // Read one line at a time
            while ((nextLine = reader.readNext()) != null) {
                importCategoryVer2(db, nextLine);
                importCustomWordVer2(nextLine, db);
            }
        } catch (IOException e) {
        } finally {
            try {
                if (fileReader != null) { fileReader.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        srcFile.delete();
    }

    private void importCustomWordVer2(String[] nextLine, SQLiteDatabase db) {
        // Version 2 rows give the category name in field 2 and the word name in field 18, both
        // used as-is without decoding.
        String categoryName = nextLine[2];
        long categoryId = mCategoryMap.get(categoryName);

        Word word = bindOllWords(nextLine);
        word.setCategory(categoryId);
        word.setName(nextLine[CSV_COLUMN_CUSTOM_WORD_NAME]);

        long wordId = WordTable.insert(db, word);

        Question question = bindQuestion(nextLine, wordId);

        QuestionTable.insert(db, question);
    }

    /**
     * Fills the fields both layouts share. Field 5 must parse as an integer, or Integer.valueOf
     * throws NumberFormatException, which the IOException handlers of the import loops do not
     * catch. Every imported word is set available, custom, and enabled for practice, flashcards
     * and description.
     */
    private Word bindOllWords(String[] nextLine) {
        Word word = new Word();
        word.setKeyWord(nextLine[CSV_COLUMN_CUSTOM_KEYWORD]);
        word.setPos("");
        word.setSubcategory(processCsvText(nextLine[CSV_COLUMN_CUSTOM_SUBCATEGORY]));
        word.setImage(processCsvText(nextLine[CSV_COLUMN_CUSTOM_IMAGE]));
        word.setNumSyllables(Integer.valueOf(nextLine[CSV_COLUMN_CUSTOM_SYLLABLES]));

        word.setLite(false);
        word.setChildFirendly(true);
        word.setPractice(true);
        word.setFlashcards(true);
        word.setDescription(true);

        word.setAvailable(true);
        word.setCustom(true);
        return word;
    }

    /**
     * Unlike importCategory, this leaves the selection flags at the Category defaults.
     */
    private void importCategoryVer2(SQLiteDatabase db, String[] nextLine) {
        String categoryName = nextLine[2];
        if (mCategoryMap.containsKey(categoryName)) { return; }

        Category cat = new Category(categoryName);
        cat.setCustom(true);

        long catId = CategoryTable.insert(db, cat);
        mCategoryMap.put(cat.getCategoryName(), catId);
    }

    /**
     * Uses the same skipping rules as importCategories, but a new category keeps its name as given
     * instead of the decoded form.
     */
    public void importCategoriesVer2(SQLiteDatabase db, String[] categories) {
        for (String category : categories) {
            if (category.equals("")) { continue; }
            if (mCategoryMap.containsKey(category)) { continue; }
            if (mCategoryMap.containsKey(UpdateUtil.base64Decode(category))) { continue; }

            // import new category
            Category cat = new Category(category);
            cat.setCustom(true);

            long catId = CategoryTable.insert(db, cat);
            mCategoryMap.put(cat.getCategoryName(), catId);
        }
    }

    /**
     * The legacy file is deleted after the import, whether or not any category was new.
     */
    public void importAllCategoriesVer2(String[] categories, File legacyCategories, SQLiteDatabase db) {
        importCategoriesVer2(db, categories);
        legacyCategories.delete();
    }

    public void importAllCategoriesVer1(String[] categories, File legacyCategories, SQLiteDatabase db) {
        importCategories(db, categories);
        legacyCategories.delete();
    }

    /**
     * Writes one word as a row in this order: keyword, empty field 1, quoted category name, empty
     * field 3, image and syllable count. Six y/n flags follow, of which only the second depends on
     * the word. Then come the six questions, the quoted word name and a trailing comma before the
     * newline. questionsMap must hold an entry for the word's id, because its questions are read
     * without a null check.
     */
    public void generateCsvFile(
        Word word, FileWriter writer,
        HashMap<Long, String> categoryNameMap, HashMap<Long, Question> questionsMap) throws IOException
    {
        // Row layout matches the column indices read by importDatabaseCustomVer2

        writer.append(word.getKeyWord()).append(",");
        writer.append(",");
        writer.append(quoteCsvField(categoryNameMap.get(word.getCategory()))).append(",");
        writer.append(",");
        writer.append(word.getImage()).append(",");
        writer.append(String.valueOf(word.getNumSyllables())).append(",");
        writer.append("y").append(",");
        writer.append(word.isAvailable() ? "y" : "n").append(",");
        writer.append("y").append(",");
        writer.append("y").append(",");
        writer.append("n").append(",");
        writer.append("y").append(",");

        Question q = questionsMap.get(word.getId());
        writer.append(quoteCsvField(q.getQuestion1())).append(",");
        writer.append(quoteCsvField(q.getQuestion2())).append(",");
        writer.append(quoteCsvField(q.getQuestion3())).append(",");
        writer.append(quoteCsvField(q.getQuestion4())).append(",");
        // Null or empty questions become empty fields. Appending null to a Writer would
        // write the text "null".
        writer.append(quoteCsvField(q.getQuestion5())).append(",");
        writer.append(quoteCsvField(q.getQuestion6())).append(",");
        writer.append(quoteCsvField(word.getName())).append(",");
        writer.append("\n");
    }

    /**
     * Empty or null text becomes an empty field. Other text is wrapped in double quotes with inner
     * quotes doubled, so He said "hi" becomes "He said ""hi""".
     */
    private String quoteCsvField(String str) {
        if (TextUtils.isEmpty(str)) { return ""; }
        return "\"" + str.replace("\"", "\"\"") + "\"";
    }


}
