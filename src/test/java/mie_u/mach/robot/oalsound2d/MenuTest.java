/*
 * Drives the options menu through its dialogs. New resets the scene and Loop picks single or
 * looped play. Doppler reads a factor from typed text, and Sound picks a file or asks for a sine
 * frequency in a second dialog.
 */
package mie_u.mach.robot.oalsound2d;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import mie_u.mach.robot.ogl.GLRenderer;

public class MenuTest extends AppTest {
    @Test
    public void newPutsListenerAndSourceBack() {
        start();
        GLRenderer renderer = renderer();
        renderer.listener.setPosition(0.3, 0.2, 0);
        renderer.listener.setVelocity(1, 1, 0);
        renderer.soundsource.setPosition(-0.4, -0.1, 0);
        renderer.soundsource.setMotionType(1);
        renderer.soundsource.setAngulerVelocity(0, 0, 1, 0, 0, 0);
        // Afterwards the listener is back at the origin and still, and the source is at (0, 0.5),
        // still, with no turn and motion type 0.
        shadowOf(activity).clickMenuItem(R.id.action_new);
        assertArrayEquals(new double[] {0, 0, 0, 0, 0.5, 0, 0, 0},
                new double[] {renderer.listener.pos_x, renderer.listener.pos_y, renderer.listener.vel_x,
                        renderer.soundsource.pos_x, renderer.soundsource.pos_y, renderer.soundsource.vel_x,
                        renderer.soundsource.angvel_z, renderer.soundsource.motionType}, 0);
    }

    @Test
    public void loopChoosesSingleOrLoopAndCancelKeepsIt() {
        start();
        GLRenderer renderer = renderer();
        renderer.playSound(renderer.soundsource, false);
        // Item 1 with OK turns looping on, and the earlier one-shot sound is no longer playing.
        answer(menu(R.id.action_loop), 1, null, BUTTON_POSITIVE);
        assertTrue(renderer.isLooping);
        assertFalse(renderer.isPlayingSound(renderer.soundsource));
        // Cancel leaves the mode as it was, even with item 0 chosen.
        answer(menu(R.id.action_loop), 0, null, BUTTON_NEGATIVE);
        assertTrue(renderer.isLooping);
        answer(menu(R.id.action_loop), 0, null, BUTTON_POSITIVE);
        assertFalse(renderer.isLooping);
    }

    @Test
    public void dopplerTakesFactorAboveZeroOnly() {
        start();
        GLRenderer renderer = renderer();
        answer(menu(R.id.action_doppler), -1, "2.5", BUTTON_POSITIVE);
        assertTrue(renderer.isDoppler);
        assertEquals(2.5f, renderer.getDopplerFactor(), 0);
        // Text that isn't a number leaves the factor as it was.
        answer(menu(R.id.action_doppler), -1, "abc", BUTTON_POSITIVE);
        assertEquals(2.5f, renderer.getDopplerFactor(), 0);
        // A factor that is not above zero switches Doppler off and stores 0.
        answer(menu(R.id.action_doppler), -1, "-1", BUTTON_POSITIVE);
        assertFalse(renderer.isDoppler);
        assertEquals(0f, renderer.getDopplerFactor(), 0);
    }

    @Test
    public void soundLoadsFileOrBuildsSineWave() {
        start();
        GLRenderer renderer = renderer();
        answer(menu(R.id.action_sound), 1, null, BUTTON_POSITIVE);
        assertEquals(1, renderer.soundsource.fileId);
        renderer.playSound(renderer.soundsource, false);
        assertTrue(renderer.isPlayingSound(renderer.soundsource));

        // Item 2 opens a second dialog for the frequency, which the next line answers; fileId then
        // becomes -1 and freq 880.
        answer(menu(R.id.action_sound), 2, null, BUTTON_POSITIVE);
        answer(ShadowAlertDialog.getLatestAlertDialog(), -1, "880", BUTTON_POSITIVE);
        assertEquals(-1, renderer.soundsource.fileId);
        assertEquals(880, renderer.soundsource.freq);
        renderer.playSound(renderer.soundsource, false);
        assertTrue(renderer.isPlayingSound(renderer.soundsource));

        answer(menu(R.id.action_sound), 1, null, BUTTON_POSITIVE);
        answer(menu(R.id.action_sound), 2, null, BUTTON_POSITIVE);
        // A bad frequency text keeps the file chosen just before it (fileId 1) and the old 880,
        // and puts no message in the text view.
        answer(ShadowAlertDialog.getLatestAlertDialog(), -1, "abc", BUTTON_POSITIVE);
        assertEquals(1, renderer.soundsource.fileId);
        assertEquals(880, renderer.soundsource.freq);
        assertEquals("", text());
        // The sound left in place must still play.
        renderer.playSound(renderer.soundsource, false);
        assertTrue(renderer.isPlayingSound(renderer.soundsource));
    }
}
