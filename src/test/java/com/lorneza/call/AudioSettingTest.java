package com.lorneza.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import com.lorneza.activity.AudioSettingActivity;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The call settings job: voice rate, tempo and pitch, kept only on save. The "me" menu of this
 * version lists no row for it (SelfSettingAdapter leaves ITEM_AUDIO out), so the screen is opened
 * with the intent SelfSettingActivity.onAudioClick sends.
 */
public class AudioSettingTest extends CallSetup {

    private void open() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), AudioSettingActivity.class));
    }

    private void move(int rate, int pitch) {
        ((SeekBar) host.view("sbar_rate")).setProgress(rate);
        ((SeekBar) host.view("sbar_pitch")).setProgress(pitch);
    }

    @Test
    public void movedBarsAreKeptOnSaveOnly() {
        String rate = str(R.string.str_my_audio_rate) + ": ";
        String pitch = str(R.string.str_my_audio_pitch) + ": ";
        open();
        assertTrue(host.visibleTexts().contains(rate + "0"));
        move(150, 0);
        assertTrue(host.visibleTexts().contains(rate + "50"));
        host.back();
        open();
        assertTrue(host.visibleTexts().contains(rate + "0"));

        move(150, 0);
        host.menu(str(R.string.str_save));
        assertFalse(host.current() instanceof AudioSettingActivity);
        open();
        assertTrue(host.visibleTexts().contains(rate + "50"));
        assertTrue(host.visibleTexts().contains(pitch + "-100"));
        assertEquals(150, ((SeekBar) host.view("sbar_rate")).getProgress()); // the bar stands where it was left
    }
}
