/*
 * Tests the play screen. One test calls SentenceLayout's touch and drag handlers directly. It uses
 * reflection to reach a tile cell and, if no drag actually starts, to set the state a started drag
 * leaves: it removes the letter from mWords, marks the cell '*' and flags its holder as dragged.
 * It then drops the letter on the last cell and checks the target letters. The other test checks
 * that a lite "us" word with no keyword is used in mode 2 but never in mode 4.
 */
package com.zennedex.writingtherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;

import com.zennedex.writingtherapy.ui.activity.PlayActivity;
import com.zennedex.writingtherapy.ui.drag_n_drop.SentenceLayout;
import com.zennedex.writingtherapy.ui.drag_n_drop.WordHolder;
import com.zennedex.writingtherapy.ui.drag_n_drop.WordsLayout;
import com.zennedex.writingtherapy.ui.view.wt_drag_drop.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaultsTest {

    @Before
    public void setUp() {
        WtTestSupport.fill();
    }

    /**
     * getChildTileViewAt is declared on WordsLayout, so it is looked up there and invoked on the
     * SentenceLayout instance.
     */
    private static TileView cell(SentenceLayout layout, int i) throws Exception {
        Method m = WordsLayout.class.getDeclaredMethod("getChildTileViewAt", int.class);
        m.setAccessible(true);
        return (TileView) m.invoke(layout, i);
    }

    private static DragEvent drag(int action, String fromCell, boolean result) {
        // The clip's single item holds the source cell index as text; here it is "0", the first
        // cell.
        ClipData data = new ClipData("sentence", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(fromCell));
        // The last argument sets getResult. It is false on the drop and true on ACTION_DRAG_ENDED,
        // where true reports the drop as accepted.
        return DragEvent.obtain(action, 0, 0, 0, 0, 0, null, data.getDescription(), data, null, null, result);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void letterMovedToAnEmptyCellIsCheckedWhereItNowStands() throws Exception {
        PlayActivity play = WtTestSupport.play(2);
        String word = WtTestSupport.currentWord(play);
        // Index of the last cell. For "frog", last is 3.
        int last = word.length() - 1;
        // Typing only the first letter fills cell 0 and leaves every other cell empty.
        WtTestSupport.type(play, word.substring(0, 1));
        SentenceLayout answer = play.findViewById(R.id.targetLettersPanel);
        TileView from = cell(answer, 0);
        TileView to = cell(answer, last);

        // the user picks up the letter in the first cell
        long now = SystemClock.uptimeMillis();
        answer.onTouch(from, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        WordHolder held = (WordHolder) from.getTag();
        if (!held.isDragged()) {
            // no drag framework under the test host: the state a started drag leaves
            Field words = WordsLayout.class.getDeclaredField("mWords");
            words.setAccessible(true);
            ((Map<Integer, String>) words.get(answer)).remove(0);
            from.setLetter('*');
            held.setDragged(true);
        }
        // ... and drops it on the empty last cell
        answer.onDrag(to, drag(DragEvent.ACTION_DROP, "0", false));
        answer.onDrag(from, drag(DragEvent.ACTION_DRAG_ENDED, "0", true));

        // Empty cells read as '*'. For "frog" the expected text is "***f": the first letter now
        // stands only in cell 3.
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < last; i++) expected.append('*');
        expected.append(word.charAt(0));
        assertEquals(expected.toString(), play.getTargetLetters());
    }

    @Test
    public void wordsWithoutSoundNeverPlayInSpellHear() {
        // Precondition: the fixture holds exactly one lite "us" word "sun", and it has no keyword.
        assertEquals("[1]", WtTestSupport.column("SELECT count(*) FROM word WHERE word=? AND keyword IS NULL AND language=? AND lite=1", "sun", "us").toString());
        WtTestSupport.play(4);
        // Mode 4 is the type the hear button sends in MainMenuTest, and its trials never include
        // "sun". Mode 2, the copy type, does include it.
        assertFalse(WtTestSupport.column("SELECT w.word FROM trials t JOIN word w ON w._id=t.target_word_id").contains("sun"));
        WtTestSupport.play(2);
        assertTrue(WtTestSupport.column("SELECT w.word FROM trials t JOIN word w ON w._id=t.target_word_id").contains("sun"));
    }
}
