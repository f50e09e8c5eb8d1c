/*
 * Robolectric tests of custom categories in lite: the single category and its limit of four items,
 * and renaming items and the category. They also cover playing the category from the My Words
 * group, rejecting a picked file that is no picture, and deleting items and categories. The static
 * helpers are shared with BackupAndInfoTest; they open the list, tap rows, confirm dialogs and add
 * a complete item. Item editors are started for a result, so openItem keeps the request intent in
 * lastOpened, and done hands the editor's result code back to the category screen.
 */
package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennedex.comprehensiontherappy.ui.activity.CustomCategoryListActivity;
import com.zennedex.comprehensiontherappy.ui.activity.EditCustomCategoryActivity;
import com.zennedex.comprehensiontherappy.ui.activity.EditCustomItemActivity;
import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;
import com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.ui.dialog.FullVersionOnlyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** My own categories and items (lite: one category of up to four items), and playing them. */
@RunWith(RobolectricTestRunner.class)
public class CustomCategoriesTest {

    @Before
    public void setUp() {
        installApp();
    }

    /**
     * Always enters the custom category list through mode 1's setup screen.
     */
    static CustomCategoryListActivity openCategoryList() {
        ChooseCategoryActivity choose = openChoose(1);
        choose.findViewById(R.id.add_edit_custom).performClick();
        return follow(choose, CustomCategoryListActivity.class);
    }

