package com.lorneza.buddy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Test;

/** Users of one's city (BuddyAddCityActivity): one's sex asked first (the sex dialog), then the list and its filter dialog. */
public class CityUsersTest extends AppTestBase {

    /** A user of the city publishes himself, as his own BuddyAddCityActivity does (QueryCityUserTask). */
    private static void inCity(Account a, int sex) throws Exception {
        String data = "{\"nick\":\"" + a.nick + "\",\"status\":\"\",\"sex\":" + sex + ",\"age\":30,\"addr\":\"\",\"fileName\":\"\"}";
        peer("cityuser.php?u=" + a.uid + "&cc=21&csup=0&csdn=0&num=70&data=" + URLEncoder.encode(data, "UTF-8"));
    }

    @After
    public void noPosition() {
        System.clearProperty("amap.location");
    }

    @Test
    public void sexAskedThenCityUsersListedAndFiltered() throws Exception {
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        logIn();
        inCity(bob, 2);
        inCity(ProtoServer.addAccount("c" + System.nanoTime(), "secret", "Carol"), 1);
        host.menu(str(R.string.str_view_addbuddy_index));
        host.click("rl_city");
        assertTrue(host.current() instanceof BuddyAddCityActivity);
        host.current().onWindowFocusChanged(true); // the window gets focus
        popup("tv_set_sex_female");
        popup("tv_confirm");
        host.until(() -> me.gender == 1);
        host.until(() -> listed("lv_buddies", "Bob") && listed("lv_buddies", "Carol"));

        ((ViewGroup) host.view("ll_menu")).getChildAt(0).performClick(); // the filter
        popup("tv_filter_sex_male");
        popup("tv_confirm");
        assertTrue(listed("lv_buddies", "Bob"));
        assertFalse(listed("lv_buddies", "Carol"));
    }
}
