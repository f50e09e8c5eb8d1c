package com.zennedex.comprehensiontherappy;

import static com.zennedex.comprehensiontherappy.CtTestSupport.*;
import static org.junit.Assert.*;

import com.zennedex.comprehensiontherappy.ui.activity.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        installApp();
    }

    static void dump(String sql) {
        try (android.database.Cursor c = db().rawQuery(sql, null)) {
            System.out.println("DBG " + sql + "\n" + android.database.DatabaseUtils.dumpCursorToString(c));
        }
    }

    @Test
    public void smoke() {
        com.zennedex.comprehensiontherappy.ui.activity.choose.ChooseCategoryActivity choose = openChoose(1);
        android.widget.ExpandableListView l = categoryList(choose);
        System.out.println("DBG groups=" + l.getExpandableListAdapter().getGroupCount() + " nouns=" + groupIndex(choose, "Nouns") + " children=" + l.getExpandableListAdapter().getChildrenCount(groupIndex(choose, "Nouns")));
        dump("SELECT * FROM category_select");
        tapCategory(choose, groupIndex(choose, "Nouns"), 0);
        dump("SELECT * FROM category_select");
        dump("SELECT _id,name,type FROM category");
        dump("SELECT count(*), category_id, language, lite, lite_foil FROM word GROUP BY category_id, language, lite, lite_foil");
        choose.findViewById(R.id.nextBtn).performClick();
        dump("SELECT count(*) FROM trials");
        System.out.println("DBG frags=" + choose.getSupportFragmentManager().getFragments());
    }
}