    /**
     * The row id comes from the adapter, so click listeners receive the same id as on a real tap.
     */
    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    static void confirm(Activity activity) {
        // Assumes a confirmation dialog is showing. With none, the lookup returns null and the
        // button click throws.
        AlertDialogFragment confirm = dialog((androidx.fragment.app.FragmentActivity) activity, AlertDialogFragment.class);
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A photo the picker hands back (a content URI of a gallery's file). */
    static Uri pickedPhoto(String name) {
        // Writes a real 8x8 PNG so it can be decoded as a picture. getUriForFile needs a provider
        // under this authority whose paths cover the cache photos folder.
        File file = new File(app().getCacheDir(), "photos/picked_" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return FileProvider.getUriForFile(app(), "languagelite.FileProviders", file);
    }

    /** Opens the item editor from a row; Done/Cancel hand their result back to the category. */
    static EditCustomItemActivity openItem(EditCustomCategoryActivity category, int position) {
        tapRow(category, position);
        // The row tap is recorded both as a start for a result and as a plain start. Fetching the
        // plain one too keeps a later nextStarted from seeing this editor.
        Intent open = shadowOf(category).getNextStartedActivityForResult().intent;
        shadowOf(category).getNextStartedActivity();
        EditCustomItemActivity item = Robolectric.buildActivity(EditCustomItemActivity.class, open).setup().get();
        // Kept so done can deliver the editor's result against the same request intent.
        lastOpened = open;
        return item;
    }

    /**
     * Static and overwritten by each openItem, so done always answers the most recently opened
     * editor.
     */
    private static Intent lastOpened;

    static void done(EditCustomCategoryActivity category, EditCustomItemActivity item) {
        item.findViewById(R.id.doneButton).performClick();
        idle();
        // A result is only delivered when Done finished the editor. When validation keeps the
        // editor open, the category screen receives nothing.
        if (item.isFinishing()) {
            shadowOf(category).receiveResult(lastOpened, shadowOf(item).getResultCode(), null);
            idle();
        }
    }

    /** Add row -> the item editor: name, recording, picked photo, Done. */
    static void addItem(EditCustomCategoryActivity category, String name) {
        ListView list = category.findViewById(R.id.listview);
        // The last row of the item list is the add row.
        EditCustomItemActivity item = openItem(category, list.getAdapter().getCount() - 1);
        ((EditText) item.findViewById(R.id.nameEdit)).setText(name);
        item.findViewById(R.id.recordButton).performClick();
        item.findViewById(R.id.stopButton).performClick();
        item.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(item).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(item).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedPhoto(name)));
        done(category, item);
        // Saving must close the editor; if it is still open, the item was rejected.
        assertTrue(name + " not saved", item.isFinishing());
        // The microphone's output (the recorder here writes no file).
        try (android.database.sqlite.SQLiteDatabase db = db();
             android.database.Cursor c = db.rawQuery("SELECT keyword FROM word WHERE custom=1 AND word=?", new String[]{name})) {
            c.moveToFirst();
            // The sound file path is derived from the item's keyword column. Four zero bytes are
            // written there so a file exists where a recording would be.
            File sound = new File(com.zennedex.comprehensiontherappy.util.PathUtil.getSoundPath(c.getString(0)));
            sound.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(sound)) {
                out.write(new byte[]{0, 0, 0, 0});
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void oneCategoryWithUpToFourItemsRenamedAndPlayedInMyWords() {
        CustomCategoryListActivity categories = openCategoryList();
        tapRow(categories, 0);
        EditCustomCategoryActivity category = follow(categories, EditCustomCategoryActivity.class);
        // A new category's title starts as this default text.
        assertEquals("My category", ((EditText) category.findViewById(R.id.title)).getText().toString());

        // An item needs a name first.
        ListView items = category.findViewById(R.id.listview);
        // Pressing Done on an empty name must show an alert and keep the editor open.
        EditCustomItemActivity empty = openItem(category, items.getAdapter().getCount() - 1);
        done(category, empty);
        assertNotNull(dialog(empty, AlertDialogFragment.class));
        assertFalse(empty.isFinishing());

        for (String name : new String[]{"mug", "sofa", "lamp", "kettle"}) addItem(category, name);
        // All four items must also carry lite_foil=1.
        assertEquals(4, count("SELECT count(*) FROM word WHERE custom=1 AND lite_foil=1"));
        // A fifth item is for the full version.
        tapRow(category, items.getAdapter().getCount() - 1);
        assertNotNull(dialog(category, FullVersionOnlyDialog.class));

        // Edit an item's name.
        EditCustomItemActivity edit = openItem(category, 0);
        ((EditText) edit.findViewById(R.id.nameEdit)).setText("cup");
        done(category, edit);
        assertEquals(1, count("SELECT count(*) FROM word WHERE custom=1 AND word=?", "cup"));

        ((EditText) category.findViewById(R.id.title)).setText("Kitchen");
        // Leaving through home must finish the screen and store the new title in the category's
        // type column.
        category.findViewById(R.id.action_home).performClick();
        assertTrue(category.isFinishing());
        assertEquals(1, count("SELECT count(*) FROM category WHERE custom=1 AND type=?", "Kitchen"));

        // A second category is for the full version.
        CustomCategoryListActivity again = openCategoryList();
        // Row 1, below the existing category, asks for a second category and meets the gate.
        tapRow(again, 1);
        assertNotNull(dialog(again, FullVersionOnlyDialog.class));

        // The category plays in the My Words group (here in Read).
        ChooseCategoryActivity choose = openChoose(2);
        // The custom category's group is found by the type "Custom". Its header must show "My
        // Words".
        int custom = groupIndex(choose, "Custom");
        android.widget.ExpandableListView groups = categoryList(choose);
        // getGroupView with a null convertView inflates a fresh header just to read its label.
        assertEquals("My Words", ((TextView) groups.getExpandableListAdapter()
                .getGroupView(custom, true, null, groups).findViewById(R.id.posName)).getText().toString());
        // The group is tapped before its child so the category row can be tapped.
        tapGroup(choose, custom);
        tapCategory(choose, custom, 0);
        choose.findViewById(R.id.nextBtn).performClick();
        PlayActivity play = follow(choose, PlayActivity.class);
        // All ten trial targets are custom words, and each trial offers three choices.
        assertEquals(10, count("SELECT count(*) FROM trials t JOIN word w ON w._id = t.target_word_id WHERE w.custom = 1"));
        assertEquals(3, choices(play).length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoPictureShowsTheSaveError() {
        CustomCategoryListActivity categories = openCategoryList();
        tapRow(categories, 0);
        EditCustomCategoryActivity category = follow(categories, EditCustomCategoryActivity.class);
        ListView list = category.findViewById(R.id.listview);
        EditCustomItemActivity item = openItem(category, list.getAdapter().getCount() - 1);
        ((EditText) item.findViewById(R.id.nameEdit)).setText("mug");
        item.findViewById(R.id.recordButton).performClick();
        item.findViewById(R.id.stopButton).performClick();
        File notes = new File(app().getCacheDir(), "photos/picked_notes.png");
        notes.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        item.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(item).getNextStartedActivityForResult().intent;
        shadowOf(item).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app(), "languagelite.FileProviders", notes)));
        done(category, item);
        AlertDialogFragment error = dialog(item, AlertDialogFragment.class);
        // The message is read from the alert fragment's arguments under ARG_ALERT_MESSAGE.
        assertEquals(app().getString(R.string.ct_custom_word_error_save), error.getArguments().getString("ARG_ALERT_MESSAGE"));
        assertFalse(item.isFinishing());
        // The failed save must store no word at all.
        assertEquals(0, count("SELECT count(*) FROM word WHERE custom=1"));
    }

    @Test
    public void deleteAnItemACategoryAndAll() {
        CustomCategoryListActivity categories = openCategoryList();
        tapRow(categories, 0);
        EditCustomCategoryActivity category = follow(categories, EditCustomCategoryActivity.class);
        addItem(category, "mug");
        addItem(category, "sofa");
        ListView items = category.findViewById(R.id.listview);
        // populateItems lays out the list's row views, so getChildAt can reach a row's delete
        // button.
        shadowOf(items).populateItems();
        items.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        confirm(category);
        assertEquals(1, count("SELECT count(*) FROM word WHERE custom=1"));
        // Delete-all on the category screen, once confirmed, removes the remaining custom word.
        category.findViewById(R.id.deleteAllButton).performClick();
        confirm(category);
        assertEquals(0, count("SELECT count(*) FROM word WHERE custom=1"));

        CustomCategoryListActivity list = openCategoryList();
        ListView rows = list.findViewById(R.id.listview);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        confirm(list);
        // Deleting the list's row must remove the custom category itself.
        assertEquals(0, count("SELECT count(*) FROM category WHERE custom=1"));

        // Row 0 still opens a category editor after the delete. The list's delete-all must then
        // leave the custom category count at zero.
        tapRow(list, 0);
        follow(list, EditCustomCategoryActivity.class);
        list.findViewById(R.id.deleteAllButton).performClick();
        confirm(list);
        assertEquals(0, count("SELECT count(*) FROM category WHERE custom=1"));
    }
}
