/*
 * Plays the app's GL side on the test thread. Taps, flings and two-finger turns go through the
 * view as touch events, and frames run the renderer so it picks, moves and sounds the shapes.
 * Tests that touch set the 480 by 800 surface first.
 */
package mie_u.mach.robot.ogl;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;

import mie_u.mach.robot.oalsound2d.AppTest;
import mie_u.mach.robot.shape.Soundsource;

public class RendererTest extends AppTest {
    /**
     * Event clock in milliseconds; every helper moves it forward, so each gesture starts well
     * after the one before.
     */
    private long time = 1000;

    /** A tap at (x, y), then the frame that picks it. */
    private void tap(float x, float y) {
        touch(time += 1000, MotionEvent.ACTION_DOWN, x, y);
        touch(time += 50, MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** A fling to the right at 5000 pixels per second; a frame runs after the finger comes down. */
    private void fling() {
        touch(time += 1000, MotionEvent.ACTION_DOWN, 100, 400);
        frames(1);
        for (int i = 1; i <= 3; i++) touch(time += 10, MotionEvent.ACTION_MOVE, 100 + 50 * i, 400);
    }

    /** A second finger at (280, 200) beside the first at (200, 200) turns about it by deg degrees on screen. */
    private void turn(double deg) throws InterruptedException {
        // The pointer index 1 goes in the action's index bits, so the event reports that the
        // second finger came down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(time += 10, pointerDown, 200, 200, 280, 200);
        // The second finger sits on a radius of 80 around the first; at -90 degrees it lands
        // straight above, at (200, 120), because y grows down the screen.
        float x = (float) (200 + 80 * Math.cos(Math.toRadians(deg)));
        float y = (float) (200 + 80 * Math.sin(Math.toRadians(deg)));
        touch(time += 10, MotionEvent.ACTION_MOVE, 200, 200, x, y);
        Thread.sleep(1000); // the renderer times the turn by the wall clock
        int pointerUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(time += 1000, pointerUp, 200, 200, x, y);
        touch(time += 10, MotionEvent.ACTION_UP, 200, 200);
    }

    @Test
    public void drawsWithAndWithoutVboAndShowsSourceOnlyWhilePlaying() {
        start();
        GLRenderer renderer = renderer();
        // Both the buffer-object and the plain drawing paths must draw and keep visibility in step
        // with playback.
        for (boolean vbo : new boolean[] {true, false}) {
            renderer.isEnableVBO = vbo;
            surface();
            frames(1);
            assertFalse(renderer.soundsource.isVisible);
            renderer.playSound(renderer.soundsource, true);
            frames(1);
            assertTrue(renderer.soundsource.isVisible);
            renderer.stopSound(renderer.soundsource);
            frames(1);
            assertFalse(renderer.soundsource.isVisible);
            assertTrue(renderer.listener.isVisible);
        }
    }

    @Test
    public void tapMovesSourceThereAndPlaysIt() throws Exception {
        start();
        surface();
        GLRenderer renderer = renderer();
        Soundsource source = renderer.soundsource;
        // Both taps in this class fit 400 pixels per world unit from the screen centre, with y up:
        // x 120 gives (120 - 240) / 400 = -0.3, and y 400 gives 0.
        tap(120, 400);
        assertEquals(-0.3, source.pos_x, 1e-9);
        assertEquals(0, source.pos_y, 1e-9);
        assertTrue(renderer.isPlayingSound(source));

        renderer.setSoundLooping(true);
        // With looping on, a tap on a playing source stops it and the next tap starts it again.
        tap(120, 400);
        assertTrue(renderer.isPlayingSound(source));
        tap(120, 400);
        assertFalse(renderer.isPlayingSound(source));
        tap(120, 400);
        assertTrue(renderer.isPlayingSound(source));

        renderer.setSoundLooping(false);
        tap(120, 400);
        tap(120, 400);
        assertTrue(renderer.isPlaying && renderer.isPlayingSound(source));
        Thread.sleep(500);
        destroy();
        double[] energy = channelEnergy();
        // The source sits at x -0.3 with the listener at the origin, so the left channel must
        // carry much more energy.
        assertTrue(energy[0] > 2 * energy[1]);
    }

    @Test
    public void flingMovesSourceOrPickedListener() {
        start();
        surface();
        GLRenderer renderer = renderer();
        fling();
        touch(time += 10, MotionEvent.ACTION_UP, 250, 400);
        assertEquals(2.5, renderer.soundsource.vel_x, 0.01);
        double x = renderer.soundsource.pos_x;
        // Ten frames move it 0.25, a tenth of a second at 2.5 units a second, and the listener
        // stays where it was.
        frames(10);
        assertEquals(x + 0.25, renderer.soundsource.pos_x, 0.01);
        assertEquals(0, renderer.listener.pos_x, 0);

        fling();
        // Setting the picked id to 0 before the release makes the fling move the listener instead.
        renderer.pickedid = 0;
        touch(time += 10, MotionEvent.ACTION_UP, 250, 400);
        frames(10);
        assertEquals(0.25, renderer.listener.pos_x, 0.01);
    }

    @Test
    public void twoFingerTurnCirclesAboutStartMidpointOrStops() throws Exception {
        start();
        surface();
        GLRenderer renderer = renderer();
        Soundsource source = renderer.soundsource;
        touch(time += 1000, MotionEvent.ACTION_DOWN, 200, 200);
        frames(1);
        turn(-90);
        // The source, tapped to (-0.1, 0.5), circles the midpoint (0, 0.5) at 90 degrees a second,
        // anticlockwise on screen.
        assertEquals(-0.1, source.pos_x, 1e-6);
        frames(100);
        assertEquals(0, source.pos_x, 0.01);
        assertEquals(0.4, source.pos_y, 0.01);

        touch(time += 1000, MotionEvent.ACTION_DOWN, 200, 200);
        frames(1);
        source.setVelocity(1, 0, 0);
        // A half-degree turn stops the source: even with velocity 1 along x, fifty frames leave it
        // at the tapped point.
        turn(0.5);
        frames(50);
        assertEquals(-0.1, source.pos_x, 1e-6);
        assertEquals(0.5, source.pos_y, 1e-6);
    }
}
