/*
 * Repairs the word and category tables during the upgrade to schema 8 when custom rows clash with
 * the built-in ones. Ids 1 to N count as reserved, where N is the number of non-custom categories.
 * The database counts as broken if any custom category has an id in that range, or any custom word
 * points into it or to a missing category. The repair reads all custom words and categories first
 * and empties both tables. It then reimports the built-in words through the importer and gives
 * custom categories new ids after N. Finally it reinserts the custom words and then the categories
 * under those ids.
 */
package com.zennedex.writingtherapy.database.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.writingtherapy.database.CategoryTable;
import com.zennedex.writingtherapy.database.WordTable;
import com.zennedex.writingtherapy.database.importer.DatabaseImporter;
import com.zennedex.writingtherapy.database.model.Category;
import com.zennedex.writingtherapy.database.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpgradeTo8 {
    /**
     * Leaves the database untouched unless one of the checks below finds a clash.
     */
    public static void onUpgradeTo8(SQLiteDatabase db, DatabaseImporter importer) {
        if(!isDatabaseBroken(db)) return;

        startDbRepair(db, importer);
    }

    private static boolean isDatabaseBroken(SQLiteDatabase db) {
        int nonCustomCatCount = getNonCustomCatCount(db);

        if(!isCustomCategoryInPlace(db, nonCustomCatCount) || !isCustomWordInPlace(db, nonCustomCatCount))
            return true;

        return false;
    }

    private static int getNonCustomCatCount(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM category WHERE custom = 0", null);
        c.moveToNext();
        int nonCustomCatCount = c.getCount();
        c.close();
        return nonCustomCatCount;
    }

    private static boolean isCustomWordInPlace(SQLiteDatabase db, int nonCustomCatCount) {
        Cursor c;
        c = db.rawQuery("SELECT * FROM word WHERE custom = 1", null);
        while(c.moveToNext()) {
            Word word = WordTable.fromCursor(c);
            // A custom word is out of place if its category id is in the reserved range or no
            // category row exists for it.
            if(word.getCategoryId() <= nonCustomCatCount || CategoryTable.getCategory(db, word.getCategoryId()) == null) {
                c.close();
                return false;
            }
        }
        c.close();
        return true;
    }

    private static boolean isCustomCategoryInPlace(SQLiteDatabase db, int nonCustomCatCount) {
        Cursor c = db.rawQuery("SELECT * FROM category WHERE custom = 1", null);
        while(c.moveToNext()) {
            Category category = CategoryTable.fromCursor(c);
            if(category.getId() <= nonCustomCatCount) {
                    c.close();
                    return false;
            }
        }
        c.close();
        return true;
    }

    private static void startDbRepair(SQLiteDatabase db, DatabaseImporter importer) {
        // A LinkedHashMap keeps insertion order, so categories are later inserted in the same
        // order their new ids were handed out, ascending from N+1.
        HashMap<Integer, Integer> catIdMap = new LinkedHashMap<>(); // <old, new>
        ArrayList<Word> words = getCustomWords(db);
        ArrayList<Category> cats = getCustomCategories(db);
        // The custom rows and the count are all read before the tables are cleared, since the
        // deletes below would lose them. Example: with 5 built-in categories, custom categories 3
        // and 4 map to 6 and 7.
        int catCount = getNonCustomCatCount(db);

        // Clear database
        db.delete("word", null, null);
        db.delete("category", null, null);

        // Import non custom words
        importer.importWords(db);

        // Create custom category id map
        for (Category category : cats) {
            // A category id seen twice keeps its first assigned id.
            if(catIdMap.get((int)category.getId()) != null) continue;
            catIdMap.put((int)category.getId(), ++catCount);
        }

        // Insert custom words
        int catIdx = -1;
        // Words arrive sorted by category id; each change of id advances catIdx. This pairs the
        // k-th distinct category among the words with the k-th custom category. Once the words run
        // past the list, a nameless placeholder gets the next id. Example: cats ids 3,4 mapped to
        // 6,7, words in categories 3,4,9; the 9 group has catIdx 2, beyond the list, so
        // Category(9, null) is appended and 9 maps to 8.
        Integer oldCatId = null;
        for (Word word : words) {
            int currCatId = (int)word.getCategoryId();
            if(oldCatId == null || currCatId != oldCatId) {
                catIdx ++;
                if(catIdx > cats.size() - 1) {
                    catCount ++;
                    cats.add(new Category(currCatId, null));
                    catIdMap.put(currCatId, catCount);
                }
                oldCatId = currCatId;
            }
            // The new id comes from the category at catIdx, not from the word's own old category
            // id.
            word.setCategoryId(getCategoryId(catIdMap, cats, catIdx));
            word.setCustom(true);
            WordTable.insert(db, word);
        }

        catIdMap.entrySet().size();
        cats.size();

        // Insert custom categories
        Category category;
        // Placeholder categories have a null name and are replaced by a new custom category with a
        // generated unique default name. setId then gives every entry its mapped id, so the
        // reinserted words' category ids resolve.
        for (Map.Entry<Integer,Integer> entry : catIdMap.entrySet()) {
            category = getCategory(entry, cats);
            if(category.getName() == null) {
                category = new Category(CategoryTable.getUniqueDefaultName(TherapyApplication.getInstance(), db));
                category.setCustom(true);
            }
            category.setId(entry.getValue());
            CategoryTable.insertWithId(db, category);
        }
    }

    private static int getCategoryId(HashMap<Integer, Integer> catIdMap, ArrayList<Category> cats, int catIdx) {
        return catIdMap.get((int) cats.get(catIdx).getId());
    }
    private static Category getCategory(Map.Entry<Integer, Integer> entry, ArrayList<Category> list) {
        int oldId = entry.getKey();
        int newId = entry.getValue();

        for (Category category : list) {
            if(category.getId() == oldId) {
                Category newCategory = new Category(newId, category.getName());
                newCategory.setCustom(true);
                return newCategory;
            }
        }
        return null;
    }

    private static ArrayList<Category> getCustomCategories(SQLiteDatabase db) {
        ArrayList<Category> categories = new ArrayList<>();

        // Ordering by _id fixes the position each custom category takes in the pairing above.
        Cursor c = db.rawQuery("SELECT * FROM category WHERE custom = 1 ORDER BY _id", null);
        while (c.moveToNext()) {
            categories.add(CategoryTable.fromCursor(c));
        }
        c.close();
        return categories;
    }
    private static ArrayList<Word> getCustomWords(SQLiteDatabase db) {
        ArrayList<Word> words = new ArrayList<>();

        // Ordering by category_id groups each category's words together, which the change
        // detection in startDbRepair depends on.
        Cursor c = db.rawQuery("SELECT * FROM word WHERE custom = 1 ORDER BY category_id, _id", null);
        while (c.moveToNext()) {
            words.add(WordTable.fromCursor(c));
        }
        c.close();
        return words;
    }
}
