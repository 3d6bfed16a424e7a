/*
 * Checks the app's resources under Robolectric: every layout must inflate, and the resources that
 * code casts, decodes or splits must have the shape that code expects.
 */
package com.lorneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.syrotix.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> failed = new ArrayList<String>();
        // Walks every public field of R.layout by reflection; f.getInt(null) works because the ids
        // are static.
        for (Field f : R.layout.class.getFields()) {
            try {
                // A throwaway FrameLayout parent lets layout params resolve, and attachToRoot
                // false keeps the view detached.
                LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), false);
            } catch (Throwable t) {
                // Only the innermost cause is kept, so the report names the underlying error
                // rather than the wrapping exception.
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        // The full list is the failure message, so one run reports every broken layout.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void codeReadsResourcesAsItNeeds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // SlideBar and GroupChatActivity size the slider from these bitmaps' bounds.
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the image size is read and no bitmap is allocated, which is all the check needs.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(a.getResources(), R.drawable.group_chat_mic_bg_horizon, o);
        assertTrue(o.outWidth > 0);
        // The voice bubble icon is cast to AnimationDrawable.
        assertTrue(a.getResources().getDrawable(R.drawable.buddy_log_sonic_animation_left) instanceof AnimationDrawable);
        // SelfProvinceAdapter/SelfCityAdapter split city_list per country by province rows.
        String[] provinces = a.getResources().getStringArray(R.array.province_list)[0].split("，");
        String[] cities = a.getResources().getStringArray(R.array.city_list)[0].split("；");
        assertEquals(provinces.length, cities.length);
        // city_list needs one entry per country.
        assertEquals(a.getResources().getStringArray(R.array.country_list).length,
                a.getResources().getStringArray(R.array.city_list).length);
        // SelfSettingActivity pairs sex_list with ids 0 secret, 1 female, 2 male.
        assertEquals(3, a.getResources().getStringArray(R.array.sex_list).length);
        // The first country entry must match str_china.
        assertEquals(a.getString(R.string.str_china), a.getResources().getStringArray(R.array.country_list)[0]);
    }
}
