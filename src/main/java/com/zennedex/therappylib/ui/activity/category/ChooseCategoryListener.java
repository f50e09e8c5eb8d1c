/*
 * Contract the category fragment's host activity implements to supply its database.
 */
package com.zennedex.therappylib.ui.activity.category;

import android.database.sqlite.SQLiteDatabase;

interface ChooseCategoryListener {
    void onNextClick();
    SQLiteDatabase getDatabase();
}
