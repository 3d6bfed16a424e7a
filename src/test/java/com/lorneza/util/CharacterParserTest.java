/*
 * Builds a BuddyListModel from nicknames and checks the pinyin grouping and search. listOf sets
 * the own uid to 1 and stores each nick as a buddy with uid 100 plus its index through
 * DBAddBuddyTask. It runs the task and then feeds the same list to the model. Rows are either
 * buddies or category headers with a sort key.
 */
package com.lorneza.util;

import static org.junit.Assert.assertEquals;

import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.model.BuddyListModel;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buddy names sorted and indexed by their pinyin, as the buddy list shows them. */
@RunWith(RobolectricTestRunner.class)
public class CharacterParserTest {

    private BuddyListModel listOf(String... nicks) {
        ProtoMyInfo.getInstance().setUid(1);
        ArrayList<ProtoUInfo> buddies = new ArrayList<ProtoUInfo>();
        DBAddBuddyTask task = new DBAddBuddyTask();
        for (int i = 0; i < nicks.length; i++) {
            ProtoUInfo info = new ProtoUInfo();
            info.uid = 100 + i;
            info.nick = nicks[i];
            buddies.add(info);
            task.addBuddy(info);
        }
        // run is called directly on this thread, so the buddies are stored before the model is
        // built.
        task.run();
        BuddyListModel model = new BuddyListModel();
        model.addBuddies(buddies);
        return model;
    }

    @Test
    public void namesGoUnderTheirPinyinLetterAndOthersUnderSharpAfterZ() {
        BuddyListModel model = listOf("张三", "bob", "Zoe", "Alice", "3号", "李四", "安娜");

        List<String> rows = new ArrayList<String>();
        int sharp = -1;
        for (int i = 0; i < model.size(); i++) {
            if (model.getItemType(i) == BuddyListModel.ITEM_TYPE_BUDDY) {
                rows.add(model.getListBuddyItem(i).nick);
            } else if (model.getItemType(i) == BuddyListModel.ITEM_TYPE_CATEGORY) {
                rows.add("[" + model.getSortKey(i) + "]");
                if (model.getSortKey(i).equals("^")) sharp = i;
            }
        }
        // Latin and Chinese names share a letter: Alice then 安娜 under A, and 张三 then Zoe under Z.
        // The digit-led 3号 goes under ^ after Z, and the list ends with a ® header.
        assertEquals(Arrays.asList("[A]", "Alice", "安娜", "[B]", "bob", "[L]", "李四",
                "[Z]", "张三", "Zoe", "[^]", "3号", "[®]"), rows);
        // The side bar's "#" jumps to the "^" header, and a letter without names to the next one.
        assertEquals(sharp, model.getPositionForSection('#'));
        // No names start with C through K, so C resolves to the L header.
        assertEquals("L", model.getSortKey(model.getPositionForSection('C')));
    }

    @Test
    public void searchMatchesThePinyinOfChineseNamesAndMarksIt() {
        BuddyListModel model = listOf("张三", "张力", "赵四");

        model.setFilterMode(true);
        model.filterBuddies("zhang");

        // zhang matches the two names whose first character reads zhang but not 赵四;
        // htmlFormatString colours only the matched character, and an empty name sorts under ^.
        assertEquals(2, model.size());
        assertEquals("<font color=\"#1E90FF\">张</font>三",
                CharacterParser.getInstance().htmlFormatString("张三", "zhang"));
        assertEquals("^", CharacterParser.getInstance().getSortKey(""));
    }
}
