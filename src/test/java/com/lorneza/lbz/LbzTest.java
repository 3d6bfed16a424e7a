package com.lorneza.lbz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.lorneza.activity.LbzActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLbzInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Landmarks (lbz): one is created at a place, and the lbz screen, given the device's position, finds those near it. */
public class LbzTest extends AppTestBase {

    @After
    public void noPosition() {
        System.clearProperty("amap.location");
    }

    /** The lbz table of the user's database, "lid cat" per row. */
    private List<String> stored() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("topcall_" + me.uid + ".db").getPath();
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("SELECT lid, cat FROM lbz", null)) {
            while (c.moveToNext()) {
                out.add(c.getLong(0) + " " + c.getInt(1));
            }
        }
        return out;
    }

    @Test
    public void entriesNearThePositionAreFound() {
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        logIn();
        // nothing on a screen calls LoginService.lbzCreate yet: it is called as such a screen would (degrees x 10000)
        LoginService.getInstance().lbzCreate(ProtoLbzInfo.CAT_FOOD_FRUIT, 312310, 1214740, "Fruit stall", "Nanjing Road 1", "apples");
        LoginService.getInstance().lbzCreate(ProtoLbzInfo.CAT_FOOD_BREAD, 399000, 1164000, "Bakery", "Beijing", "bread");

        host.start(new Intent(RuntimeEnvironment.getApplication(), LbzActivity.class));
        host.until(() -> stored().size() > 0);
        assertEquals(1, stored().size());
        assertEquals(ProtoLbzInfo.CAT_FOOD_FRUIT, Integer.parseInt(stored().get(0).split(" ")[1]));
    }
}
