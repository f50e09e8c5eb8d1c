/*
 * A Cursor that merges several category cursors by taking one row from each in turn, so words are
 * spread evenly across categories, up to an optional row limit. Callers add category cursors with
 * addCategoryCursor, then loop on moveToNext and read through the getters, which delegate to
 * whichever category cursor gave the current row. Only forward iteration works: the other
 * positioning methods return false and getCount returns 0, so consumers must loop rather than
 * count. close closes every added cursor.
 */
package com.zennedex.therappylib.util;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Cursor that takes words from the category cursors in turn
 */
public class EvenlyDistributedWordCursor implements Cursor {
    /**
     * Round-robin position in categorizedWordList; kept between moveToNext calls so each call
     * resumes at the next category, and restarted when it runs off the end.
     */
    private ListIterator<Cursor> wordListIterator;
    private List<Cursor> categorizedWordList = new ArrayList<>();
    /**
     * Null until the first successful moveToNext, so the delegating getters throw
     * NullPointerException if called earlier.
     */
    private Cursor currentCursor;
    /**
     * Counts moveToNext calls that passed the limit check, including a final call that found every
     * category exhausted.
     */
    private int currentPosition;
    /**
     * 0 means no limit.
     */
    private int cursorLimit;

    public EvenlyDistributedWordCursor(int userCursorLimit) {
        cursorLimit = userCursorLimit;
    }

    /**
     * Add every cursor before the first moveToNext; a later add makes the live iterator throw
     * ConcurrentModificationException on its next step.
     */
    public void addCategoryCursor(Cursor cursor) {
        categorizedWordList.add(cursor);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getPosition() {
        return currentPosition;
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
    public boolean moveToFirst() {
        return false;
    }

    @Override
    public boolean moveToLast() {
        return false;
    }

    @Override
    public boolean moveToNext() {
        // Example: with limit 3, calls raise the position to 1, 2, 3; the fourth call sees 3 == 3
        // and returns false.
        if (cursorLimit == 0 || currentPosition != cursorLimit) {
            currentPosition++;
            // At most one full round: an exhausted category is skipped, and if all of them fail in
            // a row the call returns false. With A (2 rows) and B (1 row) the calls give A1, B1,
            // A2, then false; with no categories it is false at once.
            for (int i = 0; i < categorizedWordList.size(); i++) {
                if (wordListIterator == null || !wordListIterator.hasNext()) {
                    wordListIterator = categorizedWordList.listIterator();
                }
                currentCursor = wordListIterator.next();
                if (currentCursor.moveToNext()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean moveToPrevious() {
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
    public boolean isBeforeFirst() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    /**
     * Indexes come from the current category cursor, so an index found on one row holds for
     * another only if all category cursors share one column layout.
     */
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
        for (Cursor wordList : categorizedWordList) {
            wordList.close();
        }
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
}
