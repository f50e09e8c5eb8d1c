/*
 * Walks the custom-content screens: chooser, custom category list, category editor, item editor.
 * Helpers take the intent the previous activity started from its shadow and build the target
 * activity from it, so each step has to follow the click that starts it. addItem gives an item a
 * name, a recording and a photo from a content URI, then hands RESULT_OK back to the category
 * editor. The tests check the stored rows and image file, the full-version limit on a second item
 * and a second category, deleting, a picture that cannot be read, and playback of a custom item.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;
import com.zennedex.writingtherapy.ui.activity.CustomCategoryListActivity;
import com.zennedex.writingtherapy.ui.activity.EditCustomCategoryActivity;
import com.zennedex.writingtherapy.ui.activity.EditCustomItemActivity;
import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.activity.category.ChooseCategoryActivity;
import com.zennedex.writingtherapy.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomItemsTest {

    @Before
    public void setUp() {
        // Robolectric reports external storage as removed; a device normally has it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WtTestSupport.fill();
        // RECORD_AUDIO is granted up front, so the recording in addItem runs with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asserts that the started intent targets the expected class before building from it, so a
     * wrong screen fails here with a clear message. If nothing was started, the intent is null and
     * getComponent throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // Passes the adapter's view and id for that position, the same arguments a real tap on the
        // row would deliver.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        WtTestSupport.idle();
    }

    private static <T> T dialog(AppCompatActivity activity, Class<T> type) {
        // Only top-level fragments are searched, and null is returned when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static void confirm(AppCompatActivity activity) {
        // Needs an AlertDialogFragment to be present; the positive button is what carries out the
        // pending action.
        DialogFragment f = dialog(activity, com.zennedex.therappylib.ui.dialog.AlertDialogFragment.class);
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WtTestSupport.idle();
    }

    /** Chooser -> custom list -> new category -> renamed "Pets". */
    private EditCustomCategoryActivity newCategory() {
        ChooseCategoryActivity chooser = WtTestSupport.chooser(2);
        WtTestSupport.categoryList(chooser);
        chooser.findViewById(R.id.add_edit_custom).performClick();
        CustomCategoryListActivity list = next(chooser, CustomCategoryListActivity.class);
        // Row 0 of the custom list opens a new category.
        clickRow(list, 0);
        return next(list, EditCustomCategoryActivity.class);
    }

    /** An item with a word, a picked photo and a recording. */
    private void addItem(EditCustomCategoryActivity category, String word) {
        // Row 0 of the category editor opens a new item.
        clickRow(category, 0);
        Intent open = shadowOf(category).getNextStartedActivity();
        // Built straight from the kept intent rather than through next(), because the same intent
        // is used later to hand the result back.
        EditCustomItemActivity item = Robolectric.buildActivity(EditCustomItemActivity.class, open).setup().get();
        item.findViewById(R.id.doneButton).performClick();
        WtTestSupport.idle();
        // Pressing Done with an empty name raises an alert instead of saving.
        assertNotNull("empty name is refused", dialog(item, com.zennedex.therappylib.ui.dialog.AlertDialogFragment.class));
        ((EditText) item.findViewById(R.id.nameEdit)).setText(word);
        item.findViewById(R.id.recordButton).performClick();
        item.findViewById(R.id.stopButton).performClick();
        WtTestSupport.idle();
        item.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(item).getNextStartedActivity();
        // This content URI must resolve to a readable image. The unreadable-picture test shows
        // that the save fails otherwise.
        shadowOf(item).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://languagelite.ZipProvider/wt_cat.jpg")));
        WtTestSupport.idle();
        item.findViewById(R.id.doneButton).performClick();
        WtTestSupport.idle();
        assertTrue(item.isFinishing());
        // Handing RESULT_OK to the category editor with the intent that opened the item stands for
        // the item screen returning, so the editor picks up the saved item.
        shadowOf(category).receiveResult(open, Activity.RESULT_OK, null);
        WtTestSupport.idle();
    }

    @Test
    // A sandbox of its own, so PathUtil's static folders are made for this test's app folder.
    @Config(instrumentedPackages = "com.zennedex.writingtherapy.util")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oneCategoryWithOneItemThatPlays() {
        EditCustomCategoryActivity category = newCategory();
        ((EditText) category.findViewById(R.id.title)).setText("Pets");
        addItem(category, "frog");
        // Each row reads word|custom|selected|keyword-present. One row of frog|1|1|1 means a
        // single item that is custom, selected and has a keyword.
        assertEquals("[frog|1|1|1]", WtTestSupport.column("SELECT word||'|'||custom||'|'||selected||'|'||(keyword IS NOT NULL) "
                + "FROM word WHERE category_id=(SELECT _id FROM category WHERE custom=1)").toString());
        String image = WtTestSupport.column("SELECT image FROM word WHERE custom=1").get(0);
        // The photo is stored in IMAGE_DIR_PATH under "wt_" followed by the word's image value.
        File photo = new File(PathUtil.IMAGE_DIR_PATH, "wt_" + image);
        assertTrue(photo.exists());
        // a second item is for the full version only
        clickRow(category, 1);
        assertNotNull(dialog(category, FullVersionOnlyDialog.class));
        // Home leaves the editor, and the title typed earlier ends up as the category name "Pets".
        category.findViewById(R.id.action_home).performClick();
        assertEquals("[Pets]", WtTestSupport.column("SELECT name FROM category WHERE custom=1").toString());

        // a second category is for the full version only
        CustomCategoryListActivity list = Robolectric.buildActivity(CustomCategoryListActivity.class).setup().get();
        // With one custom category already present, row 1 raises the full-version dialog, and the
        // count below shows no second category was made.
        clickRow(list, 1);
        assertNotNull(dialog(list, FullVersionOnlyDialog.class));
        assertEquals(1, WtTestSupport.column("SELECT _id FROM category WHERE custom=1").size());

        // the item plays in copy mode
        ChooseCategoryActivity chooser = WtTestSupport.chooser(2);
        ListView categories = WtTestSupport.categoryList(chooser);
        WtTestSupport.clickRow(categories, WtTestSupport.rowNamed(categories, "Pets"));
        chooser.findViewById(R.id.nextBtn).performClick();
        WtTestSupport.idle();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        // Waits until keyboard tiles exist before reading the word, so the play screen has set up
        // its current trial.
        WtTestSupport.idleUntil(() -> !WtTestSupport.tiles(play.findViewById(R.id.keyboardPanel)).isEmpty());
        assertEquals("frog", WtTestSupport.currentWord(play));
        // The stored photo is decoded for its real size, which native graphics mode on this test
        // makes available.
        Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
        Drawable shown = ((ImageView) play.findViewById(R.id.targetImage)).getDrawable();
        assertNotNull(shown);
        // The drawable's intrinsic size must match the stored photo's size, so the picture on
        // screen is the stored file.
        assertEquals(stored.getWidth() + "x" + stored.getHeight(), shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
    }

    @Test
    public void deleteItemThenCategoryAndDeleteAll() {
        EditCustomCategoryActivity category = newCategory();
        addItem(category, "frog");
        // Delete all asks first, and the words go only once confirm presses the positive button.
        category.findViewById(R.id.deleteAllButton).performClick();
        WtTestSupport.idle();
        confirm(category);
        assertEquals(0, WtTestSupport.column("SELECT _id FROM word WHERE custom=1").size());

        CustomCategoryListActivity list = Robolectric.buildActivity(CustomCategoryListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The delete button belongs to the row view built by the adapter, and it also asks for
        // confirmation before removing the category.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.deleteButton).performClick();
        WtTestSupport.idle();
        confirm(list);
        assertEquals(0, WtTestSupport.column("SELECT _id FROM category WHERE custom=1").size());

        clickRow(list, 0);
        // The intent from opening row 0 is read off and dropped; it is not checked.
        shadowOf(list).getNextStartedActivity();
        list.findViewById(R.id.deleteAllButton).performClick();
        WtTestSupport.idle();
        confirm(list);
        assertEquals(0, WtTestSupport.column("SELECT _id FROM category WHERE custom=1").size());
        // Delete all with no custom categories left raises no full-version dialog.
        assertNull(dialog(list, FullVersionOnlyDialog.class));
    }

    @Test
    public void aPictureThatCannotBeReadGivesTheSaveError() {
        EditCustomCategoryActivity category = newCategory();
        clickRow(category, 0);
        EditCustomItemActivity item = next(category, EditCustomItemActivity.class);
        ((EditText) item.findViewById(R.id.nameEdit)).setText("frog");
        item.findViewById(R.id.choosePhoto).performClick();
        // wt_gone.jpg cannot be read, so the save that follows must fail.
        shadowOf(item).receiveResult(shadowOf(item).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://languagelite.ZipProvider/wt_gone.jpg")));
        WtTestSupport.idle();
        item.findViewById(R.id.doneButton).performClick();
        WtTestSupport.idle();
        // The error is an AlertDialogFragment, and its message view holds the save error text.
        DialogFragment error = dialog(item, com.zennedex.therappylib.ui.dialog.AlertDialogFragment.class);
        assertEquals(item.getString(R.string.wt_custom_word_error_save),
                ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());
        // Nothing is saved when the picture cannot be read.
        assertEquals(0, WtTestSupport.column("SELECT _id FROM word WHERE custom=1").size());
    }
}
