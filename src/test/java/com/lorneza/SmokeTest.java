/*
 * Minimal Robolectric check that one layout inflates with its grid and that the string resources
 * load.
 */
package com.lorneza;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import com.syrotix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
    @Test
    public void inflates() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with a null parent, which is enough to find child views by id.
        View v = LayoutInflater.from(a).inflate(R.layout.view_image_bucket_child, null);
        assertNotNull(v.findViewById(R.id.gridview));
        assertNotNull(a.getString(R.string.app_name));
    }
}
