/*
 * Turns a query of words into target-only trials spread evenly across categories, by grouping the
 * words per category and then taking them round by round. addCategories must run first to create
 * an empty list for each category id. bindCursor then reads the word rows into those lists and
 * records the largest list size. getTrials interleaves the lists up to an optional limit. The
 * Cursor methods that read columns or position are passed through to the cursor given to
 * bindCursor.
 */
package com.zennedex.comprehensiontherappy.util.play;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.zennedex.comprehensiontherappy.database.WordTable;
import com.zennedex.comprehensiontherappy.database.model.Trial;
import com.zennedex.comprehensiontherappy.database.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvenlyDistributedWordCursor  implements Cursor {

    /**
     * Words keyed by category id; addCategories creates the keys and bindCursor fills the lists,
     * so a word whose category was never added has no list to go into.
     */
    private Map<Long, List<Word>> mWordMap;
    /**
     * Set by bindCursor; the passed-through Cursor methods and close all act on it, so they need
     * bindCursor to have run.
     */
    private Cursor currentCursor;
    /**
     * Size of the largest category list once bindCursor has run; getTrials uses it as its number
     * of rounds.
     */
    private int maxCategory = 0;
    /**
     * Upper bound on the trials getTrials returns; zero or a negative value means no bound.
     */
    private int cursorLimit;

    public EvenlyDistributedWordCursor(int cursorLimit) {
        this.cursorLimit = cursorLimit;
        mWordMap = new HashMap<>();
    }


    /**
     * Reads every remaining row of the cursor into its category's list, leaving the cursor past
     * its last row. maxCategory is only raised, never lowered, so a second call keeps the larger
     * of the old and new maxima.
     */
    public void bindCursor(Cursor cursor) {
        currentCursor = cursor;
        while (currentCursor.moveToNext()) {
            Word word = WordTable.fromCursor(currentCursor);
            mWordMap.get(word.getCategoryId()).add(word);
        }

        for (Map.Entry<Long, List<Word>> entry : mWordMap.entrySet()) {
            if (maxCategory < entry.getValue().size()) {
                maxCategory = entry.getValue().size();
            }
        }
    }

    /**
     * Joins the category ids with commas in HashMap iteration order, e.g. keys 3 and 7 give "3,7"
     * or "7,3". At least one category is required: with none there is no trailing comma to delete,
     * and deleteCharAt(-1) throws.
     */
    public String getCategoriesId() {
        StringBuilder builder = new StringBuilder();
        for (Long id : mWordMap.keySet()) {
            builder.append(id).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public int getPosition() {
        // Position and stepping come from the bound cursor, which bindCursor has already moved
        // past its last row.
        return currentCursor.getPosition();
    }

    @Override
    public boolean moveToNext() {
        return currentCursor.moveToNext();
    }

    @Override
    public int getColumnIndex(String s) {
        return currentCursor.getColumnIndex(s);
    }

    @Override
    public int getColumnIndexOrThrow(String s) throws IllegalArgumentException {
        return 0;
    }

    @Override
    public String getColumnName(int i) {
        return currentCursor.getColumnName(i);
    }

    @Override
    public String[] getColumnNames() {
        return new String[0];
    }

    @Override
    public int getColumnCount() {
        return currentCursor.getColumnCount();
    }

    @Override
    public byte[] getBlob(int i) {
        return new byte[0];
    }

    @Override
    public String getString(int i) {
        return currentCursor.getString(i);
    }

    @Override
    public void copyStringToBuffer(int i, CharArrayBuffer charArrayBuffer) {

    }

    @Override
    public short getShort(int i) {
        return currentCursor.getShort(i);
    }

    @Override
    public int getInt(int i) {
        return currentCursor.getInt(i);
    }

    @Override
    public long getLong(int i) {
        return currentCursor.getLong(i);
    }

    @Override
    public float getFloat(int i) {
        return 0;
    }

    @Override
    public double getDouble(int i) {
        return 0;
    }

    @Override
    public int getType(int i) {
        return 0;
    }

    @Override
    public boolean isNull(int i) {
        return false;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public boolean requery() {
        return false;
    }

    @Override
    public void close() {
        // Only the bound cursor is closed; the grouped words stay in the map, so getTrials still
        // works after close.
        currentCursor.close();
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public void unregisterContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void setNotificationUri(ContentResolver contentResolver, Uri uri) {

    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public void setExtras(Bundle bundle) {

    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public Bundle respond(Bundle bundle) {
        return null;
    }

    /**
     * Consumes the cursor, adding one empty list per category id. A repeated id replaces the
     * earlier list with a new empty one, so calling this after bindCursor discards the words
     * already read for that category.
     */
    public void addCategories(Cursor cursor) {
        while (cursor.moveToNext()) {
            mWordMap.put(WordTable.getIdCategory(cursor), new ArrayList<Word>());
        }
    }


    /**
     * Takes word i from every category that has one in round i. Example: category A holds 3 words
     * and B holds 1, so maxCategory is 3. Round 0 yields A0 and B0, round 1 yields A1, and round 2
     * yields A2, giving 4 trials. The order within a round follows map iteration. Each Trial gets
     * only its target word.
     */
    public ArrayList<Trial> getTrials() {
        ArrayList<Trial> trials = new ArrayList<>();
        for (int i = 0; i < maxCategory; i++) {
            for (Map.Entry<Long, List<Word>> entry : mWordMap.entrySet()) {
                List<Word> words = entry.getValue();
                if (words.size() > i) {
                    Trial trial = new Trial();
                    trial.setTargetWord(words.get(i));
                    trials.add(trial);
                }
                // Checked after each category visit, so the list stops at exactly cursorLimit;
                // with cursorLimit 2 the example above ends after round 0.
                if (cursorLimit > 0 && cursorLimit <= trials.size()) return trials;
            }
        }
        return trials;
    }

    /**
     * Reports whether any categories were added, not whether any words were bound; categories with
     * empty lists still count as non-empty here but yield no trials.
     */
    public boolean isEmpty() {
        return mWordMap.isEmpty();
    }

    @Override
    public boolean isBeforeFirst() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    @Override
    public boolean isFirst() {
        return false;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        return false;
    }

    @Override
    public boolean moveToFirst() {
        return false;
    }

    @Override
    public boolean moveToLast() {
        return false;
    }

    @Override
    public boolean move(int i) {
        return false;
    }

    @Override
    public boolean moveToPosition(int i) {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
