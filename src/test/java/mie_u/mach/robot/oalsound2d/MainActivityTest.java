/*
 * Checks MainActivity's start-up state and its sound calls: loading assets into buffers, making
 * sources and a sine buffer, playing, stopping and placing a sound, and the 0 returned when
 * loading fails.
 */
package mie_u.mach.robot.oalsound2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithLayoutMenuAndFirstSound() {
        start();
        assertNotNull(view());
        assertEquals("", text());
        assertNotNull(activity.getSupportActionBar());
        // Lets queued work finish so the toolbar's menu is filled before its items are counted.
        idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(
                android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("Doppler", menu.findItem(R.id.action_doppler).getTitle().toString());
        assertTrue(new File(activity.getFilesDir(), "beep.wav").exists());
        assertNotEquals(0, renderer().soundsource.bufferId);
        assertNotEquals(0, renderer().soundsource.soundId);
    }

    @Test
    public void soundCallsLoadPlayAndPlace() throws Exception {
        start();
        int source = 0;
        // Each asset name must load to a non-zero buffer and give a non-zero source; the file name
        // serves as the assert message.
        for (String file : new String[] {"beep.wav", "chirp.wav"}) {
            int buffer = activity.loadBuffer(file);
            assertNotEquals(file, 0, buffer);
            source = activity.createSoundFromBuffer(buffer);
            assertNotEquals(file, 0, source);
        }
        int sine = activity.createSoundFromBuffer(activity.makeSinWave(90, 440, 22050, 16, 1));
        activity.playSound(sine, 0);
        assertTrue(activity.isPlayingSound(sine));
        activity.stopSound(sine);
        assertFalse(activity.isPlayingSound(sine));

        activity.setListenerPos(0, 0, 0);
        // With the listener at the origin and the source 10 units along -x, the mix should lean to
        // the left channel.
        activity.setSoundPos(sine, -10, 0, 0);
        activity.playSound(sine, 0);
        // Playback runs for a while; destroying the activity then closes the device so the mix
        // file is finished and can be read.
        Thread.sleep(600);
        destroy();
        double[] energy = channelEnergy();
        assertTrue(energy[0] > 2 * energy[1]);
    }

    @Test
    public void loadingFailsForMissingAssetAndForNonWav() throws Exception {
        start();
        assertEquals(0, activity.loadBuffer("missing.wav"));
        Files.write(new File(activity.getFilesDir(), "text.wav").toPath(), "not a wave".getBytes());
        assertEquals(0, activity.loadBuffer("text.wav"));
    }
}
