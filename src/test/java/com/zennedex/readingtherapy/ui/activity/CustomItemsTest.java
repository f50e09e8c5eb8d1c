/*
 * Robolectric tests of creating custom reading items. Each test walks from the category chooser to
 * the custom category list, a category editor and an item editor, building every next activity
 * from the intent the previous one started. Items are filled by typing text or by returning a
 * photo to the picker request, saved with Done, and checked in the word and category tables. One
 * test plays each new item, one covers the lite limits with rename, edit and delete, and two cover
 * a refused save and an unreadable photo. setUp imports the data, and every helper queries through
 * the same database handle.
 */
package com.zennedex.readingtherapy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zennedex.readingtherapy.R;
import com.zennedex.readingtherapy.RtTestSupport;
import com.zennedex.readingtherapy.database.TrialTable;
import com.zennedex.readingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.therappylib.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class CustomItemsTest {
    private Context context;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RtTestSupport.importData();
        db = RtTestSupport.db(context);
        // the image loader is a process-wide singleton: bind it to this test's application
        ImageLoader.getInstance().destroy();
        AppUtil.initImageLoader(context);
    }


    /**
     * Single-integer query on the shared handle; the query must return a row.
     */
    private int count(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        // Measured and laid out by hand in a 1000 by 3000 box so the list creates child views;
        // getChildAt only returns rows that fit in that box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Taps the category's last row, the one that adds an item, and opens the item screen. */
    private static EditCustomItemActivity addItem(EditCustomCategoryActivity category) {
        clickLast(list(category));
        return Robolectric.buildActivity(EditCustomItemActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
    }

    private static void clickLast(ListView list) {
        // The last adapter position is also used as the child index, which only matches while the
        // list shows its rows from the top without scrolling.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
        RtTestSupport.idle();
    }

    private static <T extends Fragment> boolean shows(AppCompatActivity activity, Class<T> type) {
        // Searches only the activity's top-level fragments, not child fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return true;
        return false;
    }

    private static void confirm(AppCompatActivity activity, String tag) {
        // Finds the dialog by tag and passes it to the activity's button callback; the activity
        // must implement AlertDialogListener or the cast throws, and idle then runs the work the
        // click posts.
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialogFragment.AlertDialogListener) activity).onDialogButtonClick(dialog);
        RtTestSupport.idle();
    }

    /** From the category screen's custom button to the category list of this mode. */
    private CustomCategoryListActivity openCustomList(int mode) {
        // Opens the category chooser through PlayFlowTest and switches to its categories tab,
        // where the custom button is.
        ChooseCategoryActivity choose = PlayFlowTest.openChooseCategory(context, mode);
        choose.findViewById(R.id.categories_tab).performClick();
        RtTestSupport.idle();
        choose.findViewById(R.id.add_edit_custom).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        // The custom list must be opened for the same word type as the play mode.
        assertEquals(mode, next.getIntExtra("word_type", 0));
        return Robolectric.buildActivity(CustomCategoryListActivity.class, next).setup().get();
    }

    private EditCustomCategoryActivity newCategory(CustomCategoryListActivity listActivity) {
        // The list's last row creates a new category and starts its editor.
        clickLast(list(listActivity));
        Intent edit = shadowOf(listActivity).getNextStartedActivity();
        return Robolectric.buildActivity(EditCustomCategoryActivity.class, edit).setup().get();
    }

    /** A photo as the picker or camera hands it over: a shared file in the cache photos folder. */
    private Uri pickablePhoto(String name) throws IOException {
        // The photo is a copy of the rt_cat.png asset under cache/photos, returned as a
        // FileProvider content Uri. getUriForFile throws IllegalArgumentException for a file
        // outside the paths the provider shares, and REPLACE_EXISTING lets the same name be picked
        // again.
        File dir = new File(context.getCacheDir(), "photos");
        dir.mkdirs();
        File photo = new File(dir, name + ".png");
        Files.copy(context.getAssets().open("rt_cat.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return FileProvider.getUriForFile(context, "languagelite.FileProviders", photo);
    }

    private void fill(Activity item, int mode, String correct) throws IOException {
        // Types 1 and 3 take a photo, answering the picker with RESULT_OK and the shared Uri;
        // types 2 and 4 take stimulus text instead. Every type then gets the answer and three
        // options.
        if (mode == 1 || mode == 3) {
            item.findViewById(R.id.btn_choose_photo).performClick();
            Intent pick = shadowOf(item).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(item).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickablePhoto("p" + mode)));
        } else {
            ((EditText) item.findViewById(R.id.edit_stimulus)).setText("my stimulus");
        }
        ((EditText) item.findViewById(R.id.edit_correct)).setText(correct);
        ((EditText) item.findViewById(R.id.edit_option1)).setText("first foil");
        ((EditText) item.findViewById(R.id.edit_option2)).setText("second foil");
        ((EditText) item.findViewById(R.id.edit_option3)).setText("third foil");
    }

    @Test
    public void customItemOfEachTypeIsCreatedAndPlays() throws IOException {
        // Each pass deletes its custom rows at the end, so every type starts with no custom
        // category and the lite limit of one category is not reached.
        for (int mode = 1; mode <= 4; mode++) {
            EditCustomCategoryActivity category = newCategory(openCustomList(mode));
            assertEquals(1, count("SELECT COUNT(*) FROM category WHERE custom=1"));
            clickLast(list(category));
            Intent itemIntent = shadowOf(category).getNextStartedActivity();
            EditCustomItemActivity item = Robolectric.buildActivity(EditCustomItemActivity.class, itemIntent).setup().get();
            // Done on an empty item must show an alert and keep the editor open.
            item.findViewById(R.id.doneButton).performClick();
            RtTestSupport.idle();
            assertTrue("empty item is refused", shows(item, AlertDialogFragment.class));
            assertFalse(item.isFinishing());
            String correct = "custom answer " + mode;
            fill(item, mode, correct);
            item.findViewById(R.id.doneButton).performClick();
            RtTestSupport.idle();
            assertTrue(item.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
            assertEquals(1, count("SELECT COUNT(*) FROM word WHERE custom=1 AND type=? AND correct_text=?", String.valueOf(mode), correct));
            if (mode == 1 || mode == 3) {
                // Photo types must have stored an image for the new word.
                assertEquals(0, count("SELECT COUNT(*) FROM word WHERE custom=1 AND type=? AND image IS NULL", String.valueOf(mode)));
            }

            // the custom category (selected on its own) plays the new item
            ChooseCategoryActivity choose = PlayFlowTest.openChooseCategory(context, mode);
            choose.findViewById(R.id.categories_tab).performClick();
            RtTestSupport.idle();
            ListView cats = PlayFlowTest.categoryList(choose);
            // Only the custom category, found by its default name, is selected, so the session is
            // built from the new item.
            PlayFlowTest.clickRow(cats, PlayFlowTest.rowOf(cats, context.getString(R.string.rt_custom_category_default_name)));
            choose.findViewById(R.id.nextBtn).performClick();
            Intent play = shadowOf(choose).getNextStartedActivity();
            PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
            RtTestSupport.idle();
            // Both trial 0 in the database and an option in the current fragment must carry the
            // new answer.
            assertEquals(correct, TrialTable.getTrial(db, 0).getTargetWord().getCorrectText());
            assertNotNull(PlayFlowTest.option(PlayFlowTest.currentFragment(activity).getView(), correct, true));
            // Finishing the play screen and deleting the custom rows resets the state for the next
            // type.
            activity.finish();
            db.delete("word", "custom=1", null);
            db.delete("category", "custom=1", null);
        }
    }

    @Test
    public void liteAllowsOneCategoryAndOneItemWhichCanBeRenamedEditedAndDeleted() throws IOException {
        CustomCategoryListActivity listActivity = openCustomList(2);
        EditCustomCategoryActivity category = newCategory(listActivity);
        EditCustomItemActivity item = addItem(category);
        fill(item, 2, "tea");
        item.findViewById(R.id.doneButton).performClick();
        assertTrue(item.isFinishing());
        // A fresh editor built from the same intent loads the category again, now holding the
        // saved item.
        category = Robolectric.buildActivity(EditCustomCategoryActivity.class, category.getIntent()).setup().get();

        // a second item and a second category answer with the full-version dialog
        clickLast(list(category));
        assertTrue(shows(category, FullVersionOnlyDialog.class));
        listActivity = Robolectric.buildActivity(CustomCategoryListActivity.class, listActivity.getIntent()).setup().get();
        clickLast(list(listActivity));
        assertTrue(shows(listActivity, FullVersionOnlyDialog.class));
        // Still one custom category after the refused second one.
        assertEquals(1, count("SELECT COUNT(*) FROM category WHERE custom=1"));

        // rename: an empty name is refused, a new one is stored
        category = Robolectric.buildActivity(EditCustomCategoryActivity.class, category.getIntent()).setup().get();
        ((EditText) category.findViewById(R.id.title)).setText(" ");
        // A name of only a space is refused: home leaves the editor open.
        category.findViewById(R.id.action_home).performClick();
        RtTestSupport.idle();
        assertFalse(category.isFinishing());
        ((EditText) category.findViewById(R.id.title)).setText("Drinks");
        // A real name is saved and home closes the editor.
        category.findViewById(R.id.action_home).performClick();
        assertTrue(category.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM category WHERE name=? AND custom=1", "Drinks"));

        // edit the item
        category = Robolectric.buildActivity(EditCustomCategoryActivity.class, category.getIntent()).setup().get();
        ListView items = list(category);
        // Row 0 is the saved item; tapping it starts the editor with ARG_ITEM_ID, so the fields
        // are filled from the stored word.
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        Intent editIntent = shadowOf(category).getNextStartedActivity();
        assertTrue(editIntent.hasExtra(EditCustomItemActivity.ARG_ITEM_ID));
        item = Robolectric.buildActivity(EditCustomItemActivity.class, editIntent).setup().get();
        assertEquals("tea", ((EditText) item.findViewById(R.id.edit_correct)).getText().toString());
        ((EditText) item.findViewById(R.id.edit_correct)).setText("coffee");
        item.findViewById(R.id.doneButton).performClick();
        // Editing changes the stored row rather than adding a second one, so no tea row is left.
        assertEquals(1, count("SELECT COUNT(*) FROM word WHERE custom=1 AND correct_text=?", "coffee"));
        assertEquals(0, count("SELECT COUNT(*) FROM word WHERE custom=1 AND correct_text=?", "tea"));

        // delete the item, then delete all categories
        category = Robolectric.buildActivity(EditCustomCategoryActivity.class, category.getIntent()).setup().get();
        items = list(category);
        // Each item row has its own delete button, which asks through the dialog_delete
        // confirmation.
        items.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        RtTestSupport.idle();
        confirm(category, "dialog_delete");
        assertEquals(0, count("SELECT COUNT(*) FROM word WHERE custom=1"));
        listActivity = Robolectric.buildActivity(CustomCategoryListActivity.class, listActivity.getIntent()).setup().get();
        // Delete all asks through dialog_delete_all and must leave no custom category.
        listActivity.findViewById(R.id.deleteAllButton).performClick();
        RtTestSupport.idle();
        confirm(listActivity, "dialog_delete_all");
        assertEquals(0, count("SELECT COUNT(*) FROM category WHERE custom=1"));
    }

    /** A refused save keeps the picked photo, stores no image file and leaves the old one. */
    @Test
    public void refusedSaveKeepsThePickedPhotoForTheNextTry() throws IOException {
        EditCustomCategoryActivity category = newCategory(openCustomList(1));
        EditCustomItemActivity item = addItem(category);
        // An empty answer makes this save fail after the photo has been picked.
        fill(item, 1, "");
        File photos = new File(context.getFilesDir(), "photos");
        // The folder is created first so list() returns an array; the null check still guards the
        // first count.
        photos.mkdirs();
        item.findViewById(R.id.doneButton).performClick();
        RtTestSupport.idle();
        assertFalse(item.isFinishing());
        // Saved item images carry an rt_ prefix, so a refused save must leave none.
        String[] stored = photos.list((d, n) -> n.startsWith("rt_"));
        assertEquals(0, stored == null ? 0 : stored.length);
        File picked = new File(context.getCacheDir(), "photos/p1.png");
        assertTrue(picked.exists());
        ((EditText) item.findViewById(R.id.edit_correct)).setText("a black cat");
        item.findViewById(R.id.doneButton).performClick();
        RtTestSupport.idle();
        assertTrue(item.isFinishing());
        // The successful save stores one image in files/photos and removes the picked file from
        // the cache.
        assertEquals(1, photos.list((d, n) -> n.startsWith("rt_")).length);
        assertFalse(picked.exists());
    }

    /** A picked photo that can no longer be read gives the save error instead of a crash. */
    @Test
    public void unreadablePickedPhotoShowsTheSaveError() throws IOException {
        EditCustomCategoryActivity category = newCategory(openCustomList(1));
        EditCustomItemActivity item = addItem(category);
        fill(item, 1, "a black cat");
        // The picked file is deleted before Done, so reading it during the save fails and an alert
        // must be shown.
        assertTrue(new File(context.getCacheDir(), "photos/p1.png").delete());
        item.findViewById(R.id.doneButton).performClick();
        RtTestSupport.idle();
        assertTrue(shows(item, AlertDialogFragment.class));
    }
}
