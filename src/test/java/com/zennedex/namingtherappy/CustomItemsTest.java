/*
 * Drives the screens for making a custom category and its items the way a user would, and checks
 * the database rows and play screen that result. Every test starts from setUp, which relaunches
 * the app and turns on microphone recording. The helpers chain together: choosePractice opens the
 * category chooser, newCategory goes from there to an empty category's edit screen, openItem opens
 * one of its rows, and recordAll or recordPickAndSave fill in the item screen. Each follow call
 * takes the next started activity from the previous screen, so the clicks have to happen in the
 * order a user would make them.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.screens.customcategory.CustomCategoryListActivity;
import com.zennedex.namingtherappy.screens.customcategory.EditCustomCategoryActivity;
import com.zennedex.namingtherappy.screens.editCustomItem.AddItemActivity;
import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.utils.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomItemsTest {

    @Before
    public void setUp() {
        setUpApp();
        // Both the microphone feature and RECORD_AUDIO are set here, so the record buttons in
        // recordAll can start a recorder without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static ChooseCategoryActivity choosePractice() {
        // The nextActivity extra of NamingPracticeActivity puts the chooser into practice mode,
        // and the last test taps its Next button to reach PlayActivity.
        Intent intent = new Intent(context(), ChooseCategoryActivity.class).putExtra("nextActivity", "NamingPracticeActivity");
        return Robolectric.buildActivity(ChooseCategoryActivity.class, intent).setup().get();
    }

    private static String customName() {
        // Returns the name of the first category row marked custom, or null when there is none.
        // Try-with-resources closes the cursor on both paths.
        try (android.database.Cursor c = db().rawQuery("SELECT name FROM category WHERE custom=1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Clicking the add or edit button only works after the categories tab has been selected and
     * the looper has been idled. Row 0 of the custom list then leads to the edit screen, and
     * callers expect a custom category row to exist afterwards.
     */
    private static EditCustomCategoryActivity newCategory() {
        ChooseCategoryActivity choose = choosePractice();
        choose.findViewById(R.id.categories_tab).performClick();
        idle();
        choose.findViewById(R.id.add_edit_custom).performClick();
        CustomCategoryListActivity list = follow(choose, CustomCategoryListActivity.class);
        clickRow(list.findViewById(R.id.choose_custom_category_listview), 0);
        return follow(list, EditCustomCategoryActivity.class);
    }

    /**
     * Tapping a row of the category's item list opens AddItemActivity. For a new category,
     * position 0 is the row that starts a new item.
     */
    private static AddItemActivity openItem(EditCustomCategoryActivity edit, int position) {
        clickRow(edit.findViewById(R.id.choose_custom_category_listview), position);
        return follow(edit, AddItemActivity.class);
    }

    /** Records the word and its three cues, each for 600 ms. */
    private static void recordAll(AddItemActivity add) {
        // Covers four buttons: the word itself and its definition, phrase-completion and
        // first-sound cues. Each one is tapped twice, first to start and then to stop, with 600 ms
        // of looper time between the taps so a recording is actually made.
        for (int id : new int[]{R.id.record_sound, R.id.record_play_definition, R.id.record_play_phrase_completion, R.id.record_play_first_sound}) {
            add.findViewById(id).performClick();
            idleFor(600);
            add.findViewById(id).performClick();
        }
    }

    /**
     * Adds one complete item, then reopens it and changes it, and finally plays its category in
     * practice mode to check that the stored photo, name and sound are the ones shown.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anItemWithNamePhotoRecordingsSyllablesAndQuestionsIsSavedEditedAndPlays() {
        // customName is read right after newCategory because later steps refer to the category by
        // that name.
        EditCustomCategoryActivity edit = newCategory();
        String category = customName();
        assertNotNull(category);
        AddItemActivity add = openItem(edit, 0);

        // Pressing Done before a name is typed should stop with the dialog asking for at least one
        // letter.
        add.findViewById(R.id.done).performClick();
        assertEquals(context().getString(R.string.item_name_must_contain_one_letter), dialogMessage(add));

        ((EditText) add.findViewById(R.id.name_edit_text)).setText("Kite");
        recordAll(add);
        add.findViewById(R.id.choose_photo).performClick();
        // The photo picker goes out as a start-for-result intent. Returning RESULT_OK with a
        // zip-provider URI for a bundled PNG stands in for the user choosing a picture.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://languagelite.ZipProvider/nt_ball.png")));
        // According to the first count query below, second_button selects two syllables.
        add.findViewById(R.id.second_button).performClick();
        ListView questions = add.findViewById(R.id.questions_list_view);
        // Taps the first six question rows, so the second query can require that question_6 is
        // stored.
        for (int i = 0; i < 6; i++) {
            clickRow(questions, i);
        }
        add.findViewById(R.id.done).performClick();
        // The save finishes on the looper, so isFinishing is only true after idle.
        idle();
        assertTrue(add.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM Words w JOIN category c ON c._id=w.cat_id WHERE w.word=? AND w.custom=1 AND w.num_syllables=2 AND c.name=?", "Kite", category));
        assertEquals(1, count("SELECT COUNT(*) FROM questions q JOIN Words w ON w._id=q.word_id WHERE w.word=? AND q.question_6 IS NOT NULL", "Kite"));

        // Building the edit screen again from the same intent makes it reload its item list from
        // the database, so row 0 is now the saved Kite item.
        EditCustomCategoryActivity again = Robolectric.buildActivity(EditCustomCategoryActivity.class, edit.getIntent()).setup().get();
        AddItemActivity change = openItem(again, 0);
        // Tapping row index 5, the sixth question, again is expected to unselect it: the query
        // needs question_5 to stay set and question_6 to be cleared.
        clickRow(change.findViewById(R.id.questions_list_view), 5);
        change.findViewById(R.id.done).performClick();
        idle();
        assertTrue(change.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM questions q JOIN Words w ON w._id=q.word_id WHERE w.word=? AND q.question_5 IS NOT NULL AND q.question_6 IS NULL", "Kite"));

        // Its category alone passes the play check and the play screen shows its stored photo,
        // name and recording.
        ChooseCategoryActivity choose = choosePractice();
        // Kite is the only item in this category, so reaching PlayActivity shows that the category
        // passes the check on what can be played.
        tapCategory(choose, category);
        choose.findViewById(R.id.nextBtn).performClick();
        PlayActivity screen = follow(choose, PlayActivity.class);
        idle();
        String keyword;
        File photo;
        // Reads the keyword and image file name back from the database, so the expected paths come
        // from what was stored rather than from values written into the test.
        try (Cursor c = db().rawQuery("SELECT keyword, image FROM Words WHERE word=?", new String[]{"Kite"})) {
            c.moveToFirst();
            keyword = c.getString(0);
            photo = new File(PathUtil.IMAGE_DIR_PATH, c.getString(1));
        }
        Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
        Drawable shown = ((ImageView) screen.findViewById(R.id.naming_image)).getDrawable();
        assertNotNull(shown);
        // Joins the sizes as "WxH" strings so that a failure prints both sizes. For a 200x100 file
        // the drawable must also report 200x100.
        assertEquals(stored.getWidth() + "x" + stored.getHeight(), shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
        screen.findViewById(R.id.practice_cue_completeword).performClick();
        assertEquals("Kite", ((TextView) screen.findViewById(R.id.naming_name)).getText().toString());
        screen.findViewById(R.id.practice_cue_sayword).performClick();
        // The sound played is expected at the path PathUtil builds from the stored keyword with an
        // empty suffix.
        assertEquals(PathUtil.getSoundPath(keyword, ""), lastPlayed());
    }

    /** Records every sound, picks the photo, two syllables and four questions, then taps Done. */
    private static void recordPickAndSave(AddItemActivity add, String photo) {
        recordAll(add);
        add.findViewById(R.id.choose_photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://languagelite.ZipProvider/" + photo)));
        add.findViewById(R.id.second_button).performClick();
        for (int i = 0; i < 4; i++) {
            clickRow(add.findViewById(R.id.questions_list_view), i);
        }
        add.findViewById(R.id.done).performClick();
    }

    /**
     * nt_gone.jpg is a name that the provider cannot read, so the save is expected to fail with
     * the save-error dialog and leave no custom word row behind.
     */
    @Test
    public void aPictureThatCannotBeReadGivesTheSaveError() {
        AddItemActivity add = openItem(newCategory(), 0);
        ((EditText) add.findViewById(R.id.name_edit_text)).setText("Kite");
        recordPickAndSave(add, "nt_gone.jpg");
        assertEquals(context().getString(R.string.custom_word_error_save), dialogMessage(add));
        assertEquals(0, count("SELECT COUNT(*) FROM Words WHERE custom=1"));
    }

    /** A microphone that another app holds while busy is set: a recording cannot start. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        /**
         * Static so that the test can switch it from outside. It is only true around a single
         * click and set back to false straight after, so later recordings in the same test can
         * start.
         */
        static boolean busy;

        @Implementation
        protected void start() {
            // Throwing from start imitates a recorder that cannot get the microphone.
            if (busy) {
                throw new IllegalStateException("The microphone is in use");
            }
            // When the microphone is not busy, the usual shadow behaviour runs.
            super.start();
        }
    }

    /**
     * Checks that a recording which fails to start does not leave the record button showing stop,
     * and that saving the item afterwards still works with the usual file names.
     */
    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBusyMicrophoneRecordsNothingAndTheItemKeepsItsFileNames() {
        AddItemActivity add = openItem(newCategory(), 0);
        ((EditText) add.findViewById(R.id.name_edit_text)).setText("Kite");
        ShadowBusyMicrophone.busy = true;
        add.findViewById(R.id.record_sound).performClick();
        ShadowBusyMicrophone.busy = false;
        ImageView record = add.findViewById(R.id.record_sound);
        // The record button's drawable did not change to the stop icon, which shows the screen did
        // not enter the recording state.
        assertNotEquals(R.drawable.ct_ic_stop, shadowOf(record.getDrawable()).getCreatedFromResId());

        recordPickAndSave(add, "nt_ball.png");
        idle();
        assertTrue(add.isFinishing());
        // The stored image name is expected to be the keyword followed by .jpg, even though a PNG
        // was picked.
        assertEquals(1, count("SELECT COUNT(*) FROM Words WHERE word=? AND image=keyword||?", "Kite", ".jpg"));
    }

    /**
     * Checks the lite limits of one custom category holding one item, along with renaming and
     * deleting through the screens.
     */
    @Test
    public void liteAllowsOneCategoryAndOneItemWhichCanBeRenamedAndDeleted() {
        EditCustomCategoryActivity edit = newCategory();
        long id = edit.getIntent().getLongExtra("ARG_CATEGORY_ID", -1);
        // The item is inserted with SQL rather than through the item screen. The category id comes
        // from the edit screen's ARG_CATEGORY_ID extra.
        db().execSQL("INSERT INTO Words (word, keyword, cat_id, custom, available, practice, flashcards, description, num_syllables, image) VALUES (?, ?, ?, 1, 1, 1, 1, 1, 1, ?)", new Object[]{"Kite", "nt_1", id, "nt_1.jpg"});
        EditCustomCategoryActivity items = Robolectric.buildActivity(EditCustomCategoryActivity.class, edit.getIntent()).setup().get();
        // With one item already present, row 1 is the add row, and tapping it should show the
        // full-version-only message for items.
        clickRow(items.findViewById(R.id.choose_custom_category_listview), 1);
        assertEquals(context().getString(R.string.custom_item_full_only_message), dialogMessage(items));
        ((EditText) items.findViewById(R.id.title)).setText("Toys");
        // Going home from the edit screen stores the edited title, and customName reads it back as
        // Toys.
        items.findViewById(R.id.action_home).performClick();
        assertEquals("Toys", customName());

        CustomCategoryListActivity list = Robolectric.buildActivity(CustomCategoryListActivity.class).setup().get();
        // Row 1 of the category list is expected to try adding a second category, which shows the
        // category full-version-only message.
        clickRow(list.findViewById(R.id.choose_custom_category_listview), 1);
        assertEquals(context().getString(R.string.custom_category_full_only_message), dialogMessage(list));

        items = Robolectric.buildActivity(EditCustomCategoryActivity.class, edit.getIntent()).setup().get();
        ListView rows = items.findViewById(R.id.choose_custom_category_listview);
        // getView builds a new row, and clicking that row's delete button runs the adapter's
        // delete listener for position 0. confirm then presses OK on the dialog that opens.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.custom_category_delete).performClick();
        confirm(items);
        assertEquals(0, count("SELECT COUNT(*) FROM Words WHERE custom=1"));

        list = Robolectric.buildActivity(CustomCategoryListActivity.class).setup().get();
        // deleteAllButton also needs confirming, after which no custom category rows should
        // remain.
        list.findViewById(R.id.deleteAllButton).performClick();
        confirm(list);
        assertEquals(0, count("SELECT COUNT(*) FROM category WHERE custom=1"));
    }
}
