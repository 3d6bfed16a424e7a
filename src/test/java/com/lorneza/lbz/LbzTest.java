package com.lorneza.lbz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.lorneza.activity.LbzActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLbzInfo;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Landmarks (lbz): one is created at a place, and the lbz screen, given the device's position, lists those near it. */
public class LbzTest extends AppTestBase {

    @After
    public void noPosition() {
        System.clearProperty("amap.location");
    }

    @Test
    public void entriesNearThePositionAreListed() {
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        logIn();
        // nothing on a screen calls LoginService.lbzCreate yet: it is called as such a screen would (degrees x 10000)
        LoginService.getInstance().lbzCreate(ProtoLbzInfo.CAT_FOOD_FRUIT, 312310, 1214740, "Fruit stall", "Nanjing Road 1", "apples");
        LoginService.getInstance().lbzCreate(ProtoLbzInfo.CAT_FOOD_BREAD, 399000, 1164000, "Bakery", "Beijing", "bread");

        host.start(new Intent(RuntimeEnvironment.getApplication(), LbzActivity.class));
        host.until(() -> !host.rows("lv_bbses").isEmpty());
        assertEquals(List.of("Fruit stall apples Nanjing Road 1 0"), host.rows("lv_bbses"));
    }
}
